/*
 * Runs the home screen's news feed and the write-post screen against a local ApiServer. Each test
 * seeds users, friends, groups and posts in the store, then opens activities with Robolectric.
 * Robolectric only records the intents that clicks start, so each next screen is built by hand
 * from the intent the previous one started. Results are checked on screen and in the stored
 * records. The first page holds 20 rows, and two tests put a failing proxy in front of the server
 * to check that the next page still loads once that request is answered.
 */
package com.evvirio.free.news;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.row;
import static com.evvirio.free.TestSupport.clickInDialog;
import static com.evvirio.free.TestSupport.scrollToEnd;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.TestSupport.waitForRows;
import static com.evvirio.free.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.CompleteYourProfileActivity;
import com.evvirio.free.FriendsPrivacyActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.NewRideActivity;
import com.evvirio.free.NotificationActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.WritePostActivity;
import com.evvirio.free.fragment.FriendsFragment;
import com.evvirio.free.fragment.HelpScreenFragment;
import com.evvirio.free.fragment.RidesFragment;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The news feed on the home screen, and writing and editing a post. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

	/**
	 * A new server for each test instance, stopped after each test by stopServer.
	 */
	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void theFeedLoadsPageByPageAndFiltersByThePostersName() throws IOException {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		for (int i = 0; i < 25; i++) {
			// Every fifth post is the friend's (i = 0, 5, 10, 15 and 20), five in all, which is
			// the count the name filter must leave.
			TestSupport.post(api, i % 5 == 0 ? zoe : me, "Ride " + i, "Public");
		}
		// The panel is switched off because the search field shows only then, and the last step of
		// this test types into it.
		ListView feed = feed(hideGettingStarted());
		waitFor(() -> feed.getCount() == 20);
		// Selecting row 19, the last of the first page, asks for page two; with requests routed
		// through the failing gateway that request fails and shows a toast.
		HttpServer gateway = downGateway();
		feed.setSelection(19);
		waitForToast("Internal Server Error.");
		gateway.stop(0);
		// With the gateway stopped and the server acting as the proxy, scrolling to the end must
		// load the remaining five rows; Ride 0 is the oldest post and so comes last.
		api.setAsProxy();
		scrollToEnd(feed, 25);
		assertEquals("Ride 0", text(feed, 24, R.id.tv_exhilarating_ride));

		((EditText) feed.getRootView().findViewById(R.id.et_search)).setText("zo");
		// "zo" appears in no post text, only in the friend's name, so five rows means the filter
		// matches on the poster's name.
		waitFor(() -> feed.getCount() == 5);
		assertEquals("Zoe Rider", text(feed, 0, R.id.tv_chris_wonder));
	}

	@Test
	public void aPostWithACroppedCameraPhotoSharedToAGroupShowsInTheFeed() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String groupID = TestSupport.group(api, me, "Night Riders");
		WritePostActivity write = writePost();

		((EditText) write.findViewById(R.id.tv_post)).setText("Off to the coast");
		// The photo goes through the camera and then the crop step before it reaches the post.
		TestSupport.takeCroppedPhoto(write, R.id.img_camera, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));

		ListView groups = (ListView) write.findViewById(R.id.list_groups);
		// The group list loads by itself; ll_groups opens the chooser, and clicking row 0 selects
		// the user's only group.
		waitFor(() -> groups.getAdapter() != null && groups.getCount() == 1);
		write.findViewById(R.id.ll_groups).performClick();
		groups.performItemClick(row(groups, 0), 0, 0);
		write.findViewById(R.id.img_post).performClick();

		// Posting returns to the home screen through a started intent, and the success toast is
		// already up by then.
		Intent back = nextStarted(write);
		assertEquals("Posted successfully.", ShadowToast.getTextOfLatestToast());
		JsonObject post = api.store.find("posts", "userID", me);
		// Sharing to a group still stores the audience as Public; the group's id goes into the
		// post's groups array.
		assertEquals("Public", Store.text(post, "postStatus"));
		assertEquals("[\"" + groupID + "\"]", post.get("groups").toString());
		assertTrue(Store.text(post, "postPic").startsWith("http://203.0.113.10/trunk/images/"));
		// The home screen built from that returning intent shows the new post and its audience.
		ListView feed = feed(Robolectric.buildActivity(NavigationScreenActivity.class, back).setup().get());
		waitFor(() -> feed.getCount() == 1);
		assertEquals("Off to the coast", text(feed, 0, R.id.tv_exhilarating_ride));
		assertEquals("Posted in Public", text(feed, 0, R.id.tv_completed_a_ride));
	}

	@Test
	public void anOnlyMePostWithAGalleryPictureShowsAsPrivate() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		WritePostActivity write = writePost();
		write.findViewById(R.id.ll_postPrivacy).performClick();
		write.findViewById(R.id.ll_onlyMe).performClick();
		// A 1600 by 1600 gallery picture is previewed scaled down to 800 pixels wide.
		TestSupport.pickFromGallery(write, R.id.img_camera, Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888));
		assertEquals(800, ((BitmapDrawable) ((ImageView) write.findViewById(R.id.img_picture)).getDrawable()).getBitmap().getWidth());
		write.findViewById(R.id.img_post).performClick();

		ListView feed = feed(Robolectric.buildActivity(NavigationScreenActivity.class, nextStarted(write)).setup().get());
		waitFor(() -> feed.getCount() == 1);
		// A stored audience of "Only me" is shown in the feed as Private.
		assertEquals("Posted in Private", text(feed, 0, R.id.tv_completed_a_ride));
		JsonObject post = api.store.find("posts", "userID", me);
		assertEquals("Only me", Store.text(post, "postStatus"));
		assertTrue(Store.text(post, "postPic").startsWith("http://203.0.113.10/trunk/images/"));
	}

	@Test
	public void aPostForFriendsIsSharedWithTheFriendsChosen() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		WritePostActivity write = writePost();
		((EditText) write.findViewById(R.id.tv_post)).setText("Friends only");
		write.findViewById(R.id.ll_postPrivacy).performClick();
		write.findViewById(R.id.ll_friends).performClick();
		// Choosing Friends starts the friend picker for a result.
		Intent choose = nextStarted(write);
		FriendsPrivacyActivity privacy = Robolectric.buildActivity(FriendsPrivacyActivity.class, choose).setup().get();
		ListView friends = (ListView) privacy.findViewById(R.id.list_friends);
		waitFor(() -> friends.getAdapter() != null && friends.getCount() == 1);
		assertEquals("Zoe Rider", text(friends, 0, R.id.tv_name_row_item));
		row(friends, 0).performClick();
		privacy.findViewById(R.id.tv_ok).performClick();
		// Robolectric does not pass results between activities, so the picker's result code and
		// intent are handed to the write screen by hand.
		shadowOf(write).receiveResult(choose, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
		assertEquals("Friends", ((TextView) write.findViewById(R.id.tv_shareTo)).getText().toString());
		write.findViewById(R.id.img_post).performClick();
		nextStarted(write);
		// The post's stored audience is Friends, matching the label on the write screen.
		assertEquals("Friends", Store.text(api.store.find("posts", "userID", me), "postStatus"));
	}

	@Test
	public void theWritersOwnPostIsEditedAndKeepsItsPictureAndAudience() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		JsonObject post = TestSupport.post(api, me, "Old words", "Only me");
		// TestSupport.post returns the stored record itself, so setting the picture here changes
		// what the server serves, and the later reads see the edited record.
		post.addProperty("postPic", "http://203.0.113.10/trunk/images/9.jpg");
		// The camera feature is switched on, as in writePost, before the home screen is set up.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		ListView feed = feed(home);
		waitFor(() -> feed.getCount() == 1);
		row(feed, 0).findViewById(R.id.img_more).performClick();
		// The more menu on one's own post offers Edit, which opens the write screen in edit mode.
		clickInDialog(R.id.tv_editPost);

		WritePostActivity write = Robolectric.buildActivity(WritePostActivity.class, nextStarted(home)).setup().get();
		assertEquals("Edit post", ((TextView) write.findViewById(R.id.tv_header)).getText().toString());
		EditText text = (EditText) write.findViewById(R.id.tv_post);
		assertEquals("Old words", text.getText().toString());
		// The edit screen is filled from the post: its text and its audience label.
		assertEquals("Only me", ((TextView) write.findViewById(R.id.tv_shareTo)).getText().toString());
		text.setText("New words");
		write.findViewById(R.id.img_post).performClick();
		nextStarted(write);
		assertEquals("New words", Store.text(post, "postName"));
		// Only the text was changed, so the picture link and the audience must stay as they were.
		assertEquals("http://203.0.113.10/trunk/images/9.jpg", Store.text(post, "postPic"));
		assertEquals("Only me", Store.text(post, "postStatus"));
	}

	@Test
	public void theGettingStartedPanelLinksOnAndCanBeSwitchedOff() {
		TestSupport.loggedIn(api, "sam@example.com");
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		home.findViewById(R.id.tvCompleteYourProfile).performClick();
		assertEquals(CompleteYourProfileActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.tvOrganiseRide).performClick();
		assertEquals(NewRideActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.tvShareApex).performClick();
		// The share link starts a chooser, so the share intent itself is read from the chooser's
		// EXTRA_INTENT extra.
		Intent share = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

		// These three links switch fragments inside the home screen instead of starting a screen.
		int[] links = { R.id.tvConnectFriends, R.id.tvFindRide, R.id.tvReadFAQs };
		Class<?>[] sections = { FriendsFragment.class, RidesFragment.class, HelpScreenFragment.class };
		for (int i = 0; i < links.length; i++) {
			// A fresh home screen for each link, so a fragment left by the previous link cannot
			// pass the check.
			NavigationScreenActivity next = Robolectric.setupActivity(NavigationScreenActivity.class);
			next.findViewById(links[i]).performClick();
			// Copied to a local because the lambda needs an effectively final variable, and i is
			// not one.
			Class<?> section = sections[i];
			waitFor(() -> section.isInstance(next.getFragmentManager().findFragmentById(R.id.frame_container)));
		}

		// Ticking the box hides the panel and shows the search bar; a home screen opened
		// afterwards stays hidden, so the choice was saved.
		home.findViewById(R.id.cbDontShow).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.llInstructions).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.llSearch).getVisibility());
		NavigationScreenActivity later = Robolectric.setupActivity(NavigationScreenActivity.class);
		assertEquals(View.GONE, later.findViewById(R.id.llInstructions).getVisibility());
	}

	@Test
	public void underAFilterThePostersProfileAndThePictureAreTheTappedPosts() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		TestSupport.post(api, zoe, "Coast road", "Public").addProperty("postPic", "http://203.0.113.10/trunk/images/7.jpg");
		TestSupport.post(api, me, "Hills", "Public");
		NavigationScreenActivity home = hideGettingStarted();
		ListView feed = feed(home);
		waitFor(() -> feed.getCount() == 2);
		((EditText) home.findViewById(R.id.et_search)).setText("Zo");
		waitFor(() -> feed.getCount() == 1);

		// The row is taken from the filtered list, so these taps must act on the friend's post
		// that the row now shows.
		View row = row(feed, 0);
		row.findViewById(R.id.tv_chris_wonder).performClick();
		Intent profile = nextStarted(home);
		assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(zoe, profile.getStringExtra("userID"));
		row.findViewById(R.id.map).performClick();
		// Tapping the picture opens it enlarged in a dialog; ImageLoader reports which URI it is
		// loading into that view.
		ImageView enlarged = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_Post);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(enlarged).startsWith("http://203.0.113.10/trunk/images/7.jpg"));

		// img_cross clears the filter and both posts return.
		home.findViewById(R.id.img_cross).performClick();
		waitFor(() -> feed.getCount() == 2);
		row(feed, 0).findViewById(R.id.img_placeholder).performClick();
		Intent mine = nextStarted(home);
		assertEquals(NavigationScreenActivity.class.getName(), mine.getComponent().getClassName());
		// The user's own avatar opens the home screen on the own-profile section instead of on
		// another user's profile.
		assertEquals("MY PROFILE", mine.getStringExtra("Open"));
	}

	@Test
	public void theFeedShowsOnesOwnPostsAndFriendsPostsTheyMayShareButNoHiddenOnes() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		String zoe = TestSupport.friend(api, me, "zoe@example.com", "Zoe");
		String stranger = TestSupport.addUser(api, "max@example.com", "secret123", "Max");
		// Six posts, of which the feed must show three. It shows the user's own post even when it
		// is only-me, and the friend's public and friends-only posts. It leaves out the friend's
		// only-me post, the friend's post hidden by the user, and the public post of a user who is
		// not a friend.
		TestSupport.post(api, me, "mine, only me", "Only me");
		TestSupport.post(api, zoe, "zoe public", "Public");
		TestSupport.post(api, zoe, "zoe friends", "Friends");
		TestSupport.post(api, zoe, "zoe only me", "Only me");
		TestSupport.post(api, zoe, "zoe hidden", "Public").getAsJsonArray("hiddenBy").add(new JsonPrimitive(me));
		TestSupport.post(api, stranger, "max public", "Public");
		ListView feed = feed(Robolectric.setupActivity(NavigationScreenActivity.class));
		waitFor(() -> feed.getCount() == 3);
		// The newest post comes first, so the order is the reverse of the order in which the posts
		// were created.
		assertEquals("zoe friends", text(feed, 0, R.id.tv_exhilarating_ride));
		assertEquals("zoe public", text(feed, 1, R.id.tv_exhilarating_ride));
		assertEquals("mine, only me", text(feed, 2, R.id.tv_exhilarating_ride));
	}

	@Test
	public void writingAPostPagesThroughAllTheGroupsAndItsFlagOpensTheNotifications() {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		// Forty-five groups, more than two pages of 20.
		for (int i = 1; i <= 45; i++) {
			TestSupport.group(api, me, "Group " + i);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		WritePostActivity write = Robolectric.setupActivity(WritePostActivity.class);
		ListView groups = (ListView) write.findViewById(R.id.list_groups);
		// The write screen loads the first 20 groups by itself.
		waitFor(() -> groups.getAdapter() != null && groups.getCount() == 20);
		write.findViewById(R.id.ll_groups).performClick();
		groups.performItemClick(row(groups, 0), 0, 0);
		// Group 1 is selected before more pages load, and its tick must still show after scrolling
		// loads the next 20.
		scrollToEnd(groups, 40);
		assertEquals("Group 1", text(groups, 0, R.id.tv_group_name));
		assertEquals(View.VISIBLE, row(groups, 0).findViewById(R.id.img_select).getVisibility());

		write.findViewById(R.id.img_flag).performClick();
		assertEquals(NotificationActivity.class.getName(), nextStarted(write).getComponent().getClassName());
	}

	@Test
	public void aProfilesPostsLoadTheirNextPageOnceAFailedOneIsAnswered() throws IOException {
		String me = TestSupport.loggedIn(api, "sam@example.com");
		for (int i = 0; i < 25; i++) {
			TestSupport.post(api, me, "Ride " + i, "Public");
		}
		// The "Open" extra starts the home screen on the user's own profile, whose posts use the
		// same list id as the feed.
		Intent myProfile = new Intent(RuntimeEnvironment.getApplication(), NavigationScreenActivity.class).putExtra("Open", "My profile");
		ListView posts = waitForRows(Robolectric.buildActivity(NavigationScreenActivity.class, myProfile).setup().get(), R.id.list_newsFeed, 20);
		HttpServer gateway = downGateway();
		// As in the feed test, asking for page two through the failing gateway must fail visibly,
		// and the page must load once the server answers.
		posts.setSelection(19);
		waitForToast("Internal Server Error.");
		gateway.stop(0);
		api.setAsProxy();
		scrollToEnd(posts, 25);
		assertEquals("Ride 0", text(posts, 24, R.id.tv_exhilarating_ride));
	}

	@Test
	public void aCameraPhotoOutlivesItsScreenAndAPictureFolderThatCannotBeMadeIsSaidSo() throws IOException {
		TestSupport.loggedIn(api, "sam@example.com");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ActivityController<WritePostActivity> screen = Robolectric.buildActivity(WritePostActivity.class).setup();
		// storage that refuses the app's picture folder: a broken link holds its name
		Path folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeekendWarrior").toPath();
		// A dangling link holds the folder's name, so the folder cannot be created and the first
		// camera attempt must fail with a toast.
		Files.createSymbolicLink(folder, folder.resolveSibling("gone"));
		screen.get().findViewById(R.id.img_camera).performClick();
		clickInDialog(R.id.tv_takePhoto);
		waitForToast("Sorry! Failed to capture image");
		// With the link removed, the second attempt can create the folder and starts the camera.
		Files.delete(folder);

		screen.get().findViewById(R.id.img_camera).performClick();
		clickInDialog(R.id.tv_takePhoto);
		// The screen hands the camera an output URI; the test writes a JPEG at that path, as a
		// camera would.
		String photo = ((Uri) nextStarted(screen.get()).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		TestSupport.writeJpeg(new File(photo), Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		WritePostActivity back = screen.recreate().get(); // the system ends the screen while the camera runs
		// The result reaches a recreated screen with request code 2 and no data intent, so the
		// photo's path has to come from the screen's restored state.
		shadowOf(back).callOnActivityResult(2, Activity.RESULT_OK, null);
		// The recreated screen still knows the photo's path and passes it on as "image-path" to
		// the screen it starts next.
		assertEquals(photo, nextStarted(back).getStringExtra("image-path"));
	}

	/** Points the device's proxy at a gateway whose server is down: it answers each request with a 502 page. */
	private static HttpServer downGateway() throws IOException {
		// Port 0 lets the system choose a free port; the chosen port is read back for
		// http.proxyPort.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			// The content length is taken from the byte array, not from the string, so the header
			// matches what is written.
			byte[] page = "<html>502 Bad Gateway</html>".getBytes();
			exchange.sendResponseHeaders(502, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gateway.start();
		System.setProperty("http.proxyPort", "" + gateway.getAddress().getPort());
		return gateway;
	}

	/** The home screen of a user who switched the getting-started panel off earlier. */
	private static NavigationScreenActivity hideGettingStarted() {
		// The preference must be saved before the screen is set up, so that the screen starts with
		// the panel already off.
		CommonUtils.saveBooleanPreferences(RuntimeEnvironment.getApplication(), "instructionStatus", true);
		return Robolectric.setupActivity(NavigationScreenActivity.class);
	}

	/** The write-post screen, on a phone with a camera, as the home screen's header menu opens it. */
	private static WritePostActivity writePost() {
		// The camera feature is on so that the write screen offers the camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		home.findViewById(R.id.img_edit).performClick();
		// The header's edit icon opens a list dialog, and its first item leads to the write-post
		// screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return Robolectric.buildActivity(WritePostActivity.class, nextStarted(home)).setup().get();
	}

	private static ListView feed(Activity home) {
		return (ListView) home.findViewById(R.id.list_newsFeed);
	}
}
