/*
 * Checks the tab lists on a rider's profile against a local ApiServer that each test seeds
 * directly. seed writes the same post, ride and group shapes that the other screens store, and
 * assertTabs then taps each tab and waits for its list to fill. It works both on the logged-in
 * user's own profile, reached through the home screen, and on a friend's profile. The two paging
 * tests use bulk-seeded groups and rides to check how many rows each page adds. Screens are opened
 * with ProfileTest's static helpers, so both classes wait for a profile to load in the same way.
 */
package com.evvirio.free.profiles;

import static com.evvirio.free.TestSupport.befriend;
import static com.evvirio.free.TestSupport.jsonArray;
import static com.evvirio.free.TestSupport.rows;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.profiles.ProfileTest.openMyProfile;
import static com.evvirio.free.profiles.ProfileTest.openProfileOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.WeekendWarriorApplication;
import com.evvirio.free.rides.RideListTest;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile tabs: the posts, rides, friends and groups that the other areas' screens leave in the store. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabsTest {

	/**
	 * Each test instance gets its own server, and stopServer stops it after every test so the next
	 * test starts with an empty store.
	 */
	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void myProfileListsMyPostsRidesFriendsAndGroups() {
		String me = TestSupport.loggedIn(api, "amy@example.com");
		seed(me, "Amy's");
		befriend(api, me, TestSupport.addUser(api, "ben@example.com", "password1", "Ben"));

		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		View profile = openMyProfile(home);
		WeekendWarriorApplication app = (WeekendWarriorApplication) RuntimeEnvironment.getApplication();
		// The rides count is the response awaited here. The group and friend lists are read
		// straight after it, so the test relies on those answers having arrived by then.
		waitFor(() -> app.getMyRideParser().responseMessage != null);
		assertEquals(1, app.getMyGroupsParser().groupsList.size());
		assertEquals(1, app.getMyFriendsParser().friendsList.size());
		// Each count is joined with its label, so with one of each the labels must read in the
		// singular: "1 Ride 1 Friend 1 Group".
		assertEquals("1 Ride 1 Friend 1 Group", text(profile, R.id.tv_rideCount) + " " + text(profile, R.id.tv_rides) + " "
				+ text(profile, R.id.tv_friendCount) + " " + text(profile, R.id.tv_friends) + " "
				+ text(profile, R.id.tv_groupCount) + " " + text(profile, R.id.tv_groups));

		// On the user's own profile the one friend is the Ben added above, shown with the last
		// name the test expects addUser to give.
		assertTabs(home, profile, "Amy's", "Ben Rider");
	}

	@Test
	public void aFriendsProfileListsTheirPostsRidesGroupsAndFriends() {
		String me = TestSupport.loggedIn(api, "cal@example.com");
		String kim = TestSupport.addUser(api, "kim@example.com", "password1", "Kim");
		befriend(api, me, kim);
		seed(kim, "Kim's");

		OtherUserProfileActivity other = openProfileOf(kim);
		// The other activity has no fragment view to hand over, so its whole window is searched
		// for the tab views.
		assertTabs(other, other.getWindow().getDecorView(), "Kim's", "Sam Rider");
	}

	@Test
	public void theGroupsTabLoadsTheNextPageAtTheListsEnd() {
		String me = TestSupport.loggedIn(api, "dee@example.com");
		// 25 groups are one full page of 20 plus a second page of 5.
		for (int i = 1; i <= 25; i++) {
			TestSupport.group(api, me, "Group " + i);
		}
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		View profile = openMyProfile(home);
		waitFor(() -> ((WeekendWarriorApplication) RuntimeEnvironment.getApplication()).getMyRideParser().responseMessage != null);
		profile.findViewById(R.id.ll_groups).performClick();
		// The groups list view may not exist until the tab is shown, so the check is null-safe and
		// waits for the first page of 20 rows.
		waitFor(() -> list(profile, R.id.list_groups) != null && rows(list(profile, R.id.list_groups)).size() == 20);
		TestSupport.scrollToEnd(list(profile, R.id.list_groups));
		// Scrolling to the end must fetch the remaining 5 rows, bringing the total to 25.
		waitFor(() -> rows(list(profile, R.id.list_groups)).size() == 25);
	}

	@Test
	public void myRidesTabLoadsEachPageWhereIAmAndATabLeftBeforeItsAnswerLetsItGo() {
		String me = TestSupport.loggedIn(api, "dot@example.com");
		// 41 rides make pages of 20, 20 and 1, so the test covers both a full second page and a
		// one-row last page.
		for (int i = 0; i < 41; i++) {
			RideListTest.ride(api, me, "Ride " + i, "Public", i + 1, -33.8, 151.2);
		}
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		View profile = openMyProfile(home);
		// While the test holds the store's monitor, a server handler that also synchronizes on the
		// store cannot answer until both taps and both idles have run.
		synchronized (api.store) { // the server answers the rides tab once the user has gone on to the friends tab
			profile.findViewById(R.id.ll_rides).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			profile.findViewById(R.id.ll_friends).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The test goes on only once every shown dialog is closed, so the rides answer that
		// arrived late has been handled.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

		profile.findViewById(R.id.ll_rides).performClick();
		// Tapping rides again must load its first page of 20 afresh, unaffected by the request the
		// user left.
		waitFor(() -> list(profile, R.id.list_rides) != null && list(profile, R.id.list_rides).getCount() == 20);
		ListView rows = list(profile, R.id.list_rides);
		// Selecting row 19, the last of the first page, reaches the list's end and should bring
		// the second page, giving 40 rows.
		rows.setSelection(19);
		waitFor(() -> rows.getCount() == 40 && rows.getFirstVisiblePosition() > 0);
		// Scrolling to the end once more should add the one remaining ride, giving 41.
		TestSupport.scrollToEnd(rows, 41);
	}

	/** Checks the posts tab shown first, then the rides, friends and groups tabs, each as the user taps it. */
	private static void assertTabs(Activity screen, View profile, String whose, String friend) {
		// The posts tab is the one shown first, so no tap comes before this wait; each tab's wait
		// checks for null because its list view may not exist yet.
		waitFor(() -> list(profile, R.id.list_newsFeed) != null && rows(list(profile, R.id.list_newsFeed)).size() == 1);
		assertTrue(rows(list(profile, R.id.list_newsFeed)).get(0).contains(whose + " post"));

		profile.findViewById(R.id.ll_rides).performClick();
		waitFor(() -> list(profile, R.id.list_rides) != null && rows(list(profile, R.id.list_rides)).size() == 1);
		assertTrue(rows(list(profile, R.id.list_rides)).get(0).contains(whose + " ride"));

		profile.findViewById(R.id.ll_friends).performClick();
		waitFor(() -> list(profile, R.id.list_friends) != null && rows(list(profile, R.id.list_friends)).size() == 1);
		assertTrue(rows(list(profile, R.id.list_friends)).get(0).startsWith(friend));
		ListView friends = list(profile, R.id.list_friends);
		// The row's view is built from the adapter and clicked, which must start the tapped
		// friend's profile from the same screen.
		friends.getAdapter().getView(0, null, friends).performClick();
		assertEquals(OtherUserProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		profile.findViewById(R.id.ll_groups).performClick();
		waitFor(() -> list(profile, R.id.list_groups) != null && rows(list(profile, R.id.list_groups)).size() == 1);
		assertTrue(rows(list(profile, R.id.list_groups)).get(0).contains(whose + " group"));
	}

	private static ListView list(View profile, int id) {
		// Returns null while the tab holding this list is not in the hierarchy, which is why every
		// wait checks for null first.
		return (ListView) profile.findViewById(id);
	}

	/** A post, an upcoming ride and a group of the user's, as the news, ride and group screens leave them. */
	private void seed(String userID, String whose) {
		TestSupport.post(api, userID, whose + " post", "Public");

		JsonObject ride = new JsonObject();
		ride.addProperty("userID", userID);
		ride.addProperty("rideName", whose + " ride");
		ride.addProperty("status", "Public");
		ride.addProperty("startLocation", "Perth");
		// Store.now() is parsed as a number; the start is 86400 after it and the end 3600 after
		// the start, so the ride is still to come by the store's clock.
		ride.addProperty("starttime", "" + (Long.parseLong(Store.now()) + 86400));
		ride.addProperty("endtime", "" + (Long.parseLong(Store.now()) + 90000));
		// The ride's member and like lists are written empty, so code reading them finds the
		// arrays present with no entries.
		for (String list : new String[] { "joined", "likedBy", "favouriteOf", "inMyRidesOf" }) {
			ride.add(list, new JsonArray());
		}
		api.store.insert("rides", "rideID", ride);

		JsonObject group = new JsonObject();
		group.addProperty("groupName", whose + " group");
		group.addProperty("status", "public");
		group.addProperty("groupOwner", userID);
		// The user is the owner, the only admin and the only member, so the group counts among
		// their groups on the groups tab.
		group.add("groupAdmin", jsonArray(userID));
		group.add("members", jsonArray(userID));
		group.add("requests", new JsonArray());
		api.store.insert("groups", "groupID", group);
	}
}
