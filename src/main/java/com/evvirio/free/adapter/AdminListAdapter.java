/*
 * Backs a list of friends in which at most one row can be selected, showing each friend's first
 * name, place and picture with a checkbox. The selection lives in the check array, indexed like
 * the list and sized once in the constructor. Tapping either the checkbox or the row calls
 * checked, which toggles that row and clears all others. It then reports the resulting count to
 * TransferOwnershipActivity and redraws the list. getSelectedFriendsId reads the chosen friend's
 * userId.
 */
package com.evvirio.free.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.TransferOwnershipActivity;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AdminListAdapter extends BaseAdapter {

	private final Activity context;
	private final List<FriendsList> values;
	boolean[] check;

	public AdminListAdapter(Activity context, List<FriendsList> objects) {
		super();
		this.context = context;
		this.values = objects;
		check = new boolean[objects.size()];

		for (int i = 0; i < check.length; i++)
			check[i] = false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.friend_list_row_item, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) rowView
					.findViewById(R.id.tv_name_row_item);
			holder.place = (TextView) rowView
					.findViewById(R.id.tv_place_row_item);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon_image);
			holder.chk = (CheckBox) rowView.findViewById(R.id.cb_selected);
			rowView.setTag(holder);

		} else
			holder = (ViewHolder) rowView.getTag();

		if ((values.get(position).firstName) != null) {
			holder.name.setText(values.get(position).firstName);
		} else {
			holder.name.setText("");
		}
		if ((values.get(position).livesIn) != null) {
			holder.place.setText(values.get(position).livesIn);
		} else {
			holder.place.setText("");
		}
		if (values.get(position).picture != null
				&& values.get(position).picture.length() > 0) {
			// The default user icon is shown first and stays if the load fails; on success the
			// bitmap is resized to 100 by 100 and passed through UtilityList.transform before
			// display.
			holder.icon.setImageResource(R.drawable.user);

			ImageLoader.getInstance().displayImage(
					values.get(position).picture, holder.icon,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							Bitmap resultBitmap = UtilityList
									.getResizedBitmap(loadedImage, 100, 100);
							Bitmap output = UtilityList
									.transform(resultBitmap);
							ImageView piv = (ImageView) view;
							piv.setImageBitmap(output);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

		} else {
			holder.icon.setImageResource(R.drawable.user);
		}

		if (check[position]) {
			Log.d("", "" + position);

			holder.chk.setChecked(true);

		} else {
			holder.chk.setChecked(false);

		}
		holder.chk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checked(position);

				notifyDataSetChanged();
			}
		});

		// Both branches do the same thing, so tapping a row toggles it exactly as tapping its
		// checkbox does.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check[position]) {
					checked(position);
					notifyDataSetChanged();
				} else {
					checked(position);
					notifyDataSetChanged();
				}
			}
		});

		return rowView;
	}

	/**
	 * Walks the whole array, setting true only at position when it was false and false everywhere
	 * else. For example, with check [false, true, false], checked(1) clears all for a count of 0,
	 * while checked(2) gives [false, false, true] and a count of 1.
	 */
	public void checked(int position) {
		int count = 0;
		for (int i = 0; i < check.length; i++) {
			if (i == position && !check[i]) {
				check[i] = true;
			} else
				check[i] = false;

			if (check[i]) {
				count++;
			}
		}
		TransferOwnershipActivity.setCount(count);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first element equal to the item, which is the position unless
		// an equal item appears earlier in the list.
		return values.indexOf(getItem(position));
	}

	public class ViewHolder {
		TextView name;
		TextView place;
		ImageView icon;
		CheckBox chk;
	}

	/**
	 * Returns the userId of the first checked friend, or an empty string when nothing is checked.
	 */
	public String getSelectedFriendsId() {

		String userID = "";
		for (int i = 0; i < check.length; i++) {

			if (check[i]) {
				userID = values.get(i).userId;
				break;
			}
		}
		Log.e("", "userID " + userID);
		return userID;
	}

}
