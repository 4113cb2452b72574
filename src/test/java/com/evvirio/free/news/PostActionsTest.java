/*
 * Exercises the actions a user takes on a post from the post lists against a local ApiServer:
 * liking and unliking, reporting, hiding, setting only-me or public, deleting after a
 * confirmation, and opening what a notification is about. Each test seeds the store and opens a
 * list. It then acts through the row's buttons or the more-menu dialog and checks the row's text
 * and icon, along with the stored post's arrays: likedBy, hiddenBy and reportedBy. The static
 * helpers picture and shown are also used by the other news tests.
 */
package com.evvirio.free.news;

import static com.evvirio.free.TestSupport.clickInDialog;
import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.row;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.TestSupport.waitForRows;
import static com.evvirio.free.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvirio.free.GroupPageNormalUserActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.NotificationActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a user does to a post from the post lists: like, hide, report, delete, set who sees it. */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {

	/**
	 * A new server for each test instance, stopped after each test by stopServer.
	 */
	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void likingAndUnlikingAPostFlipsItsIconAndCount() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		JsonObject post = TestSupport.post(api, zoe, "Coast road", "Public");
		ListView feed = waitForRows(Robolectric.setupActivity(NavigationScreenActivity.class), R.id.list_newsFeed, 1);

		// The first tap likes the post: the count reads singular, the icon fills, likedBy holds
		// just this user, and the owner gets a notification.
		row(feed, 0).findViewById(R.id.like_ll).performClick();
		waitFor(() -> text(feed, 0, R.id.tv_likes).equals("1 like"));
		assertEquals(R.drawable.like_filled, likeIcon(feed));
		assertEquals(just(me), post.get("likedBy").toString());
		assertEquals("Sam Rider liked your post", Store.text(api.store.find("notifications", "toUserID", zoe), "bodyValue"));

		// The second tap on the same row unlikes the post, bringing back the plural zero, the
		// plain icon and an empty likedBy array.
		row(feed, 0).findViewById(R.id.like_ll).performClick();
		waitFor(() -> text(feed, 0, R.id.tv_likes).equals("0 likes"));
		assertEquals(R.drawable.like, likeIcon(feed));
		assertEquals("[]", post.get("likedBy").toString());
	}

	@Test
	public void anotherUsersPostIsReportedThenHiddenAndStaysHidden() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		JsonObject post = TestSupport.post(api, zoe, "Coast road", "Public");
		TestSupport.post(api, zoe, "Hills", "Public");
		ListView feed = waitForRows(Robolectric.setupActivity(NavigationScreenActivity.class), R.id.list_newsFeed, 2);

		// The feed lists the newest post first, so row 1 is the earlier post, Coast road.
		row(feed, 1).findViewById(R.id.img_more).performClick();
		clickInDialog(R.id.tv_reportPost);
		waitForToast("Post reported.");
		assertEquals(just(me), post.get("reportedBy").toString());
		// Reporting records the user in reportedBy but leaves the post in the feed.
		assertEquals(2, feed.getCount());

		row(feed, 1).findViewById(R.id.img_more).performClick();
		clickInDialog(R.id.tv_hidePost);
		waitFor(() -> feed.getCount() == 1);
		assertEquals("Hills", text(feed, 0, R.id.tv_exhilarating_ride));
		assertEquals(just(me), post.get("hiddenBy").toString());
		// A newly opened home screen also has one row, so the hide was stored and did not only
		// drop the row from this list.
		waitForRows(Robolectric.setupActivity(NavigationScreenActivity.class), R.id.list_newsFeed, 1);
	}

	@Test
	public void onesOwnPostIsSetOnlyMeOrPublicAndDeletedOnlyAfterConfirming() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		JsonObject post = TestSupport.post(api, me, "Hills", "Public");
		ListView feed = waitForRows(Robolectric.setupActivity(NavigationScreenActivity.class), R.id.list_newsFeed, 1);

		row(feed, 0).findViewById(R.id.img_more).performClick();
		clickInDialog(R.id.tv_setOnlyMe);
		// Setting only-me takes a confirmation in a second dialog; the row then shows Private and
		// the store holds "Only me".
		clickInDialog(R.id.tv_only_me_ok);
		waitFor(() -> text(feed, 0, R.id.tv_completed_a_ride).equals("Posted in Private"));
		assertEquals("Only me", Store.text(post, "postStatus"));
		row(feed, 0).findViewById(R.id.img_more).performClick();
		clickInDialog(R.id.tv_setPublic);
		// Setting public likewise takes a menu item followed by a confirming button.
		clickInDialog(R.id.tvSetPublic);
		waitFor(() -> text(feed, 0, R.id.tv_completed_a_ride).equals("Posted in Public"));
		assertEquals("Public", Store.text(post, "postStatus"));

		row(feed, 0).findViewById(R.id.img_more).performClick();
		clickInDialog(R.id.tv_deletePost);
		clickInDialog(R.id.tv_cancel);
		// The wait comes before the count, so a delete started by the cancel would already have
		// been seen; the post must still be there.
		waitFor(() -> true);
		assertEquals(1, feed.getCount());
		row(feed, 0).findViewById(R.id.img_more).performClick();
		clickInDialog(R.id.tv_deletePost);
		clickInDialog(R.id.tv_ok);
		waitFor(() -> feed.getCount() == 0);
		// After the confirmed delete, the store no longer finds the post by its id.
		assertNull(api.store.find("posts", "postID", Store.text(post, "postID")));
	}

	@Test
	public void theSameActionsWorkOnMyProfileAFriendsProfileAndAGroupPage() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		JsonObject mine = TestSupport.post(api, me, "Mine", "Public");
		JsonObject hers = TestSupport.post(api, zoe, "Hers", "Public");
		String groupID = TestSupport.group(api, me, "Night Riders");
		// An empty groupAdmin array leaves the user out of the admins, which fits the normal
		// user's group page opened below.
		api.store.find("groups", "groupID", groupID).add("groupAdmin", new com.google.gson.JsonArray());
		JsonObject inGroup = TestSupport.post(api, zoe, "In the group", "Public");
		// The post joins the group through its own groups array.
		inGroup.getAsJsonArray("groups").add(new JsonPrimitive(groupID));

		Intent myProfile = new Intent(RuntimeEnvironment.getApplication(), NavigationScreenActivity.class).putExtra("Open", "My profile");
		ListView myPosts = waitForRows(Robolectric.buildActivity(NavigationScreenActivity.class, myProfile).setup().get(), R.id.list_newsFeed, 1);
		row(myPosts, 0).findViewById(R.id.like_ll).performClick();
		waitFor(() -> text(myPosts, 0, R.id.tv_likes).equals("1 like"));
		assertEquals(just(me), mine.get("likedBy").toString());

		Intent profile = new Intent(RuntimeEnvironment.getApplication(), OtherUserProfileActivity.class).putExtra("userID", zoe);
		OtherUserProfileActivity other = Robolectric.buildActivity(OtherUserProfileActivity.class, profile).setup().get();
		// The friend's profile lists both of her posts, newest first, so row 1 is Hers.
		ListView herPosts = waitForRows(other, R.id.list_newsFeed, 2);
		row(herPosts, 1).findViewById(R.id.img_more).performClick();
		clickInDialog(R.id.tv_hidePost);
		waitFor(() -> herPosts.getCount() == 1);
		assertEquals(just(me), hers.get("hiddenBy").toString());

		// The group page takes its group id from the saved "groupid" preference, so that
		// preference is saved before the page is set up.
		CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "groupid", groupID);
		GroupPageNormalUserActivity page = Robolectric.setupActivity(GroupPageNormalUserActivity.class);
		ListView groupPosts = waitForRows(page, R.id.list_newsFeed, 1);
		assertEquals("In the group", text(groupPosts, 0, R.id.tv_exhilarating_ride));
		row(groupPosts, 0).findViewById(R.id.img_more).performClick();
		clickInDialog(R.id.tv_reportPost);
		waitForToast("Post reported.");
		assertEquals(just(me), inGroup.get("reportedBy").toString());
	}

	@Test
	public void aLikeCountsOncePerUserWhereverItIsGiven() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		JsonObject post = TestSupport.post(api, zoe, "Coast road", "Public");
		ListView feed = waitForRows(Robolectric.setupActivity(NavigationScreenActivity.class), R.id.list_newsFeed, 1);
		row(feed, 0).findViewById(R.id.like_ll).performClick();
		// The like from the feed is stored as one entry in likedBy.
		waitFor(() -> post.getAsJsonArray("likedBy").size() == 1);

		Intent profile = new Intent(RuntimeEnvironment.getApplication(), OtherUserProfileActivity.class).putExtra("userID", zoe);
		OtherUserProfileActivity other = Robolectric.buildActivity(OtherUserProfileActivity.class, profile).setup().get();
		ListView herPosts = waitForRows(other, R.id.list_newsFeed, 1);
		row(herPosts, 0).findViewById(R.id.like_ll).performClick();
		waitFor(() -> text(herPosts, 0, R.id.tv_likes).equals("2 likes"));
		// After the tap on the profile's row, the stored likedBy still holds the single id.
		assertEquals(just(me), post.get("likedBy").toString());
	}

	@Test
	public void aNotificationRowOpensOnlyWhatItsOwnNotificationIsAbout() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		api.store.find("users", "userID", zoe).addProperty("profileImage", api.store.saveImage(picture(), "203.0.113.10"));
		String max = TestSupport.addUser(api, "max@example.com", "secret123", "Max");
		// Two notifications for the user: a friend request from the third user, and a like from
		// the friend on the user's own new post.
		api.store.notify(me, max, "sent you a friend request", "friends", max);
		api.store.notify(me, zoe, "liked your post", "posts", Store.text(TestSupport.post(api, me, "Hills", "Public"), "postID"));
		NotificationActivity notifications = Robolectric.setupActivity(NotificationActivity.class);
		// The like comes first; its row waits until the friend's stored picture replaces the
		// placeholder, and it opens the home screen on the news feed.
		ListView list = waitForRows(notifications, R.id.lv_notifications, 2);
		View row = row(list, 0);
		waitFor(() -> shown(row, R.id.img_placeholder) != R.drawable.user);
		row.performClick();
		assertEquals("News feed", nextStarted(notifications).getStringExtra("Open"));

		list.getAdapter().getView(1, row, list); // scrolled on, the row shows the friend request
		assertEquals("Max Rider sent you a friend request", text(row, R.id.tv_item_title));
		// The third user has no stored picture, so the reused row must show the placeholder
		// instead of keeping the friend's picture.
		assertEquals(R.drawable.user, shown(row, R.id.img_placeholder));
		row.performClick();
		waitFor(() -> true);
		// A friend-request row starts no screen; the wait gives its click a turn before this
		// check.
		assertNull(shadowOf(notifications).getNextStartedActivity());
	}

	/** A small picture as an upload sends it. */
	static String picture() {
		// A 20 by 20 bitmap as base64 text, the form in which saveImage takes an uploaded picture.
		return CommonUtils.encodeTobase64(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
	}

	/** The drawable resource an image view in the row shows, or -1 for a loaded picture. */
	static int shown(View row, int id) {
		// getCreatedFromResId gives the resource a drawable was made from; a drawable built from a
		// loaded bitmap has none.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String just(String userID) {
		// The text Gson prints for a JSON array holding one id, with no spaces, so it can be
		// compared with toString of the stored array.
		return "[\"" + userID + "\"]";
	}

	private static int likeIcon(ListView feed) {
		// The like icon's resource in the first row, read the same way as in shown.
		return shadowOf(((ImageView) row(feed, 0).findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId();
	}
}
