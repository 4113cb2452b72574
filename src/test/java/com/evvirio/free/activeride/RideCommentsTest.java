/*
 * Tests the comments screen of an active ride with one scenario against its own ApiServer. It puts
 * 45 comments in the store, opens the comments screen from the ride screen and scrolls to load
 * more: 20, then 40, then all 45. It then posts one comment with a camera photo and one after an
 * empty gallery pick. After each post the list is back to 20 rows. At the end the store must hold
 * 47 comments, the first with a .jpg image name and the second with an empty one.
 */
package com.evvirio.free.activeride;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.scrollToEnd;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;

import com.evvirio.free.ActiveRideActivity;
import com.evvirio.free.ActiveRideCommentActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Comments on the active ride: reading them page by page, and posting with and without a photo. */
@RunWith(RobolectricTestRunner.class)
public class RideCommentsTest {

	final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void theRidesCommentsReadPageByPageAndACommentPostsWithOrWithoutAPhoto() {
		String sam = TestSupport.loggedIn(api, "sam@example.com");
		String rideID = ActiveRideTest.ride(api, sam, "Coast run", -600, 3600);
		// 45 comments make two full pages of 20 and a last page of 5, so the third scroll loads
		// fewer than a whole page.
		for (int i = 1; i <= 45; i++) {
			JsonObject comment = new JsonObject();
			comment.addProperty("rideID", rideID);
			comment.addProperty("userID", sam);
			comment.addProperty("comment", "Comment " + i);
			comment.addProperty("commentImage", "");
			comment.addProperty("time", Store.now());
			api.store.insert("comments", "commentID", comment);
		}
		ActiveRideActivity ride = ActiveRideTest.open(rideID);
		ride.findViewById(R.id.tvPostComment).performClick();
		ActiveRideCommentActivity screen = Robolectric.buildActivity(ActiveRideCommentActivity.class, nextStarted(ride)).setup().get();
		ListView comments = (ListView) screen.findViewById(R.id.list_comments);
		waitFor(() -> comments.getCount() == 20);
		scrollToEnd(comments);
		waitFor(() -> comments.getCount() == 40);
		scrollToEnd(comments);
		waitFor(() -> comments.getCount() == 45);

		// The helper takes a 120x90 photo through the camera button and returns the capture
		// intent, so the action can be checked.
		Intent camera = TestSupport.takePhoto(screen, R.id.img_camera, Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		type(screen, R.id.et_newComment, "View from the top");
		screen.findViewById(R.id.tv_send).performClick();
		// After a send the list shows 20 rows again, as if reloaded from the first page.
		waitFor(() -> api.store.find("comments", "comment", "View from the top") != null && comments.getCount() == 20);
		// An empty gallery pick comes between the two posts, and the second comment must still
		// post with no image.
		RidersAndMessagesTest.pickNothing(screen, R.id.img_camera);
		type(screen, R.id.et_newComment, "Heading back now");
		screen.findViewById(R.id.tv_send).performClick();
		waitFor(() -> api.store.find("comments", "comment", "Heading back now") != null && comments.getCount() == 20);

		// 47 is the 45 seeded comments plus the two posted ones.
		assertEquals(47, api.store.where("comments", "rideID", rideID).size());
		assertTrue(Store.text(api.store.find("comments", "comment", "View from the top"), "commentImage").endsWith(".jpg"));
		assertEquals("", Store.text(api.store.find("comments", "comment", "Heading back now"), "commentImage"));
	}
}
