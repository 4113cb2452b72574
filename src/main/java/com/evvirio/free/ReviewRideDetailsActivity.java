/*
 * Shows a ride draft read-only before it is submitted, then creates the ride on the server.
 * onCreate reads a CreateRide plus optional friend and group name lists from the intent, binds the
 * views in getId(), attaches one shared click listener, and fills the screen in setData(). setData
 * also converts the ride's start and end times from milliseconds to seconds. Both createRide(),
 * which posts the object, and addCalendarEvent(), which multiplies the times back to milliseconds,
 * depend on that conversion. The listener also drives the bottom tabs, the route view, the
 * calendar intent and the header actions.
 */
package com.evvirio.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.CreateRide;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

public class ReviewRideDetailsActivity extends ActionBarActivity {

	private Button btnEdit, btnDone;
	private CheckBox cbOpen, cbReminder;
	private TextView tvTitle, tvDetails, tvStartDate, tvStartTime,
			tvFinishDate, tvFinishTime, tvRestStops, tvInviteFr, tvInviteGr;
	private ImageView imgLogo, imgEdit, imgFlag, ivCalender, imgBack;
	private HorizontalScrollView llTabs;
	private ListView lvRestStops;
	private FrameLayout flNewsFeed, flMyProfile, flFriends, flGroups, flRides;
	private View newsIndicator, profileIndicator, friendIndicator,
			groupIndicator, ridesIndicator;
	/**
	 * The working copy of the ride. After setData its starttime and endtime hold seconds as
	 * decimal strings.
	 */
	private CreateRide createRide;
	private Intent intent;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Either list may be null when the extra is absent. setData then leaves the matching invite
	 * text untouched.
	 */
	private ArrayList<String> groupNames, friendNames;
	private String startLocation, endLocation;
	private RelativeLayout rlViewRoute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_details);
		// a copy, as setData turns its times into seconds and a recreated screen reads the intent's ride again
		createRide = SerializationUtils.clone((CreateRide) getIntent().getSerializableExtra("key"));
		groupNames = (ArrayList<String>) getIntent().getSerializableExtra(
				"group_name");
		friendNames = (ArrayList<String>) getIntent().getSerializableExtra(
				"friend_name");

		getId();
		// Scrolls the horizontal tab strip so the rides tab is shown.
		llTabs.requestChildFocus(flRides, flRides);
		// The checkboxes only display the ride's settings; they cannot be changed here.
		cbOpen.setClickable(false);
		cbReminder.setClickable(false);
		setListener();
		setData(createRide);

	}

	/**
	 * Only the exact string "1" counts as reminder on, so "0", "true" or other values show it off.
	 * The value must not be null.
	 */
	private boolean getRemaiderStatus(String value) {
		if (value.equals("1"))
			return true;
		else
			return false;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			/** On Click view route */

			case R.id.rl_pickRoute:
				// Passes the ride's route polyline on to ViewRouteActivity and slides the new
				// screen up.
				intent = new Intent(getApplicationContext(),
						ViewRouteActivity.class);
				intent.putExtra("path_list", createRide.polylineOverview);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_up);
				break;
			case R.id.img_cal:
				// A failed parse of the stored times, or a failed start of the calendar intent, is
				// caught here and only printed.
				try {
					addCalendarEvent();
				} catch (Exception e) {
					e.printStackTrace();

				}
				break;

			// Each tab opens NavigationScreenActivity with a label in the "Open" extra. With
			// FLAG_ACTIVITY_CLEAR_TOP, an existing instance in the task is reused and the screens
			// above it, this one included, are closed.
			case R.id.fl_newsfeed:
				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "News feed");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_rides:
				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "Find a ride");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_myProfile:
				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "My profile");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_friends:
				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "Friends");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.fl_groups:
				intent = new Intent(getApplicationContext(),
						NavigationScreenActivity.class);
				intent.putExtra("Open", "Groups");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;


			// Submits only when a connection is available; otherwise only a toast is shown. The
			// user id is read from the "userid" preference.
			case R.id.btn_done:
				if (CommonUtils.isOnline(ReviewRideDetailsActivity.this))
					createRide(
							CommonUtils.getPreferences(
									ReviewRideDetailsActivity.this, "userid"),
							createRide);
				else
					Toast.makeText(
							ReviewRideDetailsActivity.this,
							getString(R.string.network_connection_error_msg),
							Toast.LENGTH_LONG).show();

				break;
			/** Click on Edit Button */
			case R.id.btn_edit:
				// Edit, back and logo all just close this screen and return to the previous one.
				finish();
				break;
			case R.id.img_back:
				finish();
				break;
			case R.id.img_logo:
				finish();
				break;
			case R.id.img_flag:
				intent = new Intent(getApplicationContext(),
						NotificationActivity.class);
				startActivity(intent);
				break;
			// Shows the shared header dialog from CommonUtils.
			case R.id.img_edit:
				CommonUtils.showHeaderDialog(ReviewRideDetailsActivity.this);
				break;
			}
		}

	};

	private void setListener() {
		imgLogo.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgEdit.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		btnEdit.setOnClickListener(listener);
		btnDone.setOnClickListener(listener);

		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		ivCalender.setOnClickListener(listener);
		rlViewRoute.setOnClickListener(listener);
	}

	private void getId() {
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		ivCalender = (ImageView) findViewById(R.id.img_cal);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnDone = (Button) findViewById(R.id.btn_done);

		cbOpen = (CheckBox) findViewById(R.id.cb_open);
		cbReminder = (CheckBox) findViewById(R.id.cb_reminder);
		tvTitle = (TextView) findViewById(R.id.tv_ride_title);
		tvDetails = (TextView) findViewById(R.id.tv_details);
		tvStartDate = (TextView) findViewById(R.id.tv_startDate);
		tvStartTime = (TextView) findViewById(R.id.tv_startTime);
		tvFinishDate = (TextView) findViewById(R.id.tv_finishDate);
		tvFinishTime = (TextView) findViewById(R.id.tv_finishTime);
		tvRestStops = (TextView) findViewById(R.id.tv_restStops);
		tvInviteFr = (TextView) findViewById(R.id.tv_invite);
		tvInviteGr = (TextView) findViewById(R.id.tv_inviteG);

		imgEdit = (ImageView) findViewById(R.id.img_edit);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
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
		rlViewRoute = (RelativeLayout) findViewById(R.id.rl_pickRoute);

	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Review Ride Details Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@SuppressWarnings("unchecked")
	private void setData(CreateRide rideData) {
		// Stored from the ride but not read again in the code shown.
		startLocation = rideData.startLocation;
		endLocation = rideData.endLocation;
		cbReminder.setChecked(getRemaiderStatus(rideData.reminderStatus));
		tvTitle.setText(rideData.rideName);
		tvDetails.setText(rideData.additionInformation);
		// Each time label shows two lines, the clock time and then the date, both formatted from
		// the millisecond value before the conversion below.
		tvStartTime
				.setText(CommonUtils.getDateFormat(
						Long.parseLong(rideData.starttime), "hh:mm a")
						+ "\n"
						+ CommonUtils.getDateFormat(
								Long.parseLong(rideData.starttime),
								"dd MMMM, yyyy"));
		tvFinishTime.setText(CommonUtils.getDateFormat(
				Long.parseLong(rideData.endtime), "hh:mm a")
				+ "\n"
				+ CommonUtils.getDateFormat(Long.parseLong(rideData.endtime),
						"dd MMMM, yyyy"));
		// Integer division truncates to whole seconds, for example "90500" ms becomes "90". The
		// ride object is changed in place, so running setData twice on the same object would
		// divide again.
		rideData.endtime = String.valueOf(Long.parseLong(rideData.endtime)
				/ DateUtils.SECOND_IN_MILLIS);
		rideData.starttime = String.valueOf(Long.parseLong(rideData.starttime)
				/ DateUtils.SECOND_IN_MILLIS);
		if (friendNames != null && friendNames.size() > 0) {
			// More than four names shows only the first four, followed by " and more...".
			if (friendNames.size() > 4) {
				tvInviteFr.setVisibility(View.VISIBLE);
				Spannable wordtoSpan = new SpannableString(
						StringUtils.join(friendNames.subList(0, 4).toArray(),
								",") + " and more...");
				// " and more..." is 12 characters, so length - 11 starts the orange span just
				// after the leading space. For A,B,C,D,E the text "A,B,C,D and more..." has length
				// 19, and the span covers indexes 8 to 19, the part "and more...".
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165,
						0)), wordtoSpan.length() - 11, wordtoSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvInviteFr.setText(wordtoSpan);
			} else {
				tvInviteFr.setVisibility(View.VISIBLE);
				// One to four names are joined with commas and no highlight.
				tvInviteFr.setText(StringUtils.join(friendNames, ','));
			}
		}

		if (groupNames != null && groupNames.size() > 0) {
			if (groupNames.size() > 4) {
				tvInviteGr.setVisibility(View.VISIBLE);
				Spannable wordtoSpan = new SpannableString(
						StringUtils.join(groupNames.subList(0, 4).toArray(),
								",") + " and more...");
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165,
						0)), wordtoSpan.length() - 11, wordtoSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvInviteGr.setText(wordtoSpan);
			} else {
				tvInviteGr.setVisibility(View.VISIBLE);
				tvInviteGr.setText(StringUtils.join(groupNames, ','));
			}
		}
		// Only the exact value "Public" shows the ride as open, and status must not be null.
		if (rideData.status.equals("Public"))
			cbOpen.setChecked(true);
		else
			cbOpen.setChecked(false);
		// Lists the rest stops as plain text rows.
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rideData.addRestStops);
		lvRestStops.setAdapter(arrayAdapter);

		UtilityList.setListViewHeightBasedOnChildren(lvRestStops);

	}

	/**
	 * Sets the user id on the ride and sends the whole object as JSON. Its times are already in
	 * seconds, because setData ran in onCreate.
	 */
	private void createRide(String id, final CreateRide rideData) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
				"Please wait..");
		rideData.userID = id;
		Gson gson = new Gson();

		// Serialized with the declared CreateRide type, so the JSON carries that class's fields.
		String jsonObject = gson.toJson(rideData, CreateRide.class);
		Log.e("response", "jsonObject" + jsonObject);

		// The Content-Type header is set by hand because the body is sent as a plain string.
		Ion.with(this).load("http://203.0.113.10/trunk/api/createRide")
				.addHeader("Content-Type", "application/json")
				.setStringBody(jsonObject)
				.as(new TypeToken<ServiceResponse>() {

				}).setCallback(new FutureCallback<ServiceResponse>() {
					public void onCompleted(Exception e,
							ServiceResponse serverResponse) {

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// On success e is null, and the resulting exception is swallowed here, so
						// the response handling below still runs.
						try {
							e.printStackTrace();
						} catch (Exception ignored) {

						}
						// Only the exact code "200" counts as success. Success opens
						// ShareRideActivity with the ride name and polyline but leaves this screen
						// open.
						if (serverResponse != null) {
							if (serverResponse.responseCode != null
									&& serverResponse.responseCode
											.equals("200")) {
								intent = new Intent(getApplicationContext(),
										ShareRideActivity.class);
								intent.putExtra("key", rideData.rideName);
								intent.putExtra("path_list",
										rideData.polylineOverview);
								startActivity(intent);

								Toast.makeText(ReviewRideDetailsActivity.this,
										serverResponse.responseMessage,
										Toast.LENGTH_LONG).show();

							} else {

								// Any other code shows the server message, which may be null.
								Toast.makeText(ReviewRideDetailsActivity.this,
										serverResponse.responseMessage,
										Toast.LENGTH_LONG).show();
							}

						} else {

							// Reached when no response object arrived.
							Toast.makeText(ReviewRideDetailsActivity.this,
									"Server is not responding, Please try later.",
									Toast.LENGTH_LONG).show();
						}

					}
				});

	}

	/**
	 * Opens the calendar's event editor with the ride already filled in; the user still has to
	 * confirm the event.
	 */
	public void addCalendarEvent() throws Exception {

		Intent intent = new Intent(Intent.ACTION_EDIT);

		intent.setType("vnd.android.cursor.item/event");
		// The stored times are in seconds after setData, so they are multiplied back to
		// milliseconds, for example "90" becomes 90000.
		intent.putExtra("beginTime", Long.parseLong(createRide.starttime)
				* DateUtils.SECOND_IN_MILLIS);
		intent.putExtra("allDay", false);
		// A yearly recurrence rule with a count of one, which yields a single occurrence.
		intent.putExtra("rrule", "FREQ=YEARLY;COUNT=1");
		intent.putExtra("endTime", Long.parseLong(createRide.endtime)
				* DateUtils.SECOND_IN_MILLIS);
		intent.putExtra("title", createRide.rideName);
		intent.putExtra("description", createRide.additionInformation);
		startActivity(intent);

	}

}
