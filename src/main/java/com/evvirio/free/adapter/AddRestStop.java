/*
 * List adapter for rest stop names with an edit mode. A long press on any row switches every row
 * into edit mode, showing the remove icons and the tvSave view. A remove deletes from the shared
 * list and resizes the ListView to its new content. onRefresh lets the owner swap the list or turn
 * edit mode on or off.
 */
package com.evvirio.free.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.utils.UtilityList;

import java.util.List;

public class AddRestStop extends BaseAdapter {

	private final Activity context;
	/**
	 * The remove buttons edit this list in place, so the list the caller passed in sees the
	 * removals.
	 */
	private List<String> restStops;
	private final ListView lvRestStops;
	private final TextView tvSave;
	private boolean isEditable = false;

	public AddRestStop(Activity context, List<String> restStops, ListView lvRestStops, TextView tvSave) {
		this.context = context;
		this.restStops = restStops;
		this.lvRestStops = lvRestStops;
		this.tvSave = tvSave;
		// The adapter starts in view mode, so Save stays hidden until a long press.
		tvSave.setVisibility(View.GONE);
	}

	@Override
	public int getCount() {
		return restStops.size();
	}

	@Override
	public String getItem(int position) {
		return restStops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.add_rest_stop_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.tv_restStop);
			holder.remove = (ImageView) rowView.findViewById(R.id.img_remove);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		holder.name.setText(restStops.get(position));
		holder.remove.setVisibility(isEditable ? View.VISIBLE : View.GONE);

		// a long press shows the remove buttons and "Save", which ends the editing
		rowView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onRefresh(restStops, true);
				return true;
			}
		});

		holder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position was captured when the row was bound; notifyDataSetChanged right after
				// the removal rebinds the rows, so later removals use current positions.
				restStops.remove(position);
				notifyDataSetChanged();
				// The ListView height is recomputed from its children after each removal, so it
				// shrinks by one row.
				UtilityList.setListViewHeightBasedOnChildren(lvRestStops);
			}
		});
		return rowView;
	}

	/**
	 * Sets the list and the mode together; passing false hides both Save and the remove icons.
	 */
	public void onRefresh(List<String> restStops, boolean isEditable) {
		this.restStops = restStops;
		this.isEditable = isEditable;
		tvSave.setVisibility(isEditable ? View.VISIBLE : View.GONE);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView name;
		ImageView remove;
	}
}
