/*
 * Drives the group screens in Robolectric against a local ApiServer whose store the tests seed and
 * then inspect. A test seeds groups with `group`, opens a screen as the app would, acts through
 * views and dialogs, and waits with `waitFor` because server answers arrive asynchronously.
 * Screens started for a result are built by hand from the intent that `nextStarted`, `settings` or
 * `chooseMembers` captured, and their result intent is fed back with `receiveResult`. The helpers
 * are shared: `settings` is package-visible so MembersTest can reuse it.
 */
package com.evvirio.free.groups;

import static com.evvirio.free.TestSupport.nextStarted;
import static com.evvirio.free.TestSupport.scrollToEnd;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.type;
import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.AddFriendsActivity;
import com.evvirio.free.AddGroupsActivity;
import com.evvirio.free.CreateGroupActivity;
import com.evvirio.free.EditGroupActivity;
import com.evvirio.free.GroupPageNormalUserActivity;
import com.evvirio.free.GroupPostActivity;
import com.evvirio.free.ManageMembersActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.NewRideActivity;
import com.evvirio.free.R;
import com.evvirio.free.RequestToJoinActivity;
import com.evvirio.free.TestSupport;
import com.evvirio.free.fragment.GroupPageMemberFragment;
import com.evvirio.free.fragment.MyGroupFragment;
import com.evvirio.free.fragment.NewsFeedFragment1;
import com.evvirio.free.fragment.ProfilePageRidesFragment;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own server and users;
	 * `stopServer` ends it after each test.
	 */
	private final ApiServer api = TestSupport.startServer();
	/**
	 * `me` is the logged-in user and `other` a second account; most groups are owned by one of
	 * them.
	 */
	private final String me = TestSupport.loggedIn(api, "sam@example.com");
	private final String other = TestSupport.addUser(api, "ola@example.com", "password1", "Ola");

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void groupsPagesThroughAllGroupsListsMineFiltersByNameAndOpensTheRowsGroup() {
		String hills = null;
		// Seeds 65 public groups owned by `other`; only the tenth, "Hill Riders", also has `me` as
		// a member, and its id is kept in `hills`.
		for (int i = 1; i <= 65; i++) {
			String groupID = i == 10 ? group(other, "Hill Riders", "Public", other, me) : group(other, "Group " + i, "Public", other);
			hills = i == 10 ? groupID : hills;
		}
		MyGroupFragment groupsSection = TestSupport.openSection(R.id.fl_groups, MyGroupFragment.class);
		Activity home = groupsSection.getActivity();
		View groups = groupsSection.getView();
		ListView all = (ListView) groups.findViewById(R.id.list_groups);
		// Paging is expected in steps of 20: 20 rows at first, 40 after one scroll to the end, and
		// more than 40 after the next, since 65 groups leave up to 25 beyond 40.
		waitFor(() -> all.getAdapter().getCount() == 20);
		scrollToEnd(all);
		waitFor(() -> all.getAdapter().getCount() == 40);
		scrollToEnd(all);
		waitFor(() -> all.getAdapter().getCount() > 40);

		groups.findViewById(R.id.btn_myGroups).performClick();
		ListView mine = (ListView) groups.findViewById(R.id.list_myGroups);
		// Only group 10 includes `me`, so "my groups" shows one row, and its count is 2 because
		// that group holds `other` and `me`.
		waitFor(() -> mine.getAdapter().getCount() == 1);
		assertEquals("2", text(mine, 0, R.id.tv_countMembers));

		groups.findViewById(R.id.btn_viewGroups).performClick();
		// Going back to all groups shows the first page of 20 again, not the 40 or more loaded
		// before.
		waitFor(() -> all.getAdapter().getCount() == 20);
		((TextView) groups.findViewById(R.id.et_search_group)).setText("hill");
		// "hill" matches only "Hill Riders" although the name is capitalised, so the search is
		// expected to ignore case; none of the "Group n" names contain it.
		waitFor(() -> all.getAdapter().getCount() == 1);
		all.performItemClick(null, 0, 0);
		assertEquals(GroupPageNormalUserActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		// Tapping the row hands the group to the page through the "groupid" preference, the same
		// key `openGroup` writes.
		assertEquals(hills, CommonUtils.getPreferences(home, "groupid"));
	}

	@Test
	public void aGroupPageShowsItsHeaderCountsMessageAndFeedAndItsRidesAndMembersTabs() {
		String groupID = group(other, "Hill Riders", "Public", other, me);
		JsonObject ride = new JsonObject();
		// A ride counts for a group when its "groupName" array holds the group's id, which gives
		// the rides count of 1 checked below.
		ride.add("groupName", TestSupport.jsonArray(groupID));
		api.store.insert("rides", "rideID", ride);
		// The owner's "livesIn" is what the members tab shows after the name, as in "Ola Rider |
		// Hobart".
		api.store.find("users", "userID", other).addProperty("livesIn", "Hobart");
		GroupPageNormalUserActivity page = openGroup(groupID);
		assertEquals("Hill Riders", text(page, R.id.tv_header));
		assertEquals("Hobart", text(page, R.id.tv_location));
		assertEquals("2", text(page, R.id.tv_memberCount));
		assertEquals("1", text(page, R.id.tv_rideCount));
		assertEquals("Ride with us", text(page, R.id.tvAbout));
		// `me` is a member but neither owner nor admin, so the page says "Joined" and hides the
		// settings icon.
		assertEquals("Joined", text(page, R.id.tv_join));
		assertEquals(View.GONE, page.findViewById(R.id.img_settings).getVisibility());
		waitFor(() -> page.getFragmentManager().findFragmentById(R.id.fragment_GroupPage) instanceof NewsFeedFragment1);

		page.findViewById(R.id.ll_rides).performClick();
		waitFor(() -> page.getFragmentManager().findFragmentById(R.id.fragment_GroupPage) instanceof ProfilePageRidesFragment);
		// The rides tab reuses the profile rides fragment, told through the "profile" argument
		// that it is showing a group.
		assertEquals("group", page.getFragmentManager().findFragmentById(R.id.fragment_GroupPage).getArguments().getString("profile"));
		ListView rides = (ListView) page.findViewById(R.id.list_rides);
		waitFor(() -> rides.getAdapter() != null);

		page.findViewById(R.id.ll_members).performClick();
		waitFor(() -> page.getFragmentManager().findFragmentById(R.id.fragment_GroupPage) instanceof GroupPageMemberFragment);
		ListView members = (ListView) page.findViewById(R.id.list_members);
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		// "ol" matches `other`'s name but not the logged-in user's, taking the two members down to
		// one row.
		type(page, R.id.et_search_members, "ol");
		waitFor(() -> members.getAdapter().getCount() == 1);
		assertEquals("Ola Rider | Hobart", TestSupport.rows(members).get(0));
	}

	@Test
	public void aUserJoinsAPublicGroupAndAsksToJoinAPrivateOne() {
		String open = group(other, "Open Road", "Public", other);
		GroupPageNormalUserActivity page = openGroup(open);
		// On a public group one tap joins directly: the label turns to "Joined" and the stored
		// members gain `me`.
		page.findViewById(R.id.ll_join).performClick();
		waitFor(() -> "Joined".equals(text(page, R.id.tv_join)));
		assertTrue(Store.has(stored(open).getAsJsonArray("members"), me));

		String closed = group(other, "Closed Club", "Private", other);
		GroupPageNormalUserActivity privatePage = openGroup(closed);
		// A non-member of a private group does not see the group's feed container at all.
		assertEquals(View.GONE, privatePage.findViewById(R.id.fragment_GroupPage).getVisibility());
		privatePage.findViewById(R.id.ll_join).performClick();
		// On a private group the join tap instead starts RequestToJoinActivity, which is built
		// here from the intent the page started.
		Intent asked = nextStarted(privatePage);
		RequestToJoinActivity request = Robolectric.buildActivity(RequestToJoinActivity.class, asked).setup().get();
		assertEquals("Closed Club", text(request, R.id.tv_group_name));
		// The private group has only its owner as a member, hence "1".
		assertEquals("1", text(request, R.id.tv_countMembers));
		request.findViewById(R.id.btn_send_request).performClick();
		waitFor(request::isFinishing);
		assertTrue(Store.has(stored(closed).getAsJsonArray("requests"), me));
		// Reads the second notification stored for `other`, who owns both groups, and expects it
		// to be the join request.
		assertTrue(Store.text(api.store.where("notifications", "toUserID", other).get(1), "bodyValue").contains("asked to join"));

		// Hands the request screen's result back to the page, which then shows "Request Sent".
		shadowOf(privatePage).receiveResult(asked, Activity.RESULT_OK, shadowOf(request).getResultIntent());
		waitFor(() -> "Request Sent".equals(text(privatePage, R.id.tv_join)));
	}

	@Test
	public void theOwnerPostsToTheGroupEditsItsMessageAndCreatesARideForIt() throws Exception {
		String groupID = group(me, "Hill Riders", "Public", me);
		GroupPageNormalUserActivity page = openGroup(groupID);
		Intent post = settings(page, R.id.tv_postToGroup);
		GroupPostActivity writer = Robolectric.buildActivity(GroupPostActivity.class, post).setup().get();
		assertEquals("Hill Riders", text(writer, R.id.tv_shareTo));
		writer.findViewById(R.id.img_camera).performClick();
		TestSupport.clickInDialog(R.id.tv_ChoosefromGallery);
		Uri cloud = Uri.parse("content://cloud.drive/picture/7"); // a cloud provider's picture: no cursor, no file path
		// Writes a real 8x8 JPEG to a temp file and registers it with the shadow content resolver,
		// so opening the cloud URI yields those bytes and the screen can only get the picture by
		// reading that stream.
		File jpeg = TestSupport.writeJpeg(File.createTempFile("cloud", ".jpg"), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(writer.getContentResolver()).registerInputStream(cloud, new FileInputStream(jpeg));
		// The gallery pick's result carries just the URI, as a cloud provider would return it.
		shadowOf(writer).receiveResult(nextStarted(writer), Activity.RESULT_OK, new Intent().setData(cloud));
		assertTrue(((android.widget.ImageView) writer.findViewById(R.id.img_picture)).getDrawable() != null);
		// A camera shot after the gallery pick must leave a picture shown as well.
		photo(writer, R.id.img_camera, false);
		assertTrue(((android.widget.ImageView) writer.findViewById(R.id.img_picture)).getDrawable() != null);
		type(writer, R.id.et_newPost, "Sunday run");
		ShadowToast.reset();
		writer.findViewById(R.id.tv_send).performClick();
		waitFor(writer::isFinishing);
		JsonObject stored = api.store.find("posts", "postName", "Sunday run");
		assertTrue(Store.has(stored.getAsJsonArray("groups"), groupID));
		// The uploaded picture is stored on the post as an http URL rather than as image data.
		assertTrue(Store.text(stored, "postPic").startsWith("http://"));

		Intent edit = settings(page, R.id.tv_editMessage);
		GroupPostActivity editor = Robolectric.buildActivity(GroupPostActivity.class, edit).setup().get();
		// The same GroupPostActivity serves for editing the group message, told apart by the
		// intent from the edit entry.
		assertEquals("Edit Group Message", text(editor, R.id.tv_header));
		type(editor, R.id.et_newPost, "New season");
		editor.findViewById(R.id.tv_send).performClick();
		waitFor(editor::isFinishing);
		assertEquals("New season", Store.text(stored(groupID), "groupMessage"));
		shadowOf(page).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		// The page updates its about text only once the editor's result reaches it.
		waitFor(() -> "New season".equals(text(page, R.id.tvAbout)));

		assertEquals(NewRideActivity.class.getName(), settings(page, R.id.tv_createRide).getComponent().getClassName());
		// Built without an intent, the group picker lists the user's groups; only the one created
		// above exists, so one row.
		AddGroupsActivity picker = Robolectric.buildActivity(AddGroupsActivity.class).setup().get();
		ListView groups = (ListView) picker.findViewById(R.id.list_groups);
		waitFor(() -> groups.getAdapter().getCount() == 1);
		groups.getAdapter().getView(0, null, groups).performClick();
		picker.findViewById(R.id.tv_ok).performClick();
		// The picker returns the chosen ids as a serialized list under "key_ids", so one choice
		// prints as "[id]".
		assertEquals("[" + groupID + "]", shadowOf(picker).getResultIntent().getSerializableExtra("key_ids").toString());
	}

	@Test
	public void theOwnerEditsTheGroupWithNewPicturesPrivacyAndMembersAndThenDeletesIt() {
		String zoe = TestSupport.addUser(api, "zoe@example.com", "password1", "Zoe");
		// The group starts with `me` as owner and `other` as member, which is why the edit screen
		// first lists "[Ola Rider]".
		String groupID = group(me, "Hill Riders", "Public", me, other);
		GroupPageNormalUserActivity page = openGroup(groupID);
		Intent editing = settings(page, R.id.tvEditGroup);
		EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, editing).setup().get();
		waitFor(() -> "Hill Riders".equals(text(edit, R.id.et_GroupName)));
		assertEquals("[Ola Rider]", text(edit, R.id.tvSelectedFriends));
		type(edit, R.id.et_GroupName, "Mountain Riders");
		type(edit, R.id.et_groupMessage, "Up high");
		type(edit, R.id.et_location, "Launceston");
		// One picture comes from the camera and one from the gallery; both stored image names are
		// expected to end in ".jpg".
		photo(edit, R.id.fl_upload, false);
		photo(edit, R.id.tv_tap, true);
		// Switching to private and opening the member picker both happen before saving;
		// `chooseMembers` consumes the picker that `ll_memberInvite` started.
		edit.findViewById(R.id.ll_private).performClick();
		edit.findViewById(R.id.ll_memberInvite).performClick();
		chooseMembers(edit, "Zoe Rider");
		edit.findViewById(R.id.btn_create).performClick();
		waitFor(edit::isFinishing);

		JsonObject group = stored(groupID);
		assertEquals("Mountain Riders", Store.text(group, "groupName"));
		assertEquals("Up high", Store.text(group, "groupMessage"));
		assertEquals("Launceston", Store.text(group, "location"));
		assertEquals("Private", Store.text(group, "status"));
		assertTrue(Store.text(group, "groupImage").endsWith(".jpg") && Store.text(group, "groupCoverImage").endsWith(".jpg"));
		// Members become the owner followed by whoever the picker handed back; `other`, shown
		// before the edit, is no longer among them.
		assertEquals("[\"" + me + "\",\"" + zoe + "\"]", group.get("members").toString());
		shadowOf(page).receiveResult(editing, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		waitFor(() -> "Mountain Riders".equals(text(page, R.id.tv_header)));

		// For the owner this entry deletes the whole group; it starts no screen, so the returned
		// intent is ignored.
		settings(page, R.id.tv_leavenDeleteGroup);
		waitFor(page::isFinishing);
		assertEquals(null, api.store.find("groups", "groupID", groupID));
		// The page finishes with RESULT_OK so its caller can refresh after the deletion.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void aGroupPageTurnedBeforeItsAnswerLoadsAndLeavesTheEventBus() {
		CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "groupid", group(other, "Hill Riders", "Public", other));
		// Stops at resume instead of using `setupActivity` so the recreate below happens before
		// the group's answer has come back.
		ActivityController<GroupPageNormalUserActivity> page = Robolectric.buildActivity(GroupPageNormalUserActivity.class)
				.create().start().resume();
		GroupPageNormalUserActivity before = page.get();
		page.recreate(); // turned before the page's answer came
		// Both the old instance and the new one are expected to show the name, so the answer
		// reaching the old one must not break anything.
		waitFor(() -> "Hill Riders".equals(text(before, R.id.tv_GroupName)) && "Hill Riders".equals(text(page.get(), R.id.tv_GroupName)));
		// The old instance must have left the EventBus, or it would keep receiving events after
		// being replaced.
		assertFalse(EventBus.getDefault().isRegistered(before));
	}

	@Test
	public void leavingGroupsBeforeItsListFailsToLoadKeepsTheAppRunning() {
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		// Waits until the startup dialog has been shown and closed, so the dialog fetched below is
		// the one the Groups tap opens.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		api.stop(); // the connection drops
		home.findViewById(R.id.fl_groups).performClick();
		home.getFragmentManager().executePendingTransactions();
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		// Switching to feedback before the failed load answers; the test passes only if the late
		// failure closes its loading dialog without crashing.
		home.findViewById(R.id.ll_menu_feedback).performClick(); // left before the list's answer
		home.getFragmentManager().executePendingTransactions();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void anAdminLeavesTheGroup() {
		String groupID = group(other, "Hill Riders", "Public", other, me);
		// Makes `me` an admin by changing the object `stored` returns, which the test expects the
		// server to read.
		stored(groupID).getAsJsonArray("groupAdmin").add(new JsonPrimitive(me));
		GroupPageNormalUserActivity page = openGroup(groupID);
		settings(page, R.id.tv_leavenDeleteGroup);
		waitFor(page::isFinishing);
		assertEquals("[\"" + other + "\"]", stored(groupID).get("members").toString());
		// Leaving removes the admin from both members and groupAdmin, so only the owner `other`
		// remains.
		assertEquals("[]", stored(groupID).get("groupAdmin").toString());
	}

	@Test
	public void aNewGroupWithInvitedMembersIsListedInGroupsAndOpens() {
		String zoe = TestSupport.addUser(api, "zoe@example.com", "password1", "Zoe");
		MyGroupFragment groupsSection = TestSupport.openSection(R.id.fl_groups, MyGroupFragment.class);
		groupsSection.getView().findViewById(R.id.tvCreate).performClick();
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, nextStarted(groupsSection.getActivity())).setup().get();
		type(create, R.id.et_GroupName, "Coast Crew");
		type(create, R.id.et_groupMessage, "Sea air");
		type(create, R.id.et_location, "Devonport");
		photo(create, R.id.fl_upload, true);
		photo(create, R.id.tv_tap, false);
		create.findViewById(R.id.ll_private).performClick();
		create.findViewById(R.id.ll_memberInvite).performClick();
		chooseMembers(create, "Zoe Rider");
		// The create screen shows chosen members by first name only, as "[Zoe]".
		assertEquals("[Zoe]", text(create, R.id.tvSelectedFriends));
		create.findViewById(R.id.btn_create).performClick();
		Intent created = nextStarted(create);
		// The create screen sends the user back to the navigation screen with "From" set to
		// "CreatGroup"; that intent is reused below to build it.
		assertEquals("CreatGroup", created.getStringExtra("From"));

		JsonObject group = api.store.find("groups", "groupName", "Coast Crew");
		assertEquals("Private", Store.text(group, "status"));
		assertEquals("Devonport", Store.text(group, "location"));
		assertEquals("[\"" + me + "\",\"" + zoe + "\"]", group.get("members").toString());
		NavigationScreenActivity groups = Robolectric.buildActivity(NavigationScreenActivity.class, created).setup().get();
		// Arriving with that extra, the navigation screen shows the groups fragment in its main
		// container.
		waitFor(() -> groups.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MyGroupFragment);
		ListView list = (ListView) groups.findViewById(R.id.list_groups);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		GroupPageNormalUserActivity page = Robolectric.buildActivity(GroupPageNormalUserActivity.class, nextStarted(groups))
				.setup().get();
		waitFor(() -> "Coast Crew".equals(text(page, R.id.tv_GroupName)));
		// The creator is the owner, so the page shows the settings icon.
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_settings).getVisibility());
	}

	@Test
	public void thePublicRowMakesTheGroupPublicAgainAndAnEditLeavingPrivacyAndPicturesKeepsThem() {
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		create.findViewById(R.id.ll_private).performClick();
		// Choosing private and then public must leave the public toggle checked.
		create.findViewById(R.id.ll_public).performClick();
		assertTrue(((android.widget.ToggleButton) create.findViewById(R.id.tb_public)).isChecked());

		String groupID = group(me, "Closed Club", "Private", me);
		stored(groupID).addProperty("groupImage", "http://203.0.113.10/trunk/images/icon.jpg");
		EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
				new Intent().putExtra("groupID", groupID)).setup().get();
		waitFor(() -> "Closed Club".equals(text(edit, R.id.et_GroupName)));
		// Saves without touching privacy or pictures; status stays "Private" and the stored
		// groupImage is kept.
		edit.findViewById(R.id.btn_create).performClick();
		waitFor(edit::isFinishing);
		assertEquals("Private", Store.text(stored(groupID), "status"));
		assertEquals("http://203.0.113.10/trunk/images/icon.jpg", Store.text(stored(groupID), "groupImage"));
	}

	@Test
	public void aGroupWithMoreThanTenInvitedMembersIsNotCreated() {
		// Eleven invited riders are one more than the limit of 10 the toast names.
		String[] crowd = new String[11];
		for (int i = 0; i < crowd.length; i++) {
			TestSupport.addUser(api, "rider" + i + "@example.com", "password1", "Rider" + i);
			// Rows show the first name followed by " Rider", so these strings match the picker's
			// rows exactly.
			crowd[i] = "Rider" + i + " Rider";
		}
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		type(create, R.id.et_GroupName, "Coast Crew");
		type(create, R.id.et_groupMessage, "Sea air");
		type(create, R.id.et_location, "Devonport");
		photo(create, R.id.fl_upload, false);
		photo(create, R.id.tv_tap, false);
		create.findViewById(R.id.ll_memberInvite).performClick();
		chooseMembers(create, crowd);
		create.findViewById(R.id.btn_create).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Over the limit nothing is stored: no group named "Coast Crew" exists and the toast
		// explains why.
		assertEquals(null, api.store.find("groups", "groupName", "Coast Crew"));
		assertEquals("Maximum 10 friends selected for group.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGroupScreensLeaveTheEventBusWhenClosed() {
		for (Class<? extends Activity> screen : Arrays.asList(CreateGroupActivity.class, EditGroupActivity.class, ManageMembersActivity.class)) {
			// Each screen is built without an intent; its back arrow must finish it, and the full
			// teardown must leave the EventBus.
			ActivityController<? extends Activity> shown = Robolectric.buildActivity(screen).setup();
			shown.get().findViewById(R.id.img_back).performClick();
			assertTrue(shown.get().isFinishing());
			shown.pause().stop().destroy();
			assertFalse(EventBus.getDefault().isRegistered(shown.get()));
		}
	}

	// ---- helpers

	/** A group as the create screen leaves one on the server. */
	private String group(String owner, String name, String status, String... members) {
		// Fields mirror what these tests read back: groupAdmin and requests start as empty arrays
		// so later code can add to them, and message and location are fixed.
		JsonObject group = new JsonObject();
		group.addProperty("groupName", name);
		group.addProperty("groupMessage", "Ride with us");
		group.addProperty("location", "Hobart");
		group.addProperty("status", status);
		group.addProperty("groupOwner", owner);
		group.add("groupAdmin", new JsonArray());
		group.add("members", TestSupport.jsonArray(members));
		group.add("requests", new JsonArray());
		// The store assigns the id under "groupID"; returning it lets tests open and look up the
		// group.
		return api.store.insert("groups", "groupID", group).get("groupID").getAsString();
	}

	private JsonObject stored(String groupID) {
		// Returns null once the group is deleted, which the delete test checks.
		return api.store.find("groups", "groupID", groupID);
	}

	/** Opens a group's page as the Groups list does: it keeps the group's id, then starts the page. */
	private GroupPageNormalUserActivity openGroup(String groupID) {
		CommonUtils.savePreferences(org.robolectric.RuntimeEnvironment.getApplication(), "groupid", groupID);
		GroupPageNormalUserActivity page = Robolectric.setupActivity(GroupPageNormalUserActivity.class);
		// A non-empty group name means the page's first answer has arrived, so tests can read it
		// at once.
		waitFor(() -> text(page, R.id.tv_GroupName).length() > 0);
		return page;
	}

	/** Taps the page's settings and then an entry of the owner's or admin's dialog; returns what it started, if anything. */
	static Intent settings(GroupPageNormalUserActivity page, int entry) {
		// Only owners and admins see the icon; the entry is then clicked inside the latest dialog,
		// the one the icon just opened.
		page.findViewById(R.id.img_settings).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		TestSupport.waitFor(() -> true);
		// Returns null when the entry started no activity, as for leaving or deleting.
		return shadowOf(page).getNextStartedActivity();
	}

	/** Picks a picture from the camera or the gallery through the screen's photo dialog. */
	private static void photo(Activity screen, int opener, boolean gallery) {
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		if (gallery) {
			// Checks that the expected kind of picker was started: ACTION_PICK for the gallery,
			// ACTION_IMAGE_CAPTURE for the camera.
			assertEquals(Intent.ACTION_PICK, TestSupport.pickFromGallery(screen, opener, picture).getAction());
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, TestSupport.takePhoto(screen, opener, picture).getAction());
		}
	}

	/** Chooses people by name on the members screen that the create or edit screen started, and hands them back. */
	private static void chooseMembers(Activity screen, String... names) {
		// Robolectric records a start-for-result in two queues; this reads the for-result one to
		// get the intent to build from.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Drops the same start from the plain queue so a later `nextStarted` does not return the
		// member picker.
		shadowOf(screen).getNextStartedActivity();
		AddFriendsActivity people = Robolectric.buildActivity(AddFriendsActivity.class, asked).setup().get();
		ListView list = (ListView) people.findViewById(R.id.list_friends);
		waitFor(() -> list.getAdapter() != null);
		for (String name : names) {
			// Matches names exactly against each row's name text; a name with no row is skipped,
			// and every matching row is clicked.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (name.equals(((TextView) row.findViewById(R.id.tv_name_row_item)).getText().toString())) {
					row.performClick();
				}
			}
		}
		people.findViewById(R.id.tv_ok).performClick();
		// Hands the picker's result back to the calling screen as its own return would.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(people).getResultIntent());
	}
}
