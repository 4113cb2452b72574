/*
 * Robolectric tests of the refusals and edge cases in creating a ride. They cover the new-ride
 * form's validation order, the time picker across a configuration change, the route picker's tap
 * and lookup rules, a publish the server rejects, and the ride recorder's guards. Each test gets
 * its own fake API server from a field, logs a user in before it runs and stops the server
 * afterwards. The geocoder is replaced by RideCreateTest.Places. Its static name table is shared
 * with RideCreateTest, so logIn refills it each time.
 */
package com.evvirio.free.rides;

import static com.evvirio.free.TestSupport.mapOf;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.rides.RideCreateTest.SYDNEY;
import static com.evvirio.free.rides.RideCreateTest.WOLLONGONG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.evvirio.free.NewRideActivity;
import com.evvirio.free.NotificationActivity;
import com.evvirio.free.PickRouteActivity;
import com.evvirio.free.PickYourTimeActivity;
import com.evvirio.free.R;
import com.evvirio.free.RecordRideActivity;
import com.evvirio.free.ReviewRideDetailsActivity;
import com.evvirio.free.TestSupport;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideCreateTest.Places.class)
public class RideCreateRulesTest {

	/**
	 * JUnit builds a new instance for each test method, so every test starts with a fresh server
	 * and an empty store.
	 */
	private final ApiServer api = TestSupport.startServer();

	@Before
	public void logIn() {
		// Places.named is static and shared with RideCreateTest, whose recording test adds an
		// extra place. Clearing it first keeps each test's lookups limited to the two known
		// points.
		RideCreateTest.Places.named.clear();
		RideCreateTest.Places.named.put("Sydney", SYDNEY);
		RideCreateTest.Places.named.put("Wollongong", WOLLONGONG);
		// Run before every test, so the screens opened below already see a logged-in user.
		TestSupport.loggedIn(api, "rules@example.com");
	}

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void theFormAsksInTurnForTitleInformationTimesAndRouteAndLeavesTheEventBus() {
		ActivityController<NewRideActivity> opened = Robolectric.buildActivity(NewRideActivity.class).setup();
		NewRideActivity form = opened.get();
		String[] asks = { "Please Enter Ride title", "Please Enter Ride info", "Please Enter Start and End time", "Please pick origin address." };
		// Each pass fills one more field than the last and then taps Done, so the toast for a pass
		// names the first field still empty. For example, pass 2 has a title and information but
		// no times, so the form asks for start and end time. No pass picks a route, so none gets
		// past validation.
		for (int step = 0; step < asks.length; step++) {
			if (step == 1) {
				type(form, R.id.et_title, "Loop");
			} else if (step == 2) {
				type(form, R.id.et_ride_info, "Easy");
			} else if (step == 3) {
				RideCreateTest.pickTimes(form, 1);
			}
			form.findViewById(R.id.btn_done).performClick();
			assertTrue(ShadowToast.showedToast(asks[step]));
		}
		// None of the four taps may open the review screen.
		assertNull(shadowOf(form).getNextStartedActivity());
		// Backing out and then running the full lifecycle to destroy must leave the form
		// unregistered from the default EventBus.
		form.findViewById(R.id.img_back).performClick();
		opened.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(form));
	}

	@Test
	public void theTimePickerOutlivesATurnAndRefusesAFinishBeforeTheStart() {
		ActivityController<PickYourTimeActivity> turning = Robolectric.buildActivity(PickYourTimeActivity.class).setup();
		// Opens the date dialog and then recreates the activity, as a rotation would. The dialog
		// fragment tagged datePicker must survive on the new instance, or pick below cannot find
		// it.
		turning.get().findViewById(R.id.ll_start).performClick();
		waitFor(() -> turning.get().getSupportFragmentManager().findFragmentByTag("datePicker") != null);
		PickYourTimeActivity picker = turning.recreate().get();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Start is set to 10:00 and finish to 09:00 on the same day. Both are shown as picked, but
		// Done must stay disabled because the finish comes an hour before the start.
		RideCreateTest.pick(picker, tomorrow, 10, 0);
		picker.findViewById(R.id.ll_finish).performClick();
		RideCreateTest.pick(picker, tomorrow, 9, 0);
		assertTrue(text(picker, R.id.tv_for_time).endsWith("10:00 AM") && text(picker, R.id.tv_for_finish_time).endsWith("09:00 AM"));
		assertFalse(picker.findViewById(R.id.tv_done).isEnabled());
	}

	@Test
	public void theRoutePickerNeedsBothEndsStartsOverOnAThirdTapAndFindsTypedPlaces() {
		PickRouteActivity picker = Robolectric.buildActivity(PickRouteActivity.class).setup().get();
		GoogleMap map = mapOf(picker, R.id.pick_route);
		// One tap sets only the origin, so Done must refuse with a toast and keep the screen open.
		map.clickMap(SYDNEY);
		picker.findViewById(R.id.btn_done).performClick();
		assertTrue(ShadowToast.showedToast("Please pick a route."));
		assertFalse(picker.isFinishing());
		// A third tap after origin and destination starts over. The new point becomes the origin,
		// shown as "lat, lng". The destination field is cleared and the drawn route is removed.
		map.clickMap(WOLLONGONG);
		map.clickMap(new LatLng(-34.0, 151.0));
		assertEquals("-34.0, 151.0", text(picker, R.id.et_from));
		assertEquals("", text(picker, R.id.et_to));
		assertEquals(0, map.getPolylines().size());

		// Atlantis is not in Places.named, so the shadow geocoder hands the listener an empty
		// list.
		type(picker, R.id.et_to, "Atlantis");
		picker.findViewById(R.id.btn_find).performClick();
		assertTrue(ShadowToast.showedToast("Location not found."));

		// as UpdateRideActivity opens it, with the ride's places: found at once
		Intent update = new Intent().putExtra("origin_address", "Wollongong").putExtra("destination_address", "Sydney").putExtra("key", 1);
		// With key 1 and both addresses in the intent, the picker resolves both names on start.
		// Done then returns them with their coordinates without any map tap.
		picker = Robolectric.buildActivity(PickRouteActivity.class, update).setup().get();
		picker.findViewById(R.id.btn_done).performClick();
		Intent route = shadowOf(picker).getResultIntent();
		assertEquals("Wollongong Sydney " + WOLLONGONG.latitude + " " + SYDNEY.longitude, route.getStringExtra("origin_address") + " "
				+ route.getStringExtra("destination_address") + " " + route.getStringExtra("origin_lat") + " " + route.getStringExtra("destination_lng"));
		// The distance extra is in metres. Dividing by 1000 and allowing 5 accepts anything from
		// 60 to 70 km.
		assertEquals(65, Double.parseDouble(route.getStringExtra("distance")) / 1000, 5);
	}

	@Test
	public void theReviewsFlagOpensNotificationsAndARefusedPublishStaysWithTheServersMessage() {
		NewRideActivity form = RideCreateTest.openNewRide();
		RideCreateTest.fill(form, "Loop", "Easy");
		RideCreateTest.pickTimes(form, 1);
		RideCreateTest.pickRoute(form, SYDNEY, WOLLONGONG);
		ReviewRideDetailsActivity review = TestSupport.open(form, R.id.btn_done, ReviewRideDetailsActivity.class);
		// The flag on the review screen leads to the notifications list.
		review.findViewById(R.id.img_flag).performClick();
		assertEquals(NotificationActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

		// Storing a user id the server does not know makes the publish fail. The server's message
		// is toasted, no share screen follows, and the rides table stays empty.
		CommonUtils.savePreferences(review, "userid", "404");
		review.findViewById(R.id.btn_done).performClick();
		waitFor(() -> ShadowToast.showedToast("User not found."));
		assertNull(shadowOf(review).getNextStartedActivity());
		assertTrue(api.store.table("rides").isEmpty());
	}

	@Test
	public void recordingRefusesRestStopsBeforeTheStartAndASaveWithoutAPathLetsVolumeKeysByAndLeavesTheGps() {
		ActivityController<RecordRideActivity> recording = Robolectric.buildActivity(RecordRideActivity.class).setup();
		RecordRideActivity record = recording.get();
		// Before Start, a rest stop is refused. After Start, with no GPS fix given, the stop is
		// not stored.
		record.findViewById(R.id.btn_rest_Stop).performClick();
		assertTrue(ShadowToast.showedToast("Please start record ride first."));
		record.findViewById(R.id.btnStart).performClick();
		record.findViewById(R.id.btn_rest_Stop).performClick();
		assertTrue(ShadowToast.showedToast("Rest stop is not stored."));
		// Back asks for confirmation. Confirming a save with no recorded path must toast a refusal
		// and open no new-ride form.
		record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(ShadowToast.showedToast("You have not path for create ride."));
		assertNull(shadowOf(record).getNextStartedActivity());
		// Volume keys must not be consumed. A false return leaves them to the system.
		assertFalse(record.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Starting again registers for location updates, so backing out and destroying must remove
		// every listener from the LocationManager.
		record.findViewById(R.id.btnStart).performClick();
		record.findViewById(R.id.img_back).performClick();
		recording.pause().stop().destroy();
		assertTrue(shadowOf((LocationManager) record.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}
}
