/*
 * Lists groups by name with a selection mark, keeping the mark state both in a check array and on
 * each GroupListItem. The constructor seeds check from each item's isChecked, and getView shows
 * the mark from check. Rows set no click listener here, so the caller must invoke
 * setSelectionItem. That method flips both copies of the state and rebinds the list.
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

import java.util.ArrayList;

public class GroupsAdapter extends BaseAdapter {

	private final Context context;
	ArrayList<GroupListItem> groups;
	/**
	 * Copy of the items' checked state, one flag per position, kept in step with the items by
	 * setSelectionItem.
	 */
	boolean[] check;

	public GroupsAdapter(Context context, ArrayList<GroupListItem> objects) {
		this.context=context;
		groups=objects;
		check = new boolean[groups.size()];
		for(int i = 0;i< groups.size();i++)
		{
			check[i]=groups.get(i).isChecked();
		}
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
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
			holder.selected = (ImageView) rowView.findViewById(R.id.img_select);
			holder.name = (TextView) rowView.findViewById(R.id.tv_group_name);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Both branches set visibility, so a recycled row never keeps another position's mark.
		if(check[position] ==true)
		{
			holder.selected.setVisibility(View.VISIBLE);
			Log.d("",""+position);
		}
		else
		{
			holder.selected.setVisibility(View.INVISIBLE);
		}
		
		// A null group name shows as empty text.
		holder.name.setText((groups.get(position).getGroupName() != null) ? groups.get(position).getGroupName() : "");

		return rowView;
	}

	public class ViewHolder {
		TextView name;
		ImageView selected;
	}
	
	/**
	 * Toggles the flag and the item's checked state together, so an adapter built later from the
	 * same items starts with the same marks. For example, a false flag becomes true, the item then
	 * reports isChecked true, and the mark appears on the next bind.
	 */
	public void setSelectionItem(int position){
		if(check[position] ==true)
		{
			check[position] =false;
			groups.get(position).setChecked(false);
			notifyDataSetChanged();
		}
		else
		{
			check[position] = true;
			groups.get(position).setChecked(true);
			notifyDataSetChanged();
		}
	}

}
