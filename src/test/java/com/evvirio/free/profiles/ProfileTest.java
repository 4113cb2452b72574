/*
 * Drives the profile screens through Robolectric against a local ApiServer and checks both the
 * views and the records the server keeps in its store. Tests seed users, friendships, groups and
 * rides straight into the store, open a screen, type or tap, then read the stored user back with
 * Store.text. The helpers at the end open My Profile from the home menu, open Edit Profile from
 * its settings button, and open another rider's profile from an intent carrying a userID. Each
 * helper waits until the screen shows a non-blank user name. ProfileTabsTest reuses openMyProfile
 * and openProfileOf. Gallery picks go through a stub content provider that returns no row, to
 * cover a picked picture that cannot be found.
 */
package com.evvirio.free.profiles;

import static com.evvirio.free.TestSupport.clickInDialog;
import static com.evvirio.free.TestSupport.friendship;
import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.takePhoto;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.evvirio.free.CompleteYourProfileActivity;
import com.evvirio.free.EditProfileActivity;
import com.evvirio.free.InitialLoginActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.fragment.MyProfileFragment;
import com.evvirio.free.fragment.NewsFeedFragment1;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * A fresh server per test instance, stopped in stopServer, so no record survives from one test
	 * into the next.
	 */
	private final ApiServer api = TestSupport.startServer();

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void myProfileShowsMyDetailsAndCounts() {
		String me = TestSupport.loggedIn(api, "amy@example.com");
		// The fields added below are never written back, so the test relies on find handing out
		// the stored record itself.
		JsonObject user = user(me);
		user.addProperty("livesIn", "Perth");
		user.addProperty("aboutMe", "Weekend rider");
		user.addProperty("myBikeModel", "Bonneville");
		TestSupport.befriend(api, me, TestSupport.addUser(api, "ben@example.com", "password1", "Ben"));
		// A group with only a members list and a ride with only a userID are enough for the group
		// and ride counts to reach 1.
		JsonObject group = new JsonObject();
		group.add("members", TestSupport.jsonArray(me));
		api.store.insert("groups", "groupID", group);
		JsonObject ride = new JsonObject();
		ride.addProperty("userID", me);
		api.store.insert("rides", "rideID", ride);

		View profile = openMyProfile(Robolectric.setupActivity(NavigationScreenActivity.class));
		assertEquals("Sam Rider", text(profile, R.id.tv_userName));
		assertEquals("Perth", text(profile, R.id.tv_location));
		assertEquals("Weekend rider", text(profile, R.id.tvAbout));
		assertEquals("Bonneville", text(profile, R.id.tv_bikeModel));
		assertEquals("1", text(profile, R.id.tv_friendCount));
		assertEquals("1", text(profile, R.id.tv_groupCount));
		assertEquals("1", text(profile, R.id.tv_rideCount));
		// The count is checked at once, but the label is waited for. For a count of 1 it must
		// settle on the singular "Ride".
		waitFor(() -> text(profile, R.id.tv_rides).equals("Ride"));
		assertEquals("About stays shown once the profile has loaded", View.VISIBLE, profile.findViewById(R.id.llAbout).getVisibility());
	}

	@Test
	public void completingTheProfileAfterSignUpSavesItAndMyProfileShowsIt() {
		InitialLoginActivity login = Robolectric.setupActivity(InitialLoginActivity.class);
		type(login, R.id.et_email, "cat@example.com");
		type(login, R.id.et_password, "secret123");
		type(login, R.id.et_firstName, "Cat");
		type(login, R.id.et_lastName, "Rider");
		login.findViewById(R.id.btn_signup).performClick();
		// Sign-up starts the complete-profile screen; building it from that intent carries over
		// whatever the login screen passed.
		CompleteYourProfileActivity complete = Robolectric.buildActivity(CompleteYourProfileActivity.class, nextStarted(login)).setup().get();
		waitFor(() -> text(complete, R.id.tv_welcome).equals("Welcome Cat"));

		type(complete, R.id.et_name, "Cat Stevens");
		type(complete, R.id.et_tell_us, "Touring on weekends");
		type(complete, R.id.et_mobile_phone, "0400111222");
		type(complete, R.id.et_live_in, "Hobart");
		complete.findViewById(R.id.et_date_of_birth).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May; the field must then read "17/5/1990".
		birthday.updateDate(1990, 4, 17);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(complete, R.id.et_date_of_birth).equals("17/5/1990"));
		complete.findViewById(R.id.rb_female).performClick();
		type(complete, R.id.et_make, "Triumph");
		type(complete, R.id.et_model, "Bonneville");
		type(complete, R.id.et_rego, "ABC123");
		// The two photos differ in width (40 and 50), so the stored profile image and bike photo
		// can be told apart after upload.
		takePhoto(complete, R.id.img_profile_picture, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		takePhoto(complete, R.id.img_bike_photo, Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888));
		complete.findViewById(R.id.btn_continue).performClick();

		Intent next = nextStarted(complete);
		// The "Open" extra tells the home screen to show My Profile; that intent builds the home
		// screen below.
		assertEquals("MY PROFILE", next.getStringExtra("Open"));
		JsonObject user = api.store.find("users", "email", "cat@example.com");
		assertEquals("Stevens", Store.text(user, "lastName"));
		assertEquals("female", Store.text(user, "gender"));
		// The birthday is stored as the timestamp CommonUtils.getTimeStamp gives for the chosen
		// date, not as the displayed text.
		assertEquals(CommonUtils.getTimeStamp("17/5/1990"), Store.text(user, "birthday"));
		assertEquals("0400111222 Triumph ABC123", Store.text(user, "mobileNo") + " " + Store.text(user, "myBikeName") + " " + Store.text(user, "regoNo"));
		assertEquals(40, TestSupport.image(Store.text(user, "profileImage")).getWidth());
		assertEquals(50, TestSupport.image(Store.text(user, "myBikePhoto")).getWidth());
		// The password typed at sign-up must survive completing the profile.
		assertEquals("secret123", Store.text(user, "password"));

		// openedProfile, not openMyProfile, is used because the "MY PROFILE" extra should open the
		// profile without a menu tap.
		View profile = openedProfile(Robolectric.buildActivity(NavigationScreenActivity.class, next).setup().get());
		assertEquals("Cat Stevens", text(profile, R.id.tv_userName));
		assertEquals("Hobart", text(profile, R.id.tv_location));
		assertEquals("Touring on weekends", text(profile, R.id.tvAbout));
		assertEquals("Bonneville", text(profile, R.id.tv_bikeModel));
		// shownWidth stays 0 until a bitmap is drawn, so this waits for the uploaded 40-wide
		// picture to load back.
		waitFor(() -> shownWidth(profile, R.id.img_profilePic) == 40);
	}

	@Test
	public void editingTheProfileSavesTheFieldsCoverAndNewPasswordAndMyProfileShowsThem() {
		String me = TestSupport.loggedIn(api, "dan@example.com");
		user(me).addProperty("livesIn", "Perth");
		EditProfileActivity edit = openEditProfile();
		assertEquals("Perth", text(edit, R.id.et_location));

		type(edit, R.id.et_Name, "Dan Dare");
		type(edit, R.id.et_location, "Darwin");
		type(edit, R.id.et_BikeName, "Scrambler");
		edit.findViewById(R.id.rb_female).performClick();
		// The cover picture is 60 wide, and that width is checked on the stored image and on the
		// loaded background.
		takePhoto(edit, R.id.tv_edit_backgroundPic, Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888));
		// The profile picture is picked from a gallery that finds no row for it, so that pick
		// gives nothing to upload.
		pickPictureTheGalleryHasNoRowFor(edit, R.id.fl_profilePic);
		type(edit, R.id.et_password, "newpass99");
		type(edit, R.id.et_passwordAgain, "newpass99");
		edit.findViewById(R.id.btn_save).performClick();

		Intent next = nextStarted(edit);
		JsonObject user = user(me);
		// Typing "Dan Dare" in the one name field must split into first name "Dan" and last name
		// "Dare".
		assertEquals("Dan Dare Darwin female", Store.text(user, "firstName") + " " + Store.text(user, "lastName") + " "
				+ Store.text(user, "livesIn") + " " + Store.text(user, "gender"));
		assertEquals("newpass99", Store.text(user, "password"));
		assertEquals(60, TestSupport.image(Store.text(user, "backgroundImage")).getWidth());
		assertEquals("no bike photo was picked", "", Store.text(user, "myBikePhoto"));

		View profile = openedProfile(Robolectric.buildActivity(NavigationScreenActivity.class, next).setup().get());
		assertEquals("Dan Dare", text(profile, R.id.tv_userName));
		assertEquals("Darwin", text(profile, R.id.tv_location));
		assertEquals("Scrambler", text(profile, R.id.tv_bikeModel));
		waitFor(() -> shownWidth(profile, R.id.ivBackround) == 60);
	}

	@Test
	public void aShortOrUnmatchedNewPasswordIsRefusedOnScreenAndABlankOneKeepsTheOld() {
		String me = TestSupport.loggedIn(api, "eve@example.com");
		EditProfileActivity edit = openEditProfile();
		type(edit, R.id.et_location, "Cairns");
		// Each row holds a password, its repeat and the toast expected: "short" has 5 characters,
		// under the minimum of 8, and the second pair is long enough but differs.
		String[][] refused = { { "short", "short", "PASSWORD SHOULD BE ATLEAST 8 CHARACTERS." },
				{ "longenough1", "longenough2", "YOUR PASSWORDS DON'T MATCH." } };
		for (String[] entry : refused) {
			type(edit, R.id.et_password, entry[0]);
			type(edit, R.id.et_passwordAgain, entry[1]);
			edit.findViewById(R.id.btn_save).performClick();
			assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
			// An always-true wait lets queued work run before the test checks that nothing started
			// and nothing was saved.
			waitFor(() -> true);
			assertNull(shadowOf(edit).getNextStartedActivity());
			// The typed location is still unsaved, so a refused password blocks the whole save,
			// not just the password.
			assertEquals("", Store.text(user(me), "livesIn"));
		}

		// Blank password fields count as no change; the save goes through and the stored password
		// stays the one the test user was created with.
		type(edit, R.id.et_password, "");
		type(edit, R.id.et_passwordAgain, "");
		edit.findViewById(R.id.btn_save).performClick();
		nextStarted(edit);
		assertEquals("Cairns", Store.text(user(me), "livesIn"));
		assertEquals("password1", Store.text(user(me), "password"));
	}

	@Test
	public void completingTheProfileAgainKeepsTheStoredCoverAndPassword() {
		String me = TestSupport.loggedIn(api, "joe@example.com");
		user(me).addProperty("gender", "male");
		// An existing cover URL is stored beforehand; this screen offers no cover, so the stored
		// value must come through the save unchanged.
		user(me).addProperty("backgroundImage", "http://203.0.113.10/trunk/images/9.jpg");
		// The screen is opened directly with no sign-up before it, as for a user completing a
		// profile they already have.
		Intent again = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CompleteYourProfileActivity.class);
		CompleteYourProfileActivity complete = Robolectric.buildActivity(CompleteYourProfileActivity.class, again).setup().get();
		waitFor(() -> text(complete, R.id.tv_welcome).equals("Welcome Sam"));
		type(complete, R.id.et_live_in, "Alice Springs");
		complete.findViewById(R.id.btn_continue).performClick();
		nextStarted(complete);
		// No gender button is tapped, so the stored "male" must be kept.
		assertEquals("Alice Springs male", Store.text(user(me), "livesIn") + " " + Store.text(user(me), "gender"));
		assertEquals("http://203.0.113.10/trunk/images/9.jpg", Store.text(user(me), "backgroundImage"));
		assertEquals("password1", Store.text(user(me), "password"));
	}

	@Test
	public void completingAOneWordNameWithNoGenderAndNoPickedPhotoKeepsTheStoredPhotosAndNoLastName() {
		String me = TestSupport.loggedIn(api, "kit@example.com");
		// With no last name stored, the name field should show only the first name.
		user(me).remove("lastName");
		user(me).addProperty("profileImage", "http://203.0.113.10/trunk/images/8.jpg");
		Intent again = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CompleteYourProfileActivity.class);
		CompleteYourProfileActivity complete = Robolectric.buildActivity(CompleteYourProfileActivity.class, again).setup().get();
		waitFor(() -> text(complete, R.id.tv_welcome).equals("Welcome Sam"));
		assertEquals("Sam", text(complete, R.id.et_name));
		pickPictureTheGalleryHasNoRowFor(complete, R.id.img_bike_photo);
		type(complete, R.id.et_live_in, "Alice Springs");
		complete.findViewById(R.id.btn_continue).performClick();
		nextStarted(complete);
		// The "|" separators show the last name and gender both still empty after saving a
		// one-word name with no gender chosen.
		assertEquals("Alice Springs||", Store.text(user(me), "livesIn") + "|" + Store.text(user(me), "lastName") + "|" + Store.text(user(me), "gender"));
		// The bike-photo pick found no gallery row, and no profile picture was picked, so the
		// stored profile image stays.
		assertEquals("http://203.0.113.10/trunk/images/8.jpg", Store.text(user(me), "profileImage"));
	}

	@Test
	public void anotherRidersProfileShowsTheirDetailsAndSendsAFriendRequest() {
		String me = TestSupport.loggedIn(api, "fay@example.com");
		String kim = TestSupport.addUser(api, "kim@example.com", "password1", "Kim");
		user(kim).addProperty("livesIn", "Broome");
		user(kim).addProperty("aboutMe", "Dirt roads");
		user(kim).addProperty("myBikeName", "KTM");

		OtherUserProfileActivity other = openProfileOf(kim);
		assertEquals("Kim Rider", text(other, R.id.tv_userName));
		assertEquals("Broome", text(other, R.id.tv_location));
		assertEquals("KTM", text(other, R.id.tv_bikeModel));
		assertEquals("Dirt roads", text(other, R.id.tvAbout));
		// No friendship exists yet, so the add-friend control is offered.
		assertEquals(View.VISIBLE, other.findViewById(R.id.ll_addFriend).getVisibility());

		other.findViewById(R.id.ll_addFriend).performClick();
		waitFor(() -> other.findViewById(R.id.tv_requestSent).getVisibility() == View.VISIBLE);
		assertEquals("Friend request sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, other.findViewById(R.id.ll_addFriend).getVisibility());
		// The tap stores a pending friendship and sends Kim a notification naming the sender.
		assertEquals("pending", Store.text(friendship(api, me, kim), "status"));
		assertEquals("Sam Rider sent you a friend request.", Store.text(api.store.find("notifications", "toUserID", kim), "bodyValue"));
		// A fresh profile of Kim reads the pending friendship back and shows the request as sent.
		assertEquals("Request Sent", text(openProfileOf(kim), R.id.tv_requestSent));
	}

	@Test
	public void backOnAProfileFromAnotherItsFriendRequestGoesToItsRiderAndTheClosedOneHearsNoMoreEvents() {
		String me = TestSupport.loggedIn(api, "lee@example.com");
		String kim = TestSupport.addUser(api, "kim@example.com", "password1", "Kim");
		String max = TestSupport.addUser(api, "max@example.com", "password1", "Max");
		// Kim's profile is set up and then paused and stopped, as when another screen covers it.
		ActivityController<OtherUserProfileActivity> kims = profileOf(kim).setup();
		kims.pause().stop();
		ActivityController<OtherUserProfileActivity> maxs = profileOf(max).setup();
		// The back button on Max's profile is tapped before that activity is destroyed.
		maxs.get().findViewById(R.id.img_back).performClick();
		maxs.pause().stop().destroy();
		// A destroyed profile must no longer be registered with the default EventBus, or it could
		// act on events meant for Kim's.
		assertFalse(EventBus.getDefault().isRegistered(maxs.get()));
		// Kim's profile comes back to the front and must show Kim before the request is sent.
		kims.restart().resume();
		waitFor(() -> text(kims.get(), R.id.tv_userName).equals("Kim Rider"));
		kims.get().findViewById(R.id.ll_addFriend).performClick();
		waitForToast("Friend request sent.");
		assertEquals("pending", Store.text(friendship(api, me, kim), "status"));
		// The request must reach only Kim, with nothing stored for Max.
		assertNull(friendship(api, me, max));
	}

	@Test
	public void theFriendshipDecidesWhatAnotherRidersProfileOffers() {
		String me = TestSupport.loggedIn(api, "gil@example.com");
		String asker = TestSupport.addUser(api, "hal@example.com", "password1", "Hal");
		JsonObject request = new JsonObject();
		request.addProperty("userID", asker);
		request.addProperty("friendID", me);
		request.addProperty("status", "pending");
		// The pending request is added to the friends table as is, going from Hal to the logged-in
		// user.
		api.store.table("friends").add(request);

		OtherUserProfileActivity askersProfile = openProfileOf(asker);
		// While the two are not friends, the About text and the posts fragment are hidden.
		assertEquals(View.GONE, askersProfile.findViewById(R.id.tvAbout).getVisibility());
		assertEquals(View.GONE, askersProfile.findViewById(R.id.fragment_ProfilePage).getVisibility());
		askersProfile.findViewById(R.id.ll_addFriend).performClick();
		// Tapping add friend with Hal's request already waiting shows a toast instead of sending
		// one back.
		waitForToast("Hal has already sent you a friend request.");
		assertEquals(View.VISIBLE, askersProfile.findViewById(R.id.ll_addFriend).getVisibility());
		// The add-friend control stays shown, and the test expects no friendship record to be
		// looked up for this pair in this order.
		assertNull(friendship(api, me, asker));

		String friend = TestSupport.addUser(api, "ida@example.com", "password1", "Ida");
		TestSupport.befriend(api, me, friend);
		OtherUserProfileActivity friendsProfile = openProfileOf(friend);
		// For a friend, the friend marker replaces the add-friend control.
		assertEquals(View.VISIBLE, friendsProfile.findViewById(R.id.ll_friend).getVisibility());
		assertEquals(View.GONE, friendsProfile.findViewById(R.id.ll_addFriend).getVisibility());
		assertEquals("1", text(friendsProfile, R.id.tv_friendCount));
		Fragment posts = friendsProfile.getFragmentManager().findFragmentById(R.id.fragment_ProfilePage);
		// The posts fragment is given the friend's ID as "friendId", so it shows that rider's
		// posts.
		assertEquals(friend, ((NewsFeedFragment1) posts).getArguments().getString("friendId"));
	}

	// ******************** helpers ********************

	/** A gallery whose provider finds no row for the picked picture. */
	public static class EmptyGallery extends TestSupport.Gallery {
		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has the requested columns but no rows, so any look-up of a picked picture
			// finds nothing.
			return new android.database.MatrixCursor(projection);
		}
	}

	/** Picks, for the view that offers a photo, a gallery picture that the gallery's provider then finds no row for. */
	private static void pickPictureTheGalleryHasNoRowFor(Activity screen, int viewId) {
		screen.findViewById(viewId).performClick();
		clickInDialog(R.id.tv_ChoosefromGallery);
		Robolectric.buildContentProvider(EmptyGallery.class).create("media");
		// The picture URI is delivered as the result of the gallery intent the screen just
		// started, as if a picture had been chosen.
		shadowOf(screen).receiveResult(nextStarted(screen), Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
	}

	private JsonObject user(String userID) {
		return api.store.find("users", "userID", userID);
	}

	/** The width of the picture an image view shows. */
	private static int shownWidth(View root, int id) {
		android.graphics.drawable.Drawable picture = ((android.widget.ImageView) root.findViewById(id)).getDrawable();
		// Returns 0 when the view shows no bitmap yet, so a wait on the width keeps polling until
		// the picture has loaded.
		return picture instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) picture).getBitmap().getWidth() : 0;
	}

	/** Opens My Profile from the home screen's menu, and returns its view once the profile has loaded. */
	static View openMyProfile(NavigationScreenActivity home) {
		home.findViewById(R.id.ll_menu_profile).performClick();
		return openedProfile(home);
	}

	static View openedProfile(NavigationScreenActivity home) {
		// The frame must hold a MyProfileFragment, and its user name must be non-blank, before the
		// profile counts as loaded.
		waitFor(() -> home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MyProfileFragment
				&& text(home.getFragmentManager().findFragmentById(R.id.frame_container).getView(), R.id.tv_userName).trim().length() > 0);
		return home.getFragmentManager().findFragmentById(R.id.frame_container).getView();
	}

	/** Opens Edit Profile from My Profile's settings button, once it shows the stored profile. */
	private static EditProfileActivity openEditProfile() {
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		openMyProfile(home).findViewById(R.id.img_settings).performClick();
		// The settings tap only records the started intent, so the edit activity is built from it
		// here.
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, nextStarted(home)).setup().get();
		// The wait ensures the edit fields are filled from the stored profile before the test
		// types over them.
		waitFor(() -> text(edit, R.id.et_Name).equals("Sam Rider"));
		return edit;
	}

	private static ActivityController<OtherUserProfileActivity> profileOf(String userID) {
		// The userID extra picks whose profile is shown; the controller is returned before setup
		// so the caller drives the lifecycle.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OtherUserProfileActivity.class).putExtra("userID", userID);
		return Robolectric.buildActivity(OtherUserProfileActivity.class, intent);
	}

	/** Opens a rider's profile as the feeds and the friends lists do, once it has loaded. */
	public static OtherUserProfileActivity openProfileOf(String userID) {
		OtherUserProfileActivity other = profileOf(userID).setup().get();
		// The profile counts as loaded once the user name is non-blank.
		waitFor(() -> text(other, R.id.tv_userName).trim().length() > 0);
		return other;
	}
}
