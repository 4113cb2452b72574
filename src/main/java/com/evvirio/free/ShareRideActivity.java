/*
 * Shows a finished ride's title and lets the user share it, view its route or jump to one of the
 * app's main sections. onCreate reads the "key" and "path_list" extras, binds the views in getIds
 * and only then attaches listeners and sets the title, because both steps dereference the fields
 * getIds fills. Every clickable view goes to one shared listener that switches on the view id. The
 * section tabs and Done reopen NavigationScreenActivity with an "Open" extra and
 * FLAG_ACTIVITY_CLEAR_TOP; the route row forwards the path string to ViewRouteActivity. The back
 * key is redirected to the "Find a ride" section instead of returning to the previous screen.
 */
package com.evvirio.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

public class ShareRideActivity extends ActionBarActivity {

    /**
     * Scroll view holding the section tabs; onCreate asks it to bring flRides into view so the
     * rides tab shows as current.
     */
    private HorizontalScrollView llTabs;
    /**
     * Shared by every click branch and onKeyDown; each branch overwrites it with a new Intent, so
     * it only ever holds the last one launched.
     */
    private Intent intent;
    private FrameLayout flMyProfile, flFriends, flGroups, flRides, flNewsFeed;
    private View newsIndicator, profileIndicator, friendIndicator,
            groupIndicator, ridesIndicator;
    private ImageView imgBack, imgEdit, imgFlag, imgLogo;
    private LinearLayout llShare;
    private Button btnDone;
    private TextView tvRideTitle;
    private RelativeLayout rlViewRoute;
    /**
     * rideName comes from the "key" extra and is shown as the title; paths comes from "path_list"
     * and is passed unchanged to ViewRouteActivity, null included when the extra is absent.
     */
    private String rideName, paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ride);
        //Geting intent from previous activity
        Intent intent = getIntent();
        rideName = intent.getStringExtra("key");
        paths = intent.getStringExtra("path_list");
        // Getting ids
        getIds();
        //Scrolling Tab View.
        llTabs.requestChildFocus(flRides, flRides);
        //Setting listener.
        setListener();

        tvRideTitle.setText(rideName);
    }

    /**
     * Any new clickable view needs both a registration here and a matching case in onClick; ids
     * without a case are ignored.
     */
    private void setListener() {
        flNewsFeed.setOnClickListener(listener);
        flMyProfile.setOnClickListener(listener);
        flFriends.setOnClickListener(listener);
        flGroups.setOnClickListener(listener);
        flRides.setOnClickListener(listener);

        imgBack.setOnClickListener(listener);
        imgLogo.setOnClickListener(listener);
        imgEdit.setOnClickListener(listener);
        imgFlag.setOnClickListener(listener);
        llShare.setOnClickListener(listener);
        btnDone.setOnClickListener(listener);
        rlViewRoute.setOnClickListener(listener);
    }

    /**
     * Instance of listener for implementing events.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back and logo both just close this screen, returning to whatever activity
                // started it.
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
                case R.id.img_edit:
                    CommonUtils.showHeaderDialog(ShareRideActivity.this);
                    break;
                // Each tab case builds the same intent and differs only in the "Open" value, which
                // names the section NavigationScreenActivity should show; CLEAR_TOP removes
                // activities stacked above an existing NavigationScreenActivity instead of adding
                // a new copy on top.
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
                // Forwards the ride's path string under the same "path_list" key ViewRouteActivity
                // reads; the override must follow startActivity so the slide-up animation applies
                // to this transition.
                case R.id.rl_viewRoute:
                    intent = new Intent(getApplicationContext(),
                            ViewRouteActivity.class);
                    intent.putExtra("path_list", paths);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_up,
                            R.anim.slide_out_up);
                    break;
                // Done behaves exactly like the rides tab: it opens the "Find a ride" section and
                // leaves this activity to CLEAR_TOP.
                case R.id.btn_done:
                    intent = new Intent(getApplicationContext(),
                            NavigationScreenActivity.class);
                    intent.putExtra("Open", "Find a ride");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                // Shares plain text only: the app name as subject and the share_text string as
                // body; the ride name and path are not included. The chooser lets the user pick
                // any app that accepts ACTION_SEND with text/plain.
                case R.id.ll_share:
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // Simple text message
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.app_name));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.share_text));
                    startActivity(Intent
                            .createChooser(intent, "Share ride to..."));
                    break;
            }
        }
    };

    /**
     * Each cast requires the layout to use that view type for that id, otherwise a
     * ClassCastException is thrown during onCreate.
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

        llShare = (LinearLayout) findViewById(R.id.ll_share);

        tvRideTitle = (TextView) findViewById(R.id.tv_ride_title);
        rlViewRoute = (RelativeLayout) findViewById(R.id.rl_viewRoute);
        btnDone = (Button) findViewById(R.id.btn_done);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records a screen view under this fixed name each time the activity becomes visible.
        CommonUtils.setScreenTrack("Share Ride Screen", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the screen tracking in onStart so analytics sees when this activity stops.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the "Find a ride" section and finishes this activity; super.onKeyDown is not
        // called for this key, so its default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intent = new Intent(getApplicationContext(),
                NavigationScreenActivity.class);
            intent.putExtra("Open", "Find a ride");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // The home key is reported as consumed; every other key falls through to the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
