/*
 * Shows the users who liked something as rows of picture and name. getView inflates the like row
 * layout when no recycled view is given and keeps the picture and name views in a ViewHolder tag.
 * A non-empty picture URL is loaded through the shared ImageLoader with a listener. When loading
 * completes, the listener resizes the bitmap to 100 by 100, passes it through
 * UtilityList.transform and shows the result. Otherwise the bundled user drawable is shown.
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
import com.evvirio.free.model.LikesListData;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class LikesListAdapter extends BaseAdapter {

	private List<LikesListData> arlLikesList;
	private final Context context;

	public LikesListAdapter(Context context, List<LikesListData> arlLikesList) {
		this.context = context;
		this.arlLikesList = arlLikesList;

	}

	@Override
	public int getCount() {

		return arlLikesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the LikesListData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = null;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.like_list_item, null);
			holder.profilePic = (ImageView) convertView.findViewById(R.id.img_person);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is applied first, so a recycled row shows the default picture until the
		// download completes.
		if (arlLikesList.get(position).picture != null
				&& arlLikesList.get(position).picture.length() > 0) {
				holder.profilePic
						.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(arlLikesList.get(position).picture, holder.profilePic, new ImageLoadingListener() {
				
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
					// The view given to the callback is the ImageView passed to displayImage, so
					// the cast holds. The resized and transformed bitmap then replaces the loaded
					// image in that view.
					Bitmap mutableBitmap = UtilityList.transform(UtilityList.getResizedBitmap(loadedImage, 100, 100));
					((ImageView) view).setImageBitmap(mutableBitmap);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			holder.profilePic.setImageResource(R.drawable.user);
		}
		// If both names are null, the text is empty. Otherwise each present part is trimmed and
		// the two are joined by one space, so firstName "  ab " with a null lastName shows "ab ".
		if (arlLikesList.get(position).firstName == null
				&& arlLikesList.get(position).lastName == null) {
			holder.userName.setText("");
		} else {
			holder.userName.setText((arlLikesList.get(position).firstName != null
					? arlLikesList.get(position).firstName.toString().trim() : "")
					+ " "
					+ (arlLikesList.get(position).lastName != null
							? arlLikesList.get(position).lastName.toString().trim() : ""));
		}
		return convertView;
	}

	/**
	 * Static holder for the row's picture and name views, kept as the row tag.
	 */
	public static class ViewHolder {
		ImageView profilePic;
		TextView userName;
	}

}
