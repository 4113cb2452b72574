/*
 * Shows one ride in progress and tracks the user's part in it. On opening, the activity loads the
 * ride details from the server and draws the route and active riders on the map. The first
 * location reading centres the camera. Pressing play waits for a location reading before the start
 * request is sent. After that, each reading is posted to the server, adds to the distance, and
 * refreshes time and average speed. The action field and the play/pause button text together hold
 * the ride state, which gotLocation, goRide and the Back key all read. The screen also offers a
 * photo chain (camera, then crop, or gallery), EventBus notification badges and links to the other
 * app sections.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.location.LocationResult;
import com.evvirio.free.location.LocationTracker;
import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.model.ActiveRiders;
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.model.RideDetailsModel;
import com.evvirio.free.model.UpdateLocation;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.ExpandableTextView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives location readings through LocationResult.gotLocation; what each reading does depends on
 * the current value of action.
 */
public class ActiveRideActivity extends ActionBarActivity implements LocationResult {
	
	private FrameLayout flNewsFeed,flMyProfile,flFriends,flGroups,flRides;
	private ImageView imgBack,imgLogo,imgEdit,imgFlag;
	private FragmentManager fragmentManager;
	private View newsIndicator,profileIndicator,friendIndicator,groupIndicator,ridesIndicator;
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private Intent intent;
	private HorizontalScrollView llTabs;
	protected RideDetailsModel result;
	private String rideId;	
	/**
	 * Subfolder under the shared Pictures directory where camera captures are written.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "WeekendWarrior";
	private TextView tvGpsOff,tvRideTime,tvAverageSpeed,tvDistanceTravelled,tvTime,tvDate,tvNameRiders,tvRideCount,tvOrganiserName;
	private ExpandableTextView tvRideDetails;
	private TextView tvMessageRiders,tvStopRide,tvPostComment,tvShare,tvTakePhoto,tvStartAndPauseRide,tvHeader,tvCount;
	private LinearLayout llGpsOn;
	private LocationTracker locationTracker;
	private ProgressDialog locationDialog;
	private MapDisplayUtils mapDisplayUtils;
	/**
	 * Previous reading, used as the start of the next distance segment; 0,0 means there is no
	 * previous reading, so the first reading after a start or pause adds no distance.
	 */
	private double pLatitude = 0.0;
	private double pLongitude = 0.0;
	private double totalDistance = 0;
	private double speed = 0;
	/**
	 * Adjusted ride start in epoch milliseconds; it is moved forward on resume so paused spans are
	 * left out of totalTime.
	 */
	private long startTime = 0;
	/**
	 * Epoch milliseconds when the last successful pause reply arrived; 0 before any pause.
	 */
	private long pauseTime = 0;
	private long totalTime;
	/**
	 * Values for action. START_RIDE, PAUSE_RIDE and STOP_RIDE are also the status codes given to
	 * goRide and getRideActionURL; UPDATE_RIDE marks active tracking and START_SCREEN the one-off
	 * camera centring.
	 */
	private static final int START_RIDE = 100;
	private static final int PAUSE_RIDE = 101;
	private static final int STOP_RIDE = 102;
	private static final int UPDATE_RIDE = 103;
	private static final int START_SCREEN = 105;
	/**
	 * Read by gotLocation to choose a branch and by onKeyDown to decide whether Back asks before
	 * leaving.
	 */
	private int action = 0;
	/**
	 * Last known position as text, sent with start, pause and stop requests; it stays "0" until a
	 * reading arrives.
	 */
	private String currLat = "0", currLng = "0";
	/**
	 * Up to four decimals with trailing zeros dropped, e.g. 1.23450 prints as "1.2345".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.####");
	/**
	 * Camera output target, kept through onSaveInstanceState because the activity may be recreated
	 * while the camera app is open.
	 */
	private Uri fileUri;	
	/**
	 * Kept so repeated onResume calls re-show one dialog instead of building a new one each time.
	 */
	private AlertDialog gpsAlert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_ride);
		if (savedInstanceState != null) {
			// Restores the capture target so startCropImage can still find the captured file after
			// recreation.
			fileUri = savedInstanceState.getParcelable("file_uri");
		}
		mapDisplayUtils = new MapDisplayUtils();
		
		// This first request only serves to centre the map; with action at START_SCREEN,
		// gotLocation moves the camera and then stops updates.
		locationTracker = new LocationTracker(this, this);
		locationTracker.onUpdateLocation();
		action = START_SCREEN; 
		rideId = getIntent().getStringExtra("key");
		// Views must be bound before listeners are attached and before the ride details reply
		// fills them.
		getIds();
		// Scrolls the tab strip so the rides tab is in view.
		llTabs.requestChildFocus(flRides, flRides);
		setListeners();
		
		if (CommonUtils.isOnline(this)) {
			getRideDetails(rideId, CommonUtils.getPreferences(this, "userid"));
		} else {
			Toast.makeText(this,getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();
		}
		try {
			// Registration lets onEventMainThread receive NotificationCount events; onDestroy
			// unregisters.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * EventBus calls this on the main thread. The count is stored so that getIds and onResume can
	 * show the badge again, and the badge is updated at once.
	 */
	public void onEventMainThread(NotificationCount event) {
		if (event != null) {
			CommonUtils.savePreferences(ActiveRideActivity.this, "notificationCount",event.totalCount);
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(event.totalCount);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Active Ride Screen", ActiveRideActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	/**
	 * All clickable views share one listener that dispatches on view id.
	 */
	private void setListeners() {
		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		imgEdit.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		tvStartAndPauseRide.setOnClickListener(listener);
		tvMessageRiders.setOnClickListener(listener);
		tvStopRide.setOnClickListener(listener);
		tvPostComment.setOnClickListener(listener);
		tvShare.setOnClickListener(listener);
		tvTakePhoto.setOnClickListener(listener);
	}

	/***
	 * Assigning the ids
	 */
	private void getIds() {
		imgBack = (ImageView) findViewById(R.id.img_back);		
		imgEdit = (ImageView) findViewById(R.id.img_edit);		
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		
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

		fragmentManager = getSupportFragmentManager();
		mapFragment = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.mapFragment));
		tvGpsOff = (TextView) findViewById(R.id.tv_gps_off);
		llGpsOn = (LinearLayout) findViewById(R.id.ll_gps_on);
		tvRideTime = (TextView) findViewById(R.id.tv_ride_time);
		tvAverageSpeed = (TextView) findViewById(R.id.tv_avg_speed);
		tvDistanceTravelled = (TextView) findViewById(R.id.tv_distance);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvNameRiders = (TextView) findViewById(R.id.tv_nameRiders);
		tvRideCount = (TextView) findViewById(R.id.tv_count);
		tvRideDetails = (ExpandableTextView) findViewById(R.id.tv_organiser);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		
		// The map is reused by loadData, gotLocation and updateRideLocation; the my-location layer
		// draws the device's own position.
		map = mapFragment.getMap();
		map.setMyLocationEnabled(true);
		
		tvStartAndPauseRide = (TextView) findViewById(R.id.tvStartAndPauseRide);
		tvMessageRiders = (TextView) findViewById(R.id.tvMessageRiders);
		tvStopRide = (TextView) findViewById(R.id.tvStopRide);
		tvPostComment = (TextView) findViewById(R.id.tvPostComment);
		tvShare = (TextView) findViewById(R.id.tvShare);
		tvTakePhoto = (TextView) findViewById(R.id.tvTakePhoto);

		// The button text doubles as ride state: "Play ride" means not tracking, and any other
		// text sends the next click down the pause path.
		tvStartAndPauseRide.setText("Play ride");
        
        tvCount = (TextView) findViewById(R.id.tvCount);
        // The badge appears only for a non-empty stored count; tapping img_flag stores an empty
        // string to hide it.
        if (CommonUtils.getPreferences(this, "notificationCount") != null && CommonUtils.getPreferences(this, "notificationCount").length() > 0) {
    		tvCount.setVisibility(View.VISIBLE);
    		tvCount.setText(CommonUtils.getPreferences(this, "notificationCount"));
    	} else{
    		tvCount.setVisibility(View.GONE);
    	}
	}


	/**
	 * Every section tab opens NavigationScreenActivity with an "Open" extra naming the section;
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and closes the activities above
	 * it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.img_back:
				finish();
				break;
			
			case R.id.img_logo:
				finish();
				break;
				
			case R.id.img_flag:
				tvCount.setVisibility(View.GONE);				
				// Clearing the stored count keeps the badge hidden on later resumes until a new
				// event arrives.
				CommonUtils.savePreferences(ActiveRideActivity.this,"notificationCount", "");
				Intent intent = new Intent(ActiveRideActivity.this, NotificationActivity.class);
				startActivity(intent);
				break;
			case R.id.img_edit:
				CommonUtils.showHeaderDialog(ActiveRideActivity.this);
				break;

			case R.id.fl_newsfeed:
				
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "News feed");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				break;

			case R.id.fl_rides:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "Find a ride");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.fl_myProfile:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "My profile");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.fl_friends:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "Friends");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.fl_groups:
				intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
				intent.putExtra("Open", "Groups");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;		
				
			case R.id.tvStartAndPauseRide:
				// Starting needs a position first: the progress dialog stays up until gotLocation
				// receives a reading, sees START_RIDE and sends the start request.
				if (tvStartAndPauseRide.getText().toString().trim().equalsIgnoreCase("Play ride")) {
					action = START_RIDE;
					locationDialog = ProgressDialog.show(ActiveRideActivity.this, "", "Getting your location ...");
					locationTracker.onUpdateLocation();
				} else {
					// Pausing sends the last stored currLat/currLng right away, without waiting
					// for a new reading.
					action = PAUSE_RIDE;
					if (CommonUtils.isOnline(ActiveRideActivity.this)) {
						goRide(PAUSE_RIDE, rideId, CommonUtils.getPreferences(ActiveRideActivity.this, "userid"));
					} else {
						Toast.makeText(ActiveRideActivity.this,getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.tvMessageRiders:
				intent = new Intent(ActiveRideActivity.this, ActiveRidersListActivity.class);
				intent.putExtra("rideID", rideId); 
				startActivity(intent);
				break;

			case R.id.tvStopRide:
				if (CommonUtils.isOnline(ActiveRideActivity.this)) {
					// action is set before the request so a later location reading or Back press
					// sees the stop state.
					action = STOP_RIDE;
					goRide(STOP_RIDE, rideId,CommonUtils.getPreferences(ActiveRideActivity.this, "userid"));
				} else {
					Toast.makeText(ActiveRideActivity.this,getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.tvPostComment:
				Intent in = new Intent(ActiveRideActivity.this, ActiveRideCommentActivity.class);
				in.putExtra("rideID", rideId);
				startActivity(in);
				break;

			case R.id.tvShare:
				
				// Shares a fixed app text through the system chooser, not any ride data.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
				startActivity(Intent.createChooser(sendIntent, "Share via ..."));
				break;

			case R.id.tvTakePhoto:
				showPhotoDialog();
				break;

			default:
				break;
			}
		}
	};

	/***
	 * Updating the notification count and showing the gps alert
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume because another screen, such as the notification list, may
		// have changed or cleared the count.
		if (CommonUtils.getPreferences(ActiveRideActivity.this, "notificationCount") != null && CommonUtils.getPreferences(this, "notificationCount").length() > 0) {
    		tvCount.setVisibility(View.VISIBLE);
    		tvCount.setText(CommonUtils.getPreferences(ActiveRideActivity.this, "notificationCount"));
    	} else{
    		tvCount.setVisibility(View.GONE);
    	}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Only the GPS provider is checked, so the alert appears even when network location is on.
		boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!statusOfGPS) {
			showGPSAlert();
		}
	}
	
	private void showGPSAlert() {
		// The first call builds and shows the dialog. Later calls only re-show it if it is hidden,
		// and any failure to show is logged.
		if(gpsAlert==null){
			final AlertDialog.Builder builder = new AlertDialog.Builder(ActiveRideActivity.this);
			builder.setMessage("GPS is disable, please enable it.").setCancelable(false).setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
							// Opens the system location settings; onResume checks the provider
							// again when the user comes back.
							Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(myIntent);
		
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
		
				}
			});
			gpsAlert = builder.create();
			gpsAlert.show();
		}else{
			try {
				if(!gpsAlert.isShowing()){
					gpsAlert.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * Getting the ride details
	 * @param rideId
	 * @param userid
	 */
	
	private void getRideDetails(String rideId, final String userid) {
		// Posts the ride and user ids and parses the reply as RideDetailsModel. A code 200 reply
		// is stored in the result field, which updateRideLocation later reads for the route
		// polyline, and it fills the screen through loadData.
		final ProgressDialog progressDialog;

		progressDialog = ProgressDialog.show(this, "","Please wait..");

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideId);
		jsonObject.addProperty("userID", userid);

		Log.e("", "json request" + jsonObject.toString());

		Ion.with(this).load("http://203.0.113.10/trunk/api/activeRideDetail").setJsonObjectBody(jsonObject).as(new TypeToken<RideDetailsModel>() {
		}).setCallback(new FutureCallback<RideDetailsModel>() {

			@Override
			public void onCompleted(Exception e, RideDetailsModel result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					e.printStackTrace();
				} catch (Exception e2) {
				}

				if (result != null) {
					if (result.responseCode == 200) {
						ActiveRideActivity.this.result = result;						
						loadData(result);
						
					} else {
						// A non-200 code shows the server message through showAlertfinish; a
						// missing or unparseable reply shows the generic server error instead.
						CommonUtils.showAlertfinish("", result.responseMessage,ActiveRideActivity.this);
					}
				} else {
					CommonUtils.showAlertfinish("",getString(R.string.error_server), ActiveRideActivity.this);
				}
			}
		});
	}

	/**
	 * Updating the UI
	 * @param result
	 */
	private void loadData(RideDetailsModel result) {
		// starttime and endtime are epoch seconds held as text; multiplying by 1000 gives
		// milliseconds, e.g. "1700000000" becomes 1700000000000. Long.parseLong throws on null or
		// non-numeric text.
		String startTime = CommonUtils.getDateFormat(Long.parseLong(result.starttime) * 1000, "hh:mm a");
		String endTime = CommonUtils.getDateFormat(Long.parseLong(result.endtime) * 1000, "hh:mm a");
		// The date label is taken from the end time, not the start time.
		String date = CommonUtils.getDateFormat(Long.parseLong(result.endtime) * 1000, "dd MMMM, yyyy");
		tvHeader.setText(result.rideName);
		if (result.totalRiders != null && result.totalRiders.length() > 0) {
			tvRideCount.setText(result.totalRiders + " Riding today");
		} else {
			tvRideCount.setText("0 Riding today");
		}

		tvDate.setText(date);
		tvRideDetails.setText(result.additionInformation);
		// Rider names are joined with commas and no spaces, e.g. ["x","y"] becomes "x,y".
		tvNameRiders.setText(StringUtils.join(result.RiderName,','));		
		tvTime.setText(startTime+" to "+endTime);
		
		// The route and riders are drawn only when the reply has a polyline; drawing errors are
		// logged and the text fields stay filled.
		if (result.polylineOverview != null) {
			try {
				mapDisplayUtils.showActiveRouteMap(result.polylineOverview, map, result.ActiveRiders);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hitting the start, pause or stop ride API
	 * @param status
	 * @param rideId
	 * @param userid
	 */
	private void goRide(final int status, String rideId, String userid) {
		// Sends the ride id, user id and last stored position to the URL chosen by status. The UI
		// switch runs only on a code 200 reply, so a failed request leaves the button and timers
		// as they were.
		final ProgressDialog progressDialog;

		progressDialog = ProgressDialog.show(this, "", "Please wait..");

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideId);
		jsonObject.addProperty("userID", userid);
		jsonObject.addProperty("lat",  currLat);
		jsonObject.addProperty("long", currLng);
		
		Log.e("", "json request" + jsonObject.toString());

		String serviceURL = getRideActionURL(status);

		Ion.with(this).load(serviceURL).setJsonObjectBody(jsonObject).as(new TypeToken<RideDetailsModel>() {
		}).setCallback(new FutureCallback<RideDetailsModel>() {

			@Override
			public void onCompleted(Exception e, RideDetailsModel result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (result != null) {
					try {
						if (result.responseCode == 200) {
							switch (status) {
							case START_RIDE:
								tvStartAndPauseRide.setText("Pause ride");
								tvStartAndPauseRide.setBackgroundColor(Color.parseColor("#777777"));
								llGpsOn.setVisibility(View.VISIBLE);
								if (action == START_RIDE) {
									// On resume, the paused elapsed time is carried over. Example:
									// start at 1000, pause at 61000 (elapsed 60000), resume at
									// 100000 gives startTime 40000, so totalTime is still 60000 at
									// the moment of resume. On the first start both values are 0,
									// so startTime becomes now.
									startTime = System.currentTimeMillis() - (pauseTime - startTime);
								}
								// UPDATE_RIDE sends later readings into the tracking branch of
								// gotLocation.
								action = UPDATE_RIDE;
								break;

							case PAUSE_RIDE:
								llGpsOn.setVisibility(View.GONE);
								tvStartAndPauseRide.setText("Play ride");
								tvStartAndPauseRide.setBackgroundColor(Color.parseColor("#F27300"));	
								locationTracker.stopLocationUpdate();
								// pauseTime feeds the resume formula above. Clearing the previous
								// point means ground covered while paused is not added when
								// tracking restarts.
								pauseTime = System.currentTimeMillis();
								pLatitude = 0;
								pLongitude = 0;
								break;

							case STOP_RIDE:
								llGpsOn.setVisibility(View.GONE);
								tvStartAndPauseRide.setText("Play ride");
								tvStartAndPauseRide.setBackgroundColor(Color.parseColor("#F27300"));	
								locationTracker.stopLocationUpdate();
								// finish runs before the toast below is queued; the toast still
								// appears because it is bound to the application window rather
								// than this screen.
								finish();
								break;

							default:
								break;
							}

							Toast.makeText(ActiveRideActivity.this, result.responseMessage, Toast.LENGTH_SHORT).show();
						} else {
							CommonUtils.showAlertfinish("", result.responseMessage, ActiveRideActivity.this);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				} else {
					CommonUtils.showAlertfinish("",getString(R.string.error_server), ActiveRideActivity.this);
				}
			}
		});
	}

	/**
	 * Getting the correct URL
	 * @param status
	 * @return url
	 */
	private String getRideActionURL(int status) {
		// Returns null for any status other than start, pause or stop.
		String url = null;
		switch (status) {
		case START_RIDE:
			url = "http://203.0.113.10/trunk/api/startRide";
			break;

		case PAUSE_RIDE:
			url = "http://203.0.113.10/trunk/api/pauseRide";
			break;

		case STOP_RIDE:
			url = "http://203.0.113.10/trunk/api/stopRide";
			break;
		default:
			break;

		}
		return url;
	}

	/***
	 * Getting the current location
	 */
	@Override
	public void gotLocation(Location location) {
		try {
			// Any callback closes the "Getting your location" dialog, even one with a null
			// location.
			if (locationDialog != null) {
				locationDialog.dismiss();
			}
			if (location != null) {

				// The position is stored before branching, so goRide and updateRideLocation send
				// the newest reading.
				currLat = String.valueOf(location.getLatitude());
				currLng = String.valueOf(location.getLongitude());
				if (CommonUtils.isOnline(ActiveRideActivity.this)) {
					
					// When offline, the reading only updates currLat/currLng; no branch runs and
					// no distance is added.
					switch (action) {
					case START_RIDE: 
						if (CommonUtils.isOnline(ActiveRideActivity.this)) {
							goRide(START_RIDE, rideId,CommonUtils.getPreferences(ActiveRideActivity.this, "userid"));
						} else {
							Toast.makeText(ActiveRideActivity.this,getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();
						}
						
						break;	
						
					case START_SCREEN: 
						try {
							// Centres on the user at zoom 14, then stops updates because the
							// opening screen needs only one reading.
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
							locationTracker.stopLocationUpdate();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						// The default branch covers UPDATE_RIDE and every other action value. It
						// posts the position, then accumulates distance and time.
						updateRideLocation(rideId, CommonUtils.getPreferences(ActiveRideActivity.this, "userid"), currLat, currLng);
						
						double currDistance = 0.0;

						// The first reading after a start or pause only seeds
						// pLatitude/pLongitude. Each later reading adds the segment from the
						// previous point, e.g. readings A, B and C add AB, then BC.
						if (pLatitude != 0 && pLongitude != 0) {
							currDistance = MapDisplayUtils.calculateDistance(pLatitude, pLongitude, location.getLatitude(), location.getLongitude());
						}

						totalDistance += currDistance;
						// Elapsed time is measured from the adjusted startTime, so paused spans
						// are excluded.
						totalTime = System.currentTimeMillis() - startTime;
						speed = CommonUtils.getAvgSpeed(totalDistance, totalTime);
						
						updateUI(totalDistance, totalTime, speed);
						
						pLatitude = location.getLatitude();
						pLongitude = location.getLongitude();
						
						// The camera follows the user without changing zoom.
						map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(pLatitude, pLongitude)));
						
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * Updating the ride location
	 * @param rideId
	 * @param userid
	 * @param lati
	 * @param lng
	 */
	
	private void updateRideLocation(String rideId, final String userid, final String lati, final String lng) {

		// Posts this user's position for the ride. The reply's rider list redraws the map over the
		// route stored in result by getRideDetails, and any drawing exception is caught and
		// logged.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("rideID", rideId);
		jsonObject.addProperty("userID", userid);
		jsonObject.addProperty("lat", lati);
		jsonObject.addProperty("long", lng);

		Log.e("", "json request" + jsonObject.toString());

		Ion.with(this).load("http://203.0.113.10/trunk/api/updateRiderLocation").setJsonObjectBody(jsonObject).as(new TypeToken<UpdateLocation>() {
		}).setCallback(new FutureCallback<UpdateLocation>() {

			@Override
			public void onCompleted(Exception e, UpdateLocation updateLocation) {
				// Fallback list holding only this user at the sent position. It is drawn when the
				// server replies with a non-200 code or not at all, so the user's own marker still
				// shows.
				List<ActiveRiders>  activeRiders = new ArrayList<ActiveRiders>();
				ActiveRiders riders = new ActiveRiders();
				riders.lastRecordedLatitude = lati;
				riders.LastRecordedLongitude = lng;
				riders.ID = userid;
				riders.name = "";
				activeRiders.add(riders);
				
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					
				}
				// Only a null reply also shows the server error toast; a non-200 reply silently
				// falls back to the local marker.
				if (updateLocation != null) {
					if (updateLocation.responseCode == 200) {
						try {
							mapDisplayUtils.showActiveRouteMap(result.polylineOverview, map, updateLocation.ActiveRiders);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}else{
						try {
							mapDisplayUtils.showActiveRouteMap(result.polylineOverview, map, activeRiders);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}else{
					try {
						mapDisplayUtils.showActiveRouteMap(result.polylineOverview, map, activeRiders);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					Toast.makeText(ActiveRideActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/***
	 * Updating the UI
	 * @param totalDistance2
	 * @param totalTime2
	 * @param speed2
	 */
	private void updateUI(double totalDistance2, long totalTime2, double speed2) {
		// Formats elapsed milliseconds. Example: 3725000 gives 1 hr, 62 % 60 = 2 min and 3725000 %
		// 60000 / 1000 = 5 sec, so "1 hr 2 min, 5 sec".
		tvRideTime.setText(String.format("%d hr %d min, %d sec", TimeUnit.MILLISECONDS.toHours(totalTime2), 
	    		TimeUnit.MILLISECONDS.toMinutes(totalTime2) % TimeUnit.HOURS.toMinutes(1),
	    		TimeUnit.MILLISECONDS.toMillis(totalTime2) % TimeUnit.MINUTES.toMillis(1) / 1000));
		
		// A zero, negative or infinite speed, such as one from zero elapsed time, shows "0.0
		// km/h".
		if (speed <= 0 || Double.isInfinite(speed)) {
			tvAverageSpeed.setText("0.0 km/h");
		} else {
			String speedString = decimalFormat.format(speed2);
			tvAverageSpeed.setText(speedString + " km/h");
		}
		
		// The total is treated as metres and shown in km, e.g. 1234.5 becomes "1.2345 km".
		tvDistanceTravelled.setText(decimalFormat.format(totalDistance2 / 1000) + " km");
	}
	
	/**
	 * Builds a centred, dimmed, untitled dialog with cancel, camera and gallery options; each
	 * option dismisses the dialog before acting.
	 */
	private void showPhotoDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.getWindow().getAttributes().dimAmount = 0.75f;
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow();

		View dialoglayout = inflater.inflate(R.layout.photo_dialog, null);

		mDialog.setContentView(dialoglayout);
		mDialog.show();

		TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
		TextView tvtakePhoto = (TextView) mDialog.findViewById(R.id.tv_takePhoto);
		TextView tvChoosePhoto = (TextView) mDialog.findViewById(R.id.tv_ChoosefromGallery);

		View.OnClickListener dialogListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.tv_cancel:
					mDialog.dismiss();
					break;

				case R.id.tv_takePhoto:
					mDialog.dismiss();
					goToCamera();
					break;

				case R.id.tv_ChoosefromGallery:
					mDialog.dismiss();
					goToGallery();
					break;

				default:
					break;
				}

			}
		};

		tvCancel.setOnClickListener(dialogListener);
		tvtakePhoto.setOnClickListener(dialogListener);
		tvChoosePhoto.setOnClickListener(dialogListener);

	}
	
	public void goToGallery() {

		Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 5 is read in onActivityResult, which takes the file path from MediaStore.
		startActivityForResult(in, 5);
	}

	
	/**
	 * Capturing Camera Image will launch camera app request image capture
	 */
	public void goToCamera() {
			// Request code 2. The camera app writes the full image to fileUri, and
			// onActivityResult then passes that file to cropping.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// If the URI cannot be built, the exception is logged and fileUri keeps its
				// earlier value.
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

			// start the image capture Intent
			startActivityForResult(intent, 2);
	}
	/**
	 * The only type getOutputMediaFile accepts; any other type gives null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;

	public Uri getOutputMediaFileUri(int type) throws Exception {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * returning image
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
				IMAGE_DIRECTORY_NAME);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns null when the folder is missing and cannot be created.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}


		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		File mediaFile;
		// Names follow IMG_ plus yyyyMMdd_HHmmss plus .jpg, so two captures in the same second get
		// the same name.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}
		return mediaFile;
	}

	/**
	 * Path of the last cropped or gallery-picked image; it is only stored here.
	 */
	private String imagePath = "";
	
	/***
	 * Getting call back after pushing the camera and gallery image
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes form a chain: 2 is the camera capture, which leads to 4, the crop result;
		// 5 is a gallery pick.
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				startCropImage();
			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(ActiveRideActivity.this, "User cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				// failed to capture image
				Toast.makeText(ActiveRideActivity.this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 4: // CROPIMAGES
			if (resultCode == Activity.RESULT_OK) {
				// The crop activity returns the saved image's path in the "image-path" extra.
				imagePath = data.getStringExtra("image-path");
				Log.e("", "imagePath " + imagePath);
				
				Toast.makeText(ActiveRideActivity.this, "Image saved on device.", Toast.LENGTH_SHORT).show();
			}
			break;

		case 5: // GALLERY PHOTO
			if (resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Get the cursor
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				// No cursor means nothing is stored and imagePath keeps its earlier value.
				if (cursor == null) {
					break;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// Move to first row
				String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : "";
				cursor.close();
				imagePath = picturePath;
				Log.e("", "imagePath " + imagePath);
			}
			break;
		}

	}
	
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		int IMAGE_MAX_SIZE = 720;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			
			int scale = 1;
			while (true) {
				if ((o.outWidth / scale / 2 < IMAGE_MAX_SIZE) || (o.outHeight / scale / 2 < IMAGE_MAX_SIZE)) {
					
					break;
				}
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);

		} catch (FileNotFoundException e) {
		}

		return b;

	}
	
	/**
	 * Opens CropImage on the captured file with scaling on and a 1:1 aspect, under request code 4.
	 * If fileUri is missing, the exception is caught here and nothing is launched.
	 */
	private void startCropImage() {
		try {
			if(fileUri.getPath() != null) {
				Intent intent = new Intent(this, CropImage.class);
				
					if (fileUri.getPath() != null) {
						
						intent.putExtra("image-path", fileUri.getPath());
					}

					intent.putExtra("scale", true);

					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					startActivityForResult(intent, 4);
			}else {
				Toast.makeText(ActiveRideActivity.this, "Image Error", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Back is held while tracking or paused: a confirmation is shown and the super call is
	    // skipped, so the activity stays open.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Log.e("action", "action+action");
	        if (action==UPDATE_RIDE || action==PAUSE_RIDE) {
	        	showStopDilaog();
	            return false;
	        }
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * YES clicks the stop button programmatically, so the online check and the stop request follow
	 * the same path as a direct tap.
	 */
	private void showStopDilaog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActiveRideActivity.this);

		alertDialog.setMessage("Are you sure you want stop ride ?");

		alertDialog.setPositiveButton("YES",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				tvStopRide.performClick();
			}
		});

		alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a capture started before recreation can still be cropped afterwards.
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onDestroy() {
		// Stopping updates here keeps location callbacks from reaching a destroyed activity.
		if(locationTracker!=null){
			locationTracker.stopLocationUpdate();
		}
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
