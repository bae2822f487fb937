/*
 * Edits a list of RouteStep rows in place; each row has start, end, bearing and distance EditTexts
 * and a delete icon. Start, end and distance edits reach the model through TextChangeWatcher
 * instances that a field adds when it gains focus and removes when it loses focus. The watcher's
 * equals and hashCode let a newly built watcher with the same key and position remove the one
 * added earlier. The bearing is not typed: touching it opens a degree, minute and second dialog
 * whose Save writes both the shown text and the stored form with < and >. Delete removes the step
 * from the shared list and redraws.
 */
package in.zenladex.maplocation.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.model.RouteStep;

import java.util.ArrayList;

public class RouteEditAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<RouteStep> items;
	/**
	 * Keys that tell a TextChangeWatcher which RouteStep setter to call; compared with equals in
	 * onTextChanged.
	 */
	String startKey = "start", endKey = "end", distanceKey = "distance";

	public RouteEditAdapter(Context context, ArrayList<RouteStep> items)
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
		return position;
	}

	public View getView(final int position, View inView, ViewGroup parent)
	{
		RouteEditHolder viewHolder = null;
		if (inView == null)
		{
			inView = inflater.inflate(R.layout.adptor_showitemedit, parent,
					false);
			viewHolder = new RouteEditHolder(inView);
			inView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (RouteEditHolder) inView.getTag();
			// A reused row gives up its focus first, so the watcher its field added for the earlier
			// step is removed before the new step's text is set.
			inView.clearFocus();
		}
		// These setText calls run while no field of the row has focus, so no watcher is attached
		// and loading values does not write them back into the list.
		viewHolder.startInput.setText(items.get(position).getStart());
		viewHolder.endInput.setText(items.get(position).getEnd());
		// Stored bearings use < and > in place of the minute and second marks
		viewHolder.bearingInput.setText(items.get(position).getBearing().replace("<", "\'")
				.replace(">", "\'\'"));
		viewHolder.distanceInput.setText(items.get(position).getDistance());
		// A final copy so the listeners below can reach this row's views.
		final RouteEditHolder rowHolder = viewHolder;
		viewHolder.deleteButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Removing shifts every later step down one index, for example old step 2 becomes
				// step 1 after deleting step 1; the redraw rebinds rows so their listeners capture
				// the new positions.
				items.remove(position);
				notifyDataSetChanged();
			}
		});
		// Text changes reach the item only while this field has focus; the removal finds the
		// watcher because a new one with the same key and position equals it.
		viewHolder.startInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					rowHolder.startInput.addTextChangedListener(new TextChangeWatcher(
							startKey, position));
				}
				else
				{
					rowHolder.startInput.removeTextChangedListener(new TextChangeWatcher(
							startKey, position));
				}
			}
		});
		// Same pattern as the start field, writing through setEnd.
		viewHolder.endInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					rowHolder.endInput.addTextChangedListener(new TextChangeWatcher(
							endKey, position));
				}
				else
				{
					rowHolder.endInput.removeTextChangedListener(new TextChangeWatcher(
							endKey, position));
				}
			}
		});
		// Same pattern, writing through setDistance, which is the watcher's fallback for any key
		// other than start or end.
		viewHolder.distanceInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					rowHolder.distanceInput.addTextChangedListener(new TextChangeWatcher(
							distanceKey, position));
				}
				else
				{
					rowHolder.distanceInput.removeTextChangedListener(new TextChangeWatcher(
							distanceKey, position));
				}
			}
		});
		// Opens the bearing dialog on touch, first splitting the current text into its three
		// parts.
		viewHolder.bearingInput.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				try
				{
					// Touch listeners are not called on a disabled view, so disabling the field
					// keeps the rest of the gesture from opening a second dialog; Cancel, Save and
					// the outer catch re-enable it.
					rowHolder.bearingInput.setEnabled(false);
					String bearing = rowHolder.bearingInput.getText()
							.toString();
					String degree = "", min = "", sec = "";
					try
					{
						// For "12°30'45''" the degree text is "12", minutes run from after ° to
						// the first ' ("30"), and seconds from after that ' to where '' starts
						// ("45"). With no ° all three stay empty; with ° but no ' minutes and
						// seconds stay empty.
						degree = bearing.substring(0,
								bearing.indexOf("\u00b0"));
						try
						{
							min = bearing.substring(bearing.indexOf("\u00b0")+1,
									bearing.indexOf("\'"));
							sec = bearing.substring(bearing.indexOf("\'")+1,
									bearing.indexOf("\'\'"));
						}
						catch (Exception e)
						{
						}
					}
					catch (Exception e)
					{
					}
					LayoutInflater inflater = LayoutInflater.from(context);
					View dialogView = inflater.inflate(
							R.layout.dialog_bearing, null);
					final EditText degreeEdit = (EditText) dialogView.findViewById(R.id.edt_dialog_degree);
					final EditText minuteEdit = (EditText) dialogView.findViewById(R.id.edt_dialog_minute);
					final EditText secondEdit = (EditText) dialogView.findViewById(R.id.edt_dialog_second);
					degreeEdit.setText(degree);
					minuteEdit.setText(min);
					secondEdit.setText(sec);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setView(dialogView);
					// Not cancelable (set below), so the dialog closes only through these two
					// buttons, each of which re-enables the field.
					builder.setTitle("Update set bearing ");
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									rowHolder.bearingInput.setEnabled(true);
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("Save",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									try
									{
										// Blank parts become "0" before parsing, so degree 45 with
										// minutes and seconds left empty saves "45°0'0''".
										if (degreeEdit.getText().toString()
												.length() < 1)
											degreeEdit.setText("0");
										if (minuteEdit.getText().toString()
												.length() < 1)
											minuteEdit.setText("0");
										if (secondEdit.getText().toString()
												.length() < 1)
											secondEdit.setText("0");
										// Checks degree, then minutes, then seconds: up to 360
										// degrees and up to 60 minutes and seconds pass, each
										// inclusive, and the first failing part gets an error and
										// focus. Non-numeric text makes parseInt throw, the catch
										// swallows it and nothing is saved.
										if (Integer.parseInt(degreeEdit.getText()
												.toString()) > 360)
										{
											degreeEdit.setError("Enter Correct Degree");
											degreeEdit.requestFocus();
										}
										else if (Integer.parseInt(minuteEdit.getText()
												.toString()) > 60)
										{
											minuteEdit.setError("Enter Correct minutes");
											minuteEdit.requestFocus();
										}
										else if (Integer.parseInt(secondEdit.getText()
												.toString()) <= 60)
										{
											// Moving focus to the distance field attaches its
											// watcher through its focus listener.
											rowHolder.distanceInput.requestFocus();
											rowHolder.bearingInput.setText(degreeEdit.getText()
													.toString()+"\u00b0"+minuteEdit.getText()
													.toString() + "\'"
													+ secondEdit.getText()
															.toString() + "\'\'");
											// The item gets the same value with < and > in place
											// of the marks, so 45, 15, 0 stores "45°15<0>" while
											// the field shows "45°15'0''".
											items.get(position).setBearing(degreeEdit.getText()
													.toString()+"\u00b0"+minuteEdit.getText()
													.toString() + "<"
													+ secondEdit.getText()
															.toString() + ">");
											dialog.dismiss();
										}
										else
										{
											secondEdit.setError("Enter Correct second");
											secondEdit.requestFocus();
										}
									}
									catch (Exception e)
									{
									}
									// Runs whatever the outcome, so the field is usable again even
									// after a parse failure.
									rowHolder.bearingInput.setEnabled(true);
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				}
				catch (Exception e)
				{
					rowHolder.bearingInput.setEnabled(true);
				}
				// Returning false lets the EditText also handle the touch itself.
				return false;
			}
		});
		return inView;
	}

	/**
	 * Holds the row's four inputs and delete icon, stored as the view's tag.
	 */
	public class RouteEditHolder
	{
		EditText startInput,endInput,bearingInput,distanceInput;
		ImageView deleteButton;
		public RouteEditHolder(View inView)
		{
			startInput = (EditText) inView.findViewById(R.id.txt_start);
			endInput = (EditText) inView.findViewById(R.id.txt_end);
			bearingInput = (EditText) inView.findViewById(R.id.txt_bearing);
			distanceInput = (EditText) inView.findViewById(R.id.txt_distance);
			deleteButton = (ImageView) inView.findViewById(R.id.img_delete);
		}
	}

	/**
	 * Copies one field's text into the RouteStep at a fixed position on every change; the key
	 * picks setStart, setEnd or, for any other key, setDistance.
	 */
	public class TextChangeWatcher implements TextWatcher
	{
		String fieldKey = "";
		int position = 0;

		public TextChangeWatcher(String fieldKey, int position)
		{
			this.fieldKey = fieldKey;
			this.position = position;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Exceptions from the lookup, such as a position no longer in the list, are swallowed
			// so typing does not crash.
			try
			{
				if (!s.equals(null))
				{
					if (fieldKey.equals(startKey))
						items.get(position).setStart(s.toString());
					else if (fieldKey.equals(endKey))
						items.get(position).setEnd(s.toString());
					else
						items.get(position).setDistance(s.toString());
				}
			}
			catch (Exception e)
			{
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
		}

		// Lets removeTextChangedListener find the watcher added on focus
		@Override
		public boolean equals(Object o)
		{
			// Two watchers are equal when they target the same field of the same step.
			if (!(o instanceof TextChangeWatcher))
				return false;
			TextChangeWatcher other = (TextChangeWatcher) o;
			return fieldKey.equals(other.fieldKey) && position == other.position;
		}

		@Override
		public int hashCode()
		{
			// Built from the same two values as equals, so equal watchers always share a hash
			// code.
			return fieldKey.hashCode() * 31 + position;
		}
	}
}
