/*
 * Lists pending friend requests with picture, name and place, filters them by name, and accepts a
 * request over the network when its add button is tapped. rowItems is what the list shows and
 * mStringSearch is the full set. Both begin as the list passed in, and the filter replaces
 * rowItems with a list of copies. A tap checks connectivity, and friendsRequestAccept then posts a
 * JSON body with the friend and current user ids through Ion. A response code of "200" removes the
 * row at that position from rowItems, and any other response shows the server message in a toast.
 */
package com.evvirio.free.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.model.FriendsRequest;
import com.evvirio.free.model.FriendsRequestList;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MemberRequestListAdapter extends BaseAdapter implements Filterable {
	/**
	 * Set to the item of the most recent getView call and read by the add button's click listener.
	 */
	FriendsRequest rowItem;
	List<FriendsRequest> rowItems;
	/**
	 * Unfiltered source for every search; never reassigned after construction.
	 */
	List<FriendsRequest> mStringSearch;
	Activity context;
	private LayoutInflater mInflater;

	public MemberRequestListAdapter(Activity context, List<FriendsRequest> items) {
		mInflater = LayoutInflater.from(context);
		this.rowItems = items;
		mStringSearch = items;
		this.context = context;
	}

	/* private view holder class */
	private class ViewHolder {
		ImageView icon_image;
		TextView tv_name_row_item;
		TextView tv_place_row_item;
		ImageView img_addFriend;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_request_row_item,
					null);
			holder = new ViewHolder();
			holder.tv_name_row_item = (TextView) convertView
					.findViewById(R.id.tv_name_row_item);
			holder.tv_place_row_item = (TextView) convertView
					.findViewById(R.id.tv_place_row_item);
			holder.icon_image = (ImageView) convertView
					.findViewById(R.id.icon_image);
			holder.img_addFriend = (ImageView) convertView
					.findViewById(R.id.img_addFriend);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// getItem reads rowItems, so after filtering this is a copy made by performFiltering
		// rather than an object from the original list.
		rowItem = (FriendsRequest) getItem(position);

		// Shows the placeholder first, then starts an asynchronous load. The completion callback
		// resizes the bitmap to 100 by 100 and runs it through UtilityList.transform before
		// showing it.
		if (rowItem.profileImage != null
				&& !rowItem.profileImage.equalsIgnoreCase("")) {
			holder.icon_image.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(rowItem.profileImage,
					holder.icon_image,new ImageLoadingListener() {
						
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
							Bitmap mutableBitmap = UtilityList.transform(UtilityList.getResizedBitmap(loadedImage, 100, 100));
							((ImageView) view).setImageBitmap(mutableBitmap);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		} else {
			holder.icon_image.setImageResource(R.drawable.user);
		}

		// Null name parts become empty text, so when both are null the row shows a single space.
		holder.tv_name_row_item
				.setText(((rowItem.firstName != null) ? rowItem.firstName : "")
						+ " "
						+ (rowItem.lastName != null ? rowItem.lastName : ""));
		holder.tv_place_row_item
				.setText((rowItem.livesIn != null) ? rowItem.livesIn : "");

		// The listener captures this bind's position, which friendsRequestAccept uses to pick the
		// request to send and later to remove. Nothing happens unless rowItem has a userID, and a
		// tap while offline only shows a toast.
		holder.img_addFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rowItem.userID != null) {
					if (CommonUtils.isOnline(context)) {
						friendsRequestAccept(position);
					} else {
						Toast.makeText(
								context,
								context.getString(R.string.server_is_not_responding_please_try_again_later_),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				rowItems = (ArrayList<FriendsRequest>) results.values;
				Log.e("search", "search");
				notifyDataSetChanged();
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on Filter's worker thread, and the result is applied in publishResults on
				// the UI thread.
				FilterResults results = new FilterResults();
				ArrayList<FriendsRequest> arlFilteredArrayNames = new ArrayList<FriendsRequest>();
				// Lower-cases the query for a case-insensitive match; an empty query keeps every
				// request.
				constraint = constraint.toString().toLowerCase();
				for (int i = 0; i < mStringSearch.size(); i++) {
					// Each match is added as a new FriendsRequest with copies of the name, place,
					// picture and userID, not as the original object.
					FriendsRequest dataNames = new FriendsRequest();
					dataNames.setFirstName(mStringSearch.get(i).getFirstName());
					dataNames.setLastName(mStringSearch.get(i).getLastName());
					dataNames.setLivesIn(mStringSearch.get(i).getLivesIn());
					dataNames.setProfileImage(mStringSearch.get(i)
							.getProfileImage());
					// keep the id so a filtered request can still be accepted
					dataNames.userID = mStringSearch.get(i).userID;

					// The match text is the first name directly followed by the last name. So a
					// query spanning both, such as "bc" against first name "ab" and last name
					// "cd", matches "abcd".
					String searchData = dataNames.getFirstName()
							+ dataNames.getLastName();

					if (searchData.toLowerCase().contains(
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
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return rowItems.indexOf(this.getItem(position));
	}

	private void friendsRequestAccept(final int position) {

		// The dialog is shown before the request starts and is dismissed first thing in the
		// callback, whatever the outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(context, "",
				"Please wait..");
		JsonObject reg = new JsonObject();
		// The id is read from rowItems when the call is made, so it comes from the list shown at
		// the time of the tap.
		reg.addProperty("friendID", rowItems.get(position).userID);
		reg.addProperty("userID",
				CommonUtils.getPreferences(context, "userid"));
		Log.e("REQUEST", "request" + reg);

		Ion.with(context)
				.load("http://203.0.113.10/trunk/api/requestAccept")
				.setJsonObjectBody(reg)
				.as(new TypeToken<FriendsRequestList>() {
				}).setCallback(new FutureCallback<FriendsRequestList>() {
					@Override
					public void onCompleted(Exception e,
							FriendsRequestList result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// A null result means the call failed or the body could not be parsed into
						// FriendsRequestList; e is not examined.
						if (result != null) {
							if (result.responseCode != null
									&& result.responseCode.equals("200")) {
								// Removes by position from rowItems only. Before any filtering
								// this is the same list object as mStringSearch, so the request
								// also drops out of later searches. After filtering, only the copy
								// list shrinks.
								rowItems.remove(position);
								notifyDataSetChanged();
							} else {
								Toast.makeText(context,
										result.responseMessage,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									context,
									"Server is not responding, Please try later_POST.",
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}
}
