/*
 * Robolectric tests of the three ride details screens (a public ride, one's own ride and a
 * friend's ride) and what each lets a user do. The actions are joining, liking, favouriting,
 * copying, editing, commenting, sharing, viewing the route and adding to the calendar. Most tests
 * seed rides with RideListTest.ride, open the list for a rides tile and tap its single row, which
 * also checks which details screen that list opens. Effects are checked both on screen and in the
 * fake server's store, and refusals by the server's message. Each test logs in its own user, and
 * the server started as a field is stopped after every test.
 */
package com.evvirio.free.rides;

import static com.evvirio.free.TestSupport.jsonArray;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.TestSupport.waitForRows;
import static com.evvirio.free.TestSupport.waitForToast;
import static com.evvirio.free.rides.RideListTest.ride;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.FriendsRideDetailsActivity;
import com.evvirio.free.MyRideDetailsActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.NotificationActivity;
import com.evvirio.free.R;
import com.evvirio.free.RideDetailsActivity;
import com.evvirio.free.RideListActivity;
import com.evvirio.free.TestSupport;
import com.evvirio.free.UpdateRideActivity;
import com.evvirio.free.ViewRouteActivity;
import com.evvirio.free.WriteCommentActivity;
import com.evvirio.free.model.RideDetailsModel;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RideDetailsTest {

	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	/** The details screen of the list's first ride, opened from the list the rides tab shows under this tile. */
	private <T extends Activity> T openFromList(String rideType, Class<T> screen) {
		// waitForRows waits for the adapter to hold a row. Waiting also for one child view matters
		// because performItemClick needs the laid-out row.
		Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), RideListActivity.class).putExtra("rideType", rideType);
		RideListActivity list = Robolectric.buildActivity(RideListActivity.class, listIntent).setup().get();
		ListView rows = waitForRows(list, R.id.list_rides, 1);
		waitFor(() -> rows.getChildCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		// The started class is asserted before building, so a list that opens the wrong screen
		// fails with the class names rather than later on a missing view.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Returns the view itself, so callers read getText and compare it as a string.
	 */
	private static TextView text(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	private JsonObject stored(String rideID) {
		// Reads the ride back from the server's store, so checks see what the server now holds,
		// not what the screen shows.
		return api.store.find("rides", "rideID", rideID);
	}

	@Test
	public void aPublicRideIsJoinedLikedUnlikedCommentedSharedRoutedAndCalendared() {
		String me = TestSupport.loggedIn(api, "ann@example.com");
		String owner = TestSupport.addUser(api, "bob@example.com", "password1", "Bob");
		JsonObject ride = ride(api, owner, "Coast run", "Public", 2, -33.8, 151.2);
		String rideID = Store.text(ride, "rideID");
		RideDetailsActivity details = openFromList("Featured rides", RideDetailsActivity.class);
		waitFor(() -> text(details, R.id.tv_rideAndRaise).getText().toString().equals("Coast run"));
		assertEquals("0 like", text(details, R.id.tv_likeCount).getText().toString());

		// Joining must show the joined state, add the user to the ride's joined list, and notify
		// the owner with a notification whose ids field is the ride's id.
		details.findViewById(R.id.rl_join).performClick();
		waitForToast("You have joined the ride.");
		assertEquals(View.VISIBLE, details.findViewById(R.id.rl_joined).getVisibility());
		assertTrue(Store.has(stored(rideID).getAsJsonArray("joined"), me));
		assertEquals(owner, Store.text(api.store.find("notifications", "ids", rideID), "toUserID"));

		// Like is a toggle: the first tap adds the user to likedBy and the second removes them,
		// with the count following.
		details.findViewById(R.id.like_ll).performClick();
		waitFor(() -> text(details, R.id.tv_likeCount).getText().toString().equals("1 like"));
		assertTrue(Store.has(stored(rideID).getAsJsonArray("likedBy"), me));
		details.findViewById(R.id.like_ll).performClick();
		waitFor(() -> text(details, R.id.tv_likeCount).getText().toString().equals("0 like"));
		assertEquals(0, stored(rideID).getAsJsonArray("likedBy").size());

		details.findViewById(R.id.comment_ll).performClick();
		Intent comment = shadowOf(details).getNextStartedActivity();
		assertEquals(WriteCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(rideID, comment.getStringExtra("postid"));
		details.findViewById(R.id.share_ll).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(details).getNextStartedActivity().getAction());
		details.findViewById(R.id.rl_viewRoute).performClick();
		Intent route = shadowOf(details).getNextStartedActivity();
		assertEquals(ViewRouteActivity.class.getName(), route.getComponent().getClassName());
		// The route screen is handed the stored polyline text unchanged.
		assertEquals(Store.text(ride, "polylineOverview"), route.getStringExtra("path_list"));
		details.findViewById(R.id.img_calender).performClick();
		Intent calendar = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		// Stored times are in seconds, and the calendar intent carries milliseconds, so each is
		// multiplied by 1000.
		assertEquals(Long.parseLong(Store.text(ride, "starttime")) * 1000, calendar.getLongExtra("beginTime", 0));
		assertEquals(Long.parseLong(Store.text(ride, "endtime")) * 1000, calendar.getLongExtra("endTime", 0));
		assertEquals("a one-time event", "FREQ=YEARLY;COUNT=1", calendar.getStringExtra("rrule"));
	}

	@Test
	public void myOwnRideIsEditedCopiedFavouritedAndUnfavourited() {
		String me = TestSupport.loggedIn(api, "cy@example.com");
		String rideID = Store.text(ride(api, me, "Hills loop", "Public", 5, -33.8, 151.2), "rideID");
		MyRideDetailsActivity details = openFromList("My rides", MyRideDetailsActivity.class);
		waitFor(() -> text(details, R.id.tv_ride_title).getText().toString().equals("Hills loop"));
		// The seeded ride is Public, so the own-ride screen shows it as open.
		assertTrue(((android.widget.CheckBox) details.findViewById(R.id.cb_open)).isChecked());

		details.findViewById(R.id.tvEditRide).performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		assertEquals(UpdateRideActivity.class.getName(), edit.getComponent().getClassName());
		// Edit passes the whole loaded ride as a serializable extra under key, and its id must
		// match.
		assertEquals(rideID, ((RideDetailsModel) edit.getSerializableExtra("key")).rideID);

		// A copy is a second ride owned by the same user under the same name. It is expected after
		// the original in the store's order.
		details.findViewById(R.id.tvCopyRide).performClick();
		waitForToast("Ride copied to my rides.");
		assertEquals(2, api.store.where("rides", "userID", me).size());
		assertEquals("Hills loop", Store.text(api.store.where("rides", "userID", me).get(1), "rideName"));

		// Favourite is a toggle: the first tap adds the user to favouriteOf and the second removes
		// them.
		details.findViewById(R.id.ll_addToRides).performClick();
		waitForToast("Ride added to favourites.");
		assertTrue(Store.has(stored(rideID).getAsJsonArray("favouriteOf"), me));
		details.findViewById(R.id.ll_addToRides).performClick();
		waitForToast("Ride removed from favourites.");
		assertEquals(0, stored(rideID).getAsJsonArray("favouriteOf").size());
		details.findViewById(R.id.img_cal).performClick();
		assertEquals("FREQ=YEARLY;COUNT=1", shadowOf(details).getNextStartedActivity().getStringExtra("rrule"));

		details.findViewById(R.id.img_logo).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void aFriendsRideShowsItsTimesFriendsAndGroupsAndIsJoinedFavouritedLikedAndCommented() {
		String me = TestSupport.loggedIn(api, "di@example.com");
		String friend = TestSupport.addUser(api, "ed@example.com", "password1", "Ed");
		TestSupport.befriend(api, me, friend);
		// A group holding only a name is enough for the friend's-ride screen to show it.
		JsonObject group = new JsonObject();
		group.addProperty("groupName", "Night owls");
		String groupID = Store.text(api.store.insert("groups", "groupID", group), "groupID");
		JsonObject ride = ride(api, friend, "Night ride", "Friends", 1, -33.8, 151.2, groupID);
		ride.add("friends", jsonArray(me));
		String rideID = Store.text(ride, "rideID");
		FriendsRideDetailsActivity details = openFromList("Friend's rides", FriendsRideDetailsActivity.class);
		waitFor(() -> text(details, R.id.tv_ride_title).getText().toString().equals("Night ride"));
		// The finish time is shown as time on one line and date on the next, both formatted from
		// the stored seconds times 1000.
		long end = Long.parseLong(Store.text(ride, "endtime")) * 1000;
		assertEquals(CommonUtils.getDateFormat(end, "hh:mm a") + "\n" + CommonUtils.getDateFormat(end, "dd MMMM, yyyy"),
				text(details, R.id.tv_finishTime).getText().toString());
		assertEquals("Sam Rider", text(details, R.id.tv_friends_name).getText().toString());
		assertEquals("Night owls", text(details, R.id.tv_no_groups).getText().toString());

		details.findViewById(R.id.tv_join).performClick();
		waitFor(() -> details.findViewById(R.id.ll_joined).getVisibility() == View.VISIBLE);
		assertTrue(Store.has(stored(rideID).getAsJsonArray("joined"), me));
		details.findViewById(R.id.ll_addToRides).performClick();
		waitForToast("Ride added to favourites.");
		assertTrue(Store.has(stored(rideID).getAsJsonArray("favouriteOf"), me));
		details.findViewById(R.id.like_ll).performClick();
		waitFor(() -> text(details, R.id.tv_likeCount).getText().toString().equals("1 like"));
		assertTrue(Store.has(stored(rideID).getAsJsonArray("likedBy"), me));
		details.findViewById(R.id.comment_ll).performClick();
		assertEquals(rideID, shadowOf(details).getNextStartedActivity().getStringExtra("postid"));
		details.findViewById(R.id.img_cal).performClick();
		assertEquals("FREQ=YEARLY;COUNT=1", shadowOf(details).getNextStartedActivity().getStringExtra("rrule"));

		details.findViewById(R.id.img_logo).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void aRideNotificationOpensThatRidesDetails() {
		String me = TestSupport.loggedIn(api, "fay@example.com");
		String rideID = Store.text(ride(api, me, "Bay ride", "Public", 1, -33.8, 151.2), "rideID");
		// The notification is added straight to the table. Its section Ride and ids field point
		// the row at this ride, which tapping it must open.
		JsonObject notification = new JsonObject();
		notification.addProperty("toUserID", me);
		notification.addProperty("bodyValue", "Gus Rider liked your ride Bay ride.");
		notification.addProperty("sections", "Ride");
		notification.addProperty("ids", rideID);
		api.store.table("notifications").add(notification);

		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		home.findViewById(R.id.img_flag).performClick();
		NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) notifications.findViewById(R.id.lv_notifications);
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		Intent next = shadowOf(notifications).getNextStartedActivity();
		RideDetailsActivity details = Robolectric.buildActivity(RideDetailsActivity.class, next).setup().get();
		waitFor(() -> text(details, R.id.tv_rideAndRaise).getText().toString().equals("Bay ride"));
	}

	@Test
	public void joiningTwiceAndAMissingRideAreRefusedWithTheServersMessage() {
		String me = TestSupport.loggedIn(api, "gus@example.com");
		String owner = TestSupport.addUser(api, "hal@example.com", "password1", "Hal");
		JsonObject ride = ride(api, owner, "Twice", "Public", 1, -33.8, 151.2);
		// The user is already in joined, so the screen shows the joined state on load. Tapping
		// join again must bring the server's refusal.
		ride.add("joined", jsonArray(me));
		RideDetailsActivity details = openFromList("Featured rides", RideDetailsActivity.class);
		waitFor(() -> details.findViewById(R.id.rl_joined).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.rl_join).performClick();
		waitForToast("You are already on this ride.");

		// With the ride removed, opening its details by id must show the server's message in an
		// alert dialog.
		api.store.table("rides").remove(ride);
		Intent gone = new Intent(details, RideDetailsActivity.class).putExtra("rideID", Store.text(ride, "rideID"));
		Robolectric.buildActivity(RideDetailsActivity.class, gone).setup();
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof android.app.AlertDialog
				&& "Ride not found.".equals(shadowOf((android.app.AlertDialog) dialog).getMessage().toString())));
	}

	@Test
	public void commentsLoadPageByPageToTheLastPageWhereTheReaderIs() {
		String me = TestSupport.loggedIn(api, "ida@example.com");
		String friend = TestSupport.addUser(api, "jo@example.com", "password1", "Jo");
		TestSupport.befriend(api, me, friend);
		JsonObject ride = ride(api, friend, "Talkative", "Public", 1, -33.8, 151.2);
		ride.add("joined", jsonArray(me));
		// 25 comments are seeded: a first page of 20 and a second of 5.
		for (int i = 0; i < 25; i++) {
			JsonObject comment = new JsonObject();
			comment.addProperty("rideID", Store.text(ride, "rideID"));
			comment.addProperty("userID", me);
			comment.addProperty("comment", "Comment " + i);
			comment.addProperty("time", Store.now());
			api.store.insert("comments", "commentID", comment);
		}
		Object[][] screens = { { "Featured rides", RideDetailsActivity.class }, { "My rides", MyRideDetailsActivity.class },
				{ "Friend's rides", FriendsRideDetailsActivity.class } };
		// The loop repeats on each screen type. The count must read 25, and the list must first
		// load 20 rows. Selecting row 19, the last loaded one, must bring in the remaining 5 while
		// the list stays scrolled down instead of jumping back to the top.
		for (Object[] screen : screens) {
			Activity details = openFromList((String) screen[0], (Class<? extends Activity>) screen[1]);
			waitFor(() -> text(details, R.id.tv_commentCount).getText().toString().equals("25 Comments"));
			ListView comments = (ListView) details.findViewById(R.id.listComments);
			waitFor(() -> comments.getAdapter().getCount() == 20);
			comments.setSelection(19);
			waitFor(() -> comments.getAdapter().getCount() == 25 && comments.getFirstVisiblePosition() > 0);
		}
	}

	@Test
	public void detailsOpenedOfflineIgnoreTheTapsThatNeedTheRide() {
		TestSupport.loggedIn(api, "kit@example.com");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the ride never loads.
		shadowOf(network).setActiveNetworkInfo(null);
		int[] taps = { R.id.like_ll, R.id.rl_viewRoute, R.id.ll_addToRides, R.id.tvEditRide };
		for (Class<? extends Activity> screen : Arrays.asList(RideDetailsActivity.class, MyRideDetailsActivity.class,
				FriendsRideDetailsActivity.class)) {
			Activity details = Robolectric.buildActivity(screen, new Intent().putExtra("rideID", "1")).setup().get();
			// Not every screen has every view, so missing ones are skipped. None of the taps may
			// start an activity.
			for (int tap : taps) {
				if (details.findViewById(tap) != null) {
					details.findViewById(tap).performClick();
				}
			}
			assertNull(shadowOf(details).getNextStartedActivity());
		}
	}
}
