/*
 * Shows the user's friends with a name, a place and a profile picture, and tapping a row opens
 * OtherUserProfileActivity for that friend's userID. getFilter narrows the shown list to friends
 * whose first name contains the query, ignoring case, and always searches the original list held
 * in mStringSearch. Rows are recycled through a ViewHolder, and pictures load asynchronously
 * through the shared ImageLoader.
 */
package com.evvirio.free.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    /**
     * arlFriendsList is the list on screen and is replaced by filter results; mStringSearch keeps
     * the list given to the constructor, so each new query searches all friends.
     */
    List<FriendsList> arlFriendsList;
    List<FriendsList> mStringSearch;
    FriendsList rowItem;
    Context context;

    public FriendsListAdapter(Context context, List<FriendsList> arlFriendsList) {
        mInflater = LayoutInflater.from(context);
        this.arlFriendsList = arlFriendsList;
        this.context = context;
        this.mStringSearch = arlFriendsList;
    }

    @Override
    public int getCount() {
        return arlFriendsList.size();
    }

    @Override
    public Object getItem(int position) {
        return arlFriendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding an item equal to this one, which is position unless an
        // earlier equal item exists.
        return arlFriendsList.indexOf(getItem(position));
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          Filter.FilterResults results) {
                // Replaces the shown list with the filtered copy, so later row clicks read userID
                // from the filtered list by position.
                arlFriendsList = (ArrayList<FriendsList>) results.values;
                Log.e("search", "search");
                notifyDataSetChanged();
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<FriendsList> arlFilteredArrayNames = new ArrayList<FriendsList>();

                // Lowercased with the default locale; an empty query matches every friend whose
                // first name is not null.
                CharSequence filterSeq = constraint.toString().toLowerCase();

                for (int i = 0; i < mStringSearch.size(); i++) {
                    // Each candidate is copied into a new FriendsList with name, image, userID and
                    // place, so filtered rows are separate objects.
                    FriendsList dataNames = new FriendsList();
                    dataNames.firstName = mStringSearch.get(i).firstName;
                    dataNames.lastName = mStringSearch.get(i).lastName;
                    dataNames.profileImage = mStringSearch.get(i).profileImage;
                    dataNames.userID = mStringSearch.get(i).userID;
                    dataNames.livesIn = mStringSearch.get(i).livesIn;
                    // Only the first name is searched; for example the query "an" matches "Anna"
                    // and "Dan", a match on the last name alone is not found, and null first names
                    // are skipped.
                    String searchData = dataNames.firstName;
                    if (searchData != null && searchData.toLowerCase().contains((filterSeq.toString()))) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_friend_list_row_item,
                    null);
            holder = new ViewHolder();
            holder.tv_name_row_item = (TextView) convertView
                    .findViewById(R.id.tv_name_row_item);
            holder.tv_place_row_item = (TextView) convertView
                    .findViewById(R.id.tv_place_row_item);
            holder.iconImage = (ImageView) convertView
                    .findViewById(R.id.icon_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        rowItem = (FriendsList) getItem(position);

        // The placeholder is set before the async load so a recycled row does not show the
        // previous picture while loading.
        if (rowItem.profileImage != null && !rowItem.profileImage.equalsIgnoreCase("")) {
            holder.iconImage.setImageResource(R.drawable.user);
            ImageLoader.getInstance().displayImage(rowItem.profileImage, holder.iconImage, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap is passed through UtilityList.getResizedBitmap with 100
                    // and 100, then through UtilityList.transform, before it is shown.
                    Bitmap resizeBitmap1 = UtilityList.getResizedBitmap(loadedImage, 100, 100);
                    Bitmap resizeBitmap = UtilityList.transform(resizeBitmap1);
                    ((ImageView) view).setImageBitmap(resizeBitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // With no image URL, any pending load on this recycled view is cancelled first, so a
            // late result for the row it showed before cannot replace the default avatar.
            ImageLoader.getInstance().cancelDisplayTask(holder.iconImage);
            holder.iconImage.setImageResource(R.drawable.user);
        }
        holder.tv_name_row_item.setText(new StringBuilder().append(rowItem.firstName != null ? rowItem.firstName : "")
                .append(" ").append(rowItem.lastName != null ? rowItem.lastName : "").toString());
        holder.tv_place_row_item.setText(rowItem.livesIn != null ? rowItem.livesIn : "");

        // Opens the profile of the friend at this position in the list now on screen, passing the
        // friend's userID as the "userID" extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherUserProfileActivity.class);
                intent.putExtra("userID", arlFriendsList.get(position).userID);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_name_row_item;
        TextView tv_place_row_item;
        ImageView iconImage;
    }
}
