/*
 * Binds a list of UserPost records to feed rows that show the author, the post type and name, like
 * and comment counts as plural strings, and a post image and profile image loaded asynchronously.
 * Taps on a row either start other activities (writing a comment, the comment or like list, a
 * share chooser, editing a post) or pass an action code, the row position and a value to the
 * fragment's IApiCallback, which does the server work. The options button opens dialogs built by
 * showCustomDialog, and some of their choices open a second confirmation dialog before the
 * callback fires. getFilter narrows the shown posts by first name, always searching the list that
 * was first passed in.
 */
package com.evvirio.free.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.free.CommentActivity;
import com.evvirio.free.R;
import com.evvirio.free.WriteCommentActivity;
import com.evvirio.free.WritePostActivity;
import com.evvirio.free.fragment.NewsFeedFragment;
import com.evvirio.free.model.UserPost;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class NewsFeedListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Held as an Activity rather than a plain Context because the click handlers call
	 * overridePendingTransition on it after startActivity.
	 */
	Activity context;
	/**
	 * Shared field that is reassigned on every getView call; the click listeners capture position
	 * and userpost rather than reading this field later.
	 */
	ViewHolder holder;
	/**
	 * Receives numeric action codes: 0 toggles a like with "flag" or "unflag", 1 reports, 2 hides,
	 * 3 sets only-me, 4 sets public and 5 deletes; codes 1 to 5 are sent with the post ID.
	 */
	private NewsFeedFragment.IApiCallback iApiCallback;
	private NewsFeedFragment newsFeedFragment;
	/**
	 * The list currently shown; getCount and getItem read it, and publishResults replaces it with
	 * each filter result.
	 */
	ArrayList<UserPost> alUserPost;
	/**
	 * Starts as the same list object as alUserPost and is never reassigned, so every search runs
	 * over the unfiltered posts, not over the previous result.
	 */
	List<UserPost> mStringSearch;

	public NewsFeedListAdapter(NewsFeedFragment newsFeedFragment, Activity context, ArrayList<UserPost> alUserPost,
			NewsFeedFragment.IApiCallback iApiCallback) {
		this.context = context;
		this.alUserPost = alUserPost;
		this.mStringSearch = alUserPost;
		this.iApiCallback = iApiCallback;
		this.newsFeedFragment = newsFeedFragment;
	}

	@Override
	public int getCount() {
		return alUserPost.size();
	}

	@Override
	public Object getItem(int position) {
		return alUserPost.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first index holding an equal element, so the ID matches position
		// unless an earlier element is equal to this one.
		return alUserPost.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final UserPost userpost = (UserPost) getItem(position);
		// Views are inflated and looked up only for a new row; a recycled row gets its holder back
		// from the view tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.news_feed_row_item, parent, false);
			holder = new ViewHolder();
			holder.llLike = (LinearLayout) rowView.findViewById(R.id.like_ll);
			holder.llComment = (LinearLayout) rowView.findViewById(R.id.comment_ll);
			holder.llShare = (LinearLayout) rowView.findViewById(R.id.share_ll);
			holder.imgMore = (ImageView) rowView.findViewById(R.id.img_more);
			holder.tvComment = (TextView) rowView.findViewById(R.id.tv_comments);
			holder.tvLikes = (TextView) rowView.findViewById(R.id.tv_likes);

			holder.imgLike = (ImageView) rowView.findViewById(R.id.img_like);

			holder.tv_chris_wonder = (TextView) rowView.findViewById(R.id.tv_chris_wonder);

			holder.tv_completed_a_ride = (TextView) rowView.findViewById(R.id.tv_completed_a_ride);

			holder.tv_exhilarating_ride = (TextView) rowView.findViewById(R.id.tv_exhilarating_ride);
			holder.imgMap = (ImageView) rowView.findViewById(R.id.map);
			holder.imgProfile = (ImageView) rowView.findViewById(R.id.img_placeholder);
			holder.tvTime = (TextView) rowView.findViewById(R.id.tv_time);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// getIslikes holds a number as text; 1 means the current user has liked the post. The
		// value is final so the like listener below can use it as it was when the row was bound.
		final int isLike = Integer.parseInt(userpost.getIslikes());

		if (isLike == 1) {
			holder.imgLike.setImageResource(R.drawable.like_filled);
		} else {
			holder.imgLike.setImageResource(R.drawable.like);
		}

		holder.tv_chris_wonder.setText(userpost.getFirstName() + " " + userpost.getLastName());
		holder.tv_completed_a_ride.setText(userpost.getPostType());
		holder.tv_exhilarating_ride.setText(userpost.getPostName());

		Resources res = context.getResources();
		int number = Integer.parseInt(userpost.getLikes());
		// getQuantityString picks the plural form for number and also formats number into it, so 1
		// takes the singular entry and 3 takes the plural entry of R.plurals.likes.
		String quantityString = res.getQuantityString(R.plurals.likes, number, number);
		holder.tvLikes.setText(quantityString);

		number = Integer.parseInt(userpost.getComments());
		quantityString = res.getQuantityString(R.plurals.comments, number, number);
		holder.tvComment.setText(quantityString);

		// With no post picture the drawable is cleared, so a recycled row does not keep the
		// previous post's image.
		if (!CommonUtils.isTextBlank(userpost.getPostPic())) {

			ImageLoader.getInstance().displayImage(userpost.getPostPic(), holder.imgMap, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Each loaded post image is scaled to 320 by 320 before it is shown.
					Bitmap resizedBitmap = UtilityList.getResizedBitmap(loadedImage, 320,
							320);
					((ImageView) view).setImageBitmap(resizedBitmap);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {
			holder.imgMap.setImageDrawable(null);
		}
		if (!CommonUtils.isTextBlank(userpost.getProfileImage())) {

			// The default avatar is set first, so a recycled row shows the placeholder until the
			// new profile image arrives.
			holder.imgProfile.setImageResource(R.drawable.user);
			ImageLoader.getInstance().displayImage(userpost.getProfileImage(), holder.imgProfile,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The profile image is scaled to 100 by 100 and then passed through
							// UtilityList.transform before it is shown.
							Bitmap bitmap = UtilityList.transform(UtilityList.getResizedBitmap(loadedImage, 100, 100));
							((ImageView) view).setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		} else {
			holder.imgProfile.setImageResource(R.drawable.user);
		}

		holder.tvTime.setText(userpost.getPostTime());

		holder.llLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the like state captured at bind time: a liked post sends code 0 with
				// "unflag", any other state sends code 0 with "flag".
				if (isLike == 1) {
					iApiCallback.onApiCall(0, position, "unflag");
				} else {
					iApiCallback.onApiCall(0, position, "flag");
				}
			}
		});

		holder.imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Own posts get the edit menu, other users' posts the hide/report menu
				String userID = CommonUtils.getPreferences(context, "userid");
				if (userID.equalsIgnoreCase(userpost.getUserID())) {
					showCustomDialog(context, 2, position, userpost);
				} else {
					showCustomDialog(context, 1, position, userpost);
				}

			}
		});

		holder.llComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// WriteCommentActivity gets the post ID and the row position so the result can be
				// tied back to this row.
				Intent in = new Intent(context, WriteCommentActivity.class);
				in.putExtra("postid", userpost.getPostID());
				in.putExtra("Position", position);
			
				context.startActivity(in);

				// Called right after startActivity so the new screen slides up instead of using
				// the default transition.
				context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});
		holder.llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shares the post name as plain text; the chooser lets the user pick the target
				// app on each share.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				
				i.putExtra(android.content.Intent.EXTRA_TEXT, userpost.getPostName());
				context.startActivity(Intent.createChooser(i, "Share post to..."));

			}
		});
		holder.tvComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the comment count opens CommentActivity with "open" set to "comment";
				// the like count below opens the same activity with "like".
				Intent in = new Intent(context, CommentActivity.class);
				in.putExtra("open", "comment");
				in.putExtra("isLike", userpost.getIslikes());
				in.putExtra("Position", position);
				in.putExtra("PostID", userpost.getPostID());
				context.startActivity(in);

				context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});

		holder.tvLikes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, CommentActivity.class);
				in.putExtra("PostID", userpost.getPostID());
				in.putExtra("open", "like");
				in.putExtra("isLike", userpost.getIslikes());
				in.putExtra("Position", position);
			
				context.startActivity(in);

				context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});
		return rowView;
	}

	/**
	 * Caches one row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		LinearLayout llLike, llComment, llShare;
		ImageView imgMore;
		ImageView imgLike;
		TextView loc;
		TextView tvLikes, tvComment;
		TextView tv_completed_a_ride, tv_exhilarating_ride, tv_chris_wonder;
		ImageView imgMap;
		ImageView imgProfile;
		TextView tvTime;
	}

	// dialogType: 1 = other user's post, 2 = own post, 3 = delete confirmation, 4 = "only me" confirmation
	private void showCustomDialog(Context context, int dialogType, final int position, final UserPost userpost) {

		// Each call builds and shows a new dialog; types 3 and 4 are opened only from the type 2
		// menu's delete and only-me buttons.
		LayoutInflater inflater = LayoutInflater.from(context);

		// A translucent, title-less dialog stretched to full width and centred, with the content
		// behind it dimmed.
		final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Together with FLAG_DIM_BEHIND below, sets how dark the screen behind the dialog is
		// drawn, on a scale of 0 to 1.
		lp.dimAmount = 0.75f;

		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestWindowFeature must be called before setContentView, which happens later in each
		// dialogType branch.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();

		// A single listener serves the buttons of every dialog layout and dispatches on view ID;
		// each branch dismisses the current dialog before acting.
		View.OnClickListener dialoglistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.tv_ok:
					mDialog.dismiss();

					// Delete confirmed in the type 3 dialog: sends code 5 with the post ID.
					iApiCallback.onApiCall(5, position, userpost.getPostID());
					break;

				case R.id.tv_only_me_ok:
					mDialog.dismiss();
					// Only-me confirmed in the type 4 dialog: sends code 3.
					iApiCallback.onApiCall(3, position, userpost.getPostID());
					break;

				case R.id.tv_hidePost:
					mDialog.dismiss();
					iApiCallback.onApiCall(2, position, userpost.getPostID());
					break;

				case R.id.tv_reportPost:
					mDialog.dismiss();
					iApiCallback.onApiCall(1, position, userpost.getPostID());
					break;

				case R.id.tv_editPost:
					mDialog.dismiss();
					// The whole post is serialized to JSON with Gson and handed to
					// WritePostActivity, with "from" set to "Edit post".
					String userPostEdit = new Gson().toJson(userpost);
					System.out.println("user post edit : " + userPostEdit);
					Intent intent = new Intent(NewsFeedListAdapter.this.context, WritePostActivity.class);
					intent.putExtra("from", "Edit post");
					intent.putExtra("userPostEdit", userPostEdit);
					NewsFeedListAdapter.this.context.startActivity(intent);

					break;
				case R.id.tv_deletePost:
					mDialog.dismiss();
					// Delete does not call back directly; it opens the type 3 confirmation, whose
					// OK button sends code 5.
					showCustomDialog(NewsFeedListAdapter.this.context, 3, position, userpost);
					break;
				case R.id.tv_setPublic:
					mDialog.dismiss();
					// Making a post public takes effect at once with code 4, while only-me first
					// asks for confirmation.
					iApiCallback.onApiCall(4,position, userpost.getPostID());
					break;
				case R.id.tv_setOnlyMe:
					mDialog.dismiss();
					showCustomDialog(NewsFeedListAdapter.this.context, 4, position, userpost);

					break;

				// Any other ID, such as the delete dialog's cancel button, only closes the dialog.
				default:
					mDialog.dismiss();
					break;

				}
			}
		};

		// Type 1 shows the hide and report options for another user's post, which send codes 2 and
		// 1.
		if (dialogType == 1) {
			View dialoglayout = inflater.inflate(R.layout.other_user_post_dialog, null);
			mDialog.setContentView(dialoglayout);
			mDialog.show();
			TextView tvHidePost = (TextView) mDialog.findViewById(R.id.tv_hidePost);
			TextView tvReportPost = (TextView) mDialog.findViewById(R.id.tv_reportPost);

			tvHidePost.setOnClickListener(dialoglistener);
			tvReportPost.setOnClickListener(dialoglistener);
		} else if (dialogType == 2) {
			View dialoglayout = inflater.inflate(R.layout.user_post_dialog, null);
			mDialog.setContentView(dialoglayout);
			mDialog.show();
			TextView tvDeletePost = (TextView) mDialog.findViewById(R.id.tv_deletePost);
			TextView tvEditPost = (TextView) mDialog.findViewById(R.id.tv_editPost);
			TextView tvSetPublic = (TextView) mDialog.findViewById(R.id.tv_setPublic);
			TextView tvSetOnlyMe = (TextView) mDialog.findViewById(R.id.tv_setOnlyMe);

			tvDeletePost.setOnClickListener(dialoglistener);
			tvEditPost.setOnClickListener(dialoglistener);
			tvSetOnlyMe.setOnClickListener(dialoglistener);
			tvSetPublic.setOnClickListener(dialoglistener);

		} else if (dialogType == 3) {
			// Type 3 asks to confirm a delete: OK sends code 5, and cancel falls to the default
			// branch and only dismisses.
			View dialoglayout = inflater.inflate(R.layout.delete_post_dialog, null);
			mDialog.setContentView(dialoglayout);
			mDialog.show();
			TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
			TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);

			tvOk.setOnClickListener(dialoglistener);
			tvCancel.setOnClickListener(dialoglistener);
		} else if (dialogType == 4) {
			View dialoglayout = inflater.inflate(R.layout.only_me_dialog, null);
			mDialog.setContentView(dialoglayout);
			mDialog.show();

			// Only OK is wired in the type 4 dialog; otherwise it closes by a touch outside, which
			// setCanceledOnTouchOutside allows.
			TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_only_me_ok);

			tvOk.setOnClickListener(dialoglistener);

		}

	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on each call. Android runs performFiltering on a worker thread and
		// publishResults on the UI thread.
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Only the shown list is replaced. Because mStringSearch is untouched, an empty
				// constraint matches every first name and brings back every post.
				alUserPost = (ArrayList<UserPost>) results.values; // has the filtered
																// values
				Log.e("search", "search");
				notifyDataSetChanged(); // notifies the data with new filtered
										// values
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) { // filter
																				// logic

				FilterResults results = new FilterResults();
				ArrayList<UserPost> arlFilteredArrayNames = new ArrayList<UserPost>();

				// The constraint is lowercased once and each first name is lowercased before the
				// check, so "chr" matches "Chris".
				CharSequence sequence = constraint.toString().toLowerCase();
				// Match copies of the unfiltered posts by first name
				for (int i = 0; i < mStringSearch.size(); i++) {

					// Because the matches are new UserPost objects, later changes to rows in the
					// filtered list do not reach the entries in mStringSearch.
					UserPost dataNames = new UserPost();

					dataNames.setPostType(mStringSearch.get(i).getPostType());
					dataNames.setProfileImage(mStringSearch.get(i).getProfileImage());
					dataNames.setPostName(mStringSearch.get(i).getPostName());
					dataNames.setFirstName(mStringSearch.get(i).getFirstName());
					dataNames.setLastName(mStringSearch.get(i).getLastName());
					dataNames.setPostDate(mStringSearch.get(i).getPostDate());
					dataNames.setLikes(mStringSearch.get(i).getLikes());
					dataNames.setPostID(mStringSearch.get(i).getPostID());
					dataNames.setPostStatus(mStringSearch.get(i).getPostStatus());
					dataNames.setComments(mStringSearch.get(i).getComments());
					dataNames.setPostPic(mStringSearch.get(i).getPostPic());
					dataNames.setPostTime(mStringSearch.get(i).getPostTime());
					dataNames.setIslikes(mStringSearch.get(i).getIslikes());
					dataNames.setUserID(mStringSearch.get(i).getUserID());

					// Only the trimmed first name is searched; the last name and the post text are
					// not.
					String searchData = dataNames.getFirstName().toString().trim();
					if (searchData.toLowerCase().contains(sequence.toString())) {
						arlFilteredArrayNames.add(dataNames);
					}
				}

				results.values = arlFilteredArrayNames;

				return results;
			}
		};

		return filter;
	}

}
