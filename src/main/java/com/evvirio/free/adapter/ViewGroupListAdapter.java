/*
 * Shows the user's groups as rows with an image, name and member count, and filters them by group
 * name. values holds the rows that are shown, and mStringSearch keeps the list the constructor
 * received, so every filter pass searches the full list. getFilter builds a list of copies whose
 * names contain the query, and publishResults makes that list the displayed one and refreshes the
 * view.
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
import android.widget.BaseAdapter;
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

public class ViewGroupListAdapter extends BaseAdapter implements Filterable {
	private final Context context;
	/**
	 * The displayed list. getCount, getItem, getItemId and getView all read it, and publishResults
	 * replaces it.
	 */
	private List<GroupListItem> values;
	/**
	 * Final and never reassigned here, so it always refers to the list passed to the constructor.
	 */
	private final List<GroupListItem> mStringSearch;

	/**
	 * My Group Listview Adapter
	 * @param context
	 * @param values
	 */
	public ViewGroupListAdapter(Context context, List<GroupListItem> values) {
		this.context = context;
		this.values = values;
		mStringSearch = values;
	}
	public class ViewHolder
	{
		TextView name, tvCount;
		ImageView icon;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_group_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name_row_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_countMembers);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// A null group name is shown as empty text so a recycled row does not keep an old name.
		holder.name.setText(values.get(position).getGroupName() != null
				? values.get(position).getGroupName() : "");
		// There are three cases. A null image shows the user resource as is. A non-null but blank
		// image shows that resource resized to 100x100 and transformed. Any other value is loaded
		// and resized to 60x60 before the transform.
		if(!CommonUtils.CheckIfNull(values.get(position).getGroupImage()))
		{
			if(!CommonUtils.isTextBlank(values.get(position).getGroupImage())){
				// No placeholder is set before this load and no earlier task is cancelled.
				ImageLoader.getInstance().displayImage(values.get(position).getGroupImage(),
						holder.icon, new ImageLoadingListener() {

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
								Bitmap bitmap=UtilityList.getResizedBitmap(loadedImage, 60, 60);
								Bitmap b = UtilityList.transform(bitmap);
								ImageView imageView = (ImageView) view;
								imageView.setImageBitmap(b);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
			}
			else{

				// The bundled user drawable is decoded again on every bind that reaches this
				// branch.
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
				bm=UtilityList.getResizedBitmap(bm, 100, 100);
				Bitmap bmp = UtilityList.transform(bm);

				holder.icon.setImageBitmap(bmp);
			}

		}
		else
			holder.icon.setImageResource(R.drawable.user);
		// The member count is turned into text by concatenation. A null count clears the text.
		if(values.get(position).getGroupMembers() != null)
			holder.tvCount.setText("" + values.get(position).getGroupMembers());
		else
			holder.tvCount.setText("");
		return convertView;
	}
	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// Replaces only the displayed list. mStringSearch stays whole for the next filter
				// pass.
				values = (ArrayList<GroupListItem>) results.values;
				Log.e("search", "search");
				notifyDataSetChanged();
			}

			@SuppressLint("DefaultLocale") // suppress warning for toLowerCase call

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<GroupListItem> arlFilteredArrayNames = new ArrayList<GroupListItem>();

				// keep the groups whose lower-cased name contains the lower-cased constraint
				constraint = constraint.toString().toLowerCase();
				// Example: the query "Ri" becomes "ri", which matches the groups "Riders" and
				// "Night Ride" but not "Cycling Club".
				for (int i = 0; i < mStringSearch.size(); i++) {
					// Matches are copies holding the id, name, image and member count, not the
					// objects held in mStringSearch.
					GroupListItem dataNames = new GroupListItem();
					dataNames.setGroupID(mStringSearch.get(i).getGroupID());
					dataNames.setGroupName(mStringSearch.get(i).getGroupName());
					dataNames.setGroupImage(mStringSearch.get(i).getGroupImage());
					dataNames.setGroupMembers(mStringSearch.get(i).getGroupMembers());
					// Only the group name is searched. Image and member count play no part in
					// matching.
					String searchData = dataNames.getGroupName();
					if (searchData.toLowerCase().contains(constraint.toString())) {
						arlFilteredArrayNames.add(dataNames);
					}
				}
				// set the Filtered results to return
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
	@Override
	public long getItemId(int position) {
		// Returns the index of the first equal item in the displayed list. With distinct items
		// that is the position.
		return values.indexOf(getItem(position));
	}


}
