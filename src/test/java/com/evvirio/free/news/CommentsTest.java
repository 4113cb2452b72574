/*
 * Runs the comment screens against a local ApiServer whose store each test seeds and then
 * inspects. Before every test a logged-in user gets a friend, and that friend has one public post,
 * which is the only row in the home feed. Comments are sent from the write-comment screen or from
 * the comments screen. The tests then check three things: the records the store received, the
 * notification sent to the post's owner, and the counts shown on the feed row left behind.
 */
package com.evvirio.free.news;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.row;
import static com.evvirio.free.TestSupport.scrollToEnd;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.free.CommentActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.WriteCommentActivity;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Commenting on a post, reading its comments and seeing who liked it. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own server;
	 * stopServer stops it afterwards.
	 */
	private final ApiServer api = TestSupport.startServer();
	/**
	 * User ids as the store's records hold them; post is the friend's stored post record, read
	 * again in the assertions.
	 */
	private String me, zoe;
	private JsonObject post;

	@After
	public void stopServer() {
		api.stop();
	}

	@Before
	public void zoesPost() {
		me = TestSupport.loggedIn(api, "sam@example.com");
		zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		post = TestSupport.post(api, zoe, "Coast road", "Public");
	}

	/** Sam's home screen, with his friend Zoe's post in his feed; returns the feed. */
	private ListView feedWithZoesPost(NavigationScreenActivity[] home) {
		// The activity is handed back through a one-element array because the method already
		// returns the list; callers need the activity to read the intent it starts next.
		home[0] = Robolectric.setupActivity(NavigationScreenActivity.class);
		ListView feed = (ListView) home[0].findViewById(R.id.list_newsFeed);
		// The feed fills asynchronously, so this waits for the friend's single post instead of
		// counting at once.
		waitFor(() -> feed.getAdapter() != null && feed.getCount() == 1);
		return feed;
	}

	@Test
	public void aCommentWithACameraPhotoIsSentFromTheFeedAndCounted() {
		NavigationScreenActivity[] home = new NavigationScreenActivity[1];
		ListView feed = feedWithZoesPost(home);
		row(feed, 0).findViewById(R.id.comment_ll).performClick();
		// Robolectric only records the intent the click started, so the write screen is built from
		// that intent, with whatever extras the feed row put on it.
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, nextStarted(home[0])).setup().get();

		// A 40 by 30 bitmap goes through the camera flow as the comment's photo.
		TestSupport.takePhoto(write, R.id.img_camera, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		((EditText) write.findViewById(R.id.et_newComment)).setText("Lovely");
		write.findViewById(R.id.tv_send).performClick();
		waitFor(write::isFinishing);
		// The stored comment is found by the post's id; its image field must be a link under the
		// server's images path, so the photo was uploaded and replaced by a URL.
		JsonObject comment = api.store.find("comments", "postID", Store.text(post, "postID"));
		assertEquals("Lovely", Store.text(comment, "comment"));
		assertTrue(Store.text(comment, "commentImage").startsWith("http://203.0.113.10/trunk/images/"));
		// The feed row that stays behind the write screen shows the new count in the singular
		// form.
		assertEquals("1 comment", text(feed, 0, R.id.tv_comments));
		assertEquals("Sam Rider commented on your post", Store.text(api.store.find("notifications", "toUserID", zoe), "bodyValue"));
	}

	@Test
	public void aPostsCommentsComeNewestFirstPageByPageWithItsLikers() {
		String max = TestSupport.addUser(api, "max@example.com", "secret123", "Max");
		// The third user likes the post directly in the store and is given a stored profile
		// picture, so the likes list opens with one liker whose picture has to load.
		post.getAsJsonArray("likedBy").add(new JsonPrimitive(max));
		api.store.find("users", "userID", max).addProperty("profileImage", api.store.saveImage(PostActionsTest.picture(), "203.0.113.10"));
		// Twenty-five comments by the friend, timed in seconds from 100 seconds ago onward, one
		// second apart: comment 0 gets now minus 100 and comment 24 gets now minus 76, so comment
		// 24 is the newest.
		for (int i = 0; i < 25; i++) {
			JsonObject comment = new JsonObject();
			comment.addProperty("postID", Store.text(post, "postID"));
			comment.addProperty("userID", zoe);
			comment.addProperty("comment", "Comment " + i);
			comment.addProperty("time", "" + (System.currentTimeMillis() / 1000 - 100 + i));
			api.store.insert("comments", "commentID", comment);
		}
		NavigationScreenActivity[] home = new NavigationScreenActivity[1];
		ListView feed = feedWithZoesPost(home);
		row(feed, 0).findViewById(R.id.tv_comments).performClick();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, nextStarted(home[0])).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.list_comments);
		// The count reads 20 while the store holds 25, so it shows the comments loaded so far,
		// which is the first page; one like comes from the third user.
		waitFor(() -> "20".equals(text(comments, R.id.tv_commentCount)) && "1".equals(text(comments, R.id.tv_likeCount)));
		assertEquals("Comment 24", text(list, 0, R.id.tv_commentDesc));
		assertEquals("Zoe Rider", text(list, 0, R.id.tv_username));
		// Scrolling to the end loads the remaining five, and the oldest comment ends up in the
		// last row, index 24.
		scrollToEnd(list, 25);
		assertEquals("Comment 0", text(list, 24, R.id.tv_commentDesc));

		((EditText) comments.findViewById(R.id.et_newComment)).setText("Me too");
		comments.findViewById(R.id.tv_send).performClick();
		// The user's own new comment goes to the top of the list.
		waitFor(() -> list.getCount() > 1 && text(list, 0, R.id.tv_commentDesc).equals("Me too"));
		assertEquals("Sam Rider", text(list, 0, R.id.tv_username));

		// Tapping the like count switches the same screen to the likes list and changes its
		// header.
		comments.findViewById(R.id.tv_likeCount).performClick();
		assertEquals("Likes", text(comments, R.id.tv_header));
		ListView likes = (ListView) comments.findViewById(R.id.list_likes);
		assertEquals("Max Rider", text(likes, 0, R.id.tv_name));
		comments.findViewById(R.id.ivLikeComment).performClick();
		// Liking from the comments screen raises the count to 2 here, and the feed row behind it
		// shows the same count.
		waitFor(() -> "2".equals(text(comments, R.id.tv_likeCount)));
		assertEquals("2 likes", text(feed, 0, R.id.tv_likes));
		View row = row(likes, 0);
		// The row starts on the placeholder drawable; a different drawable means the first liker's
		// picture has loaded into it.
		waitFor(() -> PostActionsTest.shown(row, R.id.img_person) != R.drawable.user);
		likes.getAdapter().getView(likes.getHeaderViewsCount() + 1, row, likes); // scrolled on, the row shows Sam
		assertEquals("Sam Rider", TestSupport.text(row, R.id.tv_name));
		// The reused row must fall back to the placeholder instead of keeping the picture loaded
		// for the previous liker.
		assertEquals(R.drawable.user, PostActionsTest.shown(row, R.id.img_person));
	}

	@Test
	public void aPhotoSentWithOneCommentIsNotSentAgainWithTheNext() {
		NavigationScreenActivity[] home = new NavigationScreenActivity[1];
		ListView feed = feedWithZoesPost(home);
		row(feed, 0).findViewById(R.id.tv_comments).performClick();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, nextStarted(home[0])).setup().get();
		// The first comment is sent with a photo and no text.
		TestSupport.takePhoto(comments, R.id.img_camera, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		comments.findViewById(R.id.tv_send).performClick();
		waitForToast("Comment posted.");
		((EditText) comments.findViewById(R.id.et_newComment)).setText("Words only");
		comments.findViewById(R.id.tv_send).performClick();
		// Two stored comments means that the second send, with text only, has also reached the
		// server.
		waitFor(() -> api.store.table("comments").size() == 2);

		List<JsonObject> sent = api.store.table("comments");
		assertTrue(Store.text(sent.get(0), "commentImage").startsWith("http://"));
		// The second comment's image field is empty: the photo was cleared after the first send
		// and was not attached again.
		assertEquals("", Store.text(sent.get(1), "commentImage"));
		waitFor(() -> "2 comments".equals(text(feed, 0, R.id.tv_comments)));
	}

	@Test
	public void commentingOnARideLeavesTheFeedBehindItAsItWas() {
		NavigationScreenActivity[] home = new NavigationScreenActivity[1];
		ListView feed = feedWithZoesPost(home);
		// A ride record stands in the rides table; its id goes into the same "postid" extra that a
		// post's comment button uses.
		JsonObject ride = new JsonObject();
		ride.addProperty("userID", zoe);
		ride.addProperty("rideName", "Sunday run");
		String rideID = Store.text(api.store.insert("rides", "rideID", ride), "rideID");

		Intent fromRide = new Intent(home[0], WriteCommentActivity.class).putExtra("postid", rideID);
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, fromRide).setup().get();
		((EditText) write.findViewById(R.id.et_newComment)).setText("See you there");
		write.findViewById(R.id.tv_send).performClick();
		waitFor(write::isFinishing);
		// The comment is stored under rideID rather than postID, and the owner's notification is
		// filed under the Ride section.
		assertEquals("See you there", Store.text(api.store.find("comments", "rideID", rideID), "comment"));
		assertEquals("Ride", Store.text(api.store.find("notifications", "toUserID", zoe), "sections"));
		// The feed post's count stays at zero, because the comment belongs to the ride and not to
		// the post.
		assertEquals("0 comments", text(feed, 0, R.id.tv_comments));
	}
}
