package com.torlania.torlania;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlania.DragNDropList.DragNDropAdapter;

import java.util.ArrayList;

/**
 * Sortable, editable list adapter. Each cell shows either a single text (when only one of the lists is given) or a title
 * and a value, plus a drag bar, an 'x' button and a delete button that are shown in edit mode. When both lists are
 * given, values and titles should match in size.
 */
public final class EditItemAdapter extends DragNDropAdapter {

	private ImageView lastDragBarRendered;
	private ArrayList<Object> mValues;
	private ArrayList<Object> mTitles;
	private LayoutInflater mInflater;

	/**
	 * Either list may be null, and that choice picks the cell layout. A size mismatch between the
	 * two lists is only logged, not rejected.
	 */
	public EditItemAdapter(Context context, ArrayList<Object> values, ArrayList<Object> titles) {
		mInflater = LayoutInflater.from(context);
		mValues = values;
		mTitles = titles;
		if (mValues != null && mTitles != null && mValues.size() != mTitles.size())
			Log.e("EditItemAdapter", "init: values.size!=titles.size");
	}

	public int getCount() {
		// With no values list the count comes from the titles list, so at least one of the two
		// lists must be non-null.
		return mValues != null ? mValues.size() : mTitles.size();
	}

	public Object getItem(int position) {
		// Returns the rendered cell view that getView stored in cellMap, not a data element. It is
		// null until that position has been drawn.
		return cellMap.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getDragBarWidth() {
		// Reads the drag bar of the most recently inflated cell, so getView must have run at least
		// once before this is called.
		return lastDragBarRendered.getWidth();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Field visibility is set only when a cell is first inflated. A recycled cell keeps it,
		// because this adapter's lists never change from null to non-null.
		if (convertView == null) {
			// Get the proper layout from my mInflater
			convertView = mInflater.inflate(R.layout.edit_item, null);
			holder = new ViewHolder();

			if (mTitles == null) { /* only mValues used */
				convertView.findViewById(R.id.editItemText).setVisibility(View.GONE);
				convertView.findViewById(R.id.editItemTitle).setVisibility(View.GONE);
				holder.value = (TextView) convertView.findViewById(R.id.editItemValue);
			} else if (mValues == null) { /* only one textview here - mTitles used */
				holder.value = (TextView) convertView.findViewById(R.id.editItemText);
				convertView.findViewById(R.id.editItemTitle).setVisibility(View.GONE);
				convertView.findViewById(R.id.editItemValue).setVisibility(View.GONE);
			} else { /* both used */

				convertView.findViewById(R.id.editItemText).setVisibility(View.GONE);
				holder.title = (TextView) convertView.findViewById(R.id.editItemTitle);
				holder.value = (TextView) convertView.findViewById(R.id.editItemValue);

			}

			holder.dragBar = (ImageView) convertView.findViewById(R.id.editItemDragBar);
			lastDragBarRendered = holder.dragBar; // used by getDragBarWidth
			holder.btnX = (Button) convertView.findViewById(R.id.editItemX);
			holder.btnDelete = (Button) convertView.findViewById(R.id.editItemDelete);

			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		/* keep the rendered cell for this position */
		cellMap.put(position, convertView);
		// The on-screen position can differ from the data index while a drag reorders cells. The
		// listeners below capture this mapped index.
		final int dataPos = getDataPosition(position); // actual position

		// change background color if this cell is getting a drag
		if (position == getHoverCell()) {
			// The hovered cell is blanked rather than removed, so it keeps its height as the drop
			// gap.
			holder.value.setVisibility(View.INVISIBLE);
			if (mTitles != null && mValues != null)
				holder.title.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(0xff333333);
			// in case we're recycling a cell that was previously in edit mode
			// and had its draghandler/drop turned on
			if (holder.dragBar.getVisibility() == View.VISIBLE)
				holder.dragBar.setVisibility(View.INVISIBLE);
			if (holder.btnX.getVisibility() == View.VISIBLE)
				holder.btnX.setVisibility(View.INVISIBLE);
			if (holder.btnDelete.getVisibility() == View.VISIBLE)
				holder.btnDelete.setVisibility(View.INVISIBLE);

		} else {
			holder.value.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(0xffffffff);
			if (mValues == null) { /* only mTitles */
				holder.value.setText(mTitles.get(dataPos).toString());
			} else if (mTitles == null) { /* single list mode */
				holder.value.setText(mValues.get(dataPos).toString());
			} else /* two lists to show */
			{
				if (getEditListMode()) {
					if (mTitles != null && mValues != null) {
						holder.title.setText(mValues.get(dataPos).toString());
						holder.title.setVisibility(View.VISIBLE);
					}
					holder.value.setText(mTitles.get(dataPos).toString());
				} else {
					if (mTitles != null && mValues != null) {
						holder.title.setText(mTitles.get(dataPos).toString());
						holder.title.setVisibility(View.VISIBLE);
					}
					holder.value.setText(mValues.get(dataPos).toString());
				}
			}

			if (getEditListMode()) {
				holder.dragBar.setVisibility(View.VISIBLE);
				holder.btnX.setVisibility(View.VISIBLE);
				// In edit mode the delete button starts hidden. The 'x' button toggles it.
				holder.btnDelete.setVisibility(View.INVISIBLE);
			} else {
				holder.dragBar.setVisibility(View.GONE);
				holder.btnX.setVisibility(View.GONE);
				holder.btnDelete.setVisibility(View.GONE);
			}
		}

		// Bring up/down the delete button if they hit this minor button
		final ViewHolder clickHolder = holder; // for use in onclick later
		// Listeners are reattached on every bind, because a recycled view would otherwise act on
		// the position it was last bound to.
		holder.btnX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickHolder.btnDelete.getVisibility() == View.INVISIBLE)
					clickHolder.btnDelete.setVisibility(View.VISIBLE);
				else
					clickHolder.btnDelete.setVisibility(View.INVISIBLE);
			}

		});

		// Delete this item from both lists
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRemove(dataPos);
			}
		});

		// Simple one touch selection
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelected(dataPos);
			}
		});

		return convertView;
	}

	@Override
	public void onRemove(int which) {
		// The base class is notified first, before the lists change.
		super.onRemove(which);
		if (which < 0 || which > getCount())
			return;
		if (mTitles != null)
			mTitles.remove(which);
		if (mValues != null)
			mValues.remove(which);
	}

	@Override
	public void onDrop(int from, int to) {
		// Remove, then insert at 'to' in the shortened list. Moving from 1 to 3 in [a,b,c,d] gives
		// [a,c,d,b].
		super.onDrop(from, to);
		if (mTitles != null) {
			Object temp = mTitles.get(from);
			mTitles.remove(from);
			mTitles.add(to, temp);
		}
		if (mValues != null) {
			Object temp = mValues.get(from);
			mValues.remove(from);
			mValues.add(to, temp);
		}
	}

	@Override
	public boolean updateResults(NSIndexPath ip) {
		// Any index path triggers a full redraw, and the argument is not inspected.
		notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean dropable(int pos) {
		return true;
	}

	static class ViewHolder {
		TextView title;
		TextView value;
		ImageView dragBar;
		Button btnX;
		Button btnDelete;
	}

}
