/*
 * Shows the details of one ride, named by the "rideID" intent extra, and lets the user like it,
 * add it to their rides, comment on it, share it, copy or edit it, put it in the calendar and open
 * its route. onResume loads the ride from the rideDetail service, keeps the model in the result
 * field and fills the views through setData. Later like and add-to-rides taps read and update
 * flags on that same model. Comments are fetched page by page into arlCommentList, with pageNumber
 * and maxpages shared between getCommentList and the load-more listener. An EventBus
 * NewCommentAddedEvent bumps the counter and reloads the first page.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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
import com.evvirio.free.model.FriendsName;
import com.evvirio.free.model.GroupName;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyRideDetailsActivity extends Activity{
	private Intent intent;
	private ImageView imgBack, imgLogo, imgLike;
	private HorizontalScrollView llTabs;
	private LinearLayout llJoined, llAddToRide, llLike, llShare, llComment;
	private FrameLayout flNewsFeed, flMyProfile, flFriends, flGroups, flRides;
	private View profileIndicator, friendIndicator, groupIndicator, ridesIndicator, newsIndicator;
	private RelativeLayout rlViewRoute;
	private ArrayAdapter<String> arrayAdapter;
	private ArrayList<String> friendNames;
	private ImageView imgCalender,img_addTorides;
	private ArrayList<String> groupNames;
	private ImageView imgFriend;
	private ImageView imgGroup;
	private ImageView imgFlag;
	private TextView tvCopyRide, tvEditRide;
	private TextView tvTitle;
	private TextView tvDetails;
	private TextView tvStartDate;
	private TextView tvStartTime;
	private TextView tvFinishDate;
	private TextView tvFinishTime;
	private TextView tvInviteFr;
	private TextView tvInviteGr;
	private ImageView imgEdit;
	private CheckBox cbReminder;
	private CheckBox cbOpen;
	private TextView tvJoin;
	private String startLocation, endLocation;
	private TextView tvLikeCount,tvCommentCount;
	private LoadMoreListView listComments;
	private ListView lvRestStops;
	private String rideId;
	/**
	 * Last successfully loaded ride details; stays null until the first rideDetail response with
	 * code 200, so every click case that reads it checks for null first.
	 */
	private RideDetailsModel result;
	/**
	 * Counters shown in tvLikeCount and tvCommentCount; they start from the server values in
	 * setData and are then changed locally by one on each like, unlike or new comment.
	 */
	private int totalLikes=0, totalComment=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ride_details);
		// Every request in this screen sends this id; if the extra is missing it is null and is
		// sent as such.
		rideId=getIntent().getStringExtra("rideID");
		getIds();
		// Scrolls the horizontal tab strip so the rides tab is the one in view.
		llTabs.requestChildFocus(flRides, flRides);
		// The reminder box only shows the server's reminder status; setData checks it and the user
		// cannot toggle it.
		cbReminder.setClickable(false);
		setListeners();
		try {
			// Registration is needed for onEventMainThread to receive NewCommentAddedEvent; it is
			// undone in onDestroy.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Comments are loaded once here with pageNumber 1, while ride details are loaded in
		// onResume, so comments are not refetched on every resume.
		if(CommonUtils.isOnline(this))
			getCommentList(rideId, CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"));
		else Toast.makeText(this, getString(R.string.network_connection_error_msg),Toast.LENGTH_SHORT).show();
		
		// The adapter wraps arlCommentList directly, so getCommentList only has to change that
		// list and call notifyDataSetChanged.
		commentAdapter = new CommentListAdapter(MyRideDetailsActivity.this,arlCommentList);
		listComments.setAdapter(commentAdapter);
		listComments.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
		
			public void onLoadMore() {
				Log.e("onLoadMore","onLoadMore");
				if(CommonUtils.isOnline(MyRideDetailsActivity.this))
				{
					// pageNumber already points past the last loaded page, so when it exceeds
					// maxpages there is nothing left. For example, with maxPageNumber 3, after
					// page 3 loads pageNumber becomes 4 and 3 < 4 stops the fetch. Before any
					// response maxpages is 0, so a load-more then also stops at once.
					if(maxpages<pageNumber)listComments.onLoadMoreComplete();
					else 
					getCommentList(rideId, CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"));
				}
				else
				{
					listComments.onLoadMoreComplete();
					Toast.makeText(MyRideDetailsActivity.this, getString(R.string.network_connection_error_msg),Toast.LENGTH_SHORT).show();
				}
			}
		});
		listComments.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch ( View v, MotionEvent event )
            {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks itself.
                return false;
            }
        });
	}
	@Override
	public void onDestroy() {
		
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Page to request next from commentsList; set from the server's reply and then advanced by one
	 * after each successful page.
	 */
	private int pageNumber=1;
	/**
	 * Number of comments asked for per page, sent as a string.
	 */
	private int pageSize=20;
	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen name for analytics each time it becomes visible; onStop reports the
		// stop to Google Analytics.
		CommonUtils.setScreenTrack("My Ride Details Screen",this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * One listener serves every clickable view registered in setListeners and dispatches on the
	 * view id; the shared intent field is rebuilt in each case that starts an activity.
	 */
	private View.OnClickListener listener =new View.OnClickListener() {
		public void onClick(View v) {
			int id =v.getId();
			switch(id)
			{
			case R.id.img_back:
				finish();
				break;
			case R.id.img_logo:
				finish();
				break;
			case R.id.fl_newsfeed:
				 // The tab cases all open NavigationScreenActivity with an "Open" extra naming the
				 // section; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and
				 // removes the activities above it, including this one.
				 intent= new Intent(getApplicationContext(),NavigationScreenActivity.class);
				intent.putExtra("Open","News feed");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_rides:
				 intent= new Intent(getApplicationContext(),NavigationScreenActivity.class);
				 intent.putExtra("Open","Find a ride");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.fl_myProfile:
				 intent= new Intent(getApplicationContext(),NavigationScreenActivity.class);
				 intent.putExtra("Open", "My profile");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_friends:
				 intent= new Intent(getApplicationContext(),NavigationScreenActivity.class);
				 intent.putExtra("Open", "Friends");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_groups:
				 intent= new Intent(getApplicationContext(),NavigationScreenActivity.class);
				 intent.putExtra("Open", "Groups");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rl_viewRoute:
				if(result==null)break;
				intent = new Intent(getApplicationContext(),ViewRouteActivity.class);
				// The route screen gets only the encoded polyline overview of the loaded ride.
				intent.putExtra("path_list", result.polylineOverview);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
				break;
			case R.id.img_cal:
				try {
					// addCalendarEvent reads result and parses the start and end times, so a tap
					// before the details load, or with a non-numeric time, throws; the catch keeps
					// that from crashing the screen.
					addCalendarEvent();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				// Only swaps the join label for the joined layout on screen; no request is sent.
				case R.id.tv_join:
					tvJoin.setVisibility(View.GONE);
					llJoined.setVisibility(View.VISIBLE);
					break;
				case R.id.ll_addToRides:
					if(result==null)break;
					// The star image is changed before the request. addToMyRideStatus itself
					// changes only when the server answers 200, and addToFavoriteRide then sets
					// the image again to match.
					if(result.addToMyRideStatus.equals("1"))
					{
						img_addTorides.setImageResource(R.drawable.recommnded);
						addToFavoriteRide(rideId,CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"),"unflag");
					}
					else
					{
						img_addTorides.setImageResource(R.drawable.star_f);
						addToFavoriteRide(rideId,CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"),"flag");
					}
					
					break;
				case R.id.like_ll:
					if(result==null)break;
					// Same pattern as add-to-rides: "1" means liked, so the tap sends "unflag".
					// Otherwise it sends "flag". The icon flips at once and the count moves only
					// on a 200 reply.
					if(result.likeStatus.equals("1"))
					{
						imgLike.setImageResource(R.drawable.like_icon);
						giveLike(rideId,CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"),"unflag");
					}
					else
					{
						imgLike.setImageResource(R.drawable.like_filled);
						giveLike(rideId,CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"),"flag");
					}
					break;
				case R.id.comment_ll:
					// The comment screen gets the ride id as "postid"; a posted comment comes back
					// to this screen as a NewCommentAddedEvent.
					intent= new Intent(getApplicationContext(),WriteCommentActivity.class);
					intent.putExtra("postid",rideId);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
					break;
				case R.id.share_ll:
					// Shares only the app name and a fixed share text through the system chooser,
					// not details of this ride.
					intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.app_name));
					intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text));
					startActivity(Intent.createChooser(intent, "Share ride to..."));
					break;
				case R.id.tvEditRide:
					if(result==null)break;
					intent= new Intent(getApplicationContext(),UpdateRideActivity.class);
					// Passes the whole loaded model as an extra, so RideDetailsModel must be
					// Serializable or Parcelable. onResume reloads the details when this screen
					// returns.
					intent.putExtra("key", result);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case R.id.tvCopyRide:
					// Copying asks the server to duplicate the ride for the current user; the
					// reply is only shown as a toast.
					if (CommonUtils.isOnline(MyRideDetailsActivity.this)) {
						getCopyRide(rideId,CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"));
					} else {
						Toast.makeText(MyRideDetailsActivity.this, getString(R.string.network_connection_error_msg),
								Toast.LENGTH_LONG).show();
					}
					break;
				}
		}
	};
	
	/**
	 * The EventBus naming rule makes this run on the main thread, so it can touch views directly.
	 */
	public void onEventMainThread(NewCommentAddedEvent commentAddedEvent) {
		
		// a new comment was posted: update the counter and reload the first page
		if(commentAdapter!=null&&arlCommentList!=null) {
			Log.e("onEventMainThread","onEventMainThread");
			// The counter goes up locally rather than being refetched, and the label uses the
			// plural only above one: 1 gives "1 Comment", 2 gives "2 Comments".
			totalComment += 1;
			if (totalComment > 1)
				tvCommentCount.setText(totalComment + " Comments");
			else 
				tvCommentCount.setText(totalComment + " Comment");
			if(CommonUtils.isOnline(this)){
				// Resetting to page 1 makes getCommentList clear the list and refill it with the
				// newest page instead of appending.
				pageNumber=1;
				getCommentList(rideId,CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"));
			}
			else Toast.makeText(MyRideDetailsActivity.this, getString(R.string.network_connection_error_msg),Toast.LENGTH_SHORT).show();	
		}
	}

	private void setListeners() {
		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		imgBack.setOnClickListener(listener); 
		imgLogo.setOnClickListener(listener);
		tvJoin.setOnClickListener(listener);
		imgCalender.setOnClickListener(listener);
		rlViewRoute.setOnClickListener(listener);
		llLike.setOnClickListener(listener);
		llShare.setOnClickListener(listener);
		llComment.setOnClickListener(listener);
		llAddToRide.setOnClickListener(listener);
		tvEditRide.setOnClickListener(listener);
		tvCopyRide.setOnClickListener(listener);
	}

	private void getIds() {
		imgGroup=(ImageView)findViewById(R.id.iv_group);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgEdit=(ImageView)findViewById(R.id.img_edit);
		imgLogo=(ImageView)findViewById(R.id.img_logo);
		cbOpen = (CheckBox) findViewById(R.id.cb_open); 
		cbReminder = (CheckBox) findViewById(R.id.cb_reminder);
		tvTitle=(TextView) findViewById(R.id.tv_ride_title);
		tvDetails=(TextView) findViewById(R.id.tv_details);
		tvStartDate=(TextView) findViewById(R.id.tv_startDate);
		tvStartTime=(TextView) findViewById(R.id.tv_startTime);
		
		tvFinishDate=(TextView) findViewById(R.id.tv_finishDate);
		tvFinishTime=(TextView) findViewById(R.id.tv_finishTime);
		tvInviteFr=(TextView) findViewById(R.id.tv_friends_name);
		tvInviteGr=(TextView) findViewById(R.id.tv_no_groups);
		tvLikeCount=(TextView) findViewById(R.id.tv_likeCount);
		tvCommentCount=(TextView) findViewById(R.id.tv_commentCount);
		
		img_addTorides=(ImageView)findViewById(R.id.img_addTorides);
		
		lvRestStops=(ListView)findViewById(R.id.lv_restStops);
		imgFriend=(ImageView)findViewById(R.id.iv_frnd); 
		llTabs = (HorizontalScrollView) findViewById(R.id.ll_tabs);
		flNewsFeed = (FrameLayout) findViewById(R.id.fl_newsfeed);
		flMyProfile = (FrameLayout) findViewById(R.id.fl_myProfile);
		flFriends = (FrameLayout) findViewById(R.id.fl_friends);
		flGroups = (FrameLayout) findViewById(R.id.fl_groups);
		flRides = (FrameLayout) findViewById(R.id.fl_rides);
		newsIndicator= findViewById(R.id.newsIndicator);
		profileIndicator= findViewById(R.id.profileIndicator);
		friendIndicator= findViewById(R.id.friendIndicator);
		groupIndicator= findViewById(R.id.groupIndicator);
		ridesIndicator= findViewById(R.id.ridesIndicator);
		llJoined=(LinearLayout)findViewById(R.id.ll_joined);
		
		tvJoin=(TextView)findViewById(R.id.tv_join); 
		llAddToRide=(LinearLayout)findViewById(R.id.ll_addToRides);
		imgCalender = (ImageView)findViewById(R.id.img_cal);
		rlViewRoute=(RelativeLayout)findViewById(R.id.rl_viewRoute);
		llLike=(LinearLayout)findViewById(R.id.like_ll);
		llShare=(LinearLayout)findViewById(R.id.share_ll);
		llComment=(LinearLayout)findViewById(R.id.comment_ll);
		imgLike=(ImageView)findViewById(R.id.img_like);
		tvCopyRide=(TextView)findViewById(R.id.tvCopyRide);
		tvEditRide=(TextView)findViewById(R.id.tvEditRide);
		listComments = (LoadMoreListView) findViewById(R.id.listComments); 
		
	}

	/**
	 * Fills every detail view from a 200 response and resets the like and comment counters from
	 * the server values. It reads reminderStatus, status, joinStatus and likeStatus with equals,
	 * so those fields must be non-null.
	 */
	private void setData(RideDetailsModel result) {
		startLocation=result.startLocation;
		endLocation=result.endLocation;
		cbReminder.setChecked(getRemaiderStatus(result.reminderStatus));
		tvTitle.setText(result.rideName);
		tvDetails.setText(result.additionInformation);
		// starttime and endtime are epoch seconds as strings, multiplied by 1000 for milliseconds;
		// for example "90" becomes 90000 ms. Time and date are shown on two lines, and a
		// non-numeric value throws NumberFormatException here.
		tvStartTime.setText(CommonUtils.getDateFormat(Long.parseLong(result.starttime)*1000,"hh:mm a")+"\n"+CommonUtils.getDateFormat(Long.parseLong(result.starttime)*1000,"dd MMMM, yyyy"));
		tvFinishTime.setText(CommonUtils.getDateFormat(Long.parseLong(result.endtime)*1000,"hh:mm a")+"\n"+CommonUtils.getDateFormat(Long.parseLong(result.endtime)*1000,"dd MMMM, yyyy"));
		 // The raw ArrayList casts feed the typed helpers; both helpers loop over the list, so
		 // friendsName and groupName must not be null.
		 friendNames = getFriendName((ArrayList)result.friendsName);
		 groupNames = getGroupName((ArrayList)result.groupName);
		if (friendNames!=null&&friendNames.size() > 0) {
			if (friendNames.size() > 4) {
				tvInviteFr.setVisibility(View.VISIBLE);
				// With more than four names only the first four are joined with commas and " and
				// more..." is appended. That suffix is 12 characters, so the span over the last 11
				// colours "and more..." orange and leaves the leading space uncoloured.
				Spannable wordtoSpan = new SpannableString(
						StringUtils.join(friendNames.subList(0, 4).toArray(), ",")+ " and more...");
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)),
						wordtoSpan.length() - 11, wordtoSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvInviteFr.setText(wordtoSpan);
			} else {
				tvInviteFr.setVisibility(View.VISIBLE);
				tvInviteFr.setText(StringUtils.join(friendNames, ','));
			}
			imgFriend.setVisibility(View.VISIBLE);
		} 
		
		if (groupNames!=null&&groupNames.size() > 0) {
			if (groupNames.size() > 4) {
				tvInviteGr.setVisibility(View.VISIBLE);
				Spannable wordtoSpan = new SpannableString(
						StringUtils.join(groupNames.subList(0, 4).toArray(), ",")+ " and more...");
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)),
						wordtoSpan.length() - 11, wordtoSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvInviteGr.setText(wordtoSpan);
			} else {
				tvInviteGr.setVisibility(View.VISIBLE);
				tvInviteGr.setText(StringUtils.join(groupNames, ','));
			}
			imgGroup.setVisibility(View.VISIBLE);
		} 
		
		// Only the exact value "Public" checks the open box; any other status leaves it unchecked.
		if(result.status.equals("Public"))
			cbOpen.setChecked(true);
		else cbOpen.setChecked(false);
		// joinStatus "1" shows the joined layout in place of the join button, the same swap a tap
		// on tv_join makes.
		if (result.joinStatus.equals("1")) {
			llJoined.setVisibility(View.VISIBLE);
			tvJoin.setVisibility(View.GONE);
		} else {
			llJoined.setVisibility(View.GONE);
			tvJoin.setVisibility(View.VISIBLE);
		}
		
		if (result.likeStatus.equals("1"))
			imgLike.setImageResource(R.drawable.like_filled);
		else
			imgLike.setImageResource(R.drawable.like_icon);
		
		// A missing or non-numeric count falls back to 0 rather than failing the whole screen.
		try {
			totalComment=Integer.parseInt(result.comments);
		} catch (NumberFormatException e) {
			totalComment=0;
			e.printStackTrace();
		}try {
			totalLikes=Integer.parseInt(result.likes);
		} catch (NumberFormatException e) {
			totalLikes=0;
			e.printStackTrace();
		}
		if (totalLikes > 1)
			tvLikeCount.setText(totalLikes + " likes");
		else 
			tvLikeCount.setText(totalLikes + " like");
		
		
		if (totalComment > 1)
			tvCommentCount.setText(totalComment + " Comments");
		else 
			tvCommentCount.setText(totalComment + " Comment");
		
		// Rest stops are plain strings in a simple one-line list; the height is then set from its
		// children, so the list shows every row inside the outer scrolling layout.
		arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				result.addRestStops);
		lvRestStops.setAdapter(arrayAdapter);
		UtilityList.setListViewHeightBasedOnChildren(lvRestStops);
	}


	/**
	 * Returns true only for the exact string "1"; a null status throws.
	 */
	private boolean getRemaiderStatus(String status) { 
		return status.equals("1");
	}

	private void getRideDetails(String rideID, String userid) {
		// The dialog blocks the screen until the callback dismisses it, on success and on failure
		// alike.
		final ProgressDialog progressDialog =ProgressDialog.show(this, "", "Please wait..");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideID);
		jsonObject.addProperty("userID", userid);
		Log.e("","json request"+jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/rideDetail").setJsonObjectBody(jsonObject)
				.as(new TypeToken<RideDetailsModel>(){}).setCallback(new FutureCallback<RideDetailsModel>() {
			@Override
			public void onCompleted(Exception e, RideDetailsModel result) {
				if (progressDialog != null)
					progressDialog.dismiss();
				try {
					e.printStackTrace();
				} catch (Exception e2) {
				}

				// Only a 200 response replaces result and refills the views. Any other code, or no
				// parsed response, goes to CommonUtils.showAlertfinish with the server message or
				// the generic server error.
				if (result != null) {
					if (result.responseCode == 200) {
						MyRideDetailsActivity.this.result = result;
						setData(result);
					} else {
						CommonUtils.showAlertfinish("", result.responseMessage, MyRideDetailsActivity.this);
					}
				} else
					CommonUtils.showAlertfinish("", getString(R.string.error_server), MyRideDetailsActivity.this);
			}
		});
	}
	
	/**
	 * Sends the same rideID and userID body as rideDetail to the copyRide service; the reply is
	 * parsed as RideDetailsModel only to read its message.
	 */
	private void getCopyRide(String rideID, String userid) {
		final ProgressDialog progressDialog =ProgressDialog.show(this, "", "Please wait..");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideID);
		jsonObject.addProperty("userID", userid);
		Log.e("","json request"+jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/copyRide").setJsonObjectBody(jsonObject)
				.as(new TypeToken<RideDetailsModel>(){}).setCallback(new FutureCallback<RideDetailsModel>() {
					@Override
					public void onCompleted(Exception e, RideDetailsModel result) {
						// The dialog is dismissed and the outcome toasted: the server message when
						// there is one, otherwise the generic server error.
						if (progressDialog != null) {
							progressDialog.dismiss();
							if (result != null && result.responseMessage != null)
								Toast.makeText(MyRideDetailsActivity.this,
										result.responseMessage, Toast.LENGTH_LONG).show();
							else
								Toast.makeText(MyRideDetailsActivity.this,
										R.string.error_server, Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the details and the like and add-to-rides flags are refreshed
		// when coming back from the edit, route or comment screens.
		if(CommonUtils.isOnline(this))getRideDetails(rideId, CommonUtils.getPreferences(MyRideDetailsActivity.this, "userid"));
		else
			Toast.makeText(MyRideDetailsActivity.this, getString(R.string.network_connection_error_msg),Toast.LENGTH_LONG).show();
	}
	
	/**
	 * action is "flag" to like and "unflag" to remove the like. It is final so the callback can
	 * choose which way to move the local state once the server confirms.
	 */
	private void giveLike(String rideID, String userid, final String action) {
		final ProgressDialog progressDialog =ProgressDialog.show(this, "", "Please wait..");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideID);
		jsonObject.addProperty("userID", userid);
		jsonObject.addProperty("action", action);
		Log.e("","json request"+jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/likeRide").setJsonObjectBody(jsonObject)
				.as(new TypeToken<RideDetailsModel>(){}).setCallback(new FutureCallback<RideDetailsModel>() {
			@Override
			public void onCompleted(Exception e, RideDetailsModel result) {
				if (progressDialog != null)
					progressDialog.dismiss();
				try {
					e.printStackTrace();
				} catch (Exception e2) {
				}

				if (result != null) {
					if (result.responseCode == 200) {
						// On a 200 reply the model's likeStatus is updated so the next tap sends
						// the opposite action, and totalLikes moves by one; from 1 an unlike gives
						// 0, shown as "0 like".
						if (action.equals("flag")) {
							MyRideDetailsActivity.this.result.likeStatus = "1";
							totalLikes += 1;
							if (totalLikes > 1)
								tvLikeCount.setText(totalLikes + " likes");
							else 
								tvLikeCount.setText(totalLikes + " like");
						} else {
							MyRideDetailsActivity.this.result.likeStatus = "0";
							totalLikes -= 1;
							if (totalLikes > 1)
								tvLikeCount.setText(totalLikes + " likes");
							else 
								tvLikeCount.setText(totalLikes + " like");
						}
						Toast.makeText(MyRideDetailsActivity.this,
								result.responseMessage, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MyRideDetailsActivity.this,
								result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(MyRideDetailsActivity.this,
							R.string.error_server, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Same request shape as giveLike, sent to the favourite service; "flag" adds the ride to the
	 * user's rides and "unflag" removes it.
	 */
	private void addToFavoriteRide(String rideID, String userid, final String action) {
		final ProgressDialog progressDialog =ProgressDialog.show(this, "", "Please wait..");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideID);
		jsonObject.addProperty("userID", userid);
		jsonObject.addProperty("action", action);
		Log.e("","json request"+jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/addToFavouriteRide").setJsonObjectBody(jsonObject)
				.as(new TypeToken<RideDetailsModel>(){}).setCallback(new FutureCallback<RideDetailsModel>() {
			@Override
			public void onCompleted(Exception e, RideDetailsModel result) {
				if (progressDialog != null)
					progressDialog.dismiss();
				try {
					e.printStackTrace();
				} catch (Exception e2) {
				}

				if (result != null) {
					if (result.responseCode == 200) {
						// On 200 both the model flag and the star image are set from the confirmed
						// action, so the image matches the stored state even if it changed before
						// the request.
						if (action.equals("flag")) {
							MyRideDetailsActivity.this.result.addToMyRideStatus = "1";
							img_addTorides.setImageResource(R.drawable.star_f);
						} else {
							MyRideDetailsActivity.this.result.addToMyRideStatus = "0";
							img_addTorides.setImageResource(R.drawable.recommnded);
						}
						Toast.makeText(MyRideDetailsActivity.this,
								result.responseMessage, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MyRideDetailsActivity.this,
								result.responseMessage, Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(MyRideDetailsActivity.this,
							R.string.error_server, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	
	/**
	 * Opens the system calendar editor filled in with this ride instead of writing the event
	 * directly, so the user confirms it. It needs result to be loaded and both times to be
	 * numeric.
	 */
	@SuppressLint("NewApi")
	public void addCalendarEvent() throws Exception {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		// Calendar times are epoch milliseconds, hence the same seconds-to-milliseconds multiply
		// used in setData.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
				Long.parseLong(result.starttime) * 1000);
		intent.putExtra(CalendarContract.Events.ALL_DAY, false);
		// A yearly rule with COUNT=1 yields a single occurrence, so the event does not repeat.
		intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY;COUNT=1");
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
				Long.parseLong(result.endtime) * 1000);
		intent.putExtra(CalendarContract.Events.TITLE, result.rideName);
		intent.putExtra(CalendarContract.Events.DESCRIPTION,
				result.additionInformation);
		startActivity(intent);
	}

	/**
	 * Maps each friend to its name in the same order; an empty list gives an empty result, and a
	 * null list throws in the loop.
	 */
	private  ArrayList<String> getFriendName(ArrayList<FriendsName> friends) {
		  ArrayList<String> names = new ArrayList<String>();
		  for (FriendsName friend : friends) {
		    names.add(friend.name);
		  }
		  return names;
		}
	
	private  ArrayList<String> getGroupName(ArrayList<GroupName> groups) {
		  ArrayList<String> names = new ArrayList<String>();
		  for (GroupName group : groups) {
		    names.add(group.name);
		  }
		  return names;
		}
	private CommentListAdapter commentAdapter;
	/**
	 * Backing list shared with commentAdapter; it is only cleared or appended to, never replaced,
	 * so the adapter keeps seeing the same instance.
	 */
	private List<CommentsListData> arlCommentList=new ArrayList<CommentsListData>();
	/**
	 * Requests the page in pageNumber for this ride. It takes no dialog because it runs in the
	 * background from onCreate, load-more and new-comment events, and the userid argument is not
	 * sent.
	 */
	private void getCommentList(String rideID, String userid) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("ID", rideID);
		jsonObject.addProperty("pageNumber", String.valueOf(pageNumber));
		jsonObject.addProperty("pageSize", String.valueOf(pageSize));
		Log.e("","json request"+jsonObject.toString());
		Log.e("","json request"+jsonObject.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/commentsList").setJsonObjectBody(jsonObject)
				.as(new TypeToken<ServiceResponse>(){}).setCallback(new FutureCallback<ServiceResponse>() {
			@Override
			public void onCompleted(Exception e, ServiceResponse result) {
				try {
					e.printStackTrace();
				} catch (Exception e2) {
				}

				if (result != null) {
					if (result.responseCode.equals("200")) {
						// The server's page number and page count override the local ones, so
						// pagination follows what the server actually returned.
						pageNumber =Integer.parseInt(result.pagination.pageNumber);
						maxpages =Integer.parseInt(result.pagination.maxPageNumber);
						Log.e("Page Number", "pageNumber" + pageNumber);
						// Page 1 replaces the list, which is how a reload after a new comment
						// drops stale entries; later pages are appended.
						if (pageNumber != 1) {
							arlCommentList.addAll(result.commentsList);
						} else {
							arlCommentList.clear(); 
							arlCommentList.addAll(result.commentsList);
						}
						commentAdapter.notifyDataSetChanged();
						// After a fresh first page the list jumps back to the top so the newest
						// comments are in view.
						if (pageNumber == 1) {
							listComments.setSelection(0);
						}
						// Moves past the page just shown so the next load-more asks for the
						// following one, then tells the list that loading is done so it can
						// trigger again.
						pageNumber += 1;
						listComments.onLoadMoreComplete();
					} else {
						CommonUtils.showAlertfinish("", result.responseMessage, MyRideDetailsActivity.this);
					}
				} else
					CommonUtils.showAlertfinish("", getString(R.string.error_server), MyRideDetailsActivity.this);
			}
		});
	}
	
	/**
	 * Last page count reported by commentsList; it stays 0 until the first successful response.
	 */
	private int maxpages;
}
