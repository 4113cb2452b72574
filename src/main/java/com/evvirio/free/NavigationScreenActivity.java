/*
 * Home screen shell that swaps one section fragment at a time into frame_container. Every tab,
 * every side-menu row and the launching Intent's "Open"/"From" extras lead to openSection.
 * openSection maps a name to a header title and a fragment, marks the matching tab indicator and
 * replaces the container. A myGroups request fills the side menu's group list. An EventBus
 * subscription and the stored "notificationCount" preference keep the notification badge current.
 * The chosen fragment and the indicator views sit in static fields.
 */
package com.evvirio.free;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.adapter.MenuMyGroupListAdapter;
import com.evvirio.free.fragment.AboutFragment;
import com.evvirio.free.fragment.FeedbackFragment;
import com.evvirio.free.fragment.FriendsFragment;
import com.evvirio.free.fragment.HelpScreenFragment;
import com.evvirio.free.fragment.MyGroupFragment;
import com.evvirio.free.fragment.MyProfileFragment;
import com.evvirio.free.fragment.NewsFeedFragment;
import com.evvirio.free.fragment.RidesFragment;
import com.evvirio.free.fragment.SettingsFragment;
import com.evvirio.free.model.GroupListItem;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.model.NotificationCount;
import com.evvirio.free.utils.CommonUtils;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Home screen: hosts the sections (News Feed, Rides, My Profile, Friends, Groups, Settings, Help & FAQs,
 * Feedback, About) in frame_container, with the header, the tab bar and the side menu with the user's groups.
 */
public class NavigationScreenActivity extends ActionBarActivity {

	/**
	 * Set on every openSection call to the section just shown; being static, it is shared across
	 * instances.
	 */
	public static Fragment fragment;

	/**
	 * Tab indicator views in the same order as TAB_TITLES; setVisible pairs the two arrays by
	 * index, so they must stay aligned and of equal length. getIds fills this array, so setVisible
	 * needs onCreate to have run first.
	 */
	private static View[] indicators;
	/**
	 * Only these header titles have a tab; Settings, Help & FAQs, Feedback and About mark none.
	 */
	private static final String[] TAB_TITLES = { "News Feed", "Rides", "My Profile", "Friends", "Groups" };

	private DrawerLayout drawerLayout;
	private TextView tvHeader, tvCount;
	private ListView lvMyGroups;
	private List<GroupListItem> myGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_screen);
		getIds();

		// A "From" value of "CreatGroup" (case ignored) overrides any "Open" value and lands on
		// Groups; with neither extra, the News Feed opens.
		String open = getIntent().getStringExtra("Open");
		if ("CreatGroup".equalsIgnoreCase(getIntent().getStringExtra("From"))) {
			open = "Groups";
		}
		openSection(open == null ? "News feed" : open);
		getMyGroups();
		// A failure to register is only printed, so the screen still opens but gets no live badge
		// updates.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted NotificationCount. The count is also
	 * stored so that onResume can restore the badge later.
	 */
	public void onEventMainThread(NotificationCount event) {
		if (event != null) {
			CommonUtils.savePreferences(this, "notificationCount", event.totalCount);
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(event.totalCount);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Pairs with the register in onCreate so the bus stops delivering to this activity
			// once it is destroyed.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty stored count, as left by a tap on the flag, hides the badge; any other value is
		// shown as it is.
		String count = CommonUtils.getPreferences(this, "notificationCount");
		tvCount.setVisibility(count.length() > 0 ? View.VISIBLE : View.GONE);
		tvCount.setText(count);
	}

	private void getIds() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		tvCount = (TextView) findViewById(R.id.tvCount);
		lvMyGroups = (ListView) findViewById(R.id.lv_menu_groups);
		indicators = new View[] { findViewById(R.id.newsIndicator), findViewById(R.id.ridesIndicator),
				findViewById(R.id.profileIndicator), findViewById(R.id.friendIndicator), findViewById(R.id.groupIndicator) };

		// The tabs (fl_*) and side-menu rows (ll_menu_*) share one listener; an id without a
		// matching case below does nothing when tapped.
		int[] clickable = { R.id.img_menu, R.id.img_flag, R.id.img_edit, R.id.fl_newsfeed, R.id.fl_rides, R.id.fl_myProfile,
				R.id.fl_friends, R.id.fl_groups, R.id.ll_menu_news, R.id.ll_menu_rides, R.id.ll_menu_profile,
				R.id.ll_menu_friends, R.id.ll_menu_groups, R.id.ll_menu_settings, R.id.ll_menu_help,
				R.id.ll_menu_feedback, R.id.ll_menu_about };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(listener);
		}
		lvMyGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen group's id is passed through the "groupid" preference rather than an
				// Intent extra. myGroups is set only after getMyGroups succeeds, and before that
				// the list has no adapter and no rows to tap.
				CommonUtils.savePreferences(NavigationScreenActivity.this, "groupid", myGroups.get(position).getGroupID());
				startActivity(new Intent(NavigationScreenActivity.this, GroupPageNormalUserActivity.class));
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.img_menu:
					drawerLayout.openDrawer(Gravity.LEFT);
					break;
				case R.id.img_flag:
					// Clearing the stored count before leaving keeps the badge hidden on return,
					// because onResume rereads it.
					CommonUtils.savePreferences(NavigationScreenActivity.this, "notificationCount", "");
					tvCount.setVisibility(View.GONE);
					startActivity(new Intent(NavigationScreenActivity.this, NotificationActivity.class));
					break;
				case R.id.img_edit:
					CommonUtils.showHeaderDialog(NavigationScreenActivity.this);
					break;
				case R.id.fl_newsfeed:
				case R.id.ll_menu_news:
					// A tab and its menu row pass the same name, so both open the same section.
					openSection("News feed");
					break;
				case R.id.fl_rides:
				case R.id.ll_menu_rides:
					openSection("Find a ride");
					break;
				case R.id.fl_myProfile:
				case R.id.ll_menu_profile:
					openSection("My profile");
					break;
				case R.id.fl_friends:
				case R.id.ll_menu_friends:
					openSection("Friends");
					break;
				case R.id.fl_groups:
				case R.id.ll_menu_groups:
					openSection("Groups");
					break;
				case R.id.ll_menu_settings:
					openSection("Settings");
					break;
				case R.id.ll_menu_help:
					openSection("Help & FAQs");
					break;
				case R.id.ll_menu_feedback:
					openSection("Feedback");
					break;
				case R.id.ll_menu_about:
					openSection("About");
					break;
			}
		}
	};

	/**
	 * Shows the section that the "Open" value names; an unknown name shows the News Feed.
	 */
	private void openSection(String open) {
		// Names are compared ignoring case, so "Find a ride" and "Rides" both open RidesFragment.
		// Anything unmatched, including the default "News feed", falls to the last branch.
		String title;
		if (open.equalsIgnoreCase("Find a ride") || open.equalsIgnoreCase("Rides")) {
			title = "Rides";
			fragment = new RidesFragment();
		} else if (open.equalsIgnoreCase("My profile")) {
			title = "My Profile";
			fragment = new MyProfileFragment();
		} else if (open.equalsIgnoreCase("Friends")) {
			title = "Friends";
			fragment = new FriendsFragment();
		} else if (open.equalsIgnoreCase("Groups")) {
			title = "Groups";
			fragment = new MyGroupFragment();
		} else if (open.equalsIgnoreCase("Settings")) {
			title = "Settings";
			fragment = new SettingsFragment();
		} else if (open.equalsIgnoreCase("Help & FAQs")) {
			title = getString(R.string.help_faqs);
			fragment = new HelpScreenFragment();
		} else if (open.equalsIgnoreCase("Feedback")) {
			title = "Feedback";
			fragment = new FeedbackFragment();
		} else if (open.equalsIgnoreCase("About")) {
			title = "About";
			fragment = new AboutFragment();
		} else {
			title = "News Feed";
			fragment = new NewsFeedFragment();
		}
		tvHeader.setText(title);
		// Passing the header title means "My Profile" makes indicator 2 visible and hides the
		// other four, while "Settings" hides all five.
		setVisible(title);
		findViewById(R.id.ll_tabs).setVisibility(View.VISIBLE);
		drawerLayout.closeDrawers();
		CommonUtils.hideSoftKeyboard(this);
		// replace removes whatever section was in frame_container, so only one is attached at a
		// time. Nothing is added to the back stack, so Back leaves the activity rather than
		// returning to the previous section.
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
	}

	/**
	 * Marks the tab with this title as the selected one; a section with no tab leaves none marked.
	 */
	public static void setVisible(String title) {
		// Every indicator is set on each call, so either exactly one or none ends up visible.
		for (int i = 0; i < TAB_TITLES.length; i++) {
			indicators[i].setVisibility(TAB_TITLES[i].equalsIgnoreCase(title) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	// **********************************
	// #API_CALL1: My groups, for the menu
	// **********************************
	private void getMyGroups() {
		// Asks for page 0 with a page size of 20. No further pages are requested, so the menu
		// lists only what that one reply holds.
		JsonObject json = new JsonObject();
		json.addProperty("userID", CommonUtils.getPreferences(this, "userid"));
		json.addProperty("pageNumber", "0");
		json.addProperty("pageSize", "20");
		Ion.with(this).load("http://203.0.113.10/trunk/api/myGroups").setJsonObjectBody(json).as(new TypeToken<MyGroupsParser>() {
		}).setCallback(new FutureCallback<MyGroupsParser>() {
			@Override
			public void onCompleted(Exception e, MyGroupsParser result) {
				// On any failure the menu list keeps no adapter and no message is shown.
				if (result != null && "200".equals(result.responseCode) && result.groupsList != null) {
					myGroups = result.groupsList;
					lvMyGroups.setAdapter(new MenuMyGroupListAdapter(NavigationScreenActivity.this, myGroups));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the active Facebook Session, if there is one, so a Facebook flow launched
		// while this activity is in front can finish; otherwise only super receives them.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
