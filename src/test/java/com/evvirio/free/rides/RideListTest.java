/*
 * Robolectric tests for the Rides hub and its ride lists, run against a local ApiServer whose
 * store each test fills through the ride helper before opening any screen. The hub is opened
 * through the home screen's Rides section, and each list is built from the intent a hub tile
 * actually starts, so tile extras such as rideType reach the list as they would on a device. Since
 * lists load asynchronously, every check first waits through TestSupport's waitFor and waitForRows
 * helpers. Covered are category filtering, past and upcoming grouping, paging, the Nearby list and
 * map, per-ride actions, and behaviour when a page fails to load.
 */
package com.evvirio.free.rides;

import static com.evvirio.free.TestSupport.jsonArray;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.TestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.ActiveRideListActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.NewRideActivity;
import com.evvirio.free.R;
import com.evvirio.free.RecordRideActivity;
import com.evvirio.free.RideDetailsActivity;
import com.evvirio.free.RideListActivity;
import com.evvirio.free.TestSupport;
import com.evvirio.free.fragment.RidesFragment;
import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.model.FavouriteList;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RideListTest {

	/**
	 * Seconds in a day, because ride start and end times are stored in seconds rather than
	 * milliseconds.
	 */
	static final long DAY = 24 * 3600;
	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	/** A ride as ReviewRideDetailsActivity's createRide request holds it (times in seconds), starting `inDays` from now at the point. */
	public static JsonObject ride(ApiServer api, String ownerID, String name, String status, long inDays, double lat, double lng,
			String... groupIDs) {
		JsonObject ride = new JsonObject();
		// Store.now() returns seconds as a string, so it is parsed before offsetting; inDays -3
		// gives a start 259200 seconds in the past, and 0 gives a ride starting now.
		long start = Long.parseLong(Store.now()) + inDays * DAY;
		ride.addProperty("userID", ownerID);
		ride.addProperty("rideName", name);
		ride.addProperty("status", status);
		ride.addProperty("reminderStatus", "1");
		ride.addProperty("startLocation", "Start of " + name);
		ride.addProperty("startLocLatitude", "" + lat);
		ride.addProperty("startLocLongitute", "" + lng);
		ride.addProperty("endLocation", "End of " + name);
		// The end point sits 0.1 degrees north-east of the start, and the encoded polyline below
		// joins exactly these two points.
		ride.addProperty("endLocLatitude", "" + (lat + 0.1));
		ride.addProperty("endLocLongitute", "" + (lng + 0.1));
		ride.add("addRestStops", jsonArray("Cafe"));
		ride.addProperty("polylineOverview", new MapDisplayUtils().encode(
				new ArrayList<LatLng>(Arrays.asList(new LatLng(lat, lng), new LatLng(lat + 0.1, lng + 0.1)))));
		// Metres; the list shows this as "18.7 km", rounded to one decimal.
		ride.addProperty("distance", "18656.658203125");
		ride.addProperty("starttime", "" + start);
		// Every ride lasts three hours (10800 seconds) from its start.
		ride.addProperty("endtime", "" + (start + 3 * 3600));
		ride.add("friends", jsonArray());
		// Group IDs passed as varargs fill groupName; with none given the array is empty, so the
		// ride belongs to no group.
		ride.add("groupName", jsonArray(groupIDs));
		ride.addProperty("additionInformation", "About " + name);
		// Returns the stored object, which then carries the assigned rideID read by callers
		// through Store.text.
		return api.store.insert("rides", "rideID", ride);
	}

	/** The Rides hub as the home screen's Rides tab opens it. */
	private NavigationScreenActivity ridesHub() {
		return (NavigationScreenActivity) TestSupport.openSection(R.id.fl_rides, RidesFragment.class).getActivity();
	}

	/** A ride list as the hub's tile opens it. */
	private RideListActivity openList(int tile) {
		NavigationScreenActivity home = ridesHub();
		home.findViewById(tile).performClick();
		// The list is built from the intent the tile click started, not from a hand-made one, so
		// the rideType extra comes from the hub's own code.
		return Robolectric.buildActivity(RideListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static String name(ListView rows, int position) {
		return ((FavouriteList) rows.getAdapter().getItem(position)).getRideName();
	}

	@Test
	public void theHubShowsTheActiveRideTileAndItsTilesOpenTheirScreens() {
		// With only a ride a week away, nothing counts as active and the hub shows its
		// no-active-ride panel.
		String me = TestSupport.loggedIn(api, "ann@example.com");
		ride(api, me, "Next week", "Public", 7, -33.8, 151.2);
		NavigationScreenActivity home = ridesHub();
		waitFor(() -> home.findViewById(R.id.ll_noActiveRide).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.ll_activeRide).getVisibility() == View.GONE);

		ride(api, me, "Dawn patrol", "Public", 0, -33.8, 151.2);
		// A second hub is opened because the first one loaded before the ride starting now
		// existed.
		NavigationScreenActivity again = ridesHub();
		waitFor(() -> again.findViewById(R.id.ll_activeRide).getVisibility() == View.VISIBLE
				&& again.findViewById(R.id.ll_noActiveRide).getVisibility() == View.GONE);

		// tiles and opened are paired by index: a String entry means the tile opens
		// RideListActivity with that rideType, and a Class entry means it opens that activity
		// directly.
		int[] tiles = { R.id.ll_recommendedRide, R.id.llGroupRides, R.id.ll_ridesNearby, R.id.ll_myRide, R.id.ll_friendsRide,
				R.id.ll_activeRide, R.id.llRecordRide, R.id.ll_organiseRide };
		Object[] opened = { "Featured rides", "Group rides", "Rides nearby", "My rides", "Friend's rides",
				ActiveRideListActivity.class, RecordRideActivity.class, NewRideActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			again.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(again).getNextStartedActivity();
			if (opened[i] instanceof String) {
				assertEquals(RideListActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(opened[i], next.getStringExtra("rideType"));
			} else {
				assertEquals(((Class<?>) opened[i]).getName(), next.getComponent().getClassName());
			}
		}
	}

	@Test
	public void eachCategoryListsItsRidesComingUpAndPastAndLoadsEachNextPageAtTheEnd() {
		String me = TestSupport.loggedIn(api, "bea@example.com");
		String friend = TestSupport.addUser(api, "cal@example.com", "password1", "Cal");
		String stranger = TestSupport.addUser(api, "dee@example.com", "password1", "Dee");
		TestSupport.befriend(api, me, friend);
		JsonObject group = new JsonObject();
		group.addProperty("groupName", "Riders");
		group.add("members", jsonArray(me, stranger));
		String groupID = api.store.insert("groups", "groupID", group).get("groupID").getAsString();
		ride(api, me, "My coming ride", "Friends", 2, -33.8, 151.2);
		ride(api, friend, "Friend's past ride", "Friends", -3, -33.8, 151.2);
		ride(api, stranger, "Group ride", "Friends", 4, -33.8, 151.2, groupID);
		ride(api, stranger, "Hidden ride", "Friends", 4, -33.8, 151.2);
		// i - 22 spreads the 44 public rides from 22 days ago (i = 0) to 21 days ahead (i = 43);
		// ride 22 starts now and counts as coming up.
		for (int i = 0; i < 44; i++) {
			ride(api, stranger, "Open ride " + i, "Public", i - 22, -33.8, 151.2);
		}

		ListView mine = waitForRows(openList(R.id.ll_myRide), R.id.list_rides, 1);
		assertEquals("My coming ride", name(mine, 0));
		ListView friends = waitForRows(openList(R.id.ll_friendsRide), R.id.list_rides, 1);
		assertEquals("Past Rides", ((FavouriteList) friends.getAdapter().getItem(0)).getListCategory());
		assertEquals("Friend's past ride", name(friends, 0));
		assertEquals("Group ride", name(waitForRows(openList(R.id.llGroupRides), R.id.list_rides, 1), 0));

		RideListActivity featured = openList(R.id.ll_recommendedRide);
		// The first page holds 20 rows.
		ListView rows = waitForRows(featured, R.id.list_rides, 20);
		// Past rides are ordered latest first, so ride 21, one day ago, is row 0 and ride 0 is row
		// 21; upcoming rides follow from row 22 in start order.
		assertEquals("past rides first, latest first", "Open ride 21", name(rows, 0));
		assertEquals("18.7 km", TestSupport.text(rows, 0, R.id.tv_distance));
		// Selecting row 19, the last loaded row, asks for the next page, which brings the count to
		// 40; the position check confirms the list stayed scrolled.
		rows.setSelection(19);
		waitFor(() -> rows.getCount() == 40 && rows.getFirstVisiblePosition() > 0);
		TestSupport.scrollToEnd(rows, 44);
		assertEquals("Open ride 43", name(rows, 43));
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < 44; i++) {
			// A category header is visible only on the first row of its group, so exactly two
			// headers are expected.
			if (TestSupport.row(rows, i).findViewById(R.id.tv_subTitle).getVisibility() == View.VISIBLE) {
				headers.add(TestSupport.text(rows, i, R.id.tv_subTitle) + " at " + i);
			}
		}
		assertEquals(Arrays.asList("Past Rides at 0", "Rides Coming Up at 22"), headers);
	}

	/** The Nearby list as a device with a location fix runs it. */
	private RideListActivity nearbyAt(double lat, double lng) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the list opens, and the fix arrives only after it is
		// created, as on a device that finds its location late.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		RideListActivity nearby = openList(R.id.ll_ridesNearby);
		TestSupport.gpsFix(lat, lng);
		return nearby;
	}

	@Test
	public void nearbyListsPublicRidesCloseToTheDeviceNearestFirst() {
		String me = TestSupport.loggedIn(api, "eve@example.com");
		ride(api, me, "Across town", "Public", 1, -33.95, 151.25);
		ride(api, me, "Round the corner", "Public", 2, -33.86, 151.21);
		// Rides far from the device and rides that are not Public are left out, so two rows are
		// expected.
		ride(api, me, "In another city", "Public", 1, -37.81, 144.96);
		ride(api, me, "Friends only", "Friends", 1, -33.86, 151.21);
		ListView rows = waitForRows(nearbyAt(-33.87, 151.21), R.id.list_rides, 2);
		// Round the corner is about 1 km from the fix and Across town about 10 km, which gives
		// this order.
		assertEquals("Round the corner", name(rows, 0));
		assertEquals("Across town", name(rows, 1));
	}

	@Test
	public void theMapShowsRoutesByFilterAndAMarkersPopupSharesOpensAndFavouritesItsRide() {
		String me = TestSupport.loggedIn(api, "fay@example.com");
		ride(api, me, "Coming soon", "Public", 1, -33.86, 151.21);
		String pastID = Store.text(ride(api, me, "Done already", "Public", -1, -33.87, 151.22), "rideID");
		RideListActivity nearby = nearbyAt(-33.87, 151.21);
		waitForRows(nearby, R.id.list_rides, 2);
		GoogleMap map = TestSupport.mapOf(nearby, R.id.mapFragment);
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.rl_map).getVisibility());
		// One route polyline for each of the two nearby rides.
		assertEquals(2, map.getPolylines().size());

		nearby.findViewById(R.id.tv_listView).performClick();
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.list_rides).getVisibility());
		assertEquals(View.GONE, nearby.findViewById(R.id.rl_map).getVisibility());
		nearby.findViewById(R.id.tv_mapView).performClick();
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.rl_map).getVisibility());

		// Each time filter keeps one marker; the past filter's marker belongs to Done already,
		// which the popup below is built for.
		nearby.findViewById(R.id.btn_future_ride).performClick();
		assertEquals(1, map.getMarkers().size());
		nearby.findViewById(R.id.btn_past_ride).performClick();
		assertEquals(1, map.getMarkers().size());
		Marker past = map.getMarkers().get(0);
		assertTrue(map.clickMarker(past));
		// The popup is found as the most recent popup window the application showed, not through
		// the activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Done already", ((TextView) popup.findViewById(R.id.tv_ride_name)).getText().toString());

		popup.findViewById(R.id.tv_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(nearby).getNextStartedActivity().getAction());
		popup.findViewById(R.id.tv_details).performClick();
		Intent details = shadowOf(nearby).getNextStartedActivity();
		assertEquals(RideDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(pastID, details.getStringExtra("rideID"));

		TextView favourite = (TextView) popup.findViewById(R.id.tv_add_to_favorites);
		assertEquals("ADD TO FAVOURITES", favourite.getText().toString());
		favourite.performClick();
		waitFor(() -> favourite.getText().toString().equals("FAVOURITE"));
		assertTrue(Store.has(api.store.find("rides", "rideID", pastID).getAsJsonArray("favouriteOf"), me));
		favourite.performClick();
		waitFor(() -> favourite.getText().toString().equals("ADD TO FAVOURITES"));
		assertEquals(0, api.store.find("rides", "rideID", pastID).getAsJsonArray("favouriteOf").size());

		nearby.findViewById(R.id.btn_all_ride).performClick();
		assertEquals(2, map.getMarkers().size());
	}

	@Test
	public void aRideAddedToMyRidesFromAListIsStarredAndListedInMyRides() {
		String me = TestSupport.loggedIn(api, "gus@example.com");
		String other = TestSupport.addUser(api, "hal@example.com", "password1", "Hal");
		String rideID = Store.text(ride(api, other, "Sunday run", "Public", 3, -33.8, 151.2), "rideID");
		RideListActivity featured = openList(R.id.ll_recommendedRide);
		ListView rows = waitForRows(featured, R.id.list_rides, 1);
		// Waiting until a row view is laid out is needed before one of its buttons can be clicked.
		waitFor(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.tv_add_to_myride).performClick();
		// The adapter item is updated to status "1" only after the server accepts the request,
		// which the inMyRidesOf check then confirms in the store.
		waitFor(() -> "1".equals(((FavouriteList) rows.getAdapter().getItem(0)).getAddToMyRideStatus()));
		assertTrue(Store.has(api.store.find("rides", "rideID", rideID).getAsJsonArray("inMyRidesOf"), me));

		assertEquals("Sunday run", name(waitForRows(openList(R.id.ll_myRide), R.id.list_rides, 1), 0));
	}

	@Test
	public void aPageThatFailsToLoadIsToldAndAskedForAgainAtTheEndAndAClosedListHearsNoMoreEvents() {
		String me = TestSupport.loggedIn(api, "ivy@example.com");
		// 21 rides give a full first page of 20, so scrolling to the end requests a second page.
		for (int i = 0; i < 21; i++) {
			ride(api, me, "Ride " + i, "Public", 1, -33.8, 151.2);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RideListActivity.class).putExtra("rideType", "Featured rides");
		ActivityController<RideListActivity> list = Robolectric.buildActivity(RideListActivity.class, intent).setup();
		ListView rows = waitForRows(list.get(), R.id.list_rides, 20);
		// Stopping the server makes every later page request fail.
		api.stop();
		// The toast is reset on each pass, so the second toast proves the failed page was
		// requested again rather than left marked as loaded.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			rows.setSelection(19);
			TestSupport.waitForToast(list.get().getString(R.string.error_server));
		}
		list.get().findViewById(R.id.img_back).performClick();
		// After the back click the list is taken through its lifecycle to destroy, after which it
		// must no longer be registered on the default EventBus.
		list.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(list.get()));
	}
}
