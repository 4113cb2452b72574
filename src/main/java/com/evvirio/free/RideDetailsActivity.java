/*
 * Shows one ride's details screen, started with a ride id in the "rideID" extra. onCreate binds
 * the views, wires one shared click listener and fires two independent requests: one for the ride
 * details, which loadData renders, and one for the first page of comments. Like and join clicks
 * post to the server and patch the visible state in place. More comment pages load as the list
 * scrolls. An EventBus event from a newly written comment bumps the comment count and reloads the
 * comments from page one. The event subscription is registered in onCreate and removed in
 * onDestroy.
 */
package com.evvirio.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.CommentListAdapter;
import com.evvirio.free.model.CommentsListData;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.NewCommentAddedEvent;
import com.evvirio.free.model.RideDetailsModel;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RideDetailsActivity extends ActionBarActivity {
	private LinearLayout llLike, llShare, llComment;
	private TextView tvJoin;
	private TextView tvAboutRide, tvCommentCount, tvRestStops;
	private RelativeLayout rlJoin, rlJoined, rlViewRoute;
	private FrameLayout flNewsFeed, flMyProfile, flFriends, flGroups, flRides;
	private TextView tvCount, tvStartTime, tvStartDate, tvEndTime, tvEndDate, tvLikeCount, tvRideTitle;
	private ImageView imgLike, imgFlag, imgCalender, ivCoverPage;
	private HorizontalScrollView llTabs;
	private ListView lvRestStops;
	private LoadMoreListView listComments;
	private ImageView imgBack, imgLogo, imgEdit;
	private View newsIndicator, profileIndicator, friendIndicator, groupIndicator, ridesIndicator;
	private ArrayAdapter<String> arrayAdapter;
	private Intent intent;
	/**
	 * Holds the last ride details the server answered 200 for, and stays null until then. The like
	 * and view-route clicks check it before use; giveLike's callback updates its likeStatus.
	 */
	private RideDetailsModel result;
	private String rideId;
	/**
	 * Local counters parsed from the details response and then adjusted by likes, unlikes and
	 * new-comment events, so the labels change without refetching details.
	 */
	private int totalLikes = 0, totalComment = 0;
	/**
	 * pageNumber is the next comment page to request, starting at 1. maxpages is the server's last
	 * page number and stays 0 until the first comment page arrives.
	 */
	private int pageNumber = 1, pageSize = 20, maxpages;
	private List<CommentsListData> arlCommentList = new ArrayList<CommentsListData>();
	private CommentListAdapter commentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_details);

		// getIds must run before setListener, because setListener attaches listeners to the fields
		// getIds fills.
		rideId = getIntent().getStringExtra("rideID");
		getIds();
		setListener();
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The details and comment requests are checked and sent separately, so an offline start
		// shows two toasts and leaves both areas empty.
		if (CommonUtils.isOnline(RideDetailsActivity.this)) {
			getRideDetails(rideId, CommonUtils.getPreferences(RideDetailsActivity.this, "userid"));

		} else {
			Toast.makeText(RideDetailsActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();
		}
		if (CommonUtils.isOnline(RideDetailsActivity.this)) {
			getCommentList(rideId, CommonUtils.getPreferences(RideDetailsActivity.this, "userid"));

		} else {
			Toast.makeText(RideDetailsActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
		}
		// The adapter wraps the same list object that getCommentList fills. The comment callback
		// only mutates that list and calls notifyDataSetChanged, so the adapter must exist before
		// any comment response is handled.
		commentAdapter = new CommentListAdapter(RideDetailsActivity.this, arlCommentList);
		listComments.setAdapter(commentAdapter);

		listComments.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				Log.e("onLoadMore", "onLoadMore");
				if (CommonUtils.isOnline(RideDetailsActivity.this)) {
					// Stops paging once the next page would pass the server's maximum. Example:
					// with maxPageNumber 3, loading page 3 leaves pageNumber at 4, and 3 < 4 ends
					// loading. Before the first response maxpages is 0, so a scroll only completes
					// the spinner.
					if (maxpages < pageNumber) {
						listComments.onLoadMoreComplete();
					} else {
						getCommentList(rideId, CommonUtils.getPreferences(RideDetailsActivity.this, "userid"));
					}
				} else {
					// The load-more state is released even when offline, so a later scroll can try
					// again.
					listComments.onLoadMoreComplete();
					Toast.makeText(RideDetailsActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
				}

			}
		});
		listComments.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the enclosing scroll container from intercepting gestures so the nested
				// comment list can scroll. Returning false still lets the list handle the touch
				// itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Ride Details Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void setListener() {
		// Brings the rides tab into view inside the horizontal tab strip, because this screen
		// belongs to the rides section.
		llTabs.requestChildFocus(flRides, flRides);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		imgEdit.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		llComment.setOnClickListener(listener);
		llLike.setOnClickListener(listener);
		llShare.setOnClickListener(listener);
		rlJoin.setOnClickListener(listener);
		rlJoined.setOnClickListener(listener);
		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		rlViewRoute.setOnClickListener(listener);
		imgCalender.setOnClickListener(listener);
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id. The intent field is
	 * reused by each navigation case.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_calender:
				try {
					// If ride details haven't loaded, result is null and addCalendarEvent throws.
					// This catch absorbs it and any failure to start the calendar activity.
					addCalendarEvent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.rl_join:
				// Swaps to the joined state before the request is sent. joinRide's callback only
				// shows a toast and never restores the join button.
				rlJoin.setVisibility(View.GONE);
				rlJoined.setVisibility(View.VISIBLE);
				joinRide(rideId, CommonUtils.getPreferences(RideDetailsActivity.this, "userid"));
				break;
			case R.id.share_ll:
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
				startActivity(Intent.createChooser(intent, "Share post to..."));
				break;
			case R.id.comment_ll:
				intent = new Intent(getApplicationContext(), WriteCommentActivity.class);
				// The ride id is passed as "postid". A comment written there comes back to this
				// screen as a NewCommentAddedEvent.
				intent.putExtra("postid", rideId);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

				break;
			case R.id.like_ll:
				if (result == null) {
					break;
				}
				// The icon flips at once, but result.likeStatus and the like count change only
				// when giveLike gets a 200 answer. Tapping again before that sends the same action
				// again.
				if (result.likeStatus.equals("1")) {
					imgLike.setImageResource(R.drawable.like_icon);
					giveLike(rideId, CommonUtils.getPreferences(RideDetailsActivity.this, "userid"), "unflag");
				} else {
					imgLike.setImageResource(R.drawable.like_filled);
					giveLike(rideId, CommonUtils.getPreferences(RideDetailsActivity.this, "userid"), "flag");
				}

				break;
			case R.id.rl_viewRoute:
				if (result == null) {
					break;
				}
				intent = new Intent(getApplicationContext(), ViewRouteActivity.class);
				// The route screen receives the polyline overview string exactly as it came from
				// the details response.
				intent.putExtra("path_list", result.polylineOverview);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				break;
			case R.id.fl_rides:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "Find a ride");
				// CLEAR_TOP returns to an existing navigation screen on the back stack, and the
				// "Open" extra picks its section. The four tab cases below differ only in that
				// string.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_groups:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "Groups");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_friends:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "Friends");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_myProfile:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "My profile");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_newsfeed:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "News feed");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.img_edit:
				CommonUtils.showHeaderDialog(RideDetailsActivity.this);
				break;
			case R.id.img_flag:
				tvCount.setVisibility(View.GONE);
				// Clearing the stored count keeps the badge hidden when getIds or onResume next
				// reads it.
				CommonUtils.savePreferences(RideDetailsActivity.this, "notificationCount", "");
				Intent in = new Intent(getApplicationContext(), NotificationActivity.class);
				startActivity(in);
				break;
			case R.id.img_logo:
				finish();
				break;
			case R.id.img_back:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void getIds() {
		tvJoin = (TextView) findViewById(R.id.tv_join);
		rlJoin = (RelativeLayout) findViewById(R.id.rl_join);
		rlJoined = (RelativeLayout) findViewById(R.id.rl_joined);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		imgEdit = (ImageView) findViewById(R.id.img_edit);

		tvAboutRide = (TextView) findViewById(R.id.tv_aboutRide);
		rlViewRoute = (RelativeLayout) findViewById(R.id.rl_viewRoute);
		imgCalender = (ImageView) findViewById(R.id.img_calender);
		tvStartTime = (TextView) findViewById(R.id.tv_startTime);
		tvStartDate = (TextView) findViewById(R.id.tv_startDate);
		tvEndTime = (TextView) findViewById(R.id.tv_endTime);
		tvEndDate = (TextView) findViewById(R.id.tv_endDate);
		tvRestStops = (TextView) findViewById(R.id.tv_restStops);
		tvLikeCount = (TextView) findViewById(R.id.tv_likeCount);
		tvCommentCount = (TextView) findViewById(R.id.tv_commentCount);
		llLike = (LinearLayout) findViewById(R.id.like_ll);
		llComment = (LinearLayout) findViewById(R.id.comment_ll);
		llShare = (LinearLayout) findViewById(R.id.share_ll);
		imgLike = (ImageView) findViewById(R.id.img_like);
		listComments = (LoadMoreListView) findViewById(R.id.listComments);

		llTabs = (HorizontalScrollView) findViewById(R.id.ll_tabs);
		flNewsFeed = (FrameLayout) findViewById(R.id.fl_newsfeed);
		flMyProfile = (FrameLayout) findViewById(R.id.fl_myProfile);
		flFriends = (FrameLayout) findViewById(R.id.fl_friends);
		flGroups = (FrameLayout) findViewById(R.id.fl_groups);
		flRides = (FrameLayout) findViewById(R.id.fl_rides);
		newsIndicator = findViewById(R.id.newsIndicator);
		profileIndicator = findViewById(R.id.profileIndicator);
		friendIndicator = findViewById(R.id.friendIndicator);
		groupIndicator = findViewById(R.id.groupIndicator);
		ridesIndicator = findViewById(R.id.ridesIndicator);
		lvRestStops = (ListView) findViewById(R.id.lv_restStops);

		tvRideTitle = (TextView) findViewById(R.id.tv_rideAndRaise);
		ivCoverPage = (ImageView) findViewById(R.id.iv_background);

		tvCount = (TextView) findViewById(R.id.tvCount);

		// The badge shows only when a non-empty count is stored. onResume repeats this check so
		// the badge follows changes made while another screen was on top.
		if (CommonUtils.getPreferences(RideDetailsActivity.this, "notificationCount") != null
				&& CommonUtils.getPreferences(RideDetailsActivity.this, "notificationCount").length() > 0) {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(CommonUtils.getPreferences(RideDetailsActivity.this, "notificationCount"));
		} else {
			tvCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CommonUtils.getPreferences(RideDetailsActivity.this, "notificationCount") != null
				&& CommonUtils.getPreferences(RideDetailsActivity.this, "notificationCount").length() > 0) {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(CommonUtils.getPreferences(RideDetailsActivity.this, "notificationCount"));
		} else {
			tvCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Ride times arrive as epoch seconds in strings and are multiplied by 1000 for millisecond
	 * formatting. Example: "1500000000" becomes 1500000000000 ms, shown as one time string and one
	 * date string. A time that won't parse throws out of this method.
	 */
	private void loadData(final RideDetailsModel result) {
		tvAboutRide.setText(result.additionInformation);
		Log.e("", "result.starttime " + result.starttime + "result.endtime " + result.endtime);
		tvStartTime.setText(CommonUtils.getDateFormat((Long.parseLong(result.starttime) * 1000), "hh:mm a"));
		tvStartDate.setText(CommonUtils.getDateFormat((Long.parseLong(result.starttime) * 1000), "dd MMMM, yyyy"));
		tvEndTime.setText(CommonUtils.getDateFormat((Long.parseLong(result.endtime) * 1000), "hh:mm a"));
		tvEndDate.setText(CommonUtils.getDateFormat((Long.parseLong(result.endtime) * 1000), "dd MMMM, yyyy"));
		tvRideTitle.setText(result.rideName);

		// The rest-stop list sits inside a scrolling layout, so its height is set to fit every row
		// after the adapter is attached.
		arrayAdapter = new ArrayAdapter<String>(RideDetailsActivity.this, android.R.layout.simple_list_item_1, result.addRestStops);
		lvRestStops.setAdapter(arrayAdapter);
		UtilityList.setListViewHeightBasedOnChildren(lvRestStops);
		if (result.joinStatus.equals("1")) {
			rlJoined.setVisibility(View.VISIBLE);
			rlJoin.setVisibility(View.GONE);
		} else {
			rlJoined.setVisibility(View.GONE);
			rlJoin.setVisibility(View.VISIBLE);
		}
		if (result.likeStatus.equals("1")) {
			imgLike.setImageResource(R.drawable.like_filled);
		} else {
			imgLike.setImageResource(R.drawable.like_icon);
		}
		// An unparsable count falls back to 0 so the labels still render.
		try {
			totalComment = Integer.parseInt(result.comments);
		} catch (NumberFormatException e) {
			totalComment = 0;
			e.printStackTrace();
		}
		try {
			totalLikes = Integer.parseInt(result.likes);
		} catch (NumberFormatException e) {
			totalLikes = 0;
			e.printStackTrace();
		}
		// Only counts above 1 take the plural. Example: 0 shows "0 like", 1 shows "1 like", 2
		// shows "2 likes".
		if (totalLikes > 1) {
			tvLikeCount.setText(totalLikes + " likes");
		} else {
			tvLikeCount.setText(totalLikes + " like");
		}
		if (totalComment > 1) {
			tvCommentCount.setText(totalComment + " Comments");
		} else {
			tvCommentCount.setText(totalComment + " Comment");
		}

		try {
			// The default cover stays on screen until ImageLoader replaces it with the ride's
			// image.
			ivCoverPage.setImageResource(R.drawable.profile_cover);
			ImageLoader.getInstance().displayImage(result.addImage, ivCoverPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getRideDetails(String rideId, String userid) {
		// Blocks the screen with a progress dialog until the callback dismisses it, whether the
		// request succeeded or failed.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideId);
		jsonObject.addProperty("userID", userid);
		Log.e("", "json request" + jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/rideDetail").setJsonObjectBody(jsonObject).as(new TypeToken<RideDetailsModel>() {
		}).setCallback(new FutureCallback<RideDetailsModel>() {
			@Override
			public void onCompleted(Exception e, RideDetailsModel result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					e.printStackTrace();
				} catch (Exception e1) {
				}
				if (result != null) {
					// Here responseCode is compared as a number. The comment list response
					// compares it as the string "200".
					if (result.responseCode == 200) {
						// Storing the response enables the like, route and calendar actions that
						// read this field.
						RideDetailsActivity.this.result = result;
						loadData(result);
					} else {
						// Both failure paths hand off to showAlertfinish with the server's message
						// or a generic server error.
						CommonUtils.showAlertfinish("", result.responseMessage, RideDetailsActivity.this);
					}

				} else {
					CommonUtils.showAlertfinish("", getString(R.string.error_server), RideDetailsActivity.this);
				}
			}
		});
	}

	/**
	 * status is "flag" to like and "unflag" to unlike. It is sent as the "action" field and also
	 * decides how the callback adjusts the local count.
	 */
	private void giveLike(String rideId, String userid, final String status) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideId);
		jsonObject.addProperty("userID", userid);
		jsonObject.addProperty("action", status);

		Log.e("", "json request" + jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/likeRide").setJsonObjectBody(jsonObject).as(new TypeToken<RideDetailsModel>() {
		}).setCallback(new FutureCallback<RideDetailsModel>() {
			@Override
			public void onCompleted(Exception e, RideDetailsModel result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					e.printStackTrace();
				} catch (Exception e1) {
				}
				if (result != null) {
					if (result.responseCode == 200) {
						if (status.equals("flag")) {
							// The outer result is non-null here because the like click returns
							// early while it is null. Updating likeStatus makes the next tap send
							// the opposite action.
							RideDetailsActivity.this.result.likeStatus = "1";
							RideDetailsActivity.this.totalLikes += 1;
							if (RideDetailsActivity.this.totalLikes > 1) {
								RideDetailsActivity.this.tvLikeCount.setText(RideDetailsActivity.this.totalLikes + " likes");
							} else {
								RideDetailsActivity.this.tvLikeCount.setText(RideDetailsActivity.this.totalLikes + " like");
							}
						} else {
							RideDetailsActivity.this.result.likeStatus = "0";
							// The count is adjusted locally, not reread from the server. Example:
							// 5 likes, then unlike, shows "4 likes"; 2 then unlike shows "1 like".
							RideDetailsActivity.this.totalLikes -= 1;
							if (RideDetailsActivity.this.totalLikes > 1) {
								RideDetailsActivity.this.tvLikeCount.setText(RideDetailsActivity.this.totalLikes + " likes");
							} else {
								RideDetailsActivity.this.tvLikeCount.setText(RideDetailsActivity.this.totalLikes + " like");
							}
						}

						Toast.makeText(RideDetailsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(RideDetailsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RideDetailsActivity.this, R.string.error_server, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void addCalendarEvent() throws Exception {
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		calIntent.setType("vnd.android.cursor.item/event");
		// Ride times are in seconds; the calendar expects milliseconds
		calIntent.putExtra("beginTime", Long.parseLong(result.starttime) * 1000L);
		calIntent.putExtra("allDay", false);
		// A yearly rule limited to one occurrence creates a single event.
		calIntent.putExtra("rrule", "FREQ=YEARLY;COUNT=1");
		calIntent.putExtra("endTime", Long.parseLong(result.endtime) * 1000L);
		calIntent.putExtra("title", result.rideName);
		calIntent.putExtra("description", result.additionInformation);
		startActivity(calIntent);
	}

	/**
	 * No progress dialog is shown here, so paging and refreshes don't block the screen. The userID
	 * argument is never put into the request body.
	 */
	private void getCommentList(String rideId, String userID) {

		final JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("ID", rideId);
		jsonObject.addProperty("pageNumber", String.valueOf(pageNumber));
		jsonObject.addProperty("pageSize", String.valueOf(pageSize));
		Log.e("", "json request" + jsonObject.toString());
		Log.e("", "json request" + jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/commentsList").setJsonObjectBody(jsonObject).as(new TypeToken<ServiceResponse>() {
		}).setCallback(new FutureCallback<ServiceResponse>() {
			@Override
			public void onCompleted(Exception e, ServiceResponse result) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
				}
				if (result != null) {
					if (result.responseCode.equals("200")) {
						// The page number from the response replaces the local one, so the
						// increment below starts from what the server actually returned.
						pageNumber = Integer.parseInt(result.pagination.pageNumber);
						maxpages = Integer.parseInt(result.pagination.maxPageNumber);
						Log.e("Page Number", "pageNumber" + pageNumber);
						// Page 1 replaces the list, which a refresh after a new comment relies on
						// to avoid duplicates; later pages are appended.
						if (pageNumber != 1) {
							arlCommentList.addAll(result.commentsList);
						} else {
							arlCommentList.clear();
							arlCommentList.addAll(result.commentsList);
						}
						commentAdapter.notifyDataSetChanged();
						if (pageNumber == 1) {
							listComments.setSelection(0);
						}
						// pageNumber now names the next page to fetch, and the load-more listener
						// compares it with maxpages.
						pageNumber++;
						listComments.onLoadMoreComplete();
					} else {
						CommonUtils.showAlertfinish("", result.responseMessage, RideDetailsActivity.this);
					}

				} else {
					CommonUtils.showAlertfinish("", getString(R.string.error_server), RideDetailsActivity.this);
				}
			}
		});

	}

	/**
	 * Sends only the join request. The joined UI was already switched by the click handler, and
	 * either result code produces just a toast.
	 */
	private void joinRide(String rideid, String userid) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideid);
		jsonObject.addProperty("userID", userid);
		Log.e("", "json request" + jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/joinRide").setJsonObjectBody(jsonObject).as(new TypeToken<RideDetailsModel>() {
		}).setCallback(new FutureCallback<RideDetailsModel>() {
			@Override
			public void onCompleted(Exception e, RideDetailsModel result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					e.printStackTrace();
				} catch (Exception e1) {
				}
				if (result != null) {
					if (result.responseCode == 200) {
						Toast.makeText(RideDetailsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(RideDetailsActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RideDetailsActivity.this, R.string.error_server, Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name, so the
	 * views can be touched directly. The method looks unused because only EventBus calls it.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(NewCommentAddedEvent event) {
		if (commentAdapter != null && arlCommentList != null) {
			Log.e("onEventMainThread", "onEventMainThread");
			// The count goes up locally before the refresh, since the details, which hold the
			// server's count, aren't reloaded.
			totalComment += 1;
			if (totalComment > 1) {
				tvCommentCount.setText(totalComment + " Comments");
			} else {
				tvCommentCount.setText(totalComment + " Comment");
			}
			if (CommonUtils.isOnline(RideDetailsActivity.this)) {
				// Resetting to page 1 makes the callback clear and refill the list, so the new
				// comment shows at the top of a fresh first page.
				pageNumber = 1;
				getCommentList(rideId, CommonUtils.getPreferences(RideDetailsActivity.this, "userid"));
			} else {
				Toast.makeText(RideDetailsActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
