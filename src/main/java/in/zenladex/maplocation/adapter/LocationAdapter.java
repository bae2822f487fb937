/*
 * Shows a list of PointData as rows, each with the point text, latitude and longitude in three
 * TextViews from adptor_location_showitem. getView inflates a row only when the list passes no
 * recycled view. It keeps the row's text views in a LocationHolder stored as the view's tag, and
 * on reuse reads that tag back instead of looking the views up again. The list is stored by
 * reference and not copied, so changes to it show once the owner calls notifyDataSetChanged.
 */
package in.zenladex.maplocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.model.PointData;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<PointData> items;

	public LocationAdapter(Context context,
			ArrayList<PointData> points)
	{
		super();
		this.context = context;
		items = points;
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
		// The id is just the index, so a row's id changes when items before it are removed.
		return position;
	}

	public View getView(final int position, View inView, ViewGroup parent)
	{
		LocationHolder viewHolder = null;
		if (inView == null)
		{
			inView = inflater.inflate(R.layout.adptor_location_showitem,
					parent, false);
			viewHolder = new LocationHolder(inView);
			inView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (LocationHolder) inView.getTag();
		}
		// Each getter's string goes straight to setText, so the row shows the PointData values
		// exactly as stored.
		viewHolder.pointText.setText(items.get(position).getPoint());
		viewHolder.latitudeText.setText(items.get(position).getLatitude());
		viewHolder.longitudeText.setText(items.get(position).getLongitude());
		return inView;
	}

	/**
	 * Built once per inflated row and reused with it through the view's tag.
	 */
	public class LocationHolder
	{
		TextView pointText,latitudeText,longitudeText;
		public LocationHolder(View inView)
		{
			pointText = (TextView) inView.findViewById(R.id.txt_point);
			latitudeText = (TextView) inView.findViewById(R.id.txt_latitude);
			longitudeText = (TextView) inView.findViewById(R.id.txt_longitude);
		}
	}
}
