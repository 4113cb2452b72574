/*
 * Shows another user's profile. onCreate reads the "userID" extra, stores it in the "friendid"
 * preference and, when online, posts it with the logged-in id to the profile-detail service. The
 * reply fills the header, counts, images and about text, and its relation string, kept in
 * userType, decides which friend controls appear and whether the tab rows load fragments into
 * fragment_ProfilePage. The add-friend button posts the stored ids to a second service and then
 * shows the request-sent label. A notification badge follows the "notificationCount" preference
 * and NotificationCount events from EventBus, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.evvirio.free;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.fragment.NewsFeedFragment1;
import com.evvirio.free.fragment.ProfilePageFriendFragment;
import com.evvirio.free.fragment.ProfilePageGroupFragment;
import com.evvirio.free.fragment.ProfilePageRidesFragment;
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.model.ProfileDetail;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.ExpandableTextView;
import com.evvirio.free.utils.UtilityList;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

/**
 * This class shows the other user's profile details along with the user's bike model, cover image and profile picture
 * 
 * 
 */
public class OtherUserProfileActivity extends ActionBarActivity {

	private ImageView imgBack, imgEdit, imgFlag, imgLogo, img_profilePic, imgBackGround, imgMenu;
	private TextView tvHeader, tvUserName, tvLocation, tvRideCount, tvRides, tvGroupCount, tvGroups, tv_bikeModel;
	private LinearLayout llAbout, llRides, llFriends, llGroups, llMenu, llBackground, llAddFriend, llFriend;
	private FrameLayout flNewsFeed, flMyProfile, flFriends, flGroups, flRides, fragment_ProfilePage;
	private ExpandableTextView tvAboutMe;
	private View newsIndicator, profileIndicator, friendIndicator, groupIndicator, ridesIndicator;
	private TextView tvFriends, tvFriendsCount, tv_header, tvRequestSent, tvCount;
	private HorizontalScrollView llTabs;
	/**
	 * Starts empty, so every equalsIgnoreCase("Friends") check in the click listener is false
	 * until the profile reply sets it; before that, taps on rides, groups and friends do nothing,
	 * and the menu tab only shows the about area.
	 */
	private String userType = "";
	/**
	 * aboutMe is set only from a profile reply that carries a non-null value; userID comes from
	 * the launching intent and is written back to the "friendid" preference in onResume.
	 */
	private String aboutMe, userID;
	/**
	 * Holds the fragment most recently passed to loadFragment; each tab tap replaces it with a new
	 * instance.
	 */
	private Fragment fragment;
	private FragmentManager fragmentManager;
	/**
	 * Shared by all bottom-bar cases in the click listener, each of which builds a new Intent
	 * before using it.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_profile);
		// Must run first, because every view field stays null until getIds has looked it up, and
		// tvCount is used right below.
		getIds();
		// The badge shows only when the stored count is a non-empty string: a stored "3" shows
		// "3", while the "" written by the flag click leaves it hidden.
		if (CommonUtils.getPreferences(this, "notificationCount") != null
				&& CommonUtils.getPreferences(this, "notificationCount").length() > 0) {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(CommonUtils.getPreferences(this, "notificationCount"));
		} else {
			tvCount.setVisibility(View.GONE);
		}

		// The launching intent must carry an extras bundle; if it lacks the "userID" key, the
		// value is null and the profile request below is skipped.
		userID = getIntent().getExtras().getString("userID");

		// addFriends reads this preference rather than the userID field, so it must hold the user
		// shown here before the add button can be used.
		CommonUtils.savePreferences(OtherUserProfileActivity.this, "friendid", userID);

		// When offline, only a toast appears: the views keep their layout defaults and userType
		// stays empty, which leaves the tab rows inactive.
		if (CommonUtils.isOnline(this)) {
			if (userID != null) {
				profileDetail();
			}
		} else {
			Toast.makeText(this, getString(R.string.server_is_not_responding_please_try_again_later_), Toast.LENGTH_LONG).show();
		}

		// Asks the horizontal tab strip to bring the news-feed tab into view.
		llTabs.requestChildFocus(flNewsFeed, flNewsFeed);
		// A single listener serves every clickable view and picks its action by view id.
		llRides.setOnClickListener(listener);
		llFriends.setOnClickListener(listener);
		llMenu.setOnClickListener(listener);
		llGroups.setOnClickListener(listener);
		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		imgEdit.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		llAddFriend.setOnClickListener(listener);
		// An exception from registration is printed and creation goes on, so the badge just won't
		// follow live events.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts analytics tracking under this screen name; onStop reports the matching stop.
		CommonUtils.setScreenTrack("User Profile Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(OtherUserProfileActivity.this).reportActivityStop(OtherUserProfileActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a profile opened from this one has saved its own user; this one is shown again
		CommonUtils.savePreferences(OtherUserProfileActivity.this, "friendid", userID);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no NotificationCount event is delivered to this
		// activity once it is being torn down.
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * This method is used to get the notification count 
	 * @param getCount
	 */
	public void onEventMainThread(NotificationCount getCount) {
		// EventBus calls this on the main thread because of the method name, so the badge view can
		// be changed directly; the count is also saved so a later onCreate shows the same badge.
		if (getCount != null) {
			CommonUtils.savePreferences(OtherUserProfileActivity.this, "notificationCount", getCount.totalCount);
			
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(getCount.totalCount);
			
		}
	}

	/**
	 * This method is used to initialise layout elements
	 */
	public void getIds() {
		// tv_header and tvHeader are bound to two different ids; the profile reply fills tvHeader
		// and hides tv_header.
		imgBackGround = (ImageView) findViewById(R.id.ivBackround);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		img_profilePic = (ImageView) findViewById(R.id.img_profilePic);
		tv_bikeModel = (TextView) findViewById(R.id.tv_bikeModel);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tvHeader = (TextView) findViewById(R.id.tv_header1);
		llTabs = (HorizontalScrollView) findViewById(R.id.ll_tabs);
		flNewsFeed = (FrameLayout) findViewById(R.id.fl_newsfeed);
		flMyProfile = (FrameLayout) findViewById(R.id.fl_myProfile);
		flFriends = (FrameLayout) findViewById(R.id.fl_friends);
		flGroups = (FrameLayout) findViewById(R.id.fl_groups);
		flRides = (FrameLayout) findViewById(R.id.fl_rides);
		fragment_ProfilePage = (FrameLayout) findViewById(R.id.fragment_ProfilePage);
		newsIndicator = findViewById(R.id.newsIndicator);
		profileIndicator = findViewById(R.id.profileIndicator);
		friendIndicator = findViewById(R.id.friendIndicator);
		groupIndicator = findViewById(R.id.groupIndicator);
		ridesIndicator = findViewById(R.id.ridesIndicator);
		llBackground = (LinearLayout) findViewById(R.id.ll_background);
		tvUserName = (TextView) findViewById(R.id.tv_userName);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		llAbout = (LinearLayout) findViewById(R.id.llAbout);
		llRides = (LinearLayout) findViewById(R.id.ll_rides);
		llFriends = (LinearLayout) findViewById(R.id.ll_friends);
		llGroups = (LinearLayout) findViewById(R.id.ll_groups);
		llMenu = (LinearLayout) findViewById(R.id.ll_menu);
		tvRideCount = (TextView) findViewById(R.id.tv_rideCount);
		tvRides = (TextView) findViewById(R.id.tv_rides);
		tvGroupCount = (TextView) findViewById(R.id.tv_groupCount);
		tvGroups = (TextView) findViewById(R.id.tv_groups);
		tvFriends = (TextView) findViewById(R.id.tv_friends);
		tvFriendsCount = (TextView) findViewById(R.id.tv_friendCount);
		tvAboutMe = (ExpandableTextView) findViewById(R.id.tvAbout);
		imgMenu = (ImageView) findViewById(R.id.img_menu);
		llAddFriend = (LinearLayout) findViewById(R.id.ll_addFriend);
		llFriend = (LinearLayout) findViewById(R.id.ll_friend);
		tvRequestSent = (TextView) findViewById(R.id.tv_requestSent);
		tvCount = (TextView) findViewById(R.id.tvCount);
	}

	/** Click listener of all views which are in OtherUserProfileActivity */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views not listed below fall through the switch and do nothing.
			int id = v.getId();
			switch (id) {
			case R.id.ll_addFriend:
				// Checks the network before starting the request, so addFriends never opens its
				// progress dialog while offline.
				if(CommonUtils.isOnline(OtherUserProfileActivity.this)){
				addFriends();
				}else{
					Toast.makeText(OtherUserProfileActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.img_back:
				// Back and logo both finish, returning to whatever screen started this one.
				finish();
				break;
			case R.id.img_edit:
				CommonUtils.showHeaderDialog(OtherUserProfileActivity.this);
				break;
			case R.id.img_logo:
				finish();
				break;
			case R.id.img_flag:
				// Hides the badge and stores "", so onCreate's length check keeps it hidden until
				// a new count arrives.
				tvCount.setVisibility(View.GONE);
				CommonUtils.savePreferences(OtherUserProfileActivity.this, "notificationCount", "");
				Intent notificationIntent = new Intent(OtherUserProfileActivity.this,NotificationActivity.class);
				startActivity(notificationIntent);
				break;
			case R.id.fl_newsfeed:
				// With CLEAR_TOP, if NavigationScreenActivity is already in the task, the
				// activities above it, this one included, are cleared; the "Open" extra names the
				// section it should show.
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "News feed");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_myProfile:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "MY PROFILE");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_friends:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "FRIENDS");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_groups:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "GROUPS");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_rides:
				 intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "Find a ride");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.ll_menu:
				// For a friend, the menu tab reloads the news feed for this user, resets all count
				// labels to white and gives the menu row the light grey highlight; for anyone else
				// it hides the fragment area and shows only the about text.
				if (userType.equalsIgnoreCase("Friends")) {
					fragment_ProfilePage.setVisibility(View.VISIBLE);
					llAbout.setVisibility(View.VISIBLE);
					tvRideCount.setTextColor(Color.parseColor("#FFFFFF"));
					tvRides.setTextColor(Color.parseColor("#FFFFFF"));
					tvFriendsCount.setTextColor(Color.parseColor("#FFFFFF"));
					tvFriends.setTextColor(Color.parseColor("#FFFFFF"));
					tvGroupCount.setTextColor(Color.parseColor("#FFFFFF"));
					tvGroups.setTextColor(Color.parseColor("#FFFFFF"));
					llGroups.setBackgroundColor(Color.TRANSPARENT);
					fragment = new NewsFeedFragment1();
					Bundle args = new Bundle();
					args.putString("profile", "friend");
					args.putString("friendId", userID);
					fragment.setArguments(args);
					loadFragment(fragment);
					llMenu.setBackgroundColor(Color.parseColor("#EBEBEB"));
					llFriends.setBackgroundColor(Color.TRANSPARENT);
					imgMenu.setImageResource(R.drawable.menu);
					llRides.setBackgroundColor(Color.TRANSPARENT);
				}
				else{
					fragment_ProfilePage.setVisibility(View.GONE);
					llAbout.setVisibility(View.VISIBLE);
					if(aboutMe != null){
					tvAboutMe.setText(aboutMe);}
				}
				break;
			case R.id.ll_rides:
				// Turns the other rows white or transparent and hides the about area, then loads
				// the rides fragment and marks this row with orange text on a white background;
				// the fragment gets "profile" = "friend" as its only argument.
				if (userType.equalsIgnoreCase("Friends")) {
					tvFriendsCount.setTextColor(Color.parseColor("#FFFFFF"));
					tvFriends.setTextColor(Color.parseColor("#FFFFFF"));
					llFriends.setBackgroundColor(Color.TRANSPARENT);
					imgMenu.setImageResource(R.drawable.menu_white);
					llMenu.setBackgroundColor(Color.TRANSPARENT);
					llAbout.setVisibility(View.GONE);
					tvGroupCount.setTextColor(Color.parseColor("#FFFFFF"));
					tvGroups.setTextColor(Color.parseColor("#FFFFFF"));
					llGroups.setBackgroundColor(Color.TRANSPARENT);
					fragment = new ProfilePageRidesFragment();
					fragment = new ProfilePageRidesFragment();
					Bundle args = new Bundle();
					args.putString("profile", "friend");
					fragment.setArguments(args);
					loadFragment(fragment);
					tvRideCount.setTextColor(Color.parseColor("#F67500"));
					tvRides.setTextColor(Color.parseColor("#F67500"));
					llRides.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				break;
			case R.id.ll_groups:
				// Same highlight pattern as rides, but the groups fragment is loaded with no
				// arguments.
				if (userType.equalsIgnoreCase("Friends")) {
					tvRides.setTextColor(Color.parseColor("#FFFFFF"));
					tvRideCount.setTextColor(Color.parseColor("#FFFFFF"));
					llRides.setBackgroundColor(Color.TRANSPARENT);
					llAbout.setVisibility(View.GONE);
					imgMenu.setImageResource(R.drawable.menu_white);
					llMenu.setBackgroundColor(Color.TRANSPARENT);
					tvFriendsCount.setTextColor(Color.parseColor("#FFFFFF"));
					tvFriends.setTextColor(Color.parseColor("#FFFFFF"));
					llFriends.setBackgroundColor(Color.TRANSPARENT);
					fragment = new ProfilePageGroupFragment();
					loadFragment(fragment);
					tvGroups.setTextColor(Color.parseColor("#F67500"));
					tvGroupCount.setTextColor(Color.parseColor("#F67500"));
					llGroups.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				break;
			case R.id.ll_friends:
				// Same highlight pattern as rides; the friends fragment is loaded with no
				// arguments.
				if (userType.equalsIgnoreCase("Friends")) {
					tvRides.setTextColor(Color.parseColor("#FFFFFF"));
					tvRideCount.setTextColor(Color.parseColor("#FFFFFF"));
					llRides.setBackgroundColor(Color.TRANSPARENT);
					llAbout.setVisibility(View.GONE);
					imgMenu.setImageResource(R.drawable.menu_white);
					llMenu.setBackgroundColor(Color.TRANSPARENT);
					tvGroups.setTextColor(Color.parseColor("#FFFFFF"));
					llGroups.setBackgroundColor(Color.TRANSPARENT);
					fragment = new ProfilePageFriendFragment();
					loadFragment(fragment);
					tvFriends.setTextColor(Color.parseColor("#F67500"));
					tvFriendsCount.setTextColor(Color.parseColor("#F67500"));
					llFriends.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				break;
			}
		}
	};

	/**
	 * This method is used to load profile fragment
	 * @param fragment
	 */
	public void loadFragment(Fragment fragment) {
		// replace removes whatever fragment the container holds, so only the tapped tab's fragment
		// stays; commit schedules the change rather than running it at once.
		fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.fragment_ProfilePage, fragment).commit();
	}

	/**
	 * This method is used to get profile detail service call
	 */
	private void profileDetail() {
		// The dialog is shown before the request and dismissed at the start of the callback,
		// whatever the outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
		// The body pairs the logged-in user's id, from the "userid" preference, with the profile
		// being viewed.
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("loggedinID", CommonUtils.getPreferences(OtherUserProfileActivity.this, "userid"));
		requestJson.addProperty("userID", userID);
		Log.e("REQUEST", "request" + requestJson);

		// Ion posts the JSON body and parses the response into a ProfileDetail through the
		// TypeToken; the callback receives either the parsed object or an exception.
		Builders.Any.B b = Ion.with(OtherUserProfileActivity.this).load("http://203.0.113.10/trunk/api/profileDetail");
		Builders.Any.F f = b.setJsonObjectBody(requestJson);

		f.as(new TypeToken<ProfileDetail>() {
		}).setCallback(new FutureCallback<ProfileDetail>() {
			@Override
			public void onCompleted(Exception e, final ProfileDetail result) {

				// Dismissing first means the dialog also closes on the error and non-200 paths.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Serializes the result back to JSON only for the log; any failure here is
				// swallowed so it cannot stop the view updates below.
				try {
					Gson gson = new Gson();
					String resultLocal = gson.toJson(result, ProfileDetail.class);
					Log.e("response", "response" + resultLocal);
				} catch (Exception e2) {
				}

				// result is null when the request or parsing failed, and then only the generic
				// toast is shown.
				if (result != null) {
					// The status comes as a string and must equal "200" exactly; anything else
					// shows the server's message instead.
					if (result.responseCode != null && result.responseCode.equals("200")) {

						// Missing name parts become "", so a firstName of "Sam" with a null
						// lastName shows "Sam ".
						tvUserName.setText((result.firstName != null ? result.firstName : "") + " " + (result.lastName != null ? result.lastName : ""));
						tvHeader.setText((result.firstName != null ? result.firstName : "") + " " + (result.lastName != null ? result.lastName : ""));
						tv_header.setVisibility(View.GONE);
						if (result.livesIn != null) {
							tvLocation.setText(result.livesIn);
						}

						// A null relation keeps the previous userType, which is "" on the first
						// load.
						if (result.relation != null) {
							userType = result.relation;
						}

						// Three relation values are matched without regard to case: "friends"
						// shows the friend badge, "No friends" shows the add button, and "waiting"
						// hides both and shows "Request Sent"; any other value leaves the layout
						// as it is.
						if (userType.equalsIgnoreCase("friends")) {
							llFriend.setVisibility(View.VISIBLE);
							llAddFriend.setVisibility(View.GONE);
							llFriend.setEnabled(false);
						}
						if (userType.equalsIgnoreCase("No friends")) {
							llFriend.setVisibility(View.GONE);
							llAddFriend.setVisibility(View.VISIBLE);
						}
						if (userType.equalsIgnoreCase("waiting")) {
							llFriend.setVisibility(View.GONE);
							llAddFriend.setVisibility(View.GONE);
							llFriend.setEnabled(false);
							tvRequestSent.setVisibility(View.VISIBLE);
							tvRequestSent.setText("Request Sent");
							tvRequestSent.setEnabled(false);
						}

						// A placeholder is shown first; when the download completes, the bitmap is
						// resized to 100 by 100 and passed through UtilityList.transform before it
						// replaces the placeholder, and on failure the placeholder stays.
						if (result.profileImage != null && !result.profileImage.equalsIgnoreCase("")) {
							img_profilePic.setImageResource(R.drawable.user);
							ImageLoader.getInstance().displayImage(result.profileImage, img_profilePic, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									Bitmap bitmap = UtilityList.getResizedBitmap(loadedImage, 100, 100);
									bitmap = UtilityList.transform(bitmap);
									((ImageView) view).setImageBitmap(bitmap);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
						}

						// The cover image follows the same placeholder pattern but is shown
						// without resizing.
						if (result.backgroundImage != null && !result.backgroundImage.equalsIgnoreCase("")) {
							imgBackGround.setImageResource(R.drawable.profile_cover);
							ImageLoader.getInstance().displayImage(result.backgroundImage, imgBackGround);
						}

						if (result.myBikeName != null && !result.myBikeName.equalsIgnoreCase("")) {
							tv_bikeModel.setText(result.myBikeName);
						}
						// Counts arrive as strings and are shown as they are; a null count keeps
						// the layout's text.
						if(result.groupCount != null){
							tvGroupCount.setText(result.groupCount);
						}
						if(result.rideCount != null){
							tvRideCount.setText(result.rideCount);
						}
						if(result.friendCount != null){
							tvFriendsCount.setText(result.friendCount);
						}
						if(result.aboutMe != null){
							aboutMe = result.aboutMe;
						}

						// This runs after aboutMe is set, so the first load can fill the about
						// text: friends also get the news-feed fragment for this user, and others
						// get no fragment area.
						if (userType.equalsIgnoreCase("Friends")) {
							fragment_ProfilePage.setVisibility(View.VISIBLE);
							llAbout.setVisibility(View.VISIBLE);
							fragment = new NewsFeedFragment1();
							Bundle args = new Bundle();
							args.putString("profile", "friend");
							args.putString("friendId", userID);
							fragment.setArguments(args);
							loadFragment(fragment);
							if(aboutMe != null && aboutMe.length()>0){
								tvAboutMe.setText(aboutMe);
								tvAboutMe.setVisibility(View.VISIBLE);
							}else{
								tvAboutMe.setVisibility(View.GONE);
							}
						}else{
							fragment_ProfilePage.setVisibility(View.GONE);
							llAbout.setVisibility(View.VISIBLE);
							if(aboutMe != null && aboutMe.length()>0){
								tvAboutMe.setText(aboutMe);
							}else{
								tvAboutMe.setVisibility(View.GONE);
							}
						}
					} else {
						// A non-200 reply shows the server's message, and the views keep their
						// defaults.
						Toast.makeText(OtherUserProfileActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(OtherUserProfileActivity.this, "Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * This method is used to add friend service call
	 */
	private void addFriends() {
		// Uses the same dialog, request and callback pattern as profileDetail.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
		JsonObject requestJson = new JsonObject();
		// onCreate and onResume set this preference to the userID of the profile on screen, so the
		// request targets the shown user even after another profile has been opened.
		requestJson.addProperty("friendID", CommonUtils.getPreferences(OtherUserProfileActivity.this, "friendid"));
		requestJson.addProperty("userID", CommonUtils.getPreferences(OtherUserProfileActivity.this, "userid"));
		Log.e("REQUEST", "request" + requestJson);

		Builders.Any.B b = Ion.with(OtherUserProfileActivity.this).load("http://203.0.113.10/trunk/api/addFriend");
		Builders.Any.F f = b.setJsonObjectBody(requestJson);

		f.as(new TypeToken<ProfileDetail>() {
		}).setCallback(new FutureCallback<ProfileDetail>() {
			@Override
			public void onCompleted(Exception e, final ProfileDetail result) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result != null) {
					// On success the add button is hidden and tvRequestSent is shown; its text is
					// not set here, so it keeps whatever text it already has.
					if (result.responseCode != null && result.responseCode.equals("200")) {
						Toast.makeText(OtherUserProfileActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
						llAddFriend.setVisibility(View.GONE);
						tvRequestSent.setVisibility(View.VISIBLE);
					} else {
						// On failure the add button stays visible, so the user can tap it again.
						Toast.makeText(OtherUserProfileActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(OtherUserProfileActivity.this, "Server is not responding, Please try again later.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
