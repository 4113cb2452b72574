/*
 * Binds NotificationModel entries to rows that show the sender's profile image, the body text and
 * the creation time, and wires each row's click according to its sections value. Rows are recycled
 * through a ViewHolder stored in the view tag. The adapter keeps a reference to the caller's list,
 * not a copy, so getCount and getItem follow that list.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.R;
import com.evvirio.free.RideDetailsActivity;
import com.evvirio.free.model.NotificationModel;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * getCount, getItem and getView all index straight into this list.
	 */
	private final List<NotificationModel> values;

	public NotificationListAdapter(Context context,
			List<NotificationModel> objects) {
		this.context = context;

		this.values = objects;

	}

	public class ViewHolder {
		TextView tv_item_title, tv_time;
		LinearLayout llItem;
		ImageView img_placeholder;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		// Inflation and view lookups happen only when there is no recycled row to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.notification_row_item, parent,
					false);
			holder = new ViewHolder();

			holder.tv_item_title = (TextView) rowView
					.findViewById(R.id.tv_item_title);
			holder.tv_time = (TextView) rowView.findViewById(R.id.tv_time);
			holder.img_placeholder  = (ImageView) rowView.findViewById(R.id.img_placeholder);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		if (values.get(position).profileImage != null
				&& !values.get(position).profileImage
						.equalsIgnoreCase("")) {

			// The placeholder is set before loading, so a recycled row does not show the previous
			// sender's image while the new one loads.
			holder.img_placeholder.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(
					values.get(position).profileImage,
					holder.img_placeholder, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Scaled to 100 by 100 and passed through UtilityList.transform, the
							// same treatment the news feed gives profile images.
							Bitmap bitmap = UtilityList.transform(UtilityList
									.getResizedBitmap(loadedImage, 100, 100));
							((ImageView) view).setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

		} else {
			holder.img_placeholder.setImageResource(R.drawable.user);
		}

		if (values.get(position).bodyValue != null) {
			holder.tv_item_title
					.setText(values.get(position).bodyValue != null ? values
							.get(position).bodyValue : "");
		}
		if (values.get(position).created != null
				&& !values.get(position).created.equalsIgnoreCase("")) {
			holder.tv_time.setText(values.get(position).created);
		}

		// Compared case-insensitively: "posts" opens the news feed and "Ride" opens ride details.
		// Other values clear the listener that a recycled row may still hold.
		if (values.get(position).sections != null
				&& !values.get(position).sections.equalsIgnoreCase("")
				&& values.get(position).sections.equalsIgnoreCase("posts")) {

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i = new Intent(context,
							NavigationScreenActivity.class);
					// Opens NavigationScreenActivity with "Open" set to "News feed".
					i.putExtra("Open", "News feed");
					context.startActivity(i);
				}
			});

		} else if (values.get(position).sections != null
				&& !values.get(position).sections.equalsIgnoreCase("")
				&& values.get(position).sections.equalsIgnoreCase("Ride")) {

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i = new Intent(context, RideDetailsActivity.class);
					// values.get(position) is read when the row is clicked, not when it is bound.
					i.putExtra("rideID", values.get(position).ids);
					context.startActivity(i);
				}
			});
		} else {
			rowView.setOnClickListener(null);
		}

		return rowView;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public NotificationModel getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first index holding an equal element, which matches position for
		// distinct entries.
		return values.indexOf(getItem(position));
	}
}
