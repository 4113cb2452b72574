/*
 * Drives the ride's riders list and its one-to-one message thread against a test API server under
 * Robolectric. Riders and messages are seeded straight into the server's store, and the tests then
 * check both what the screens show and what the store holds. The first rideWith call logs in and
 * creates the ride, so message and ridersScreen depend on it running first. The list, names and
 * said helpers read rows through whichever screen's ListView applies, and each test polls with
 * waitFor for asynchronous loads before asserting. JUnit builds a fresh instance per test, so each
 * test gets its own server from the field initializer, and stopServer stops it.
 */
package com.evvirio.free.activeride;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.row;
import static com.evvirio.free.TestSupport.scrollToEnd;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.activeride.ActiveRideTest.open;
import static com.evvirio.free.activeride.ActiveRideTest.ride;
import static com.evvirio.free.activeride.ActiveRideTest.riding;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.ActiveRideActivity;
import com.evvirio.free.ActiveRidersListActivity;
import com.evvirio.free.MessageRidersActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.List;

/** The ride's riders, searching them, deleting a conversation, and messaging a rider. */
@RunWith(RobolectricTestRunner.class)
public class RidersAndMessagesTest {

	final ApiServer api = TestSupport.startServer();
	/**
	 * Both stay null until the first rideWith call fills them; every later helper reads them.
	 */
	String sam;
	String rideID;

	@After
	public void stopServer() {
		api.stop();
	}

	/** Sam is on the ride with riders of these first names, all riding; returns their ids. */
	List<String> rideWith(String... names) {
		// Only the first call logs in and creates the ride, so the 58 one-name calls in the paging
		// test all join that same ride.
		if (sam == null) {
			sam = TestSupport.loggedIn(api, "sam@example.com");
			rideID = ride(api, sam, "Coast run", -600, 3600);
		}
		List<String> ids = new ArrayList<String>();
		for (String name : names) {
			// The assertions read each rider's display name as the given first name followed by
			// Rider.
			String id = TestSupport.addUser(api, name.toLowerCase() + "@example.com", "password1", name);
			// The id goes straight into the stored ride's joined array, with no join request, and
			// riding then gives the rider a position on the ride.
			api.store.find("rides", "rideID", rideID).getAsJsonArray("joined").add(new com.google.gson.JsonPrimitive(id));
			riding(api, rideID, id, -33.8, 151.2);
			ids.add(id);
		}
		return ids;
	}

	/** A message one rider sent the other on the ride. */
	void message(String from, String to, String text) {
		// The sender goes under userID and the recipient under riderID; an empty image marks a
		// text-only message, and insert keys the row under messageID.
		JsonObject message = new JsonObject();
		message.addProperty("rideID", rideID);
		message.addProperty("userID", from);
		message.addProperty("riderID", to);
		message.addProperty("message", text);
		message.addProperty("image", "");
		message.addProperty("timestamp", Store.now());
		api.store.insert("messages", "messageID", message);
	}

	/** The riders screen opened from the ride's Message riders button. */
	ActiveRidersListActivity ridersScreen(int rows) {
		// Clicking Message riders only records a started intent, because Robolectric does not
		// launch it, so the riders screen is built from that intent before waiting for the
		// expected row count.
		ActiveRideActivity ride = open(rideID);
		ride.findViewById(R.id.tvMessageRiders).performClick();
		ActiveRidersListActivity riders = Robolectric.buildActivity(ActiveRidersListActivity.class, nextStarted(ride)).setup().get();
		waitFor(() -> list(riders).getCount() == rows);
		return riders;
	}

	static ListView list(Activity activity) {
		// The thread screen and the riders screen keep their lists under different ids, so the id
		// is chosen by the activity's type.
		return (ListView) activity.findViewById(activity instanceof MessageRidersActivity ? R.id.lvMessageDetail : R.id.lvMessages);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// With no rows this returns an empty list, which the deletion test compares against.
			names.add(((TextView) row(list, i).findViewById(R.id.tvName)).getText().toString());
		}
		return names;
	}

	static String said(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_message)).getText().toString();
	}

	@Test
	public void theRidersListPagesSearchesAndDeletesAConversationInEditMode() {
		// Three named riders plus 58 extras make 61 rows. The list first holds 30, one scroll to
		// the end brings it to 60, and a second scroll brings the last one, so pages are 30 long.
		List<String> ids = rideWith("Al", "Bo", "Cy");
		for (int i = 0; i < 58; i++) {
			rideWith("Extra" + i);
		}
		// Only the second named rider has written to the user, so that is the row expected to show
		// message text.
		message(ids.get(1), sam, "Fuel at the next stop?");
		ActiveRidersListActivity riders = ridersScreen(30);
		scrollToEnd(list(riders));
		waitFor(() -> list(riders).getCount() == 60);
		scrollToEnd(list(riders));
		waitFor(() -> list(riders).getCount() == 61);

		// None of the extras' names contain these letters, so exactly one of the 61 rows remains.
		type(riders, R.id.etSearch, "bo");
		assertEquals(List.of("Bo Rider"), names(list(riders)));
		assertEquals("Fuel at the next stop?", ((TextView) row(list(riders), 0).findViewById(R.id.tvMessage)).getText().toString());
		// Scrolling the filtered list makes it reuse a row view, and the reused view must still
		// show its message label.
		scrollToEnd(list(riders));
		assertEquals("a recycled row shows the message", View.VISIBLE, list(riders).getChildAt(0).findViewById(R.id.tvMessage).getVisibility());
		// Edit mode shows a minus icon on each row. Clicking it removes the conversation from the
		// list, and the store must then record the user's id in that message's deletedBy list.
		riders.findViewById(R.id.tvEdit).performClick();
		assertEquals(View.VISIBLE, row(list(riders), 0).findViewById(R.id.ivMinus).getVisibility());
		row(list(riders), 0).findViewById(R.id.ivMinus).performClick();
		waitFor(() -> list(riders).getCount() == 0);
		// The quotes make the id match a whole JSON string rather than a part of a longer id.
		assertTrue(api.store.find("messages", "userID", ids.get(1)).get("deletedBy").toString().contains("\"" + sam + "\""));
	}

	@Test
	public void searchingAfterEditsAndDeletingFromSearchResultsKeepsEachRiderOnce() {
		rideWith("Al", "Bo", "Cy");
		ActiveRidersListActivity riders = ridersScreen(3);
		// Edit is clicked twice, entering and then leaving edit mode, so the search that follows
		// runs after a full toggle.
		riders.findViewById(R.id.tvEdit).performClick();
		riders.findViewById(R.id.tvEdit).performClick();
		// Of the three names only one contains this letter.
		type(riders, R.id.etSearch, "o");
		assertEquals(List.of("Bo Rider"), names(list(riders)));

		type(riders, R.id.etSearch, "cy");
		riders.findViewById(R.id.tvEdit).performClick();
		// The deletion happens while the list is filtered. Clearing the search afterwards must
		// show each of the other two riders exactly once and leave out the deleted one.
		row(list(riders), 0).findViewById(R.id.ivMinus).performClick();
		waitFor(() -> list(riders).getCount() == 0);
		riders.findViewById(R.id.tvEdit).performClick();
		type(riders, R.id.etSearch, "");
		assertEquals(List.of("Al Rider", "Bo Rider"), names(list(riders)));
	}

	@Test
	public void messagingARiderReadsTheThreadPageByPageAndSendsTextAndPhotos() {
		String bo = rideWith("Bo").get(0);
		// The 35 messages alternate direction: odd numbers go from the rider to the user and even
		// numbers from the user to the rider, so the user sends 17 of them.
		for (int i = 1; i <= 35; i++) {
			message(i % 2 == 0 ? sam : bo, i % 2 == 0 ? bo : sam, "Message " + i);
		}
		ActiveRidersListActivity riders = ridersScreen(1);
		list(riders).performItemClick(row(list(riders), 0), 0, 0);
		MessageRidersActivity thread = Robolectric.buildActivity(MessageRidersActivity.class, nextStarted(riders)).setup().get();
		assertEquals("Bo Rider", ((TextView) thread.findViewById(R.id.tv_header)).getText().toString());
		// The thread loads in pages, so it is scrolled until all 35 rows are present, oldest at
		// position 0 and newest at 34.
		scrollToEnd(list(thread), 35);
		assertEquals("Message 1", said(list(thread), 0));
		assertEquals("Message 35", said(list(thread), 34));

		type(thread, R.id.et_newComment, "See you at the lookout");
		thread.findViewById(R.id.tv_send).performClick();
		// A sent text must appear as the 36th row, at the end of the thread.
		waitFor(() -> list(thread).getCount() == 36);
		assertEquals("See you at the lookout", said(list(thread), 35));

		// The camera path takes a cropped photo first, and sending it with a caption must bring
		// the list to 37 rows.
		TestSupport.takeCroppedPhoto(thread, R.id.img_camera, Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		sendAndCheckPhoto(thread, "From the top", 37);

		// The gallery path must start an ACTION_PICK intent, and its photo message brings the list
		// to 38 rows.
		Intent gallery = TestSupport.pickFromGallery(thread, R.id.img_camera, Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		sendAndCheckPhoto(thread, "The beach", 38);
		// The 17 seeded messages from the user, plus the text and the two photo messages.
		assertEquals(17 + 3, api.store.where("messages", "userID", sam).size());
	}

	@Test
	public void aThreadKeepsTheCameraPhotoThroughARecreateSurvivesNoPicturesFolderAndAnEmptyGalleryAndLeavesTheBus() throws Exception {
		String bo = rideWith("Bo").get(0);
		// Opens the thread directly with the extras the riders list would pass: ride id, rider id
		// and the header name.
		Intent toBo = new Intent(RuntimeEnvironment.getApplication(), MessageRidersActivity.class).putExtra("rideID", rideID)
				.putExtra("riderID", bo).putExtra("riderName", "Bo Rider");
		ActivityController<MessageRidersActivity> opened = Robolectric.buildActivity(MessageRidersActivity.class, toBo).setup();
		// the app's pictures folder is a link to storage that is gone, so it can't be made
		Path folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeekendWarrior").toPath();
		// Taking a photo must then end in the Image Error toast rather than a camera intent. The
		// link is deleted afterwards so the next attempt can create the folder.
		Files.createSymbolicLink(folder, Paths.get("gone", "WeekendWarrior"));
		opened.get().findViewById(R.id.img_camera).performClick();
		TestSupport.clickInDialog(R.id.tv_takePhoto);
		assertTrue(ShadowToast.showedToast("Image Error"));
		Files.delete(folder);

		opened.get().findViewById(R.id.img_camera).performClick();
		TestSupport.clickInDialog(R.id.tv_takePhoto);
		// The camera intent carries the output file URI, and a small JPEG is written there as a
		// camera would.
		Intent camera = nextStarted(opened.get());
		TestSupport.writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
		// Recreating the activity before the camera result arrives checks that the photo path
		// survives; the result must still start CropImage.
		opened.recreate();
		shadowOf(opened.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(CropImage.class.getName(), nextStarted(opened.get()).getComponent().getClassName());

		// The crop never returns and the gallery pick finds nothing, so the text sent next must be
		// stored with an empty image.
		pickNothing(opened.get(), R.id.img_camera);
		type(opened.get(), R.id.et_newComment, "Hi");
		opened.get().findViewById(R.id.tv_send).performClick();
		waitFor(() -> api.store.find("messages", "message", "Hi") != null);
		assertEquals("", Store.text(api.store.find("messages", "message", "Hi"), "image"));
		opened.get().findViewById(R.id.llBack).performClick();
		// After Back and a full teardown, the activity must no longer be registered on the default
		// EventBus.
		opened.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(opened.get()));
	}

	/** Picks a picture from a gallery that finds no row for it. */
	static void pickNothing(Activity screen, int viewId) {
		screen.findViewById(viewId).performClick();
		TestSupport.clickInDialog(R.id.tv_ChoosefromGallery);
		Intent gallery = nextStarted(screen);
		// The result hands back a content URI with no provider behind it, as if the gallery had
		// returned it.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/images/1")));
	}

	/**
	 * Sends whatever photo is pending with the given caption and waits until the list reaches
	 * count, one more row than before. It then checks that the stored image name ends in .jpg and
	 * that the last row shows its image view.
	 */
	void sendAndCheckPhoto(MessageRidersActivity thread, String text, int count) {
		type(thread, R.id.et_newComment, text);
		thread.findViewById(R.id.tv_send).performClick();
		waitFor(() -> list(thread).getCount() == count);
		JsonObject sent = api.store.find("messages", "message", text);
		assertTrue(Store.text(sent, "image").endsWith(".jpg"));
		assertEquals(View.VISIBLE, row(list(thread), count - 1).findViewById(R.id.iv_image).getVisibility());
	}
}
