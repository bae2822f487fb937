/*
 * Lists SelectedPlace records in adptor_pointrecordlist rows, showing each place's ML name and
 * number URL-decoded. An editMode flag decides what a tap does: in edit mode it selects the item
 * and redraws, otherwise it opens Activity_detail with the row index. A long press on any row
 * starts edit mode and tells the owning Activity_minelist through setSelectionMode. Checkbox
 * changes are written into the item's selected flag, and the delete and edit icons pass the row
 * index to the activity's onDeleteClick and openEditMine. Rows are recycled through a MineHolder
 * tag.
 */
package in.zenladex.maplocation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import in.zenladex.maplocation.Activity.Activity_detail;
import in.zenladex.maplocation.Activity.Activity_minelist;
import in.zenladex.maplocation.R;
import in.zenladex.maplocation.model.SelectedPlace;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MineAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<SelectedPlace> items;
	/**
	 * When true, taps select rows and checkboxes are visible; changed by setEditMode or by a long
	 * press.
	 */
	boolean editMode;
	Activity_minelist activity;

	public MineAdapter(Activity_minelist context,
			ArrayList<SelectedPlace> selectedPlaces, boolean isEdit)
	{
		super();
		this.context = context;
		items = selectedPlaces;
		editMode = isEdit;
		activity = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setEditMode(boolean edit)
	{
		editMode = edit;
		// The redraw rebinds every visible row with the new mode.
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
		MineHolder viewHolder = null;
		if (inView == null)
		{
			inView = inflater.inflate(R.layout.adptor_pointrecordlist, parent,
					false);
			viewHolder = new MineHolder(inView);
			inView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (MineHolder) inView.getTag();
		}
		try
		{
			// URL-decoding turns '+' into a space and %XX into characters, so "Mine+No%2E1" shows
			// as "Mine No.1".
			viewHolder.nameText.setText(URLDecoder.decode(items.get(position).getPlace()
					.getMlName(), "utf-8"));
			viewHolder.numberText.setText(URLDecoder.decode(items.get(position)
					.getPlace().getMlNo(), "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			// "utf-8" is always supported on Java platforms, so this branch is not expected to
			// run.
			e.printStackTrace();
		}
		// Set on every bind so a recycled row's closure holds the position it now shows.
		inView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (editMode)
				{
					items.get(position).setSelected(true);
					notifyDataSetChanged();
				}
				else
				{
					Intent intent = new Intent(context, Activity_detail.class);
					// The index is sent as a String extra, such as "0" for the first row.
					intent.putExtra("position", "" + position);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}
		});
		// A long press selects this row, switches the adapter to edit mode, which redraws all
		// rows, and informs the activity; returning false leaves the event unconsumed.
		inView.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				items.get(position).setSelected(true);
				setEditMode(true);
				activity.setSelectionMode(true);
				return false;
			}
		});
		// Writes the tick straight into the item so the selection survives row recycling.
		viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				items.get(position).setSelected(isChecked);
				notifyDataSetChanged();
			}
		});
		// In edit mode the delete icon is INVISIBLE rather than GONE, so it keeps its space and
		// the row layout does not shift.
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
		// The tick is restored from the item on each bind so a reused row never shows another
		// item's state.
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
				activity.onDeleteClick(position);
			}
		});
		viewHolder.editButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				activity.openEditMine(position);
			}
		});
		// The edit icon is shown in both modes.
		viewHolder.editButton.setVisibility(View.VISIBLE);
		return inView;
	}

	/**
	 * Holds the row's views once per inflated row, found through the view's tag afterwards.
	 */
	public class MineHolder
	{
		TextView numberText, nameText;
		CheckBox checkBox;
		ImageView deleteButton, editButton;

		public MineHolder(View inView)
		{
			numberText = (TextView) inView.findViewById(R.id.txt_number);
			nameText = (TextView) inView.findViewById(R.id.txt_name);
			checkBox = (CheckBox) inView.findViewById(R.id.checkbox);
			deleteButton = (ImageView) inView.findViewById(R.id.img_delete);
			editButton = (ImageView) inView.findViewById(R.id.img_edit);
		}
	}
}
