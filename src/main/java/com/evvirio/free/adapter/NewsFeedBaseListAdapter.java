/*
 * Builds news-feed rows for UserPost items. Each row shows the author name, action text, post
 * title, like and comment counts with plural wording, a post picture sized to the screen width and
 * a profile picture. The constructor reads the display width once, and getView uses it for both
 * the picture's layout size and its resize. Rows are recycled through a ViewHolder tag, so each
 * image and visibility branch sets its view in both cases. filterObject overrides the base class's
 * match rule by testing the words of the first name.
 */
package com.evvirio.free.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.free.R;
import com.evvirio.free.model.UserPost;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.FilterableArrayAdapter;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NewsFeedBaseListAdapter<E extends UserPost> extends
		FilterableArrayAdapter<E> {

	int mLayoutId;
	private Context context;
	private int measuredWidth;

	public NewsFeedBaseListAdapter(Context context, int resource_item,
			List<E> objects) {
		super(context, resource_item, R.id.tv_chris_wonder, objects);
		mLayoutId = resource_item;
		this.context = context;
		// measuredWidth is the display width in pixels at construction. Nothing updates it later,
		// for example on rotation.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		measuredWidth = size.x;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag. A recycled
		// convertView reuses them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(mLayoutId,
					parent, false);
			holder = new ViewHolder();

			holder.llLike = (LinearLayout) convertView
					.findViewById(R.id.like_ll);
			holder.llComment = (LinearLayout) convertView
					.findViewById(R.id.comment_ll);
			holder.llShare = (LinearLayout) convertView
					.findViewById(R.id.share_ll);
			holder.imgMore = (ImageView) convertView
					.findViewById(R.id.img_more);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_comments);
			holder.tvLikes = (TextView) convertView.findViewById(R.id.tv_likes);
			holder.imgLike = (ImageView) convertView
					.findViewById(R.id.img_like);

			holder.tv_chris_wonder = (TextView) convertView
					.findViewById(R.id.tv_chris_wonder);
			holder.tv_completed_a_ride = (TextView) convertView
					.findViewById(R.id.tv_completed_a_ride);
			holder.tv_exhilarating_ride = (TextView) convertView
					.findViewById(R.id.tv_exhilarating_ride);
			holder.imgMap = (ImageView) convertView.findViewById(R.id.map);
			holder.imgProfile = (ImageView) convertView
					.findViewById(R.id.img_placeholder);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserPost userpost = getItem(position);

		// getIslikes, getLikes and getComments must hold decimal integer strings, since parseInt
		// throws otherwise. An islikes of 1 shows the filled like icon, and any other number shows
		// the outline.
		int islikes = Integer.parseInt(userpost.getIslikes());

		if (islikes == 1) {
			holder.imgLike.setImageResource(R.drawable.like_filled);
		} else {
			holder.imgLike.setImageResource(R.drawable.like);
		}

		holder.tv_chris_wonder.setText(userpost.getFirstName() + " "
				+ userpost.getLastName());
		holder.tv_completed_a_ride.setText(userpost.getUserAction());

		// The post name is shown unless it is null or, once trimmed, equals "staticNews" in any
		// case. INVISIBLE keeps its space in the layout.
		if (userpost.getPostName() != null
				&& userpost.getPostName().toString().trim()
						.equalsIgnoreCase("staticNews") == false) {
			holder.tv_exhilarating_ride.setVisibility(View.VISIBLE);
			holder.tv_exhilarating_ride.setText(userpost.getPostName());
		} else {
			holder.tv_exhilarating_ride.setVisibility(View.INVISIBLE);
		}

		Resources res = getContext().getResources();
		String text = null;
		int count = 0;

		count = Integer.parseInt(userpost.getLikes());
		// count is passed twice: once to choose the plural form and once as the format argument.
		// So 1 and 5 can pick different wordings while both print the number.
		text = res.getQuantityString(R.plurals.likes, count, count);

		holder.tvLikes.setText(text);

		count = Integer.parseInt(userpost.getComments());

		text = res.getQuantityString(R.plurals.comments, count, count);

		holder.tvComment.setText(text);

		if (userpost.getPostPic() != null
				&& !CommonUtils.isTextBlank(userpost.getPostPic())) {
			// With a picture URL, the image view becomes a square measuredWidth pixels on each
			// side, for example 1080 by 1080 on a 1080-pixel-wide screen. The loaded bitmap is
			// resized to the same square.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					measuredWidth, measuredWidth);
			holder.imgMap.setLayoutParams(param);

			holder.imgMap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageLoader.getInstance().displayImage(userpost.getPostPic(),
					holder.imgMap, new ImageLoadingListener() {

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

							Bitmap bitmap = UtilityList.getResizedBitmap(
									loadedImage, measuredWidth, measuredWidth);
							((ImageView) view).setImageBitmap(bitmap);
							((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

		} else {

			// Without a picture, the view is set to 0 by 0, which hides it. Setting the params in
			// both branches stops a recycled row from keeping the last post's size.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					0);
			holder.imgMap.setLayoutParams(param);
			holder.imgMap.setImageResource(R.drawable.appex_icon);
		}

		if (userpost.getProfileImage() != null
				&& !CommonUtils.isTextBlank(userpost.getProfileImage())) {

			// The placeholder is set before the asynchronous load, replacing the previous author's
			// picture on a recycled row. The loaded result is resized to 100 by 100 and
			// transformed.
			holder.imgProfile.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(
					userpost.getProfileImage(), holder.imgProfile,
					new ImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Bitmap bitmap = UtilityList
									.getResizedBitmap(loadedImage, 100, 100);
							bitmap = UtilityList.transform(bitmap);
							((ImageView) view).setImageBitmap(bitmap);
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

			// Without a profile URL, the app icon drawable gets the same 100 by 100 resize and
			// transform as a loaded profile picture.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.appex_icon);
			bitmap = UtilityList.getResizedBitmap(bitmap, 100, 100);
			bitmap = UtilityList.transform(bitmap);
			holder.imgProfile.setImageBitmap(bitmap);

		}
		return convertView;
	}

	public class ViewHolder {

		LinearLayout llLike, llComment, llShare;

		ImageView imgMore, imgLike;

		TextView tvComment, tvLikes, tvTime, loc;

		TextView tv_chris_wonder, tv_completed_a_ride,
				tv_exhilarating_ride;

		ImageView imgMap, imgProfile;
	}

	@Override
	protected boolean filterObject(UserPost obj, String filterString) {
		// Matches when any space-separated word of the first name starts with the filter text,
		// ignoring case. For example, "Mary Ann" matches "an" through "Ann". The last name is not
		// searched, and an empty filter matches any post with a first name.
		String[] parts = obj.getFirstName().split(" ");
		
		boolean ret = false;
		for(String part : parts){
			if(part.toLowerCase().startsWith(filterString.toString().toLowerCase())){
				ret = true;
				break;
			}
		}
		return ret;
	}

}
