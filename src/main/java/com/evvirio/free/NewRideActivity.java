/*
 * Collects the details of a new ride (title, info, start and finish time, route, rest stops,
 * invited friends and groups, reminder and visibility) and hands them to the review screen as one
 * CreateRide. onCreate binds the views, optionally preloads an existing route from the launching
 * intent, wires one shared click listener and registers with EventBus. Time, friends, groups and
 * route come back from child screens through onActivityResult and are kept in fields until the
 * done button copies them into createRide. Rest stops live in one list shared by reference with
 * the AddRestStop adapter, so additions are pushed back through onRefresh.
 */
package com.evvirio.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.adapter.AddRestStop;
import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.model.CreateRide;
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.google.android.gms.analytics.GoogleAnalytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("deprecation")
public class NewRideActivity extends ActionBarActivity{

    private TextView tvFinish, tvStart, etStart, etFinish,
            tvRestStops, tvPickRoute, tvInviteFr, tvInviteGr, tvAddRestStops, tvSaveRestStops;
    private CheckBox cbReminder, cbOpen;
    private ImageView imgBack, imgLogo, imgFlag, imgEdit;
    private LinearLayout llStart, llFriends, llGroups;
    private Button done;
    /**
     * Passed by reference to the adapter and later to createRide, so it must be the same list the
     * dialog appends to; onCreate may replace it with the intent's list before the adapter is
     * built.
     */
    private ArrayList<String> restStops = new ArrayList<String>();
    private ListView lvRestStops;
    private AddRestStop arrayAdapter;
    private RelativeLayout rlPickRoute;
    /**
     * Reused for every screen launched from the click listener; each case overwrites it before
     * use.
     */
    private Intent intent;
    /**
     * Request codes that onActivityResult uses to tell which child screen returned.
     */
    private static final int TYPE_DATE = 1001;
    private static final int TYPE_FRIEND = 1002;
    private static final int TYPE_GROUP = 1003;
    private static final int TYPE_LOCATION = 1004;
    private EditText etRideTitle, etRideInfo;
    /**
     * Epoch times returned by the time picker; they stay 0 until that screen returns RESULT_OK.
     */
    private long start;
    private long finish;
    private CreateRide createRide;
    private ArrayList<String> friendIds = new ArrayList<String>();
    private ArrayList<String> friendNames = new ArrayList<String>();
    private ArrayList<String> groupIds = new ArrayList<String>();
    private ArrayList<String> groupNames = new ArrayList<String>();
    /**
     * Read from the "key" extra, defaulting to 0. A value of 1 means a route was supplied, which
     * switches the route row from picking to viewing.
     */
    private int status;
    /**
     * Start out empty so validate can reject a ride whose route was never picked; they are filled
     * either from the launching intent or from the route picker result.
     */
    private String originAddress = "", destinationAddress = "", originLat = "", originLng = "", destinationLat = "", destinationLng = "", path = "";
    private HorizontalScrollView llTabs;
    private FrameLayout flNewsFeed, flGroups, flMyProfile, flFriends, flRides;
    private View newsIndicator, profileIndicator, friendIndicator, groupIndicator, ridesIndicator;
    private TextView tvCount;
    private String distance = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_ride);
		createRide = new CreateRide();
		
		//getting value from the previous screen
		Intent intent = getIntent();
        // Any value other than 1 leaves the route fields empty, and the route row then opens the
        // picker.
        status = intent.getIntExtra("key", 0);
        
        Log.e("status", "status"+status);
		
        // Must run before the status block and setListener, because both use the view fields it
        // assigns.
        getId(); //function to get id
        
		//an existing route was passed in: show it instead of picking one
        if(status == 1)
        {
        	tvPickRoute.setText("View Route");
        	path = intent.getStringExtra("path_list");
    		originLat = intent.getStringExtra("startLat");
    		originLng = intent.getStringExtra("startLng");
    		destinationLat = intent.getStringExtra("endLat");
    		destinationLng = intent.getStringExtra("endLng");
    		distance = intent.getStringExtra("distance");
    		// With status 1 the four coordinate extras must be present and numeric, since
    		// Double.parseDouble throws on null or non-numeric text; the addresses shown and
    		// validated come from these coordinates.
    		originAddress = MapDisplayUtils.getAddress(this, Double.parseDouble(originLat), Double.parseDouble(originLng));
    		destinationAddress = MapDisplayUtils.getAddress(this, Double.parseDouble(destinationLat), Double.parseDouble(destinationLng));
    		
    		// Replaces the empty field list, so the adapter created below starts with the supplied
    		// rest stops.
    		restStops = intent.getStringArrayListExtra("restAddress");
        }
        // Scrolls the tab strip so the rides tab is in view.
        llTabs.requestChildFocus(flRides, flRides);
       
        setListener();		//function to set listener
       
        // Created after restStops is final for this launch so the adapter holds that same list.
        arrayAdapter = new AddRestStop(this, restStops, lvRestStops, tvSaveRestStops);
		lvRestStops.setAdapter(arrayAdapter);
		// Recomputes the list height from its rows, as the list sits inside a scrolling layout.
		UtilityList.setListViewHeightBasedOnChildren(lvRestStops);
		try {
			// Registration makes onEventMainThread receive NotificationCount events; it is undone
			// in onDestroy so the bus does not keep a reference to this finished activity.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        CommonUtils.setScreenTrack("Create Ride Screen", this);
    }
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Called by EventBus on the main thread for each posted NotificationCount; it stores the total
	 * so the next getId shows it and updates the badge now.
	 */
	public void onEventMainThread(final NotificationCount event) 
	{
		if(event != null)
    	{
	    	CommonUtils.savePreferences(this, "notificationCount", event.totalCount);
	        tvCount.setVisibility(View.VISIBLE);
	        tvCount.setText(event.totalCount);
    	}
    }
	
	//function used to set listener on all buttons/textview/linear layout
	private void setListener()
	{
		// Every view here shares the one listener, which switches on the view id; views with no
		// case of their own fall through to its default branch.
		tvStart.setOnClickListener(listener);
        tvFinish.setOnClickListener(listener);
        llStart.setOnClickListener(listener);
        llFriends.setOnClickListener(listener);
        etStart.setOnClickListener(listener);
        etFinish.setOnClickListener(listener);
        llGroups.setOnClickListener(listener);
        done.setOnClickListener(listener);
        rlPickRoute.setOnClickListener(listener);
        imgBack.setOnClickListener(listener);
        imgLogo.setOnClickListener(listener);
        imgEdit.setOnClickListener(listener);
        imgFlag.setOnClickListener(listener);
        flNewsFeed.setOnClickListener(listener);
		flFriends.setOnClickListener(listener);
		flMyProfile.setOnClickListener(listener);
		flGroups.setOnClickListener(listener);
		flRides.setOnClickListener(listener);
		tvAddRestStops.setOnClickListener(listener);
		tvSaveRestStops.setOnClickListener(listener);
	}

	//function to get id
	public void getId() {
    	lvRestStops = (ListView) findViewById(R.id.lv_restStops);
        tvStart = (TextView) findViewById(R.id.tv_startTime);
        tvFinish = (TextView) findViewById(R.id.tv_finishTime);

        etStart = (TextView) findViewById(R.id.et_startTime);
        etFinish = (TextView) findViewById(R.id.et_finishTime);

        llFriends = (LinearLayout) findViewById(R.id.ll_friends);
        llGroups = (LinearLayout) findViewById(R.id.ll_groups);
        llStart = (LinearLayout) findViewById(R.id.ll_field);

        cbReminder = (CheckBox) findViewById(R.id.cb_reminder);

        tvInviteFr = (TextView) findViewById(R.id.tv_invite);
        tvInviteGr = (TextView) findViewById(R.id.tv_inviteG);
        tvRestStops = (TextView) findViewById(R.id.tv_restStops);
        tvAddRestStops = (TextView) findViewById(R.id.tv_add_rest_stop);
        tvSaveRestStops = (TextView) findViewById(R.id.tv_save_rest_stop);
        
        tvPickRoute = (TextView) findViewById(R.id.tv_pickRoute);
        rlPickRoute = (RelativeLayout) findViewById(R.id.rl_pickRoute);

        cbOpen = (CheckBox) findViewById(R.id.cb_open);
        done = (Button) findViewById(R.id.btn_done);

        etRideTitle = (EditText) findViewById(R.id.et_title);
        etRideInfo = (EditText) findViewById(R.id.et_ride_info);

        imgBack = (ImageView) findViewById(R.id.img_back);
        imgLogo = (ImageView) findViewById(R.id.img_logo);

        imgFlag = (ImageView) findViewById(R.id.img_flag);
        imgEdit = (ImageView) findViewById(R.id.img_edit);
        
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
		
		tvCount = (TextView) findViewById(R.id.tvCount);

        // The badge shows only when a saved count exists and is non-empty; the flag icon stores an
        // empty string, which hides it on the next screen.
        if (CommonUtils.getPreferences(this, "notificationCount") != null && CommonUtils.getPreferences(this, "notificationCount").length() > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(CommonUtils.getPreferences(this, "notificationCount"));
        } else {
            tvCount.setVisibility(View.GONE);
        }
    }

    // get the status of reminder
    private String getRemaiderStatus() {
        // Encodes the reminder checkbox as the "1" or "0" string stored in createRide.
        return cbReminder.isChecked() ? "1" : "0";
    }

    // validate the entered data
    public boolean validate() {
        // Checks run in order and only the first failure shows a toast, so a ride missing both
        // title and route reports only the title.
        boolean result = false;
        if (etRideTitle.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please Enter Ride title", Toast.LENGTH_SHORT).show();
        } else if (etRideInfo.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please Enter Ride info", Toast.LENGTH_SHORT).show();
        } else if (etStart.getText().equals("")) {
            Toast.makeText(this, "Please Enter Start and End time", Toast.LENGTH_SHORT).show();
        } else if (originAddress.trim().equals(""))
		{
			Toast.makeText(this, "Please pick origin address.", Toast.LENGTH_SHORT).show();
		} else if (destinationAddress.trim().equals(""))
		{
			Toast.makeText(this, "Please pick destination address", Toast.LENGTH_SHORT).show();
		} else {
            result = true;
        }
        return result;
    }


    // handling onActivityResult result
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == TYPE_DATE && resultCode == RESULT_OK) {

            // Missing extras fall back to 0, which would format as the epoch time.
            start = data.getLongExtra("starttime", 0);
            finish = data.getLongExtra("finishtime", 0);
            // Each field shows the time above the date, e.g. "07:30 AM" then "14 March, 2024",
            // split by a newline.
            etStart.setText(CommonUtils.getDateFormat(start, "hh:mm a") + "\n" +
                    CommonUtils.getDateFormat(start, "dd MMMM, yyyy"));
            etFinish.setText(CommonUtils.getDateFormat(finish, "hh:mm a") + "\n" +
                    CommonUtils.getDateFormat(finish, "dd MMMM, yyyy"));
        }
        if (requestCode == TYPE_FRIEND && resultCode == RESULT_OK) {

            // The lists are replaced even when empty, but the label below is only updated for a
            // non-empty selection, so clearing all friends keeps the old names on screen.
            friendIds = (ArrayList<String>) data.getSerializableExtra("selectedFriendsIds");
            friendNames = (ArrayList<String>) data.getSerializableExtra("selectedFriends");

            if (friendIds.size() > 0) {
                // Beyond four names only the first four are shown. With six friends A to F the
                // text is "A,B,C,D and more..." and the last 11 characters ("and more...", without
                // its leading space) are coloured orange (255, 165, 0).
                if (friendIds.size() > 4) {
                    tvInviteFr.setVisibility(View.VISIBLE);
                    Spannable wordtoSpan = new SpannableString(StringUtils.join(friendNames.subList(0, 4).toArray(), ",")
                            + " and more...");
                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)),
                            wordtoSpan.length() - 11, wordtoSpan.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    tvInviteFr.setText(wordtoSpan);
                } else {
                    tvInviteFr.setVisibility(View.VISIBLE);
                    // Four or fewer names are joined with commas, e.g. "A,B,C".
                    tvInviteFr.setText(StringUtils.join(friendNames, ','));
                }
            }
        }
        if (requestCode == TYPE_GROUP && resultCode == RESULT_OK) {

            // Same display rules as friends, using the group picker's "key_ids" and "key_names"
            // extras.
            groupIds = (ArrayList<String>) data.getSerializableExtra("key_ids");
            groupNames = (ArrayList<String>) data.getSerializableExtra("key_names");

            if (groupIds.size() > 0) {

                if (groupIds.size() > 4) {
                    tvInviteGr.setVisibility(View.VISIBLE);
                    Spannable wordtoSpan = new SpannableString(StringUtils.join(groupNames.subList(0, 4).toArray(), ",")
                            + " and more...");
                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)),
                            wordtoSpan.length() - 11, wordtoSpan.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    tvInviteGr.setText(wordtoSpan);
                } else {
                    tvInviteGr.setVisibility(View.VISIBLE);
                    tvInviteGr.setText(StringUtils.join(groupNames, ','));
                }
            }
        }
        
        if (requestCode == TYPE_LOCATION && resultCode == RESULT_OK) {

			// Overwrites all route fields from the picker, so the origin and destination checks in
			// validate pass from now on.
			originAddress = data.getStringExtra("origin_address");
			destinationAddress = data.getStringExtra("destination_address");
			
			originLat = data.getStringExtra("origin_lat");
    		originLng = data.getStringExtra("origin_lng");
    		destinationLat = data.getStringExtra("destination_lat");
    		destinationLng = data.getStringExtra("destination_lng");
    		distance = data.getStringExtra("distance");
    		path = data.getStringExtra("path_list");
    		
    		// status stays unchanged, so tapping the row again reopens the picker rather than the
    		// route viewer.
    		tvPickRoute.setText("Change Route");
		}
    }

    //function showing a dialog to enter a rest stop
    private void showStopRoute() {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("REST STOP");
 
        alertDialog.setMessage("Enter Rest stop");
 
        // The text field fills the dialog body; its content is read only when YES is pressed.
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
 
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	try {
                            // Hides the keyboard first, because the dialog's text field may still
                            // hold focus when it closes.
                            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    	String restStop = input.getText().toString();
                    	// Blank or whitespace-only input is dropped; other input is trimmed before
                    	// being added.
                    	if(restStop.trim().length() > 0)
                    	{
                    		restStops.add(restStop.trim());
                    		// The list is the adapter's own, so onRefresh redraws it with the new
                    		// entry, and the height is recomputed to show the extra row.
                    		arrayAdapter.onRefresh(restStops, false);
                    		UtilityList.setListViewHeightBasedOnChildren(lvRestStops);
                    	}
                    }
                });
 
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                });
 
        alertDialog.show();
	}

    //function to handle listeners on all views/button/layouts
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {
                case R.id.img_back:
                    // The back arrow and logo both just close this screen, discarding everything
                    // entered.
                    CommonUtils.hideSoftKeyboard(NewRideActivity.this);
                    finish();
                    break;

                case R.id.img_logo:
                    CommonUtils.hideSoftKeyboard(NewRideActivity.this);
                    finish();
                    break;

                case R.id.img_flag:
                    // Opening notifications clears the badge and the saved count, so getId hides
                    // the badge on later screens too.
                    tvCount.setVisibility(View.GONE);
                    CommonUtils.savePreferences(NewRideActivity.this, "notificationCount", "");
                    intent = new Intent(NewRideActivity.this, NotificationActivity.class);
                    startActivity(intent);
                    break;

                case R.id.img_edit:
                    CommonUtils.showHeaderDialog(NewRideActivity.this);
                    break;

                case R.id.fl_newsfeed:
					// Each tab reopens the navigation screen with an "Open" extra naming the
					// section; FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an
					// existing instance, including this one.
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
					intent.putExtra("Open", "GROUPS");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
					
                case R.id.rl_pickRoute:
                    // With no supplied route the picker returns its result under TYPE_LOCATION;
                    // with status 1 the route is only shown, and only the path is passed to the
                    // viewer.
                    if (status == 0) {
                        CommonUtils.hideSoftKeyboard(NewRideActivity.this);
                        intent = new Intent(getApplicationContext(), PickRouteActivity.class);
                        startActivityForResult(intent, TYPE_LOCATION);
                    } else {
                        intent = new Intent(getApplicationContext(), ViewRouteActivity.class);
                        intent.putExtra("path_list", path);
                        startActivity(intent);
                        overridePendingTransition(
                                R.anim.slide_in_up,
                                R.anim.slide_out_up
                        );
                    }
                    break;

                case R.id.tv_add_rest_stop:
                	showStopRoute();
                	break;
                	
                case R.id.tv_save_rest_stop:
                	// Re-sends the current list to the adapter with the same false flag used after
                	// adding a stop.
                	arrayAdapter.onRefresh(restStops, false);
                	break;
                	
                // Friend and group pickers return their selections to onActivityResult under
                // TYPE_FRIEND and TYPE_GROUP.
                case R.id.ll_friends:
                    CommonUtils.hideSoftKeyboard(NewRideActivity.this);
                    intent = new Intent(getApplicationContext(), AddFriendsActivity.class);
                    startActivityForResult(intent, TYPE_FRIEND);
                    break;

                case R.id.ll_groups:
                    CommonUtils.hideSoftKeyboard(NewRideActivity.this);
                    intent = new Intent(getApplicationContext(), AddGroupsActivity.class);
                    startActivityForResult(intent, TYPE_GROUP);
                    break;

                case R.id.btn_done:
                    // Nothing is sent unless all validate checks pass; the same createRide object
                    // is refilled on each press.
                    if (validate()) {
                        CommonUtils.hideSoftKeyboard(NewRideActivity.this);
                        createRide.rideName = etRideTitle.getText().toString().trim();
                        createRide.starttime = String.valueOf(start);
                        createRide.endtime = String.valueOf(finish);
                        createRide.additionInformation = etRideInfo.getText().toString().trim();
                        createRide.reminderStatus = getRemaiderStatus();
                        // These lists are assigned rather than copied, so createRide shares them
                        // with this activity.
                        createRide.addRestStops = restStops;
                        createRide.startLocation = originAddress;
                        createRide.endLocation = destinationAddress;
                        createRide.friends = friendIds;
                        createRide.groupName = groupIds;
                        createRide.polylineOverview = path;
                        createRide.distance = distance;
                        createRide.startLocLatitude = originLat;
                        createRide.startLocLongitute = originLng;
                        createRide.endLocLatitude = destinationLat;
                        createRide.endLocLongitute = destinationLng;

                        // An unchecked open box makes the ride visible to friends only; checked
                        // makes it public.
                        if (cbOpen.isChecked() == false) {
                            createRide.status = "Friends";
                        } else {
                            createRide.status = "Public";
                        }

                        intent = new Intent(getApplicationContext(), ReviewRideDetailsActivity.class);
                        intent.putExtra("key", createRide);
                        // createRide holds only ids, so the display names go as separate extras
                        // for the review screen.
                        intent.putExtra("group_name", groupNames);
                        intent.putExtra("friend_name", friendNames);
                        startActivity(intent);
                    }
                    break;

                default:
                    // Reached by the start and finish time labels, their fields and the start row,
                    // which have no case above; any new view given this listener without its own
                    // case would also open the time picker.
                    intent = new Intent(getApplicationContext(), PickYourTimeActivity.class);
                    startActivityForResult(intent, TYPE_DATE);
            }
        }
    };
	
}
