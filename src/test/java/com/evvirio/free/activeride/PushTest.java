/*
 * Tests push delivery through the app's GCM receiver and GcmIntentService, each with its own
 * ApiServer. deliver broadcasts a RECEIVE intent with the extras "message", "badge" and
 * "message_body", waits for the receiver to start a service, and then builds and runs
 * GcmIntentService on that intent. notified reads the text of the first notification shown, or
 * null if there is none. One app plays both phones: the tests switch user by rewriting the
 * "userid" preference. Pushes the server records in its "pushes" table are then fed back through
 * deliver, and the tests check the open thread, the badge on tvCount, the "notificationCount"
 * preference and the notification text.
 */
package com.evvirio.free.activeride;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.row;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.activeride.RidersAndMessagesTest.list;
import static com.evvirio.free.activeride.RidersAndMessagesTest.said;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evvirio.free.ActiveRideActivity;
import com.evvirio.free.ActiveRidersListActivity;
import com.evvirio.free.MessageRidersActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.NotificationActivity;
import com.evvirio.free.WriteCommentActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.activity.GcmIntentService;
import com.evvirio.free.profiles.ProfileTest;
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

import java.util.List;

/** Pushes as GCM delivers them: a notification, the badge count, and a new message in the open thread. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	final ApiServer api = TestSupport.startServer();
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		api.stop();
	}

	/** GCM's part: the push's extras broadcast to the app, and the service that its receiver starts run. */
	void deliver(String message, String badge, String messageBody) {
		// Setting the package means only this app's receivers get the broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", message).putExtra("badge", badge).putExtra("message_body", messageBody);
		app.sendBroadcast(push);
		// The receiver starts the service after the broadcast is handled, so the test waits until
		// a started service is queued.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// Robolectric only records started services, so the test builds the service from that same
		// intent and drives its create and start itself.
		Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	String notified() {
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Only the first notification is read. It yields null when nothing has been shown, so the
		// waits keep polling instead of failing.
		return shown.isEmpty() ? null : shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void aPushedMessageShowsInTheOpenThreadAndAPushedCountOnTheBadge() {
		String sam = TestSupport.loggedIn(api, "sam@example.com");
		String bo = TestSupport.addUser(api, "bo@example.com", "password1", "Bo");
		String rideID = ActiveRideTest.ride(api, bo, "Coast run", -600, 3600, sam);
		ActiveRideTest.riding(api, rideID, bo, -33.8, 151.2);
		ActiveRideActivity ride = ActiveRideTest.open(rideID);
		ride.findViewById(R.id.tvMessageRiders).performClick();
		ActiveRidersListActivity riders = Robolectric.buildActivity(ActiveRidersListActivity.class, nextStarted(ride)).setup().get();
		waitFor(() -> list(riders).getCount() == 1);
		list(riders).performItemClick(row(list(riders), 0), 0, 0);
		MessageRidersActivity thread = Robolectric.buildActivity(MessageRidersActivity.class, nextStarted(riders)).setup().get();

		// Bo sends from the same app by changing the stored user ID. His thread is opened with Sam
		// as the rider, so the message is addressed to Sam.
		CommonUtils.savePreferences(app, "userid", bo);
		Intent onBosPhone = new Intent(app, MessageRidersActivity.class).putExtra("rideID", rideID).putExtra("riderID", sam)
				.putExtra("riderName", "Sam Rider");
		MessageRidersActivity bosThread = Robolectric.buildActivity(MessageRidersActivity.class, onBosPhone).setup().get();
		type(bosThread, R.id.et_newComment, "Wait at the lookout");
		bosThread.findViewById(R.id.tv_send).performClick();
		// Once the server has stored a push for Sam, the test knows the send went through.
		waitFor(() -> api.store.find("pushes", "toUserID", sam) != null);
		// The user is switched back to Sam before delivery, so the app handles the push as Sam's
		// phone.
		CommonUtils.savePreferences(app, "userid", sam);

		JsonObject push = api.store.find("pushes", "toUserID", sam);
		// The server's own message and body are delivered with no badge. This shows that a message
		// body is enough to add the message to Sam's thread, which is still open.
		deliver(push.get("message").getAsString(), null, push.get("message_body").getAsString());
		waitFor(() -> list(thread).getCount() == 1);
		assertEquals("Wait at the lookout", said(list(thread), 0));
		waitFor(() -> "Bo Rider: Wait at the lookout".equals(notified()));

		// A push with badge "3" and an empty body changes the count on the open ride screen and
		// the saved notificationCount, but adds nothing to the thread.
		deliver("Bo Rider liked your ride", "3", "");
		waitFor(() -> ((android.widget.TextView) ride.findViewById(R.id.tvCount)).getText().toString().equals("3"));
		assertEquals(View.VISIBLE, ride.findViewById(R.id.tvCount).getVisibility());
		assertEquals("3", CommonUtils.getPreferences(app, "notificationCount"));
		waitFor(() -> "Bo Rider liked your ride".equals(notified()));
	}

	@Test
	public void anotherRidersActsPushTheUnseenCountToTheHomeBadgeAndTheNotificationsListClearsIt() {
		String amy = TestSupport.addUser(api, "amy@example.com", "password1", "Amy");
		String bo = TestSupport.addUser(api, "bo@example.com", "password1", "Bo");
		NavigationScreenActivity home = Robolectric.buildActivity(NavigationScreenActivity.class, TestSupport.logIn("amy@example.com", "password1")).setup().get();
		String postID = Store.text(TestSupport.post(api, amy, "New tyres", "Public"), "postID");

		CommonUtils.savePreferences(app, "userid", bo);
		comment(postID, "Nice");
		comment(postID, "Which brand?");
		ProfileTest.openProfileOf(amy).findViewById(R.id.ll_addFriend).performClick();
		// Two comments and a friend request give Amy three pushes.
		waitFor(() -> api.store.where("pushes", "toUserID", amy).size() == 3);
		CommonUtils.savePreferences(app, "userid", amy);

		String amysPhone = Store.text(api.store.find("users", "userID", amy), "deviceToken");
		for (JsonObject push : api.store.where("pushes", "toUserID", amy)) {
			// Each push is sent to the device token stored on Amy's user row.
			assertEquals(amysPhone, Store.text(push, "deviceToken"));
			deliver(Store.text(push, "message"), Store.text(push, "badge"), null);
			// After each delivery, the home badge must show that push's own badge value, so the
			// count goes up one push at a time until the last one gives 3.
			waitFor(() -> text(home, R.id.tvCount).equals(Store.text(push, "badge")) && Store.text(push, "message").equals(notified()));
		}
		assertEquals("3", text(home, R.id.tvCount));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvCount).getVisibility());
		assertEquals("Bo Rider sent you a friend request.", notified());

		home.findViewById(R.id.img_flag).performClick();
		NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, nextStarted(home)).setup().get();
		// Opening the notifications list hides the badge and empties the stored count.
		assertEquals(View.GONE, home.findViewById(R.id.tvCount).getVisibility());
		assertEquals("", CommonUtils.getPreferences(app, "notificationCount"));
		waitFor(() -> ((android.widget.ListView) list.findViewById(R.id.lv_notifications)).getCount() == 3);
		CommonUtils.savePreferences(app, "userid", bo);
		comment(postID, "Tell me");
		// The fourth push, the one after the list was opened, carries badge "1", so the count
		// starts again from when the list was seen. get(3) relies on where returning pushes in the
		// order they were stored.
		assertEquals("only what came after the list was seen", "1", Store.text(api.store.where("pushes", "toUserID", amy).get(3), "badge"));
	}

	/** A comment on a post, sent from the feed's comment screen by the rider logged in. */
	private void comment(String postID, String said) {
		// The comment screen is opened straight on the post by its "postid" extra, as whichever
		// user "userid" names at that moment.
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
				new Intent(app, WriteCommentActivity.class).putExtra("postid", postID)).setup().get();
		type(write, R.id.et_newComment, said);
		write.findViewById(R.id.tv_send).performClick();
		// The test waits until the screen finishes after sending, so the comment, and any push it
		// causes, exists before the next step.
		waitFor(write::isFinishing);
	}
}
