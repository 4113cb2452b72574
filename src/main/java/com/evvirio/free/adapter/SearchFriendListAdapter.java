/*
 * Shows FriendsList entries as rows with a profile image, user name and home place, and reuses row
 * views through ViewHolder. Images load asynchronously and are resized to 100x100 before
 * UtilityList.transform. The list passed in is used directly, so changes the owner makes to it
 * appear after notifyDataSetChanged.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class SearchFriendListAdapter extends BaseAdapter {
	Context context;
	List<FriendsList> arlFriendsList;
	/**
	 * Shared field that holds the item of the row being bound. Its value means something only
	 * during a getView call.
	 */
	FriendsList rowItem;
    private LayoutInflater mInflater;

	public SearchFriendListAdapter(Context context, List<FriendsList> items) {

		mInflater = LayoutInflater.from(context);
        arlFriendsList = items;
        this.context = context;

	}
    private class ViewHolder {
        ImageView iconImage;
        TextView tv_name_row_item;
        TextView tv_place_row_item;
    }
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so any layout params on the row layout's root are not
            // applied.
            convertView = mInflater.inflate(
                    R.layout.user_friend_list_row_item, null);
            holder = new ViewHolder();
            holder.tv_name_row_item = (TextView) convertView.findViewById(R.id.tv_name_row_item);
            holder.tv_place_row_item = (TextView) convertView.findViewById(R.id.tv_place_row_item);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
			convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
		}
        rowItem = (FriendsList) getItem(position);
        // Only a non-null, non-empty profileImage starts a load. The placeholder is set first so a
        // reused row does not show the previous friend's picture.
        if(rowItem.profileImage != null && ! rowItem.profileImage.equalsIgnoreCase("")) {
            holder.iconImage.setImageResource(R.drawable.user);
            ImageLoader.getInstance().displayImage(rowItem.profileImage, holder.iconImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            Bitmap bitmap=UtilityList.getResizedBitmap(loadedImage, 100, 100);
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
                    // Cancelling matters for recycled rows. Without it, an image request started
                    // for the row's earlier item could finish later and replace this placeholder.
                    ImageLoader.getInstance().cancelDisplayTask(holder.iconImage);
                    holder.iconImage.setImageResource(R.drawable.user);
                }
        // A null name or place is shown as empty text so a reused row does not keep old text.
        holder.tv_name_row_item.setText(arlFriendsList.get(position).userName != null ? arlFriendsList.get(position).userName : "");
        holder.tv_place_row_item.setText(rowItem.livesIn != null ? rowItem.livesIn : "");

		return convertView;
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
		// Returns the index of the first equal item. Duplicate entries therefore share an id, and
		// with distinct items the id equals the position.
		return arlFriendsList.indexOf(getItem(position));
	}


}
