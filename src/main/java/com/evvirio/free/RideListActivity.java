/*
 * Shows one category of rides, picked by the "rideType" intent extra, both as a paged list and as
 * route lines on a map. onCreate maps the title to a request kind and getServiceInfo posts a JSON
 * body for it; onSuccess picks the branch by the request URL, tags each ride with a section
 * category, appends it to listValues, refreshes the adapter and redraws every route. listValues is
 * the shared store: list taps, marker taps (through the static eventMarkerMap) and the favourite
 * popup all index into it, so its order must match what the list and map show. Paging state comes
 * from each response and moves past it, and a location fix sends the nearby request.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.RideListSectionAdapter;
import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.location.LocationResult;
import com.evvirio.free.location.LocationTracker;
import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.model.FavouriteList;
import com.evvirio.free.model.LoadMoreListView;
import com.evvirio.free.model.MyRideParser;
import com.evvirio.free.model.NearByRidesParser;
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.model.RideDetailsModel;
import com.evvirio.free.model.MenuItem;
import com.evvirio.free.model.RideParser;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.ExpandableTextView;
import com.evvirio.free.webapi.ResponseHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnResponseHandler to receive HTTP results in onSuccess and onFailure, and
 * LocationResult to receive a position fix in gotLocation.
 */
public class RideListActivity extends ActionBarActivity implements
		OnResponseHandler, LocationResult {
	private ImageView imgBack, imgFlag;
	private Intent intent;
	private TextView tvPageTitle, tvListView, tvMapView;
	private LoadMoreListView listRides;
	private ArrayList<MenuItem> rides;
	private HorizontalScrollView llTabs;
	private FrameLayout flNewsFeed, flRides, flMyProfile, flFriends, flGroups;
	private OnResponseHandler onResponseHandler;
	/**
	 * Maps each drawn route marker to its index in listValues; the marker click listener reads it
	 * and addMarkers clears it together with the map. Being static, it is shared by every instance
	 * of this activity.
	 */
	public static HashMap<Marker, Integer> eventMarkerMap = new HashMap<Marker, Integer>();
	private View newsIndicator, profileIndicator, friendIndicator,
			groupIndicator, ridesIndicator;
	private ImageView imgLogo, imgEdit;
	private RideParser myRideParser;
	private RideListSectionAdapter adapter;
	private String title;
	private Button btnAllRide, btnFutureRide, btnPastRide;
	/**
	 * Only the kind-0 request sends this value, as "ride"; hideFragment also compares it with the
	 * nearby endpoint. It stays empty when the title matches none of the known titles.
	 */
	private String rideType = "";
	/**
	 * Holds every ride received so far across all pages, in the order the responses appended them.
	 * List item positions, marker indexes and favourite updates all address rides by their index
	 * here.
	 */
	private ArrayList<FavouriteList> listValues = new ArrayList<FavouriteList>();
	/**
	 * Past and future subsets are filled only by nearby responses and back the map filter buttons;
	 * for other titles they stay empty.
	 */
	private ArrayList<FavouriteList> arlPastRidePath = new ArrayList<FavouriteList>();
	private ArrayList<FavouriteList> arlFutureRidePath = new ArrayList<FavouriteList>();
	private ArrayList<FavouriteList> arlAllRidePath = new ArrayList<FavouriteList>();
	private GoogleMap map;
	private SupportMapFragment mapFragment;
	/**
	 * Both are set by the last marker click and read later by the popup's Details and favourite
	 * buttons, not by the list item click.
	 */
	private String rideId = "0";
	private int position = 0;
	private MapDisplayUtils mapDisplayUtils;
	/**
	 * pageNumber is sent with each request, then set from the server's pagination and incremented
	 * after the page is shown. For example, a response with pageNumber "0" and maxPageNumber "3"
	 * leaves pageNumber at 1, so load-more asks for page 1; after the page-2 response it becomes
	 * 3, and since 3 < 3 is false, load-more stops. maxPageNumber starts at 0, so load-more before
	 * the first response only completes the footer.
	 */
	private int pageNumber = 0, maxPageNumber;
	private RelativeLayout rlMapView;
	private LinearLayout llOptionButton;
	private TextView tvCount;
	private LocationTracker locationTracker;
	/**
	 * Both stay 0 until gotLocation runs; the nearby request body is left empty while either one
	 * is zero.
	 */
	private double latitude, longitude;
	private TextView tvTitle;
	private ExpandableTextView tvInformation;
	private View includeLayout;
	private MyRideParser rideParser;
	private NearByRidesParser nearByRidesParser;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_list);
		mapDisplayUtils = new MapDisplayUtils();
		locationTracker = new LocationTracker(this, this);
		locationTracker.onUpdateLocation();
		onResponseHandler = this;
		// title must be present, because every later branch, including the click handlers,
		// compares it.
		title = getIntent().getStringExtra("rideType");
		getIds();
		// rideType holds either a ride category or the endpoint URL of the list
		if (title.equalsIgnoreCase("Group rides")) {
			rideType = "Charity";
			llOptionButton.setVisibility(View.GONE);
		} else if (title.equalsIgnoreCase("Featured rides")) {
			rideType = "Featured";
			llOptionButton.setVisibility(View.GONE);
		} else if (title.equalsIgnoreCase("My rides")) {
			// For these three titles rideType holds an endpoint URL; it is never sent as "ride",
			// because these titles use request kinds 1 to 3, but hideFragment uses it to open
			// nearby in map view.
			rideType = "http://203.0.113.10/trunk/api/myRides";
			llOptionButton.setVisibility(View.GONE);
		} else if (title.equalsIgnoreCase("Rides nearby")) {
			rideType = "http://203.0.113.10/trunk/api/nearbyRides";
			// Only the nearby screen shows the all, future and past filter buttons.
			llOptionButton.setVisibility(View.VISIBLE);
		} else if (title.equalsIgnoreCase("Friend's rides")) {
			rideType = "http://203.0.113.10/trunk/api/friendsRides";
			llOptionButton.setVisibility(View.GONE);
		}
		Log.e("", "title " + title);
		// Scrolls the tab bar so that the rides tab is in view.
		llTabs.requestChildFocus(flRides, flRides);
		tvPageTitle.setText(title);
		hideFragment(rideType);
		rides = new ArrayList<MenuItem>();
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		imgFlag.setOnClickListener(listener);
		imgEdit.setOnClickListener(listener);
		tvListView.setOnClickListener(listener);
		tvMapView.setOnClickListener(listener);
		flNewsFeed.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		btnAllRide.setOnClickListener(listener);
		btnFutureRide.setOnClickListener(listener);
		btnPastRide.setOnClickListener(listener);
		// Uses the clicked position directly as an index into listValues and opens the details
		// screen that matches the title.
		listRides.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (title.equalsIgnoreCase("Friend's rides")) {
					intent = new Intent(RideListActivity.this,
							FriendsRideDetailsActivity.class);
					intent.putExtra("rideID",
							listValues.get(position).getRideID());
					startActivity(intent);
				} else if (title.equalsIgnoreCase("My rides")) {
					intent = new Intent(RideListActivity.this,
							MyRideDetailsActivity.class);
					intent.putExtra("rideID",
							listValues.get(position).getRideID());
					startActivity(intent);
				} else {
					intent = new Intent(RideListActivity.this,
							RideDetailsActivity.class);
					intent.putExtra("rideID",
							listValues.get(position).getRideID());
					startActivity(intent);
				}
			}
		});
		// Asks for the next page with the same request kind as the first load, but only while
		// pageNumber is below maxPageNumber; otherwise it just ends the loading state.
		listRides.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				Log.e("maxPageNumber", "maxPageNumber" + maxPageNumber);
				Log.e("pageNumber", "pageNumber" + pageNumber);
				if (pageNumber < maxPageNumber) {
					if (title.equalsIgnoreCase("My rides")) {
						getServiceInfo(1);
					} else if (title.equalsIgnoreCase("Rides nearby")) {
						getServiceInfo(2);
					} else if (title.equalsIgnoreCase("Friend's rides")) {
						getServiceInfo(3);
					} else {
						getServiceInfo(0);
					}
				} else {
					listRides.onLoadMoreComplete();
				}
			}
		});
		// Request kinds: 1 for my rides, 2 for nearby, 3 for friend's rides, and 0 for the
		// category list that sends rideType. For nearby, if no fix has arrived yet the body has no
		// coordinates and this call only shows a toast; gotLocation sends the request once a fix
		// arrives.
		if (title.equalsIgnoreCase("My rides")) {
			getServiceInfo(1);
		} else if (title.equalsIgnoreCase("Rides nearby")) {
			getServiceInfo(2);
		} else if (title.equalsIgnoreCase("Friend's rides")) {
			getServiceInfo(3);
		} else {
			getServiceInfo(0);
		}
		// Registration lets EventBus deliver NotificationCount events to onEventMainThread; any
		// exception is printed and creation goes on.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * EventBus runs this on the main thread, as its method name tells it to. The count is saved as
	 * well, so getIds and onResume can show it again later.
	 */
	public void onEventMainThread(NotificationCount event) {
		if (event != null) {
			CommonUtils.savePreferences(this, "notificationCount", event.totalCount);
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(event.totalCount);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Screen tracking starts here; onStop pairs it with reportActivityStop.
		CommonUtils.setScreenTrack("Ride List Screen", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregisters before super.onDestroy so that no event reaches a destroyed activity.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Binds views and prepares the map. The map fragment must be present in the layout, since its
	 * map is used right away.
	 */
	private void getIds() {
		fragmentManager = getSupportFragmentManager();
		mapFragment = (SupportMapFragment) (fragmentManager
				.findFragmentById(R.id.mapFragment));
		map = mapFragment.getMap();
		map.setMyLocationEnabled(true);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgFlag = (ImageView) findViewById(R.id.img_flag);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		tvPageTitle = (TextView) findViewById(R.id.tv_header);
		listRides = (LoadMoreListView) findViewById(R.id.list_rides);
		tvListView = (TextView) findViewById(R.id.tv_listView);
		tvMapView = (TextView) findViewById(R.id.tv_mapView);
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
		btnAllRide = (Button) findViewById(R.id.btn_all_ride);
		btnFutureRide = (Button) findViewById(R.id.btn_future_ride);
		btnPastRide = (Button) findViewById(R.id.btn_past_ride);
		rlMapView = (RelativeLayout) findViewById(R.id.rl_map);
		llOptionButton = (LinearLayout) findViewById(R.id.llOptionButton);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvTitle = (TextView) findViewById(R.id.tv_ride_name);
		tvInformation = (ExpandableTextView) findViewById(R.id.tv_ride_information);
		includeLayout = findViewById(R.id.ll_include);
		// The badge is shown only when a non-empty count is stored; a missing or empty value hides
		// it.
		if (CommonUtils.getPreferences(this, "notificationCount") != null) {
			if (CommonUtils.getPreferences(this, "notificationCount").length() > 0) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(CommonUtils.getPreferences(
						this, "notificationCount"));
			} else {
				tvCount.setVisibility(View.GONE);
			}
		} else {
			tvCount.setVisibility(View.GONE);
		}
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// The marker must be in eventMarkerMap, because the Integer is unboxed into
				// position. The index then selects the ride, and rideId and position are kept for
				// the popup's buttons.
				position = eventMarkerMap.get(marker);
				FavouriteList favouriteList = listValues.get(position);
				rideId = favouriteList.getRideID();
				showPopup(favouriteList);
				// Returning true consumes the click, so the map's default marker behaviour does
				// not run and only the custom popup appears.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the stored count again on each return, because the flag button clears it and
		// events may change it while another screen is in front.
		if (CommonUtils.getPreferences(this, "notificationCount") != null) {
			if (CommonUtils.getPreferences(this, "notificationCount").length() > 0) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(CommonUtils.getPreferences(
						this, "notificationCount"));
			} else {
				tvCount.setVisibility(View.GONE);
			}
		} else {
			tvCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the JSON body for the given request kind and posts it with a 60-second timeout.
	 * ResponseHandler reports back through onSuccess or onFailure together with the URL, and
	 * onSuccess uses that URL to pick how to parse the reply. When offline it shows a toast and
	 * sends nothing.
	 */
	private void getServiceInfo(int service) {
		String url = "";
		if (CommonUtils.isOnline(this)) {
			AsyncHttpClient client = new AsyncHttpClient();
			WeekendWarriorApplication.applyProxy(client);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept", "application/json");
			JSONObject jsonObject = new JSONObject();
			switch (service) {
				case 0:
					try {
						// pageNumber and the fixed page size of 20 are sent as strings, not
						// numbers.
						jsonObject.put("userID", CommonUtils.getPreferences(this,
								"userid"));
						jsonObject.put("ride", rideType);
						jsonObject.put("pageNumber", String.valueOf(pageNumber));
						jsonObject.put("pageSize", "20");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						jsonObject.put("userID", CommonUtils.getPreferences(this,
								"userid"));
						jsonObject.put("loggedinID", CommonUtils.getPreferences(
								this, "userid"));
						jsonObject.put("pageNumber", String.valueOf(pageNumber));
						jsonObject.put("pageSize", "20");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						// Coordinates are added only when both are non-zero; otherwise the body
						// stays empty and the post below is skipped.
						if (latitude != 0 && longitude != 0) {
							String lat = latitude + "";
							String lon = longitude + "";
							jsonObject.put("lat", lat);
							jsonObject.put("long", lon);
							jsonObject.put("pageNumber", String.valueOf(pageNumber));
							jsonObject.put("pageSize", "20");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						jsonObject.put("userID", CommonUtils.getPreferences(this,
								"userid"));
						jsonObject.put("loggedinID", CommonUtils.getPreferences(
								this, "userid"));
						jsonObject.put("pageNumber", String.valueOf(pageNumber));
						jsonObject.put("pageSize", "20");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			StringEntity entity = null;
			try {
				// The body is encoded as UTF-8 and sent with an application/json content type.
				entity = new StringEntity(jsonObject.toString(), "UTF-8");
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			switch (service) {
				case 0:
					url = "http://203.0.113.10/trunk/api/ridesList";
					client.setTimeout(60 * 1000);
					client.post(this, url, entity, "application/json",
							new ResponseHandler(this, url, onResponseHandler));
					break;
				case 1:
					url = "http://203.0.113.10/trunk/api/myRides";
					client.setTimeout(60 * 1000);
					client.post(this, url, entity, "application/json",
							new ResponseHandler(this, url, onResponseHandler));
					break;
				case 2:
					url = "http://203.0.113.10/trunk/api/nearbyRides";
					// opt returns null when "lat" was never put, which is how the missing-location
					// case is detected here.
					if (!CommonUtils.CheckIfNull(jsonObject.opt("lat"))) {
						client.setTimeout(60 * 1000);
						client.post(this, url, entity, "application/json",
								new ResponseHandler(this, url, onResponseHandler));
					} else {
						CommonUtils.showToastNotification(this,
								"Unable to find location.");
					}
					break;
				case 3:
					url = "http://203.0.113.10/trunk/api/friendsRides";
					client.setTimeout(60 * 1000);
					client.post(this, url, entity, "application/json",
							new ResponseHandler(this, url, onResponseHandler));
					break;
				default:
					break;
			}
		} else {
			Toast.makeText(this, getString(R.string.network_connection_error_msg),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Nearby opens in map view, with the map tab text white and the list tab in the other colour;
	 * every other title hides the map and the info layout and leaves the list showing.
	 */
	private void hideFragment(String rideType) {
		if (rideType.equalsIgnoreCase("http://203.0.113.10/trunk/api/nearbyRides")) {
			listRides.setVisibility(View.GONE);
			rlMapView.setVisibility(View.VISIBLE);
			tvMapView.setTextColor(Color.parseColor("#FFFFFF"));
			tvListView.setTextColor(Color.parseColor("#FBB97F"));
		} else {
			rlMapView.setVisibility(View.GONE);
			includeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(int resposneCode, String url, JSONObject response) {
		String responseMessage = "";
		listRides.onLoadMoreComplete();
		// Only this branch shows a toast for a null response; the other branches do nothing in
		// that case.
		if (url.equalsIgnoreCase("http://203.0.113.10/trunk/api/ridesList")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (resposneCode == 200) {
					Log.e("resposne", "resposne" + response.toString());
					myRideParser = new Gson().fromJson(response.toString(), RideParser.class);
					if (!CommonUtils.CheckIfNull(myRideParser)) {
						// The pagination fields arrive as strings and must hold decimal integers
						// for parseInt.
						pageNumber = Integer.parseInt(myRideParser.pagination.pageNumber);
						maxPageNumber = Integer
								.parseInt(myRideParser.pagination.maxPageNumber);
						if (!CommonUtils.CheckIfNull(myRideParser.pastrides)) {
							for (int i = 0; i < myRideParser.pastrides.size(); i++) {
								myRideParser.pastrides.get(i).setListCategory("Past Rides");
							}
							listValues.addAll(myRideParser.pastrides);
						}
						if (!CommonUtils.CheckIfNull(myRideParser.cominguprides)) {
							for (int i = 0; i < myRideParser.cominguprides.size(); i++) {
								myRideParser.cominguprides.get(i).setListCategory("Rides Coming Up");
							}
							listValues.addAll(myRideParser.cominguprides);
						}
						System.out.println("list size : " + listValues.size());
						showRides(0);
						// The increment runs after the page is shown, so the next request asks for
						// the page after the one just received.
						pageNumber++;
						// Passes the whole list, so every new page clears the map and draws all
						// routes again.
						addMarkers(listValues);
					} else {
						CommonUtils.showToastNotification(this, "No Rides.");
					}
				} else {
					responseMessage = response.optString("responseMessage");
					CommonUtils.showToastNotification(this, responseMessage);
				}
			} else {
				CommonUtils.showToastNotification(this, "Internal Server Error.");
			}
		} else if (url.equalsIgnoreCase("http://203.0.113.10/trunk/api/friendsRides")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (resposneCode == 200) {
					rideParser = new Gson().fromJson(response.toString(), MyRideParser.class);
					if (!CommonUtils.CheckIfNull(rideParser)) {
						pageNumber = Integer.parseInt(rideParser.pagination.pageNumber);
						maxPageNumber = Integer.parseInt(rideParser.pagination.maxPageNumber);

						CommonUtils.printLog(this, "responseMessage", rideParser.responseMessage+"");
						if (!CommonUtils.CheckIfNull(rideParser.favouriteList)) {
							for (int i = 0; i < rideParser.favouriteList.size(); i++) {
								rideParser.favouriteList.get(i).setListCategory("Favourite Rides");
							}
							listValues.addAll(rideParser.favouriteList);
						}
						if (!CommonUtils.CheckIfNull(rideParser.comingList)) {
							for (int i = 0; i < rideParser.comingList.size(); i++) {
								rideParser.comingList.get(i).setListCategory("Rides Coming Up");
							}
							listValues.addAll(rideParser.comingList);
						}
						if (!CommonUtils.CheckIfNull(rideParser.pastList)) {
							for (int i = 0; i < rideParser.pastList.size(); i++) {
								rideParser.pastList.get(i).setListCategory("Past Rides");
							}
							listValues.addAll(rideParser.pastList);
						}
						System.out.println("list size : " + listValues.size());
						showRides(0);
						pageNumber++;
						addMarkers(listValues);
					} else {
						CommonUtils.showToastNotification(this, "No Rides.");
					}
				} else {
					responseMessage = response.optString("responseMessage");
					CommonUtils.showToastNotification(this, responseMessage);
				}
			}
		} else if (url.equalsIgnoreCase("http://203.0.113.10/trunk/api/myRides")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (resposneCode == 200) {
					rideParser = new Gson().fromJson(response.toString(), MyRideParser.class);
					if (!CommonUtils.CheckIfNull(rideParser)) {
						pageNumber = Integer.parseInt(rideParser.pagination.pageNumber);
						maxPageNumber = Integer.parseInt(rideParser.pagination.maxPageNumber);
						CommonUtils.printLog(this,"responseMessage", rideParser.responseMessage+"");
						if (!CommonUtils.CheckIfNull(rideParser.favouriteList)) {
							for (int i = 0; i < rideParser.favouriteList.size(); i++) {
								rideParser.favouriteList.get(i).setListCategory("Favourite Rides");
							}
							listValues.addAll(rideParser.favouriteList);
						}
						if (!CommonUtils.CheckIfNull(rideParser.comingList)) {
							for (int i = 0; i < rideParser.comingList.size(); i++) {
								rideParser.comingList.get(i).setListCategory("Rides Coming Up");
							}
							listValues.addAll(rideParser.comingList);
						}
						if (!CommonUtils.CheckIfNull(rideParser.pastList)) {
							for (int i = 0; i < rideParser.pastList.size(); i++) {
								rideParser.pastList.get(i).setListCategory("Past Rides");
							}
							listValues.addAll(rideParser.pastList);
						}
						System.out.println("list size : " + listValues.size());
						// My rides builds the adapter with type 1, while the other titles use 0;
						// the type only matters when the adapter is first created.
						showRides(1);
						pageNumber++;
						addMarkers(listValues);
					} else {
						CommonUtils.showToastNotification(this, "No Rides.");
					}
				} else {
					responseMessage = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(this, responseMessage);
				}
			}
		} else if (url.equalsIgnoreCase("http://203.0.113.10/trunk/api/nearbyRides")) {
			if (!CommonUtils.CheckIfNull(response)) {
				if (resposneCode == 200) {
					rideParser = new Gson().fromJson(response.toString(), MyRideParser.class);
					if (!CommonUtils.CheckIfNull(rideParser)) {
						pageNumber = Integer.parseInt(rideParser.pagination.pageNumber);
						maxPageNumber = Integer.parseInt(rideParser.pagination.maxPageNumber);
						CommonUtils.printLog(this,"responseMessage", rideParser.responseMessage+"");
						if (!CommonUtils.CheckIfNull(rideParser.cominguprides)) {
							for (int i = 0; i < rideParser.cominguprides.size(); i++) {
								rideParser.cominguprides.get(i).setListCategory("Rides Coming Up");
							}
							listValues.addAll(rideParser.cominguprides);
							// Nearby also appends to the filter subsets, which grow page by page
							// just as listValues does.
							arlFutureRidePath.addAll(rideParser.cominguprides);
						}
						if (!CommonUtils.CheckIfNull(rideParser.pastRides)) {
							for (int i = 0; i < rideParser.pastRides.size(); i++) {
								rideParser.pastRides.get(i).setListCategory("Past Rides");
							}
							listValues.addAll(rideParser.pastRides);
							arlPastRidePath.addAll(rideParser.pastRides);
						}
						// After this line arlAllRidePath is the same list object as listValues, so
						// later appends show up in the All filter without any copying.
						arlAllRidePath = listValues;
						System.out.println("list size : " + listValues.size());
						showRides(0);
						pageNumber++;
						addMarkers(listValues);
					} else {
						CommonUtils.showToastNotification(this, "No Near By Rides.");
					}
				} else {
					responseMessage = response
							.optString("responseMessage");
					CommonUtils.showToastNotification(this, responseMessage);
				}
			}
		}
	}

	@Override
	public void onFailure(int resposneCode, String url, String response) {
		// The string and array failure forms both pass on to the JSONObject overload, so every
		// failure is handled the same way.
		onFailure(resposneCode, url, (JSONObject) null);
	}

	@Override
	public void onFailure(int resposneCode, String url, JSONArray response) {
		onFailure(resposneCode, url, (JSONObject) null);
	}

	@Override
	public void onFailure(int resposneCode, String url, JSONObject response) {
		// Ends the loading state so that load-more can fire again, then shows the generic server
		// error.
		listRides.onLoadMoreComplete();
		CommonUtils.showToastNotification(this, getString(R.string.error_server));
	}

	/** Shows the rides listed so far: the first page sets the list's adapter, later pages refresh it. */
	private void showRides(int type) {
		if (adapter == null) {
			// The type given here is fixed for the life of the adapter; later pages pass on only
			// the grown list.
			adapter = new RideListSectionAdapter(this, listValues, type);
			listRides.setAdapter(adapter);
		} else {
			adapter.onRefeshData(listValues);
		}
	}

	/**
	 * Clears the map and the static marker index, then draws each ride's route overview through
	 * MapDisplayUtils. It passes the ride's index in listValues rather than in listValues2, so a
	 * marker drawn for a filtered subset still points at the right entry in the full list. indexOf
	 * returns the first matching element, and a failure on one ride is printed without stopping
	 * the rest.
	 */
	private void addMarkers(ArrayList<FavouriteList> listValues2) {
		if (map != null) {
			map.clear();
			eventMarkerMap.clear();
		}
		for (int i = 0; i < listValues2.size(); i++) {
			try {
				mapDisplayUtils.showRouteMap(listValues2.get(i).getPolylineOverview(),map, 1, listValues.indexOf(listValues2.get(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setButtonState(int id) {
		switch (id) {
			case R.id.btn_all_ride:
				btnAllRide.setBackgroundColor(getResources().getColor(
						R.color.orange));
				btnFutureRide.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				btnPastRide.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				break;
			case R.id.btn_past_ride:
				btnAllRide.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				btnFutureRide.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				btnPastRide.setBackgroundColor(getResources().getColor(
						R.color.orange));
				break;
			case R.id.btn_future_ride:
				btnAllRide.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				btnFutureRide.setBackgroundColor(getResources().getColor(
						R.color.orange));
				btnPastRide.setBackgroundColor(getResources().getColor(
						R.color.btn_grey));
				break;
			default:
				break;
		}
	}

	/**
	 * One listener serves every clickable view and picks its action by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.img_back:
					finish();
					break;
				case R.id.img_logo:
					finish();
					break;
				case R.id.img_flag:
					// Hides the badge and empties the stored count before opening notifications,
					// so onResume keeps the badge hidden.
					tvCount.setVisibility(View.GONE);
					CommonUtils.savePreferences(RideListActivity.this, "notificationCount", "");
					intent = new Intent(RideListActivity.this,
							NotificationActivity.class);
					startActivity(intent);
					break;
				case R.id.img_edit:
					CommonUtils.showHeaderDialog(RideListActivity.this);
					break;
				case R.id.fl_newsfeed:
					intent = new Intent(getApplicationContext(),
							NavigationScreenActivity.class);
					intent.putExtra("Open", "News feed");
					// With CLEAR_TOP, if the navigation screen is already in the task, the
					// activities above it are finished and that screen comes back to the front.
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
					intent.putExtra("Open", "GROUPS");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				// The filter buttons only redraw the map routes; the list contents stay the same.
				case R.id.btn_all_ride:
					setButtonState(R.id.btn_all_ride);
					if (arlAllRidePath != null) {
						addMarkers(arlAllRidePath);
					}
					break;
				case R.id.btn_past_ride:
					setButtonState(R.id.btn_past_ride);
					if (arlPastRidePath != null) {
						addMarkers(arlPastRidePath);
					}
					break;
				case R.id.btn_future_ride:
					setButtonState(R.id.btn_future_ride);
					if (arlFutureRidePath != null) {
						addMarkers(arlFutureRidePath);
					}
					break;
				// Switching to list view also hides the info layout; switching to map view leaves
				// it as it is.
				case R.id.tv_listView:
					rlMapView.setVisibility(View.GONE);
					listRides.setVisibility(View.VISIBLE);
					tvListView.setTextColor(Color.parseColor("#FFFFFF"));
					tvMapView.setTextColor(Color.parseColor("#FBB97F"));
					includeLayout.setVisibility(View.GONE);
					break;
				case R.id.tv_mapView:
					listRides.setVisibility(View.GONE);
					rlMapView.setVisibility(View.VISIBLE);
					tvMapView.setTextColor(Color.parseColor("#FFFFFF"));
					tvListView.setTextColor(Color.parseColor("#FBB97F"));
					break;
			}
		}
	};

	/**
	 * Posts the favourite change with Ion and parses the reply into RideDetailsModel, with a
	 * progress dialog shown until it completes. On code 200, action "flag" sets the ride's status
	 * to "1" and any other action sets it to "0", updating both listValues at position2 and the
	 * popup label. Any other code shows the server's message, and a null result shows the generic
	 * server error.
	 */
	private void addToFavoriteRide(String rideID, String userID,
								   final String action, final int position2, final TextView tvAddFavourite) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
				"Please wait..");
		JsonObject json = new JsonObject();
		json.addProperty("rideID", rideID);
		json.addProperty("userID", userID);
		json.addProperty("action", action);
		Log.e("", "json request" + json.toString());
		Ion.with(this).load("http://203.0.113.10/trunk/api/addToFavouriteRide")
				.setJsonObjectBody(json).as(new TypeToken<RideDetailsModel>() {
		}).setCallback(new FutureCallback<RideDetailsModel>() {
			@Override
			public void onCompleted(Exception e,
									RideDetailsModel rideFavouite) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					e.printStackTrace();
				} catch (Exception e2) {
				}
				if (rideFavouite != null) {
					if (rideFavouite.responseCode == 200) {
						if (action.equals("flag")) {
							listValues.get(position2).setAddToFavoriteStatus(
									"1");
							tvAddFavourite.setText("FAVOURITE");
						} else {
							listValues.get(position2).setAddToFavoriteStatus(
									"0");
							tvAddFavourite.setText("ADD TO FAVOURITES");
						}
					} else {
						Toast.makeText(RideListActivity.this,
								rideFavouite.responseMessage, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(RideListActivity.this,
							R.string.error_server, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Builds a fresh popup for the clicked ride, showing its name, information and a favourite
	 * label that reads FAVOURITE only when the status equals "1".
	 */
	private void showPopup(FavouriteList favouriteList) {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.layout_map_custom,
				null);
		PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tvShare = (TextView) popupView.findViewById(R.id.tv_share);
		TextView tvTitle = (TextView) popupView.findViewById(R.id.tv_ride_name);
		TextView tvInformation = (ExpandableTextView) popupView
				.findViewById(R.id.tv_ride_information);
		TextView tvDetails = (TextView) popupView.findViewById(R.id.tv_details);
		TextView tvAddFavourite = (TextView) popupView
				.findViewById(R.id.tv_add_to_favorites);
		tvInformation.setText(favouriteList.getAdditionInformation());
		tvTitle.setText(favouriteList.getRideName());
		if (favouriteList.getAddToFavoriteStatus() != null) {
			if (favouriteList.getAddToFavoriteStatus().equalsIgnoreCase("1")) {
				tvAddFavourite.setText("FAVOURITE");
			} else {
				tvAddFavourite.setText("ADD TO FAVOURITES");
			}
		} else {
			tvAddFavourite.setText("ADD TO FAVOURITES");
		}
		// A focusable popup that takes outside touches and has a background drawable is dismissed
		// by a touch outside it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		// The margin of 14dp is converted to pixels for the current display, for example 42px at
		// density 3.0. It is added to the heights of the popup view and the map tab to give the
		// vertical offset from the bottom.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f,
				getResources().getDisplayMetrics());
		popupWindow.showAtLocation(tvMapView, Gravity.BOTTOM,
				0, (int) (popupView.getHeight() + tvMapView.getHeight() + px));
		// Sharing sends the app's fixed share text, which does not depend on the ride.
		tvShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				String shareBody = getString(R.string.share_text);
				intent.putExtra(
						Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(intent, "Share ride to..."));
			}
		});
		// Opens the details screen that matches the title, using the rideId saved by the last
		// marker click.
		tvDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (title.equalsIgnoreCase("Friend's rides")) {
					intent = new Intent(RideListActivity.this,
							FriendsRideDetailsActivity.class);
					intent.putExtra("rideID", rideId);
					startActivity(intent);
				} else if (title.equalsIgnoreCase("My rides")) {
					intent = new Intent(RideListActivity.this,
							MyRideDetailsActivity.class);
					intent.putExtra("rideID", rideId);
					startActivity(intent);
				} else {
					intent = new Intent(RideListActivity.this,
							RideDetailsActivity.class);
					intent.putExtra("rideID", rideId);
					startActivity(intent);
				}
			}
		});
		tvAddFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the status from listValues at the saved position rather than from the
				// favouriteList argument. A null status does nothing; "1" sends unflag and
				// anything else sends flag.
				if (listValues.get(position).getAddToFavoriteStatus() != null) {
					if (listValues.get(position).getAddToFavoriteStatus()
							.equals("1")) {
						addToFavoriteRide(
								rideId,
								CommonUtils.getPreferences(RideListActivity.this,
										"userid"), "unflag", position,
								tvAddFavourite);
					} else {
						addToFavoriteRide(
								rideId,
								CommonUtils.getPreferences(RideListActivity.this,
										"userid"), "flag", position,
								tvAddFavourite);
					}
				}
			}
		});
	}

	@Override
	public void gotLocation(Location location) {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					latitude, longitude), 12));
			locationTracker.stopLocationUpdate();
			if (title.equalsIgnoreCase("Rides nearby")) {
				getServiceInfo(2);
			}
		}
	}
}
