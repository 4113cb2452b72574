/*
 * Lists groups by name and lets the user toggle a selection mark on each row. Selection lives only
 * in the adapter's check array, one flag per position, which is sized to the list at construction
 * and starts with every flag unset. Tapping either the mark image or anywhere else on the row
 * flips the flag and calls notifyDataSetChanged. getView then shows or hides the mark according to
 * the flag.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.GroupListItem;

import java.util.List;

public class GroupNameListAdapter extends BaseAdapter {
	private final Context context;
	List<GroupListItem> groups;
	/**
	 * Selection flags indexed by list position; they are not written back to the GroupListItem
	 * objects.
	 */
	boolean[] check;

	public GroupNameListAdapter(Context context,
			List<GroupListItem> mygroups) {
		this.context = context;
		groups = mygroups;
		check = new boolean[mygroups.size()];
		for(int i = 0; i < mygroups.size(); i++)
			check[i] = false;
	}
	
	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public GroupListItem getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return groups.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.group_name_item, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.tv_group_name);
			holder.selected = (ImageView) rowView.findViewById(R.id.img_select);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Visibility is set on every bind, in both branches, because a recycled row may carry the
		// mark from another position.
		if(check[position] ==true)
		{
			holder.selected.setVisibility(View.VISIBLE);
			Log.d("",""+position);
		}
		else
		{
			holder.selected.setVisibility(View.INVISIBLE);
		}
		// Listeners are created anew on each bind, so a recycled view always toggles the flag of
		// the position it now shows. The image listener and the row listener perform the same
		// flip.
		holder.selected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(check[position] ==true)
				{
					check[position] =false;
					notifyDataSetChanged();
				}
				else
				{
					check[position] = true;
					notifyDataSetChanged();
				}
				
			}
		});
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(check[position] ==true)
				{
					check[position] =false;
					notifyDataSetChanged();
				}
				else
				{
					check[position] = true;
					notifyDataSetChanged();
				}
				
			}
		});

		holder.name.setText(groups.get(position).getGroupName());

		return rowView;
	}

	public class ViewHolder {
		TextView name;
		ImageView selected;
	}
}
