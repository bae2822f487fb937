/*
 * Lists SelectedPoint records in adptor_pointrecordlist rows, showing each point's area and plot
 * number URL-decoded. An editMode flag, set in the constructor or through setEditMode, decides
 * what a row tap does: in edit mode it marks the item selected and redraws, otherwise it opens
 * Activity_locationdetail with the row index. Each row's checkbox writes its state back into the
 * item's selected flag. Its delete and edit icons pass the row index to the owning
 * Activity_locationminelist through requestDelete and editMine. Row views are recycled through a
 * RecordHolder kept as the view's tag.
 */
package in.zenladex.maplocation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import in.zenladex.maplocation.Activity.Activity_locationdetail;
import in.zenladex.maplocation.Activity.Activity_locationminelist;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.model.SelectedPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class LocationMineAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<SelectedPoint> items;
	/**
	 * When true, row taps select items and the checkbox is shown.
	 */
	boolean editMode;
	/**
	 * The same object as context, kept with its own type so the row icons can call its methods.
	 */
	Activity_locationminelist activity;

	public LocationMineAdapter(Activity_locationminelist context,
			ArrayList<SelectedPoint> selectedPoints, boolean isEdit)
	{
		super();
		this.context = context;
		items = selectedPoints;
		editMode = isEdit;
		activity = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setEditMode(boolean edit)
	{
		// The redraw rebinds every visible row so each picks up the new checkbox visibility and
		// tap behaviour.
		editMode = edit;
		notifyDataSetChanged();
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
		return position;
	}

	public View getView(final int position, View inView, ViewGroup parent)
	{
		RecordHolder viewHolder = null;
		if (inView == null)
		{
			inView = inflater.inflate(R.layout.adptor_pointrecordlist, parent,
					false);
			viewHolder = new RecordHolder(inView);
			inView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (RecordHolder) inView.getTag();
		}
		try
		{
			// URLDecoder turns '+' into a space and %XX sequences into characters, so a stored
			// "Plot+12%2FA" shows as "Plot 12/A".
			viewHolder.nameText.setText(URLDecoder.decode(items.get(position).getPoint()
					.getArea(), "utf-8"));
			viewHolder.numberText.setText(URLDecoder.decode(items.get(position)
					.getPoint().getPlotNo(), "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			// "utf-8" is a charset every Java platform supports, so this branch is not expected to
			// run.
			e.printStackTrace();
		}
		// Listeners are set again on every bind because a recycled row may have shown another
		// position; each closure captures this call's position.
		inView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (editMode)
				{
					// A tap in edit mode only selects; unselecting goes through the checkbox.
					items.get(position).setSelected(true);
					notifyDataSetChanged();
				}
				else
				{
					Intent intent = new Intent(context,
							Activity_locationdetail.class);
					// The index travels as a String extra, for example "3" for the fourth row.
					intent.putExtra("position", "" + position);
					// NEW_TASK lets the start work from a non-Activity context; CLEAR_TOP removes
					// activities above an existing Activity_locationdetail in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}
		});
		viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				items.get(position).setSelected(isChecked);
				notifyDataSetChanged();
			}
		});
		// The checkbox is shown only in edit mode and is GONE otherwise, so it takes no space in
		// normal rows.
		if (editMode)
		{
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
		}
		// The checkbox is set from the item on every bind so a recycled row does not keep the
		// previous item's tick.
		if (items.get(position).getSelected())
		{
			viewHolder.checkBox.setChecked(true);
		}
		else
		{
			viewHolder.checkBox.setChecked(false);
		}
		viewHolder.deleteButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				activity.requestDelete(position);
			}
		});
		viewHolder.editButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				activity.editMine(position);
			}
		});
		viewHolder.editButton.setVisibility(View.GONE);
		viewHolder.deleteButton.setVisibility(View.VISIBLE);
		return inView;
	}

	public class RecordHolder
	{
		TextView numberText, nameText;
		CheckBox checkBox;
		ImageView deleteButton, editButton;

		public RecordHolder(View inView)
		{
			numberText = (TextView) inView.findViewById(R.id.txt_number);
			nameText = (TextView) inView.findViewById(R.id.txt_name);
			checkBox = (CheckBox) inView.findViewById(R.id.checkbox);
			deleteButton = (ImageView) inView.findViewById(R.id.img_delete);
			editButton = (ImageView) inView.findViewById(R.id.img_edit);
		}
	}
}
