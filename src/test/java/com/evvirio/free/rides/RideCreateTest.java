/*
 * End-to-end Robolectric tests of organising, reviewing, publishing, sharing, updating and
 * recording rides, plus the step helpers that RideCreateRulesTest also calls. Tests drive real
 * activities and move between them through the intents those activities start. A helper clicks a
 * view, builds the started activity from that intent, acts on it, and hands its result back to the
 * calling form with TestSupport.returnResult. The fake ApiServer holds what the app reads and
 * writes, so tests seed its store before opening screens and inspect it afterwards. The nested
 * Places shadow stands in for the platform Geocoder and resolves only the names in its static
 * table, which logIn resets before every test.
 */
package com.evvirio.free.rides;

import static com.evvirio.free.TestSupport.click;
import static com.evvirio.free.TestSupport.gpsFix;
import static com.evvirio.free.TestSupport.mapOf;
import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.open;
import static com.evvirio.free.TestSupport.returnResult;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.free.AddFriendsActivity;
import com.evvirio.free.AddGroupsActivity;
import com.evvirio.free.MyRideDetailsActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.NewRideActivity;
import com.evvirio.free.PickRouteActivity;
import com.evvirio.free.PickYourTimeActivity;
import com.evvirio.free.R;
import com.evvirio.free.RecordRideActivity;
import com.evvirio.free.ReviewRideDetailsActivity;
import com.evvirio.free.RideListActivity;
import com.evvirio.free.ShareRideActivity;
import com.evvirio.free.TestSupport;
import com.evvirio.free.UpdateRideActivity;
import com.evvirio.free.ViewRouteActivity;
import com.evvirio.free.fragment.RidesFragment;
import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.model.FavouriteList;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideCreateTest.Places.class)
public class RideCreateTest {

	/**
	 * These points serve both as map taps and as geocoder answers. Because Places matches
	 * coordinates exactly, tapping one of them resolves to its name.
	 */
	static final LatLng SYDNEY = new LatLng(-33.86882, 151.20929), WOLLONGONG = new LatLng(-34.42780, 150.89311);

	final ApiServer api = TestSupport.startServer();
	/**
	 * Id of the logged-in organiser, compared later with the userID of stored rides.
	 */
	String me;

	@Before
	public void logIn() {
		// The table is static and RideCreateRulesTest fills it too, so start from empty and add
		// only the two known places.
		Places.named.clear();
		Places.named.put("Sydney", SYDNEY);
		Places.named.put("Wollongong", WOLLONGONG);
		me = TestSupport.loggedIn(api, "org@example.com");
	}

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void createAReviewItPublishItAndShareIt() {
		// Seeds a befriended second user and a group owned by the organiser, so the friend and
		// group pickers each offer one row to tap. The group's id is read back from the inserted
		// object so the ride's stored group list can be checked.
		String kim = TestSupport.addUser(api, "kim@example.com", "password1", "Kim");
		TestSupport.befriend(api, me, kim);
		JsonObject group = json("{'groupName':'Coast Riders','groupOwner':'" + me + "','members':['" + me + "']}");
		String groupID = Store.text(api.store.insert("groups", "groupID", group), "groupID");

		NewRideActivity form = openNewRide();
		fill(form, "Coast run", "Breakfast at the top");
		long[] times = pickTimes(form, 3);
		pickRoute(form, SYDNEY, WOLLONGONG);
		addRestStop(form, "Bulli Tops");
		// click returns the intent the form started. The picker is built from it, a row is ticked,
		// OK is tapped, and its result is fed back into the form.
		Intent started = click(form, R.id.ll_friends, AddFriendsActivity.class);
		AddFriendsActivity friends = Robolectric.buildActivity(AddFriendsActivity.class, started).setup().get();
		tapRow(friends, R.id.list_friends, 0);
		friends.findViewById(R.id.tv_ok).performClick();
		returnResult(form, started, friends);
		started = click(form, R.id.ll_groups, AddGroupsActivity.class);
		AddGroupsActivity groups = Robolectric.buildActivity(AddGroupsActivity.class, started).setup().get();
		tapRow(groups, R.id.list_groups, 0);
		groups.findViewById(R.id.tv_ok).performClick();
		returnResult(form, started, groups);
		// Ticking both boxes is expected to store reminderStatus 1 and status Public.
		form.findViewById(R.id.cb_reminder).performClick();
		form.findViewById(R.id.cb_open).performClick();

		ReviewRideDetailsActivity review = open(form, R.id.btn_done, ReviewRideDetailsActivity.class);
		assertEquals("Coast run", text(review, R.id.tv_ride_title));
		assertEquals("Kim", text(review, R.id.tv_invite));
		assertEquals("Coast Riders", text(review, R.id.tv_inviteG));
		assertEquals("Bulli Tops", ((ListView) review.findViewById(R.id.lv_restStops)).getAdapter().getItem(0));
		assertTrue(((CheckBox) review.findViewById(R.id.cb_reminder)).isChecked() && ((CheckBox) review.findViewById(R.id.cb_open)).isChecked());

		ShareRideActivity share = open(review, R.id.btn_done, ShareRideActivity.class);
		assertTrue(ShadowToast.showedToast("Ride created successfully."));
		assertEquals("Coast run", text(share, R.id.tv_ride_title));
		JsonObject ride = api.store.find("rides", "rideName", "Coast run");
		assertEquals(me, Store.text(ride, "userID"));
		// The store keeps times in seconds, while pickTimes returns milliseconds that still carry
		// the current seconds. The 59-second tolerance absorbs that. For example, a Calendar built
		// at 08:30:41 is 41 s past the stored 08:30:00.
		assertEquals(times[0] / 1000, Long.parseLong(Store.text(ride, "starttime")), 59);
		assertEquals(times[1] / 1000, Long.parseLong(Store.text(ride, "endtime")), 59);
		assertEquals("Sydney", Store.text(ride, "startLocation"));
		assertEquals("Wollongong", Store.text(ride, "endLocation"));
		assertEquals(65, Double.parseDouble(Store.text(ride, "distance")) / 1000, 5);
		// Rest stops, friends and groups are stored as JSON arrays. Friends and groups hold ids,
		// not display names.
		assertEquals("[\"Bulli Tops\"]", Store.text(ride, "addRestStops"));
		assertEquals("[\"" + kim + "\"]", Store.text(ride, "friends"));
		assertEquals("[\"" + groupID + "\"]", Store.text(ride, "groupName"));
		assertEquals("1 Public Breakfast at the top", Store.text(ride, "reminderStatus") + " " + Store.text(ride, "status") + " " + Store.text(ride, "additionInformation"));

		// Sharing goes through a chooser rather than a fixed app.
		share.findViewById(R.id.ll_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(share).getAction());
		assertRoute(open(share, R.id.rl_viewRoute, ViewRouteActivity.class), SYDNEY, WOLLONGONG);
		// Done on the share screen returns home. The test waits until the rides tab's fragment is
		// in place, then the organiser's own ride list must hold exactly the new ride.
		Intent done = click(share, R.id.btn_done, NavigationScreenActivity.class);
		NavigationScreenActivity home = Robolectric.buildActivity(NavigationScreenActivity.class, done).setup().get();
		waitFor(() -> home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof RidesFragment);
		ListView mine = (ListView) open(home, R.id.ll_myRide, RideListActivity.class).findViewById(R.id.list_rides);
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		assertEquals("Coast run", ((FavouriteList) mine.getAdapter().getItem(0)).getRideName());
	}

	@Test
	public void viewARidesRouteOnTheMap() {
		NewRideActivity form = openNewRide();
		fill(form, "Short hop", "Coffee");
		pickTimes(form, 1);
		pickRoute(form, WOLLONGONG, SYDNEY);
		ReviewRideDetailsActivity review = open(form, R.id.btn_done, ReviewRideDetailsActivity.class);
		// Order matters: assertRoute expects the polyline to start at the origin and end at the
		// destination.
		assertRoute(open(review, R.id.rl_pickRoute, ViewRouteActivity.class), WOLLONGONG, SYDNEY);
	}

	@Test
	public void updateOnesOwnRideFromItsDetailsKeepingItsRestStops() {
		// A ride already owned by the organiser with one rest stop. The update below must keep
		// that stop.
		JsonObject seeded = json("{'userID':'" + me + "','rideName':'Hills','additionInformation':'Bring water','starttime':'1900000000',"
				+ "'endtime':'1900007200','startLocation':'Sydney','endLocation':'Wollongong','status':'Friends','reminderStatus':'0',"
				+ "'distance':'65000','startLocLatitude':'-33.86882','startLocLongitute':'151.20929','endLocLatitude':'-34.4278',"
				+ "'endLocLongitute':'150.89311','polylineOverview':'','addRestStops':['Bald Hill'],'friends':[],'groupName':[],"
				+ "'joined':[],'likedBy':[],'favouriteOf':[],'inMyRidesOf':[]}");
		String rideID = Store.text(api.store.insert("rides", "rideID", seeded), "rideID");

		ActivityController<MyRideDetailsActivity> details = Robolectric.buildActivity(MyRideDetailsActivity.class,
				new Intent().putExtra("rideID", rideID)).setup();
		// The details screen loads the ride from the server after setup, so the test waits for the
		// title before tapping edit.
		waitFor(() -> "Hills".equals(text(details.get(), R.id.tv_ride_title)));
		UpdateRideActivity update = open(details.get(), R.id.tvEditRide, UpdateRideActivity.class);
		assertEquals("Bring water", ((EditText) update.findViewById(R.id.et_ride_info)).getText().toString());
		// Only the title and one added rest stop change. The stored list must append to the seeded
		// stop, not replace it, and starttime stays as seeded.
		type(update, R.id.et_title, "Hills and coast");
		addRestStop(update, "Stanwell Park");
		update.findViewById(R.id.btn_done).performClick();
		waitFor(update::isFinishing);
		assertTrue(ShadowToast.showedToast("Ride updated successfully."));
		JsonObject ride = api.store.find("rides", "rideID", rideID);
		assertEquals("[\"Bald Hill\",\"Stanwell Park\"]", Store.text(ride, "addRestStops"));
		assertEquals("1900000000", Store.text(ride, "starttime"));

		// Pausing and resuming the details screen is expected to fetch the ride again, showing the
		// new title and both rest stops.
		details.pause().resume();
		waitFor(() -> "Hills and coast".equals(text(details.get(), R.id.tv_ride_title)));
		assertEquals(2, ((ListView) details.get().findViewById(R.id.lv_restStops)).getAdapter().getCount());
	}

	@Test
	public void recordARideThenSaveItAsANewRide() {
		// GPS must be enabled for the recorder to take fixes.
		LocationManager locations = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The fourth fix below, -34.33, 150.91, equals this entry exactly. The reverse lookup
		// therefore names the rest stop taken there Bulli Tops, and the new-ride form later lists
		// that name.
		Places.named.put("Bulli Tops", new LatLng(-34.33, 150.91));
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		home.findViewById(R.id.fl_rides).performClick();
		waitFor(() -> home.findViewById(R.id.llRecordRide) != null);
		RecordRideActivity record = open(home, R.id.llRecordRide, RecordRideActivity.class);

		record.findViewById(R.id.btnStart).performClick();
		// Start turns the same button into the save button, which is tapped again below.
		assertEquals("Save & Complete Ride", text(record, R.id.btnStart));
		gpsFix(-34.30, 150.91);
		gpsFix(-34.30, 150.92);
		gpsFix(-34.33, 150.92);
		// The distance text is read after the third fix, so it covers only the two legs between
		// fixes one, two and three. The expected kilometres are built from the same two legs with
		// the app's own distance function, within 1 m.
		String distance = text(record, R.id.tv_distance);
		gpsFix(-34.33, 150.91);
		double km = (MapDisplayUtils.calculateDistance(-34.30, 150.91, -34.30, 150.92) + MapDisplayUtils.calculateDistance(-34.30, 150.92, -34.33, 150.92)) / 1000;
		assertEquals(km, Double.parseDouble(distance.replace(" km", "")), 0.001);
		// All four fixes, including the one after the reading, end up in the drawn polyline.
		assertEquals(4, mapOf(record, R.id.record_route).getPolylines().get(0).getPoints().size());
		record.findViewById(R.id.btn_rest_Stop).performClick();
		assertTrue(ShadowToast.showedToast("Rest stop is stored successfully."));

		record.findViewById(R.id.btnStart).performClick();
		// Confirming the save starts NewRideActivity with the recorded route and rest stops and
		// finishes the recorder. The form then offers View Route instead of a picker, and the
		// route screen gets the same four points.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NewRideActivity form = Robolectric.buildActivity(NewRideActivity.class, nextStarted(record)).setup().get();
		assertTrue(record.isFinishing());
		assertEquals("View Route", text(form, R.id.tv_pickRoute));
		assertEquals("Bulli Tops", ((ListView) form.findViewById(R.id.lv_restStops)).getAdapter().getItem(0));
		ViewRouteActivity route = open(form, R.id.rl_pickRoute, ViewRouteActivity.class);
		assertEquals(4, mapOf(route, R.id.view_route).getPolylines().get(0).getPoints().size());
	}

	@Test
	public void backingOutOfEachPickerKeepsTheForm() {
		NewRideActivity form = openNewRide();
		fill(form, "Loop", "Easy pace");
		pickTimes(form, 2);
		pickRoute(form, SYDNEY, WOLLONGONG);
		String when = text(form, R.id.et_startTime);
		// Each row pairs the view that opens a picker with the picker's class. Every picker is
		// opened and left with its back button, and its result is fed back to the form.
		for (Object[] picker : new Object[][] { { R.id.et_startTime, PickYourTimeActivity.class }, { R.id.rl_pickRoute, PickRouteActivity.class },
				{ R.id.ll_friends, AddFriendsActivity.class }, { R.id.ll_groups, AddGroupsActivity.class } }) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) picker[1];
			Intent started = click(form, (Integer) picker[0], type);
			Activity opened = Robolectric.buildActivity(type, started).setup().get();
			opened.findViewById(R.id.img_back).performClick();
			returnResult(form, started, opened);
		}
		// Backing out must keep the picked time and route. Change Route shows that a route is
		// still set.
		assertEquals(when, text(form, R.id.et_startTime));
		assertEquals("Change Route", text(form, R.id.tv_pickRoute));
		// the review turned: the recreated screen reads the same ride again
		ReviewRideDetailsActivity review = Robolectric.buildActivity(ReviewRideDetailsActivity.class,
				click(form, R.id.btn_done, ReviewRideDetailsActivity.class)).setup().recreate().get();
		assertEquals(when, text(review, R.id.tv_startTime));
		assertRoute(open(review, R.id.rl_pickRoute, ViewRouteActivity.class), SYDNEY, WOLLONGONG);
	}

	// ---- the steps a person takes, and what the screens show

	static NewRideActivity openNewRide() {
		// The rides tab fills in after the click, so the organise tile is awaited before it is
		// opened.
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		home.findViewById(R.id.fl_rides).performClick();
		waitFor(() -> home.findViewById(R.id.ll_organiseRide) != null);
		return open(home, R.id.ll_organiseRide, NewRideActivity.class);
	}

	static void fill(Activity form, String title, String information) {
		type(form, R.id.et_title, title);
		type(form, R.id.et_ride_info, information);
	}

	/** Picks a start in the given number of days at 08:30 and a finish at 17:00 that day; returns both in ms. */
	static long[] pickTimes(Activity form, int days) {
		// The expected times are built here from a clone of the chosen day, not read from the
		// screen. Only hour and minute are set, so the current seconds and milliseconds remain,
		// and callers compare with a tolerance.
		Intent started = click(form, R.id.et_startTime, PickYourTimeActivity.class);
		PickYourTimeActivity picker = Robolectric.buildActivity(PickYourTimeActivity.class, started).setup().get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		long[] times = new long[2];
		int[] rows = { R.id.ll_start, R.id.ll_finish };
		int[][] hours = { { 8, 30 }, { 17, 0 } };
		// Tapping a row opens the date dialog. pick confirms it, which opens the time dialog, and
		// pick confirms that too.
		for (int i = 0; i < 2; i++) {
			picker.findViewById(rows[i]).performClick();
			pick(picker, day, hours[i][0], hours[i][1]);
			Calendar at = (Calendar) day.clone();
			at.set(Calendar.HOUR_OF_DAY, hours[i][0]);
			at.set(Calendar.MINUTE, hours[i][1]);
			times[i] = at.getTimeInMillis();
		}
		// Done on the picker sets its result, which returnResult then delivers to the form.
		picker.findViewById(R.id.tv_done).performClick();
		returnResult(form, started, picker);
		return times;
	}

	/** Picks the day and the time in the date picker shown and the time picker it opens. */
	static void pick(FragmentActivity picker, Calendar day, int hour, int minute) {
		// The date dialog must be confirmed first, because the time dialog only appears after it.
		DatePickerDialog date = (DatePickerDialog) shownDialog(picker, "datePicker");
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TimePickerDialog time = (TimePickerDialog) shownDialog(picker, "timePicker");
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static android.app.Dialog shownDialog(FragmentActivity activity, String tag) {
		// Finding the fragment is not enough: a DialogFragment creates its dialog only when it
		// starts. The wait also covers getDialog, so the casts in pick never see null.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Picks the route by tapping its start and its end on the map. */
	static void pickRoute(Activity form, LatLng from, LatLng to) {
		// The two taps go to the same map, first origin then destination. After a third tap the
		// picker would start over.
		Intent started = click(form, R.id.rl_pickRoute, PickRouteActivity.class);
		PickRouteActivity picker = Robolectric.buildActivity(PickRouteActivity.class, started).setup().get();
		mapOf(picker, R.id.pick_route).clickMap(from);
		mapOf(picker, R.id.pick_route).clickMap(to);
		picker.findViewById(R.id.btn_done).performClick();
		returnResult(form, started, picker);
	}

	static void addRestStop(Activity form, String stop) {
		form.findViewById(R.id.tv_add_rest_stop).performClick();
		// The rest-stop prompt is the latest alert dialog, and its custom view is the text field
		// for the stop's name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(stop);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	static void tapRow(Activity activity, int listId, int row) {
		ListView list = (ListView) activity.findViewById(listId);
		// The adapter may be filled by a server call, so the test waits until the wanted row
		// exists. populateItems then makes the ListView create its child views, without which
		// getChildAt would return null.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		shadowOf(list).populateItems();
		list.getChildAt(row).performClick();
	}

	static JsonObject json(String text) {
		// Gson's JsonParser parses leniently, which lets tests write seed data with single quotes.
		return new JsonParser().parse(text).getAsJsonObject();
	}

	static void assertRoute(ViewRouteActivity route, LatLng from, LatLng to) {
		// Only the first polyline is checked. It must have exactly two points; the start's
		// latitude and the end's longitude are compared within 1e-5 degrees.
		List<LatLng> points = mapOf(route, R.id.view_route).getPolylines().get(0).getPoints();
		assertEquals(2, points.size());
		assertEquals(from.latitude, points.get(0).latitude, 1e-5);
		assertEquals(to.longitude, points.get(1).longitude, 1e-5);
	}

	/** The device's geocoder as this run gives it: the places the test names, found by name or at their point. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Insertion order is kept, so a reverse lookup lists matching places in the order they
		 * were added.
		 */
		static final Map<String, LatLng> named = new LinkedHashMap<String, LatLng>();

		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder as present lets the app use it.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			for (Map.Entry<String, LatLng> place : named.entrySet()) {
				// Coordinates must match exactly, with no tolerance, so a tap even slightly off a
				// named point finds nothing.
				if (place.getValue().latitude == latitude && place.getValue().longitude == longitude) {
					found.add(address(place.getKey(), place.getValue()));
				}
			}
			return found;
		}

		@Implementation
		protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
			List<Address> found = new ArrayList<Address>();
			// An unknown name still reaches the listener, with an empty list, and the call happens
			// before this method returns.
			if (named.containsKey(name)) {
				found.add(address(name, named.get(name)));
			}
			listener.onGeocode(found);
		}

		private static Address address(String name, LatLng point) {
			// Each answer carries the name as its first address line along with the point's
			// coordinates.
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, name);
			address.setLatitude(point.latitude);
			address.setLongitude(point.longitude);
			return address;
		}
	}
}
