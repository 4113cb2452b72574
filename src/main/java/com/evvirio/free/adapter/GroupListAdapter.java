/*
 * Feeds a ListView with one row per group, showing the group's name and a tick image when it is
 * selected. Tapping a row flips that group's isSelected flag in the shared list, recounts every
 * selected group, passes the total to AddGroupsActivity.setCount and redraws the list, so the
 * caller's list itself holds the selection.
 */
package com.evvirio.free.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.AddGroupsActivity;
import com.evvirio.free.R;
import com.evvirio.free.model.AllGroupListData;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

	private final AddGroupsActivity context;
	/**
	 * The caller's list is kept by reference, so toggles made here show in the caller's copy and
	 * vice versa.
	 */
	private final ArrayList<AllGroupListData> groups;

	public GroupListAdapter(AddGroupsActivity context, ArrayList<AllGroupListData> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public AllGroupListData getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they follow the row's place in the list, not the group.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		// A fresh row is inflated and its views looked up once; reused rows take the holder from
		// the tag and skip the lookups.
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.group_name_item, parent, false);
			holder = new ViewHolder();
			holder.selected = (ImageView) rowView.findViewById(R.id.img_select);
			holder.name = (TextView) rowView.findViewById(R.id.tv_group_name);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// A null name is shown blank so a recycled row never keeps the previous group's text.
		holder.name.setText(groups.get(position).groupName != null ? groups.get(position).groupName : "");
		// INVISIBLE rather than GONE keeps the tick's space, so the row does not shift when
		// toggled.
		holder.selected.setVisibility(groups.get(position).isSelected ? View.VISIBLE : View.INVISIBLE);

		// A new listener is set on every bind so a recycled row toggles the position it shows now,
		// not the one it was first inflated for.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				groups.get(position).isSelected = !groups.get(position).isSelected;
				// Counted over the whole list after the flip; selecting a third group when two
				// were ticked gives 3.
				int count = 0;
				for (AllGroupListData group : groups) {
					if (group.isSelected) {
						count++;
					}
				}
				AddGroupsActivity.setCount(count);
				notifyDataSetChanged();
			}
		});
		return rowView;
	}

	public class ViewHolder {
		TextView name;
		ImageView selected;
	}
}
