/*
 * Robolectric tests that drive the active-ride screens against an ApiServer, which each test
 * instance starts in its field initializer and stops after the test. The static helpers fill the
 * server's store directly: ride inserts a timed rides row, riding adds another rider's
 * riderPositions row, and opened starts ActiveRideActivity the way the list does. The screen is
 * treated as ready only once its header reads "Coast run", so every ride opened through these
 * helpers must have that name. PushTest and RideCommentsTest reuse ride, riding and open, so
 * changes to them reach those tests too.
 */
package com.evvirio.free.activeride;

import static com.evvirio.free.TestSupport.gpsFix;
import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.evvirio.free.ActiveRideActivity;
import com.evvirio.free.ActiveRideListActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.fragment.RidesFragment;
import com.evvirio.free.location.MapDisplayUtils;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;
import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The active ride: the list of one's active rides, the ride's screen with its map, and riding it. */
@RunWith(RobolectricTestRunner.class)
public class ActiveRideTest {

	/**
	 * JUnit builds a new instance for every test method, so each test gets its own server and
	 * store, and no rides or users carry over between tests.
	 */
	final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	/** A ride as createRide keeps it, from now + fromSeconds to now + toSeconds, with the riders who joined it. */
	static String ride(ApiServer api, String ownerID, String name, long fromSeconds, long toSeconds, String... joined) {
		// The offsets are added straight onto Store.now(), so they share its unit; for example
		// -600 and 3600 give a ride that is already under way and still has an hour to run.
		long now = Long.parseLong(Store.now());
		JsonObject ride = new JsonObject();
		ride.addProperty("rideName", name);
		// The two points are encoded with the app's own MapDisplayUtils, so the overview polyline
		// is stored in the form the screen decodes.
		ride.addProperty("polylineOverview", new MapDisplayUtils().encode(new ArrayList<LatLng>(
				Arrays.asList(new LatLng(-33.85, 151.21), new LatLng(-33.60, 151.32)))));
		// Start and end are stored as strings, like the other values the store keeps.
		ride.addProperty("starttime", "" + (now + fromSeconds));
		ride.addProperty("endtime", "" + (now + toSeconds));
		ride.addProperty("additionInformation", "Fuel stop at Mona Vale");
		ride.addProperty("userID", ownerID);
		ride.add("joined", TestSupport.jsonArray(joined));
		// insert adds the generated ID to the row under "rideID", and the ID is read back as the
		// ride's key for the tests.
		return api.store.insert("rides", "rideID", ride).get("rideID").getAsString();
	}

	/** A rider who started the ride on their own phone and is at this place. */
	static void riding(ApiServer api, String rideID, String userID, double lat, double lng) {
		JsonObject position = new JsonObject();
		// The key joins ride and user with a slash, which is the same form the tests use to find
		// the signed-in user's own position row.
		position.addProperty("key", rideID + "/" + userID);
		position.addProperty("rideID", rideID);
		position.addProperty("userID", userID);
		position.addProperty("lat", "" + lat);
		position.addProperty("long", "" + lng);
		// The "riding" status is what lets the riding test expect this rider's marker before the
		// user starts.
		position.addProperty("status", "riding");
		// The row is added to the table as it is, so no generated ID is put into it.
		api.store.table("riderPositions").add(position);
	}

	/** The ride's screen opened as the active rides list opens it. */
	static ActiveRideActivity open(String rideID) {
		return opened(rideID).get();
	}

	static ActivityController<ActiveRideActivity> opened(String rideID) {
		// The ride ID travels under the "key" extra, the extra that the list test checks the list
		// puts on its intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveRideActivity.class).putExtra("key", rideID);
		// setup() takes the activity through create, start and resume, so its views and map exist
		// before the wait below.
		ActivityController<ActiveRideActivity> screen = Robolectric.buildActivity(ActiveRideActivity.class, intent).setup();
		// The header is filled in from the server, so this wait is what shows the ride has loaded.
		waitFor(() -> text(screen.get(), R.id.tv_header).equals("Coast run"));
		return screen;
	}

	static List<String> markers(ActiveRideActivity screen) {
		GoogleMap map = TestSupport.mapOf(screen, R.id.mapFragment);
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			// Markers with no title at all are left out, but a marker whose title is empty is kept
			// as "". The refused-fix test relies on this when it expects [""].
			if (marker.getTitle() != null) {
				titles.add(marker.getTitle());
			}
		}
		return titles;
	}

	@Test
	public void theRidesHubListsTheUsersActiveRidesAndOpensOne() {
		String userID = TestSupport.loggedIn(api, "sam@example.com");
		String other = TestSupport.addUser(api, "bo@example.com", "password1", "Bo");
		// Only this ride is both joined by the user and under way. The other three are left out
		// because it starts in a week, the user has not joined it, or it ended 23 hours ago
		// (-86400 to -82800 seconds).
		String rideID = ride(api, other, "Coast run", -600, 3600, userID);
		ride(api, userID, "Next week", 7 * 86400, 7 * 86400 + 3600);
		ride(api, other, "Not joined", -600, 3600);
		ride(api, userID, "Yesterday", -86400, -82800);

		RidesFragment ridesSection = TestSupport.openSection(R.id.fl_rides, RidesFragment.class);
		ridesSection.getView().findViewById(R.id.ll_activeRide).performClick();
		// The list screen is built from the intent the rides section started, as the app would
		// launch it.
		ActiveRideListActivity list = Robolectric.buildActivity(ActiveRideListActivity.class, nextStarted(ridesSection.getActivity())).setup().get();
		ListView rides = (ListView) list.findViewById(R.id.lv_activeRides);
		// A count of exactly 1 shows that the three other rides are left out of the list.
		waitFor(() -> rides.getCount() == 1);
		// A real row view is passed so the list's item-click handler runs just as it would for a
		// tap on the first row.
		rides.performItemClick(rides.getAdapter().getView(0, null, rides), 0, 0);

		Intent opened = nextStarted(list);
		assertEquals(ActiveRideActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(rideID, opened.getStringExtra("key"));
	}

	@Test
	public void ridingSendsEachFixShowsTheOtherRidersAndTheStatsAndPausesResumesAndStops() {
		String userID = TestSupport.loggedIn(api, "sam@example.com");
		String bo = TestSupport.addUser(api, "bo@example.com", "password1", "Bo");
		String rideID = ride(api, bo, "Coast run", -600, 3600, userID);
		riding(api, rideID, bo, -33.80, 151.25);

		ActivityController<ActiveRideActivity> ride = opened(rideID);
		ActiveRideActivity screen = ride.get();
		// Two riders are counted, Bo and the user who joined, even though only Bo has started.
		assertEquals("2 Riding today", text(screen, R.id.tv_count));
		assertEquals("Bo Rider,Sam Rider", text(screen, R.id.tv_nameRiders));
		// Before the user starts, only Bo's riderPositions row gives a marker.
		assertEquals(Arrays.asList("Bo Rider"), markers(screen));

		screen.findViewById(R.id.tvStartAndPauseRide).performClick();
		// The button only turns to "Pause ride" after a GPS fix following the tap.
		gpsFix(-33.85, 151.21);
		waitFor(() -> text(screen, R.id.tvStartAndPauseRide).equals("Pause ride"));
		gpsFix(-33.85, 151.21);
		long riding = System.currentTimeMillis();
		// Waiting more than a second keeps the ride time and average speed above zero, so the
		// speed pattern below can demand a non-zero first digit.
		waitFor(() -> System.currentTimeMillis() > riding + 1000);
		// A step of 0.01 degrees of latitude, from -33.85 to -33.84, is what the screen shows as
		// 1.1092 km.
		gpsFix(-33.84, 151.21);
		// The row is fetched once and read again after each step, so these checks follow the
		// store's own row object as the app updates it.
		JsonObject position = api.store.find("riderPositions", "key", rideID + "/" + userID);
		waitFor(() -> Store.text(position, "lat").equals("-33.84") && markers(screen).size() == 2);
		assertEquals("riding", Store.text(position, "status"));
		assertEquals(Arrays.asList("Bo Rider", "Sam Rider"), markers(screen));
		assertEquals("1.1092 km", text(screen, R.id.tv_distance));
		assertTrue(text(screen, R.id.tv_ride_time).matches("0 hr 0 min, \\d+ sec"));
		assertTrue(text(screen, R.id.tv_avg_speed).matches("[1-9][0-9.]* km/h"));

		// A second tap pauses the ride, turns the button to "Play ride" and sets the status to
		// "paused".
		screen.findViewById(R.id.tvStartAndPauseRide).performClick();
		waitFor(() -> text(screen, R.id.tvStartAndPauseRide).equals("Play ride"));
		assertEquals("paused", Store.text(position, "status"));
		screen.findViewById(R.id.tvStartAndPauseRide).performClick();
		// The resume needs a fix, like the first start, before the button turns back to "Pause
		// ride".
		gpsFix(-33.83, 151.21);
		waitFor(() -> text(screen, R.id.tvStartAndPauseRide).equals("Pause ride"));
		assertEquals("riding", Store.text(position, "status"));
		gpsFix(-33.83, 151.21);
		// The move from -33.84 at the pause to -33.83 after the resume happened while paused, so
		// it adds nothing to the 1.1092 km.
		assertEquals("the way while paused is not counted", "1.1092 km", text(screen, R.id.tv_distance));
		assertTrue("the ride's time goes on from the pause", text(screen, R.id.tv_ride_time).matches("0 hr 0 min, [1-9]\\d* sec"));
		screen.findViewById(R.id.tvStopRide).performClick();
		waitFor(screen::isFinishing);
		assertEquals("stopped", Store.text(position, "status"));
		// The screen is driven all the way to destroy, and after that it must no longer be
		// registered on the EventBus.
		ride.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(screen));
	}

	@Test
	public void aStartAnsweredOnceForEachFixThatCameBeforeItKeepsTheRideTimeGoingOnFromThePause() {
		String userID = TestSupport.loggedIn(api, "sam@example.com");
		ActiveRideActivity screen = open(ride(api, userID, "Coast run", -600, 3600));
		// Two fixes reach the screen before the server answers, so two START answers arrive. The
		// time must still count from this tap, not from the second answer.
		playWithTwoFixesBeforeTheAnswer(screen);
		long riding = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > riding + 2000);
		gpsFix(-33.85, 151.21);
		assertTrue("the first start counts from now", text(screen, R.id.tv_ride_time).matches("0 hr 0 min, [2-9] sec"));

		screen.findViewById(R.id.tvStartAndPauseRide).performClick();
		waitFor(() -> text(screen, R.id.tvStartAndPauseRide).equals("Play ride"));
		long paused = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > paused + 3000);
		playWithTwoFixesBeforeTheAnswer(screen);
		gpsFix(-33.85, 151.21);
		// If the resume started counting from zero, the time would read 0 or 1 seconds after the
		// three-second wait. The pattern needs at least 2, so the count carries on from the pause.
		assertTrue("a resume goes on from the pause", text(screen, R.id.tv_ride_time).matches("0 hr 0 min, [2-9] sec"));
	}

	/** Taps Play and the GPS gives two fixes before the server answers, so that two START answers come. */
	static void playWithTwoFixesBeforeTheAnswer(ActiveRideActivity screen) {
		// The toast count is cleared first, so the wait below counts only the toasts from this
		// Play.
		ShadowToast.reset();
		screen.findViewById(R.id.tvStartAndPauseRide).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-33.85);
		fix.setLongitude(151.21);
		LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// The two fixes are sent back to back through the shadow LocationManager, so both reach
		// the screen before any answer comes back.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(manager).simulateLocation(fix);
		// Two toasts show that both START answers have come back before the test goes on.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRecreatedIsCroppedAndAnEmptyGalleryPickIsIgnored() {
		String userID = TestSupport.loggedIn(api, "sam@example.com");
		ActivityController<ActiveRideActivity> ride = opened(ride(api, userID, "Coast run", -600, 3600));
		ride.get().findViewById(R.id.tvTakePhoto).performClick();
		TestSupport.clickInDialog(R.id.tv_takePhoto);
		Intent camera = nextStarted(ride.get());
		// The test does the camera's part by writing a 60x40 JPEG to the path the intent asked
		// for.
		TestSupport.writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
		// The activity is recreated before the result arrives, so the new instance must still find
		// the photo it asked the camera for and start CropImage.
		ride.recreate();
		shadowOf(ride.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(CropImage.class.getName(), nextStarted(ride.get()).getComponent().getClassName());
		// As the test name says, an empty gallery pick from the same button must be ignored.
		RidersAndMessagesTest.pickNothing(ride.get(), R.id.tvTakePhoto);
	}

	@Test
	public void whenTheServerRefusesAFixTheMapShowsTheUsersOwnPosition() {
		String userID = TestSupport.loggedIn(api, "sam@example.com");
		String bo = TestSupport.addUser(api, "bo@example.com", "password1", "Bo");
		String rideID = ride(api, bo, "Coast run", -600, 3600, userID);
		riding(api, rideID, bo, -33.80, 151.25);
		ActiveRideActivity screen = open(rideID);
		screen.findViewById(R.id.tvStartAndPauseRide).performClick();
		gpsFix(-33.85, 151.21);
		waitFor(() -> text(screen, R.id.tvStartAndPauseRide).equals("Pause ride"));

		// Moving the ride's end one second into the past makes the server refuse the next fix.
		api.store.find("rides", "rideID", rideID).addProperty("endtime", "" + (Long.parseLong(Store.now()) - 1));
		gpsFix(-33.84, 151.21);
		// Bo's titled marker disappears, and only one marker with an empty title is left, for the
		// user's own position.
		waitFor(() -> markers(screen).equals(Arrays.asList("")));
		assertEquals("riding", Store.text(api.store.find("riderPositions", "key", rideID + "/" + userID), "status"));
		// The refused fix never reached the store: the row keeps the -33.85 from the first fix and
		// stays "riding".
		assertEquals("-33.85", Store.text(api.store.find("riderPositions", "key", rideID + "/" + userID), "lat"));
	}
}
