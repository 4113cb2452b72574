/*
 * Lists friends as rows with picture, full name and home place, and filters them by name. rowItems
 * holds what is shown, and mStringSearch keeps the list the constructor received. Each filter pass
 * therefore searches the full list, not the last result. getFilter's performFiltering builds a new
 * list of copies off the main thread, and publishResults makes that list the displayed one and
 * refreshes the view.
 */
package com.evvirio.free.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class UserFriendListAdapter extends BaseAdapter implements Filterable {
	Context context;
	/**
	 * The list currently displayed. getCount, getItem and getItemId read it, and publishResults
	 * replaces it.
	 */
	List<FriendsList> rowItems;
	/**
	 * The unfiltered source list, starting as the same list object the constructor received. It is
	 * never reassigned here.
	 */
	List<FriendsList> mStringSearch;
	/**
	 * Shared field that holds the item of the row being bound. Its value means something only
	 * during a getView call.
	 */
	FriendsList rowItem;
    private LayoutInflater mInflater;

	public UserFriendListAdapter(Context context, List<FriendsList> items) {

		mInflater = LayoutInflater.from(context);
        rowItems = items;
        this.context = context;
		mStringSearch = items;

	}
    private class ViewHolder {
        ImageView iconImage;
        TextView tv_name_row_item;
        TextView tv_place_row_item;
    }
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.user_friend_list_row_item, null);
            holder = new ViewHolder();
            holder.tv_name_row_item = (TextView) convertView.findViewById(R.id.tv_name_row_item);
            holder.tv_place_row_item= (TextView) convertView.findViewById(R.id.tv_place_row_item);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
			convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
		}
        rowItem = (FriendsList) getItem(position);
        // This adapter loads the picture field, not profileImage. Only a non-null, non-empty value
        // starts a load.
        if(rowItem.picture != null && rowItem.picture.length() > 0) {
            holder.iconImage.setImageResource(R.drawable.user);
            ImageLoader.getInstance().displayImage(rowItem.picture, holder.iconImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            // Resized to 60x60 before the transform, smaller than the 100x100 used
                            // in the search adapter.
                            Bitmap bitmap=UtilityList.getResizedBitmap(loadedImage, 60, 60);
                            Bitmap b = UtilityList.transform(bitmap);
                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(b);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }
                    });

        } else {
            // Cancelling stops an earlier request for this recycled row from finishing later and
            // replacing the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.iconImage);
            holder.iconImage.setImageResource(R.drawable.user);
        }

        // The full name is shown only when both parts are present. If either part is null the text
        // is cleared.
        if(rowItem.firstName != null && rowItem.lastName != null)
            holder.tv_name_row_item.setText(rowItem.firstName + " " + rowItem.lastName);
        else
            holder.tv_name_row_item.setText("");
        if(rowItem.livesIn != null)
            holder.tv_place_row_item.setText(rowItem.livesIn);
        else
            holder.tv_place_row_item.setText("");
		return convertView;
	}
	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Only the displayed list changes. mStringSearch stays whole, so widening or
				// clearing the query brings back rows that were filtered out.
				rowItems = (ArrayList<FriendsList>) results.values;
                Log.e("search", "search");
                notifyDataSetChanged();
			}

			@SuppressLint("DefaultLocale") // suppress warning for toLowerCase call

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<FriendsList> arlFilteredArrayNames = new ArrayList<FriendsList>();

				// keep the friends whose lower-cased full name contains the lower-cased constraint
				constraint = constraint.toString().toLowerCase();
				// Example: firstName "Al" and lastName "Bo" give searchData "albo". The query "lb"
				// matches, but "al bo" does not, because no space is put between the two parts.
				for (int i = 0; i < mStringSearch.size(); i++) {
					// Each match is a fresh copy holding the listed fields, so the filtered rows
					// are separate objects from the ones in mStringSearch.
					FriendsList dataNames = new FriendsList();
					dataNames.firstName = mStringSearch.get(i).firstName;
					dataNames.lastName = mStringSearch.get(i).lastName;
					dataNames.livesIn = mStringSearch.get(i).livesIn;
					dataNames.profileImage = mStringSearch.get(i).profileImage;
					dataNames.picture = mStringSearch.get(i).picture;
					dataNames.userId = mStringSearch.get(i).userId;
					// A null part is joined as the text "null", so it takes part in the matching.
					String searchData = dataNames.firstName + dataNames.lastName;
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
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first equal item in the displayed list. With distinct items
		// that is the position.
		return rowItems.indexOf(getItem(position));
	}


}
