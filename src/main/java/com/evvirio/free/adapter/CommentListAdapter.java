/*
 * Adapts a list of CommentsListData to comment rows showing the commenter's picture, name, text
 * and time, plus an optional attached image. getView reuses rows through a ViewHolder stored in
 * the view tag and fills every view on each call. Pictures load asynchronously through the shared
 * ImageLoader. A dialog helper can show a single image by URL in a dimmed, centered window.
 */
package com.evvirio.free.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvirio.free.R;
import com.evvirio.free.model.CommentsListData;
import com.evvirio.free.utils.UtilityList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private final Activity context;
	/**
	 * The list is held by reference, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	private List<CommentsListData> arlCommentList;

	public CommentListAdapter(Activity context, List<CommentsListData> arrCommentList) {
		this.context = context;
		this.arlCommentList = arrCommentList;

	}

	@Override
	public int getCount() {
		return arlCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the CommentsListData, so callers of getItem
		// receive an Integer index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.comment_list_item, null);

			holder.profilePic = (ImageView) convertView
					.findViewById(R.id.img_profilePic);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.commentDesc = (TextView) convertView
					.findViewById(R.id.tv_commentDesc);
			holder.timeAgo = (TextView) convertView
					.findViewById(R.id.tv_timeago);
			holder.ivCommentImage = (ImageView) convertView.findViewById(R.id.ivCommentImage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A placeholder is set before each load so a recycled row does not show the previous
		// commenter's picture while the new one downloads; on success the image is resized to 100
		// by 100 and passed through UtilityList.transform.
		if (arlCommentList.get(position).profileImage != null
				&& arlCommentList.get(position).profileImage.length() > 0) {

			holder.profilePic.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(
					arlCommentList.get(position).profileImage,
					holder.profilePic, new ImageLoadingListener() {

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
		}else{
			// Without a profile image URL the app icon is the picture shown.
			holder.profilePic.setImageResource(R.drawable.appex_icon);
			ImageLoader.getInstance().displayImage(
					arlCommentList.get(position).profileImage,
					holder.profilePic, new ImageLoadingListener() {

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
		}
		// The attached image view is hidden with GONE when there is no URL, so it takes no space,
		// and made visible again when a recycled row gets a comment that has one; loaded images
		// are resized to 320 by 320 without the transform used for profile pictures.
		if (arlCommentList.get(position).commentImage != null
				&& arlCommentList.get(position).commentImage.length() > 0) {
			holder.ivCommentImage.setVisibility(View.VISIBLE);
			holder.ivCommentImage.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(
					arlCommentList.get(position).commentImage,
					holder.ivCommentImage, new ImageLoadingListener() {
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
							Bitmap resultBitmap = UtilityList.getResizedBitmap(
									loadedImage, 320, 320);
							ImageView piv = (ImageView) view;
							piv.setImageBitmap(resultBitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			holder.ivCommentImage.setVisibility(View.GONE);
		}

		// An empty name is shown only when both parts are null; otherwise each part is trimmed and
		// joined with one space, so a first name with a null last name shows that name followed by
		// a trailing space.
		if (arlCommentList.get(position).firstName == null
				&& arlCommentList.get(position).lastName == null) {
			holder.userName.setText("");
		} else {
			// either part of the name may be missing
			String firstName = arlCommentList.get(position).firstName != null
					? arlCommentList.get(position).firstName.toString().trim() : "";
			String lastName = arlCommentList.get(position).lastName != null
					? arlCommentList.get(position).lastName.toString().trim() : "";
			holder.userName.setText(firstName + " " + lastName);
		}

		// Comment text and time are trimmed, and null becomes an empty string so recycled rows are
		// cleared.
		if (arlCommentList.get(position).comment != null) {
			holder.commentDesc.setText(arlCommentList.get(position).comment
					.toString().trim());
		} else {
			holder.commentDesc.setText("");
		}
		if (arlCommentList.get(position).commentTime != null) {
			holder.timeAgo.setText(arlCommentList.get(position).commentTime
					.toString().trim());
		} else {
			holder.timeAgo.setText("");
		}

		return convertView;
	}

	/**
	 * Holds the row's views so getView looks them up only when a row is first inflated.
	 */
	public class ViewHolder {

		ImageView profilePic,ivCommentImage;
		ToggleButton likeComment;
		TextView userName, commentDesc, timeAgo;
	}
	
	//img_dialog
	private void showImageDialog(String imgUrl) {
		// Shows the image at imgUrl in a translucent, title-less dialog that dims the screen 75
		// percent behind it and can be cancelled with back; the image view is looked up only after
		// the content view is set and the dialog shown.
		LayoutInflater inflater = LayoutInflater.from(context);
		final Dialog mDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCancelable(true);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();
		View dialoglayout = inflater.inflate(R.layout.img_dialog, null);
		mDialog.setContentView(dialoglayout);
		mDialog.show();
		ImageView imgPost;
		imgPost = (ImageView) mDialog.findViewById(R.id.img_Post);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		// The image is loaded with ImageLoader's default options and no listener, so no resizing
		// is applied here.
		ImageLoader.getInstance().displayImage(imgUrl, imgPost);
	}
	

}
