/*
 * Adapter for choosing friends to invite. Each row shows a friend's name, place and picture with a
 * checkbox. The tick state lives in the check array rather than in the row view, so recycled rows
 * show the right state. Every toggle recounts the ticks and reports the total to
 * AddfriendsToInviteActivity through setCount.
 */
package com.evvirio.free.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.AddfriendsToInviteActivity;
import com.evvirio.free.R;
import com.evvirio.free.model.FriendListItem;

import java.util.ArrayList;

public class CustomAdapterForAddFriend extends BaseAdapter {

	private final AddfriendsToInviteActivity context;
	private final ArrayList<FriendListItem> values;
	/**
	 * One flag per friend, sized once from values in the constructor, so values must keep its
	 * length while this adapter is in use.
	 */
	boolean[] check;

	public CustomAdapterForAddFriend(AddfriendsToInviteActivity context, ArrayList<FriendListItem> values) {
		this.context = context;
		this.values = values;
		check = new boolean[values.size()];
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public FriendListItem getItem(int position) {
		return values.get(position);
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
			rowView = LayoutInflater.from(context).inflate(R.layout.friend_list_row_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.tv_name_row_item);
			holder.place = (TextView) rowView.findViewById(R.id.tv_place_row_item);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon_image);
			holder.chk = (CheckBox) rowView.findViewById(R.id.cb_selected);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		FriendListItem friend = values.get(position);
		// Missing parts are dropped; with only a last name, the text starts with a space.
		holder.name.setText((friend.getFirstName() != null ? friend.getFirstName() : "")
				+ (friend.getLastName() != null ? " " + friend.getLastName() : ""));
		holder.place.setText(friend.getLivesIn() != null ? friend.getLivesIn() : "");
		// A zero resource id means no picture, so the default user drawable is shown.
		holder.icon.setImageResource(friend.getImgResource() != 0 ? friend.getImgResource() : R.drawable.user);
		holder.chk.setChecked(check[position]);

		// Tapping the row or the checkbox flips the same flag. notifyDataSetChanged then rebinds
		// the checkbox from check, so the view and the flag agree.
		View.OnClickListener toggle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check[position] = !check[position];
				checked();
				notifyDataSetChanged();
			}
		};
		holder.chk.setOnClickListener(toggle);
		rowView.setOnClickListener(toggle);
		return rowView;
	}

	// counts the ticked friends for the screen's OK button
	public void checked() {
		// For example, flags {true, false, true} give a count of 2.
		int count = 0;
		for (boolean c : check) {
			if (c) {
				count++;
			}
		}
		context.setCount(count);
	}

	public class ViewHolder {
		TextView name;
		TextView place;
		ImageView icon;
		CheckBox chk;
	}
}
