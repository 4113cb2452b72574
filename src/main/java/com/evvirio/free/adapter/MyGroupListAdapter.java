/*
 * Shows the user's groups in a list, with name, member count and image, and filters them by name.
 * values starts as the list given to the constructor, and mStringSearch keeps that same list, so
 * every search scans the full set. The Filter builds copies of the matching groups on a background
 * thread. publishResults then replaces values with that new list and notifies the view, so
 * getCount, getItem and remove act on the filtered list from then on.
 */
package com.evvirio.free.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.GroupListItem;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyGroupListAdapter extends ArrayAdapter<GroupListItem> implements
		Filterable {

	private final Context context;
	private List<GroupListItem> values;
	/**
	 * Source for every search. It is never reassigned, while values is replaced by each filter
	 * result.
	 */
	private final List<GroupListItem> mStringSearch;

	public MyGroupListAdapter(Context context, List<GroupListItem> mygroups) {
		super(context, R.layout.my_group_list_item, mygroups);
		this.context = context;
		this.values = mygroups;
		this.mStringSearch = values;

	}

	public class ViewHolder {
		TextView name;
		ImageView icon;
		TextView tvCount;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		View rowView = convertView;
		// Rows are inflated and their child views looked up only when no recycled view is passed
		// in. The ViewHolder stored as the tag saves the findViewById calls when a row is reused.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.my_group_list_item, parent,
					false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView
					.findViewById(R.id.tv_name_row_item);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon_image);
			viewHolder.tvCount = (TextView) rowView
					.findViewById(R.id.tv_countMembers);

			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = values.get(position).getGroupName() != null ? values.get(
				position).getGroupName() : "";

		holder.name.setText(s);

		// A group with no image (null or blank) shows the user placeholder.
		boolean check = CommonUtils.CheckIfNull(values.get(position)
				.getGroupImage());
		if (!check) {
			// For a non-blank URL, the placeholder is set first, replacing whatever a recycled row
			// showed. The loaded image is then shrunk to 60 by 60 and passed through transform.
			if (!CommonUtils.isTextBlank(values.get(position).getGroupImage())) {
				holder.icon.setImageResource(R.drawable.user);
				ImageLoader.getInstance().displayImage(
						values.get(position).getGroupImage(), holder.icon,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								Bitmap bitmap = UtilityList.transform(UtilityList.getResizedBitmap(
										loadedImage, 60, 60));
								((ImageView) view)
										.setImageBitmap(bitmap);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

			} else {
				// For a blank URL, the placeholder drawable is decoded, resized to 60 by 60 and
				// transformed like a loaded image. The outer else sets it untransformed.
				Bitmap icon = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.user);
				icon = UtilityList.getResizedBitmap(icon, 60, 60) ;
				icon = UtilityList.transform(icon);
				holder.icon.setImageBitmap(icon);
			}
		} else {
			holder.icon.setImageResource(R.drawable.user);
		}

		// A null member count shows an empty text. The "" + turns the value into a string.
		if (values.get(position).getGroupMembers() != null) {
			holder.tvCount.setText("" + values.get(position).getGroupMembers());
		} else {
			holder.tvCount.setText("");
		}
		return rowView;
	}

	public Filter getFilter() {

		Filter filter = new Filter() {
			// called when results are published in the UI
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// results.values is the ArrayList built in performFiltering, so the cast holds.
				values = (ArrayList<GroupListItem>) results.values;
				Log.e("search", "search");

				notifyDataSetChanged();

			}

			// invoked on a background thread
			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// We implement here the filter logic
				ArrayList<GroupListItem> arlFilteredArrayNames = new ArrayList<GroupListItem>();
				// Both the constraint and each name are lowercased, and a name matches when it
				// contains the constraint anywhere. For example, "ri" matches "Rider Club". An
				// empty constraint keeps every group whose name is not null.
				constraint = constraint.toString().toLowerCase();

				for (int i = 0; i < mStringSearch.size(); i++) {
					// Each match is a new GroupListItem with the ID, name, image and member count
					// copied over, so the filtered list holds none of mStringSearch's objects.
					GroupListItem dataNames = new GroupListItem();

					dataNames.setGroupID(mStringSearch.get(i).getGroupID());
					dataNames.setGroupName(mStringSearch.get(i).getGroupName());
					dataNames
							.setGroupImage(mStringSearch.get(i).getGroupImage());
					dataNames.setGroupMembers(mStringSearch.get(i)
							.getGroupMembers());

					String searchData = dataNames.getGroupName();
					if (searchData != null && searchData.toLowerCase().contains(
							constraint.toString())) {
						arlFilteredArrayNames.add(dataNames);
					}

				}

				results.values = arlFilteredArrayNames;
				return results;
			}
		};
		return filter;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public GroupListItem getItem(int position) {
		return values.get(position);
	}

	/**
	 * Removes from the current values. Before any filter this is the same list as mStringSearch
	 * and the superclass list. After a filter, only the filtered copy loses the item.
	 */
	public GroupListItem remove(int position) {
		return values.remove(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the first index in values whose element equals the item at position. That is
		// position itself unless an earlier element is equal to it.
		return values.indexOf(getItem(position));
	}
}
