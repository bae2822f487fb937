/*
 * Shows a read-only list of RouteStep rows with start, end, bearing and distance in
 * adptor_point_showitem, recycling row views through a RouteHolder tag. The bearing is converted
 * for display only: a stored "12°30<45>" is shown as "12°30'45''" and the item is left unchanged.
 */
package in.zenladex.maplocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.model.RouteStep;

import java.util.ArrayList;

public class RouteAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<RouteStep> items;

	public RouteAdapter(Context context, ArrayList<RouteStep> items)
	{
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// The id is the index, so it shifts when earlier steps are removed.
		return position;
	}

	public View getView(final int position, View inView, ViewGroup parent)
	{
		RouteHolder viewHolder = null;
		if (inView == null)
		{
			inView = inflater.inflate(R.layout.adptor_point_showitem,
					parent, false);
			viewHolder = new RouteHolder(inView);
			inView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (RouteHolder) inView.getTag();
		}
		// getBearing's result has replace called on it, so a null bearing would throw here; start,
		// end and distance go to setText as stored.
		viewHolder.startText.setText(items.get(position).getStart());
		viewHolder.endText.setText(items.get(position).getEnd());
		// Stored bearings use < and > in place of the minute and second marks
		viewHolder.bearingText.setText(items.get(position).getBearing().replace("<", "\'")
				.replace(">", "\'\'"));
		viewHolder.distanceText.setText(items.get(position).getDistance());
		return inView;
	}

	/**
	 * Holder built once per inflated row and read back from the tag on reuse.
	 */
	public class RouteHolder
	{
		TextView startText,endText,bearingText,distanceText;
		public RouteHolder(View inView)
		{
			startText = (TextView) inView.findViewById(R.id.txt_start);
			endText = (TextView) inView.findViewById(R.id.txt_end);
			bearingText = (TextView) inView.findViewById(R.id.txt_bearing);
			distanceText = (TextView) inView.findViewById(R.id.txt_distance);
		}
	}
}
