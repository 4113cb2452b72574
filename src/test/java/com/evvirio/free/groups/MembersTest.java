/*
 * Covers what an owner does with members: listing and searching members and join requests,
 * accepting or deleting requests, removing members, promoting admins, transferring ownership, and
 * row pictures. `ownersGroupPage` inserts the shared `group` object into the server's store and
 * opens its page as owner; tests then read that same object after screen actions, expecting the
 * server to have changed it in place. Screens are reached through `GroupsTest.settings` and built
 * from the intent it returns. Every count below follows from the seed: three members and two
 * requests.
 */
package com.evvirio.free.groups;

import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.AddFriendsActivity;
import com.evvirio.free.GroupPageNormalUserActivity;
import com.evvirio.free.ManageMembersActivity;
import com.evvirio.free.NotificationActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.TransferOwnershipActivity;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	/**
	 * JUnit builds a fresh instance per test, so the server, the five users and `group` are new
	 * each time.
	 */
	private final ApiServer api = TestSupport.startServer();
	private final String me = TestSupport.loggedIn(api, "sam@example.com");
	private final String ann = TestSupport.addUser(api, "ann@example.com", "password1", "Ann");
	private final String bob = TestSupport.addUser(api, "bob@example.com", "password1", "Bob");
	private final String cat = TestSupport.addUser(api, "cat@example.com", "password1", "Cat");
	private final String dan = TestSupport.addUser(api, "dan@example.com", "password1", "Dan");
	private final JsonObject group = new JsonObject();

	@After
	public void stopServer() {
		api.stop();
	}

	/** The owner's group, with two members and two people asking to join; the page opened as the Groups list opens it. */
	private GroupPageNormalUserActivity ownersGroupPage() {
		// Members are `me`, ann and bob in that order, and requests are cat and dan; row positions
		// used below follow this order.
		group.addProperty("groupName", "Hill Riders");
		group.addProperty("status", "Private");
		group.addProperty("groupOwner", me);
		group.add("groupAdmin", new JsonArray());
		group.add("members", TestSupport.jsonArray(me, ann, bob));
		group.add("requests", TestSupport.jsonArray(cat, dan));
		api.store.insert("groups", "groupID", group);
		// The store has set "groupID" on `group` during insert, which is why it can be read back
		// here for the page.
		CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "groupid", Store.text(group, "groupID"));
		GroupPageNormalUserActivity page = Robolectric.setupActivity(GroupPageNormalUserActivity.class);
		// The settings icon is shown only once the page knows `me` is the owner, so this also
		// waits for the load.
		waitFor(() -> page.findViewById(R.id.img_settings).getVisibility() == View.VISIBLE);
		return page;
	}

	private ManageMembersActivity manageMembers() {
		Intent manage = GroupsTest.settings(ownersGroupPage(), R.id.tv_manageMembers);
		ManageMembersActivity screen = Robolectric.buildActivity(ManageMembersActivity.class, manage).setup().get();
		// The three rows are `me`, ann and bob.
		waitFor(() -> list(screen, R.id.list_members).getAdapter().getCount() == 3);
		return screen;
	}

	@Test
	public void manageMembersListsMembersAndJoinRequestsAndSearchesThemByName() {
		ManageMembersActivity screen = manageMembers();
		assertEquals("Sam Rider", TestSupport.text(list(screen, R.id.list_members), 0, R.id.tv_name_row_item));
		// "bob" filters the three members down to one.
		TestSupport.type(screen, R.id.et_search_group, "bob");
		waitFor(() -> list(screen, R.id.list_members).getAdapter().getCount() == 1);
		assertEquals("Bob Rider", TestSupport.text(list(screen, R.id.list_members), 0, R.id.tv_name_row_item));

		// The cross must drop the "bob" filter, since both requests show afterwards.
		screen.findViewById(R.id.img_cross).performClick();
		screen.findViewById(R.id.tv_memberRequests).performClick();
		waitFor(() -> list(screen, R.id.list_memberRequests).getAdapter().getCount() == 2);
		TestSupport.type(screen, R.id.et_search_group, "dan");
		waitFor(() -> list(screen, R.id.list_memberRequests).getAdapter().getCount() == 1);
		assertEquals("Dan Rider", TestSupport.text(list(screen, R.id.list_memberRequests), 0, R.id.tv_name_row_item));

		screen.findViewById(R.id.img_flag).performClick();
		assertEquals(NotificationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void acceptingAJoinRequestSendsItFromTheRequestsRow() {
		ManageMembersActivity screen = manageMembers();
		screen.findViewById(R.id.tv_memberRequests).performClick();
		ListView requests = list(screen, R.id.list_memberRequests);
		waitFor(() -> requests.getAdapter().getCount() == 2);
		// Row 0 of the requests is cat; its add icon accepts the request, moving cat from requests
		// to members.
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.img_addFriend).performClick();
		waitFor(() -> requests.getAdapter().getCount() == 1);
		assertTrue(Store.has(group.getAsJsonArray("members"), cat));
		assertFalse(Store.has(group.getAsJsonArray("requests"), cat));
	}

	@Test
	public void theOwnerDeletesAJoinRequestAndRemovesAMemberByLongPress() {
		ManageMembersActivity screen = manageMembers();
		screen.findViewById(R.id.tv_memberRequests).performClick();
		waitFor(() -> list(screen, R.id.list_memberRequests).getAdapter().getCount() == 2);
		// Row 0 is cat, so only dan's request is left.
		longPressAndConfirm(list(screen, R.id.list_memberRequests), 0);
		waitFor(() -> list(screen, R.id.list_memberRequests).getAdapter().getCount() == 1);
		assertEquals("[\"" + dan + "\"]", group.get("requests").toString());

		screen.findViewById(R.id.tv_members).performClick();
		waitFor(() -> list(screen, R.id.list_members).getAdapter().getCount() == 3);
		// Row 1 of the members is ann, leaving `me` and bob.
		longPressAndConfirm(list(screen, R.id.list_members), 1);
		waitFor(() -> list(screen, R.id.list_members).getAdapter().getCount() == 2);
		assertEquals("[\"" + me + "\",\"" + bob + "\"]", group.get("members").toString());
	}

	@Test
	public void theOwnerPromotesAMemberWhoThenGetsTheAdminsSettings() {
		GroupPageNormalUserActivity page = ownersGroupPage();
		Intent promote = GroupsTest.settings(page, R.id.tv_promoteMembers);
		AddFriendsActivity members = Robolectric.buildActivity(AddFriendsActivity.class, promote).setup().get();
		ListView list = list(members, R.id.list_friends);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Row 1 is ann; she becomes the only admin.
		list.getAdapter().getView(1, null, list).performClick();
		members.findViewById(R.id.tv_ok).performClick();
		// OK must not close the picker until the server has answered.
		assertFalse("the screen waits for the server's answer", members.isFinishing());
		waitFor(members::isFinishing);
		assertTrue(Store.has(group.getAsJsonArray("groupAdmin"), ann));
		assertEquals(1, group.getAsJsonArray("groupAdmin").size());

		// Switching the stored user id to ann shows the page as ann sees it: as an admin she gets
		// settings, but not the owner-only transfer entry.
		CommonUtils.savePreferences(page, "userid", ann);
		GroupPageNormalUserActivity annsPage = Robolectric.setupActivity(GroupPageNormalUserActivity.class);
		waitFor(() -> annsPage.findViewById(R.id.img_settings).getVisibility() == View.VISIBLE);
		annsPage.findViewById(R.id.img_settings).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_transferOwnership) == null);
	}

	@Test
	public void theOwnerTransfersOwnershipAndThePageThenShowsThemAsAMember() {
		GroupPageNormalUserActivity page = ownersGroupPage();
		Intent transfer = GroupsTest.settings(page, R.id.tv_transferOwnership);
		TransferOwnershipActivity screen = Robolectric.buildActivity(TransferOwnershipActivity.class, transfer).setup().get();
		ListView list = list(screen, R.id.list_admins);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Row 2 of the three listed is bob, who becomes the owner.
		list.getAdapter().getView(2, null, list).performClick();
		screen.findViewById(R.id.tv_ok).performClick();
		waitFor(screen::isFinishing);
		assertEquals(bob, Store.text(group, "groupOwner"));

		shadowOf(page).receiveResult(transfer, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// Once the result reaches the page, `me` is a plain member: settings hidden, label
		// "Joined".
		waitFor(() -> page.findViewById(R.id.img_settings).getVisibility() == View.GONE);
		assertEquals("Joined", ((TextView) page.findViewById(R.id.tv_join)).getText().toString());
	}

	@Test
	public void underASearchALongPressRemovesTheRowsRequestOrMemberAndTheMemberListReloads() {
		ManageMembersActivity screen = manageMembers();
		screen.findViewById(R.id.tv_memberRequests).performClick();
		waitFor(() -> list(screen, R.id.list_memberRequests).getAdapter().getCount() == 2);
		TestSupport.type(screen, R.id.et_search_group, "dan");
		waitFor(() -> list(screen, R.id.list_memberRequests).getAdapter().getCount() == 1);
		// Position 0 of the filtered list is dan, so dan's request goes and cat's stays.
		longPressAndConfirm(list(screen, R.id.list_memberRequests), 0);
		waitFor(() -> !Store.has(group.getAsJsonArray("requests"), dan));
		assertTrue(Store.has(group.getAsJsonArray("requests"), cat));

		screen.findViewById(R.id.tv_members).performClick();
		waitFor(() -> list(screen, R.id.list_members).getAdapter().getCount() == 3);
		TestSupport.type(screen, R.id.et_search_group, "bob");
		waitFor(() -> list(screen, R.id.list_members).getAdapter().getCount() == 1);
		longPressAndConfirm(list(screen, R.id.list_members), 0);
		// Removing bob under the "bob" search leaves two rows, not zero, so the list reloads
		// unfiltered.
		waitFor(() -> list(screen, R.id.list_members).getAdapter().getCount() == 2);
		assertEquals("[\"" + me + "\",\"" + ann + "\"]", group.get("members").toString());
	}

	@Test
	public void removingTheOwnerIsRefusedWithTheServersMessage() {
		ManageMembersActivity screen = manageMembers();
		ShadowToast.reset();
		// Row 0 is the owner; the server refuses, its message appears as a toast, and all three
		// members remain.
		longPressAndConfirm(list(screen, R.id.list_members), 0);
		TestSupport.waitForToast("The owner cannot be removed from the group.");
		assertEquals(3, group.getAsJsonArray("members").size());
	}

	@Test
	public void aRowReusedForSomeoneWithoutAPictureShowsThePlaceholderNotThePreviousPicture() {
		// Ann and cat get pictures, so in each list a row with a picture is followed by one
		// without: cat then dan in requests, ann then bob among members.
		picture(ann);
		picture(cat);
		ManageMembersActivity screen = manageMembers();
		screen.findViewById(R.id.tv_memberRequests).performClick();
		assertEquals(R.drawable.user, reusedPicture(TestSupport.waitForRows(screen, R.id.list_memberRequests, 2), 0, 1));
		TransferOwnershipActivity transfer = Robolectric.setupActivity(TransferOwnershipActivity.class);
		assertEquals(R.drawable.user, reusedPicture(TestSupport.waitForRows(transfer, R.id.list_admins, 3), 1, 2));
		GroupPageNormalUserActivity page = Robolectric.setupActivity(GroupPageNormalUserActivity.class);
		waitFor(() -> page.findViewById(R.id.img_settings).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.ll_members).performClick();
		assertEquals(R.drawable.user, reusedPicture(TestSupport.waitForRows(page, R.id.list_members, 3), 1, 2));
	}

	// ---- helpers

	/** Gives the user a profile picture on the server, as completing the profile does. */
	private void picture(String userID) {
		// Encodes an 8x8 PNG as Base64, saves it through the store and keeps the result as the
		// user's profileImage.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String base64 = java.util.Base64.getEncoder().encodeToString(png.toByteArray());
		api.store.find("users", "userID", userID).addProperty("profileImage", api.store.saveImage(base64, "203.0.113.10"));
	}

	/** Shows a row whose person has a picture until it has loaded, then reuses the row for one without, as a scrolled list does; what it shows then. */
	private static int reusedPicture(ListView list, int withPicture, int without) {
		// Builds the row with a picture first and waits until it no longer shows the placeholder.
		View row = list.getAdapter().getView(withPicture, null, list);
		waitFor(() -> shownFrom(row) != R.drawable.user);
		// Passes that row back as the convert view for a person without a picture, as ListView
		// recycling does.
		return shownFrom(list.getAdapter().getView(without, row, list));
	}

	private static int shownFrom(View row) {
		// Reports the resource id the shown drawable was made from, so a placeholder reads as
		// R.drawable.user.
		return shadowOf(((ImageView) row.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId();
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** A long press on a row, as the list hands it on, and OK in the dialog that asks. */
	private static void longPressAndConfirm(ListView list, int position) {
		// Calls the list's own long-click listener with a freshly built row and the id equal to
		// the position, then presses OK on the confirmation dialog it opened.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
