/*
 * Lets the user edit an existing ride and send the changes to the server. onCreate reads a
 * RideDetailsModel from the intent extra "key", binds the views, attaches one shared click
 * listener and fills the form through setData. Pickers for time, friends, groups and route are
 * started with startActivityForResult, and onActivityResult writes their results into shared
 * fields: start, finish, the id and name lists, and the route strings. Pressing done runs
 * validate, copies those fields into the reused CreateRide and posts it as JSON with updateRide,
 * which closes the screen on a "200" response code.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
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
import com.evvirio.free.model.CreateRide;
import com.evvirio.free.model.FriendsName;
import com.evvirio.free.model.GroupName;
import com.evvirio.free.model.RideDetailsModel;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.evvirio.free.utils.UtilityList;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity to Update ride parameters
 *
 */
public class UpdateRideActivity extends ActionBarActivity {
    /**
     * Request codes for the picker screens; onActivityResult uses them to tell results apart, so
     * each value must stay distinct.
     */
    private static final int TYPE_DATE = 1001;
    private static final int TYPE_FRIEND = 1002;
    private static final int TYPE_GROUP = 1003;
    private static final int TYPE_LOCATION = 1004;
    private TextView tvStart, tvFinish, etStart, etFinish, tvInviteFr, tvInviteGr, tvRestStops, tvAddRestStops, tvSaveRestStops;
    private LinearLayout llFriends, llGroups, llStart;
    private View newsIndicator, profileIndicator, friendIndicator, groupIndicator, ridesIndicator;
    private ImageView imgBack, imgLogo, imgEdit, imgFlag;
    /**
     * Reused by every click branch that launches another screen; it holds only the most recently
     * built intent.
     */
    private Intent intent;
    private CheckBox cbReminder, cbOpen;
    private Button done;
    private AddRestStop arrayAdapter;
    private ListView lvRestStops;
    private EditText etRideTitle, etRideInfo;
    /**
     * Ride start and finish in epoch milliseconds; they are divided by 1000 into seconds just
     * before sending.
     */
    private long start, finish;
    /**
     * The same list object is handed to the AddRestStop adapter and later to
     * createRide.addRestStops, so rows added here show up in both without copying.
     */
    private ArrayList<String> restStops = new ArrayList<>();
    /**
     * Ids and names are filled in the same order from the same source, so index i in friendIds
     * matches index i in friendNames; the same holds for the group pair.
     */
    private ArrayList<String> friendIds = new ArrayList<>();
    private ArrayList<String> friendNames = new ArrayList<>();
    private ArrayList<String> groupIds = new ArrayList<>();
    private ArrayList<String> groupNames = new ArrayList<>();
    private FrameLayout flNewsFeed, flRides, flMyProfile, flFriends, flGroups;
    private HorizontalScrollView llTabs;
    /**
     * Built once in onCreate and refilled on every done press, so a failed update can be retried
     * with current values.
     */
    private CreateRide createRide;
    private RideDetailsModel rideDetailsModel;
    /**
     * Route values default to empty strings, which validate treats as "not picked"; setData
     * replaces them with the stored route so saving without picking a new route keeps the old one.
     */
    private String originAddress = "", destinationAddress = "", originLat = "", originLng = "", destinationLat = "", destinationLng = "", path = "", distance = "";
    private RelativeLayout rlPickRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ride);
        // The ride being edited is required; setData reads fields from it straight away and would
        // throw if the extra were missing.
        rideDetailsModel = (RideDetailsModel) getIntent().getSerializableExtra("key");
        createRide = new CreateRide();
        // Views must be bound before setListener and setData run, since both use these fields.
        getId();
        // Scrolls the horizontal tab strip so the rides tab is brought into view.
        llTabs.requestChildFocus(flRides, flRides);
        setListener();
        // The layout is shared with ride creation, so only the button label changes here.
        done.setText("Update");
        setData(rideDetailsModel);
    }


    /**
     * Method to set All value
     */
    private void setData(RideDetailsModel ridedetails) {
        // reminderStatus "1" checks the box and any other value leaves it unchecked; a null status
        // throws.
        cbReminder.setChecked(getRemaiderStatus(ridedetails.reminderStatus));
        etRideTitle.setText(ridedetails.rideName);
        etRideInfo.setText(ridedetails.additionInformation);

        // The server stores seconds, so ×1000 gives milliseconds for formatting; e.g. "1500000000"
        // becomes 1500000000000 ms, shown as time on the first line and date on the second. A
        // non-numeric value throws NumberFormatException.
        etStart.setText((CommonUtils.getDateFormat(Long.parseLong(ridedetails.starttime) * 1000, "hh:mm a")) + "\n" + (CommonUtils.getDateFormat(Long.parseLong(ridedetails.starttime) * 1000, "dd MMMM, yyyy")));
        etFinish.setText((CommonUtils.getDateFormat(Long.parseLong(ridedetails.endtime) * 1000, "hh:mm a")) + "\n" + (CommonUtils.getDateFormat(Long.parseLong(ridedetails.endtime) * 1000, "dd MMMM, yyyy")));

        // kept in milliseconds, like the times returned by the picker
        start = Long.parseLong(ridedetails.starttime) * 1000;
        finish = Long.parseLong(ridedetails.endtime) * 1000;

        //get Friend and group Names
        friendNames = getFriendName((ArrayList<FriendsName>) ridedetails.friendsName);
        groupNames = getGroupName((ArrayList<GroupName>) ridedetails.groupName);
        //get Ids
        friendIds = getFriendId((ArrayList<FriendsName>) ridedetails.friendsName);
        groupIds = getGroupId((ArrayList<GroupName>) ridedetails.groupName);

        //Invite
        if (friendNames != null && friendNames.size() > 0) {
            // More than four invitees: the first four are joined with commas and followed by " and
            // more...", with that suffix coloured orange.
            if (friendNames.size() > 4) {
                tvInviteFr.setVisibility(View.VISIBLE);
                Spannable wordtoSpan = new SpannableString(StringUtils.join(friendNames.subList(0, 4).toArray(), ",") + " and more...");
                // "and more..." is 11 characters, so length−11 starts the colour at the "a" and
                // leaves the leading space uncoloured; e.g. a 40-character label colours indices
                // 29 to 39.
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)), wordtoSpan.length() - 11, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvInviteFr.setText(wordtoSpan);
            } else {
                tvInviteFr.setVisibility(View.VISIBLE);
                tvInviteFr.setText(StringUtils.join(friendNames, ','));
            }
        }
        if (groupNames != null && groupNames.size() > 0) {
            if (groupNames.size() > 4) {
                tvInviteGr.setVisibility(View.VISIBLE);
                Spannable wordtoSpan = new SpannableString(StringUtils.join(groupNames.subList(0, 4).toArray(), ",") + " and more...");
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)), wordtoSpan.length() - 11, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvInviteGr.setText(wordtoSpan);
            } else {
                tvInviteGr.setVisibility(View.VISIBLE);
                tvInviteGr.setText(StringUtils.join(groupNames, ','));
            }
        }
        //Status check
        if (ridedetails.status.equals("Public")) {
            cbOpen.setChecked(true);
        } else {
            cbOpen.setChecked(false);
        }

        //rest stops Adapter
        restStops.addAll(ridedetails.addRestStops);
        arrayAdapter = new AddRestStop(UpdateRideActivity.this, restStops, lvRestStops, tvSaveRestStops);
        lvRestStops.setAdapter(arrayAdapter);
        // Resizes the ListView to fit all rows once the adapter has been attached.
        UtilityList.setListViewHeightBasedOnChildren(lvRestStops);
        //For route

        path = ridedetails.polylineOverview;
        distance = ridedetails.distance;
        originAddress = ridedetails.startLocation;
        destinationAddress = ridedetails.endLocation;
        originLat = ridedetails.startLocLatitude;
        originLng = ridedetails.startLocLongitute;
        destinationLat = ridedetails.endLocLatitude;
        destinationLng = ridedetails.endLocLongitute;

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Logs this screen name for analytics; onStop reports the stop to Google Analytics.
        CommonUtils.setScreenTrack("Update Ride Screen", this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Method to set Listener on  views
     */
    private void setListener() {
        // Every clickable view shares one listener that dispatches on the view id; the views not
        // named in its cases (start and finish fields, ll_field) fall into its default branch.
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

    /**
     * Listener to handle click events
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back and logo both just close the screen; the five tab frames reopen
            // NavigationScreenActivity with an "Open" extra that names the tab to show.
            switch (v.getId()) {
                case R.id.img_back: {
                    CommonUtils.hideSoftKeyboard(UpdateRideActivity.this);
                    finish();
                }
                break;
                case R.id.img_logo: {
                    CommonUtils.hideSoftKeyboard(UpdateRideActivity.this);
                    finish();

                }
                break;

                case R.id.img_flag: {
                    intent = new Intent(UpdateRideActivity.this, NotificationActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.img_edit: {
                    CommonUtils.showHeaderDialog(UpdateRideActivity.this);
                }
                break;

                case R.id.fl_newsfeed: {
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "News feed");
                    // CLEAR_TOP finishes every activity above an existing
                    // NavigationScreenActivity, this one included, so edits not yet saved are
                    // dropped.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
                case R.id.fl_rides: {
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "Find a ride");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

                case R.id.fl_myProfile: {
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "My profile");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

                case R.id.fl_friends: {
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "Friends");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

                case R.id.fl_groups: {
                    intent = new Intent(getApplicationContext(), NavigationScreenActivity.class);
                    intent.putExtra("Open", "GROUPS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
                // Passes the current addresses and "key" 1 to the route picker; its result comes
                // back under TYPE_LOCATION and replaces all route fields at once.
                case R.id.rl_pickRoute: {
                    CommonUtils.hideSoftKeyboard(UpdateRideActivity.this);
                    intent = new Intent(getApplicationContext(), PickRouteActivity.class);
                    intent.putExtra("origin_address", originAddress);
                    intent.putExtra("destination_address", destinationAddress);
                    intent.putExtra("key", 1);
                    startActivityForResult(intent, TYPE_LOCATION);
                }
                break;

                case R.id.tv_add_rest_stop: {

                    showStopRoute();

                }
                break;
                case R.id.tv_save_rest_stop: {

                    // Asks the adapter to redraw from the shared restStops list.
                    arrayAdapter.onRefresh(restStops, false);
                }
                break;
                case R.id.ll_friends: {
                    CommonUtils.hideSoftKeyboard(UpdateRideActivity.this);
                    intent = new Intent(getApplicationContext(), AddFriendsActivity.class);
                    // The friend and group pickers start with no extras, so they are not told who
                    // is already invited; their result replaces the lists.
                    startActivityForResult(intent, TYPE_FRIEND);
                }
                break;

                case R.id.ll_groups: {
                    CommonUtils.hideSoftKeyboard(UpdateRideActivity.this);
                    intent = new Intent(getApplicationContext(), AddGroupsActivity.class);
                    startActivityForResult(intent, TYPE_GROUP);
                }
                break;
                // Nothing is sent unless validate passes; it shows its own toast on failure.
                case R.id.btn_done: {
                    if (validate()) {
                        CommonUtils.hideSoftKeyboard(UpdateRideActivity.this);
                        createRide.rideName = etRideTitle.getText().toString().trim();
                        // Milliseconds back to seconds by integer division, so any sub-second part
                        // is dropped; e.g. 1500000000999 becomes "1500000000".
                        createRide.starttime = String.valueOf(start / 1000);
                        createRide.endtime = String.valueOf(finish / 1000);
                        createRide.additionInformation = etRideInfo.getText().toString().trim();
                        createRide.reminderStatus = getRemaiderStatus();
                        createRide.addRestStops = restStops;
                        createRide.startLocation = originAddress;
                        createRide.endLocation = destinationAddress;
                        // The request carries only ids; the name lists serve the invite labels
                        // alone.
                        createRide.friends = friendIds;
                        createRide.groupName = groupIds;
                        createRide.polylineOverview = path;
                        createRide.distance = distance;
                        createRide.startLocLatitude = originLat;
                        createRide.startLocLongitute = originLng;
                        createRide.endLocLatitude = destinationLat;
                        createRide.endLocLongitute = destinationLng;
                        // The user id comes from stored preferences, and rideID comes from the
                        // ride loaded in onCreate so the server updates that ride.
                        createRide.userID = CommonUtils.getPreferences(UpdateRideActivity.this, "userid");
                        createRide.rideID = rideDetailsModel.rideID;
                        // Unchecked maps to "Friends" and checked to "Public", the reverse of the
                        // mapping setData uses when loading.
                        if (!cbOpen.isChecked()) {
                            createRide.status = "Friends";
                        } else {
                            createRide.status = "Public";
                        }
                        // Skips the request and shows a toast when there is no connection; the
                        // filled createRide is kept for a retry.
                        if (CommonUtils.isOnline(UpdateRideActivity.this)) {
                            updateRide(createRide);
                        } else {
                            Toast.makeText(UpdateRideActivity.this, getString(R.string.network_connection_error_msg), Toast.LENGTH_LONG).show();
                        }

                    }

                }
                break;

                // Any other registered view opens the time picker, whose result comes back under
                // TYPE_DATE.
                default:
                    intent = new Intent(getApplicationContext(), PickYourTimeActivity.class);
                    startActivityForResult(intent, TYPE_DATE);

            }
        }
    };

    /**
     * Method to get Id's of views
     */
    public void getId() {
        // Casts must match the widget types declared in activity_new_ride, or a ClassCastException
        // is thrown when the screen is created.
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
    }

    /**
     * Method to check Status of Remainder check box
     */
    private String getRemaiderStatus() {
        // Converts the reminder box to the "1"/"0" string form the request uses; the overload
        // taking a String does the reverse.
        String flag;
        if (cbReminder.isChecked()) {
            flag = "1";
        } else {
            flag = "0";
        }
        return flag;
    }

    /**
     * Method to validate Fields
     */
    public boolean validate() {
        // Checks run in order and stop at the first failure, showing one toast; whitespace-only
        // titles and info are rejected because of trim. Returns true only when every check passes.
        boolean flag = false;
        if (etRideTitle.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please Enter Ride title", Toast.LENGTH_SHORT).show();
        } else if (etRideInfo.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please Enter Ride info", Toast.LENGTH_SHORT).show();
        } else if (etStart.getText().equals("")) {
            Toast.makeText(this, "Please Enter Start and End time", Toast.LENGTH_SHORT).show();
        } else if (originAddress.trim().equals("")) {
            Toast.makeText(this, "Please pick origin address.", Toast.LENGTH_SHORT).show();
        } else if (destinationAddress.trim().equals("")) {
            Toast.makeText(this, "Please pick destination address", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result type is checked separately and only on RESULT_OK, so a cancelled picker
        // leaves the existing values untouched.
        if (requestCode == TYPE_DATE && resultCode == Activity.RESULT_OK) {
            // The time picker returns milliseconds, which then feed the same two-line time and
            // date labels that setData builds.
            start = data.getLongExtra("starttime", 0);
            finish = data.getLongExtra("finishtime", 0);
            etStart.setText((CommonUtils.getDateFormat(start, "hh:mm a")) + "\n" + (CommonUtils.getDateFormat(start, "dd MMMM, yyyy")));
            etFinish.setText((CommonUtils.getDateFormat(finish, "hh:mm a")) + "\n" + (CommonUtils.getDateFormat(finish, "dd MMMM, yyyy")));
        }
        if (requestCode == TYPE_FRIEND && resultCode == Activity.RESULT_OK) {
            // Both lists are replaced wholesale by the picker's selection. The label is rebuilt
            // only when at least one id came back, using the same four-name rule as setData.
            friendIds = (ArrayList<String>) data.getSerializableExtra("selectedFriendsIds");
            friendNames = (ArrayList<String>) data.getSerializableExtra("selectedFriends");
            if (friendIds.size() > 0) {
                if (friendIds.size() > 4) {
                    tvInviteFr.setVisibility(View.VISIBLE);
                    Spannable wordtoSpan = new SpannableString(StringUtils.join(friendNames.subList(0, 4).toArray(), ",") + " and more...");
                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)), wordtoSpan.length() - 11, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvInviteFr.setText(wordtoSpan);

                } else {
                    tvInviteFr.setVisibility(View.VISIBLE);
                    tvInviteFr.setText(StringUtils.join(friendNames, ','));
                }

            }
        }
        if (requestCode == TYPE_GROUP && resultCode == Activity.RESULT_OK) {
            // Groups come back under "key_ids" and "key_names", keys that differ from the friend
            // picker's, and are handled like friends.
            groupIds = (ArrayList<String>) data.getSerializableExtra("key_ids");
            groupNames = (ArrayList<String>) data.getSerializableExtra("key_names");
            if (groupIds.size() > 0) {
                if (groupIds.size() > 4) {
                    tvInviteGr.setVisibility(View.VISIBLE);
                    Spannable wordtoSpan = new SpannableString(StringUtils.join(groupNames.subList(0, 4).toArray(), ",") + " and more...");
                    wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)), wordtoSpan.length() - 11, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvInviteGr.setText(wordtoSpan);
                } else {
                    tvInviteGr.setVisibility(View.VISIBLE);
                    tvInviteGr.setText(StringUtils.join(groupNames, ','));

                }
            }
        }
        // Every route field is overwritten together so the addresses, coordinates, distance and
        // path stay from a single pick.
        if (requestCode == TYPE_LOCATION && resultCode == Activity.RESULT_OK) {
            originAddress = data.getStringExtra("origin_address");
            destinationAddress = data.getStringExtra("destination_address");
            originLat = data.getStringExtra("origin_lat");
            originLng = data.getStringExtra("origin_lng");
            destinationLat = data.getStringExtra("destination_lat");
            destinationLng = data.getStringExtra("destination_lng");
            distance = data.getStringExtra("distance");
            path = data.getStringExtra("path_list");
        }

    }

    /**
     * Method to show alert dialog for rest stop
     */
    private void showStopRoute() {
        // Builds a dialog with a single text field; the positive button appends the entry to
        // restStops.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("REST STOP");
        alertDialog.setMessage("Enter Rest stop");
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.hideSoftKeyboard(UpdateRideActivity.this);
                        String restStop = input.getText().toString();
                        // Blank or whitespace-only input is ignored; otherwise the trimmed text is
                        // added, the adapter refreshed and the list height recomputed for the new
                        // row count.
                        if (restStop.trim().length() > 0) {
                            restStops.add(restStop.trim());
                            arrayAdapter.onRefresh(restStops, false);
                            UtilityList.setListViewHeightBasedOnChildren(lvRestStops);

                        }

                    }
                });

        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without touching restStops.
                        dialog.cancel();
                        CommonUtils.hideSoftKeyboard(UpdateRideActivity.this);
                    }
                });

        alertDialog.show();
    }

    /**
     * Returns boolean for remainder status
     */
    private boolean getRemaiderStatus(String reminderStatus) {
        // Only the exact string "1" yields true; any other value gives false, and null throws.
        boolean flag = false;
        if (reminderStatus.equals("1")) {
            flag = true;
        }
        return flag;
    }

    /**
     * Method to update ride
     */
    private void updateRide(CreateRide createRide) {
        // The progress dialog blocks the screen until the callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait..");
        Gson gson = new Gson();
        // Gson serializes the public fields of CreateRide, so field names there set the JSON keys
        // the server receives.
        final String jsonObject = gson.toJson(createRide, CreateRide.class);
        Log.e("response", "jsonObject" + jsonObject);
        // Posts the JSON as a raw string body with a JSON content type and parses the reply into
        // ServiceResponse.
        Ion.with(UpdateRideActivity.this)
                .load("http://203.0.113.10/trunk/api/updateRide")
                .addHeader("Content-Type", "application/json")
                .setStringBody(jsonObject)
                .as(new TypeToken<ServiceResponse>() {
                })
                .setCallback(new FutureCallback<ServiceResponse>() {
                    @Override
                    public void onCompleted(Exception e, ServiceResponse result) {
                        // Dismissed before anything else so the dialog closes on success and on
                        // failure alike.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // When the call succeeds e is null, and the NullPointerException this
                        // raises is caught and ignored.
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {

                        }
                        if (result != null) {
                            // Success is decided only by the string "200" in responseCode, not by
                            // the HTTP status; on success the server's message is shown and the
                            // screen closes, otherwise the message is shown and the form stays
                            // open.
                            if (result.responseCode != null && result.responseCode.equals("200")) {
                                Toast.makeText(UpdateRideActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
                                UpdateRideActivity.this.finish();
                            } else {
                                Toast.makeText(UpdateRideActivity.this, result.responseMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A null result means the call failed or the reply could not be
                            // parsed.
                            Toast.makeText(UpdateRideActivity.this, "Server is not responding, Please try later.", Toast.LENGTH_LONG).show();
                        }

                    }

                });

    }

    /**
     * method to get friend Name
     */
    private ArrayList<String> getFriendName(ArrayList<FriendsName> friendsNames) {
        // Copies each entry's name in list order; an empty input gives an empty list, which leaves
        // the invite label hidden.
        ArrayList<String> list = new ArrayList<>();
        for (FriendsName name : friendsNames) {
            list.add(name.name);
        }
        return list;

    }

    /**
     * method to get friend Ids
     */
    private ArrayList<String> getFriendId(ArrayList<FriendsName> friendsNames) {
        // Same order as getFriendName, keeping ids aligned with names by index.
        ArrayList<String> list = new ArrayList<>();
        for (FriendsName name : friendsNames) {
            list.add(name.friendID);
        }
        return list;
    }

    /**
     * method to get Group Name
     */
    private ArrayList<String> getGroupName(ArrayList<GroupName> groups) {
        // Copies group names in list order so they line up with getGroupId by index.
        ArrayList<String> list = new ArrayList<>();
        for (GroupName name : groups) {
            list.add(name.name);
        }
        return list;

    }

    /**
     * method to get Group Ids
     */
    private ArrayList<String> getGroupId(ArrayList<GroupName> groups) {
        // Group ids collected here are what the request sends as groupName.
        ArrayList<String> list = new ArrayList<>();
        for (GroupName name : groups) {
            list.add(name.groupID);
        }
        return list;
    }
}
