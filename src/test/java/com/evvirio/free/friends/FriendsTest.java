package com.evvirio.free.friends;

import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.fragment.FriendsFragment;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.facebook.Session;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Friends tab's jobs, each from the home screen of a user who logged in earlier. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	final ApiServer api = TestSupport.startServer();
	String me;

	@After
	public void stopServer() {
		api.stop();
	}

	@Test
	public void theFriendsTabShowsMyFriendsAndRequestsFiltersThemAndOpensAProfile() {
		me = TestSupport.loggedIn(api, "me@example.com");
		String ann = rider("Ann"), bob = rider("Bob");
		befriend(me, ann);
		befriend(me, bob);
		request(rider("Cy"), me);
		NavigationScreenActivity home = friendsTab();
		ListView friends = list(home, R.id.list_friends, 2);
		list(home, R.id.list_friendRequests, 1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_friendRequests).getVisibility());

		TestSupport.type(home, R.id.et_search_friends, "bo");
		waitFor(() -> friends.getAdapter().getCount() == 1);
		row(friends, 0).performClick();
		assertEquals(bob, profileOpened(home));
	}

	@Test
	public void acceptingAFriendRequestMakesBothRidersFriends() {
		me = TestSupport.loggedIn(api, "me@example.com");
		String cy = rider("Cy");
		request(cy, me);
		NavigationScreenActivity home = friendsTab();
		ListView requests = list(home, R.id.list_friendRequests, 1);
		row(requests, 0).findViewById(R.id.img_addFriend).performClick();

		ListView friends = list(home, R.id.list_friends, 1);
		assertEquals("Cy Rider", text(row(friends, 0), R.id.tv_name_row_item));
		assertTrue(api.store.areFriends(me, cy) && api.store.areFriends(cy, me));
		assertEquals(View.GONE, home.findViewById(R.id.list_friendRequests).getVisibility());
	}

	@Test
	public void searchingAllRidersWithDoneListsThemAndOpensOnesProfile() {
		me = TestSupport.loggedIn(api, "me@example.com");
		String dan = rider("Dan");
		rider("Eve");
		NavigationScreenActivity home = friendsTab();
		search(home, "dan");

		ListView found = list(home, R.id.lvSearchFriends, 1);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("Dan Rider", text(row(found, 0), R.id.tv_name_row_item));
		row(found, 0).performClick();
		assertEquals(dan, profileOpened(home));
	}

	@Test
	public void suggestedFriendsComePageByPageAndOneGetsAFriendRequest() {
		me = TestSupport.loggedIn(api, "me@example.com");
		for (int i = 0; i < 65; i++) {
			rider("Rider" + i);
		}
		NavigationScreenActivity home = friendsTab();
		home.findViewById(R.id.tv_suugestedFriends).performClick();
		ListView suggested = list(home, R.id.list_suggestedFriends, 20);
		scrollToEnd(suggested);
		waitFor(() -> suggested.getAdapter().getCount() == 40);
		scrollToEnd(suggested);
		waitFor(() -> suggested.getAdapter().getCount() == 60);

		suggested.performItemClick(row(suggested, 0), 0, 0);
		Intent profile = shadowOf(home).getNextStartedActivity();
		String chosen = profile.getStringExtra("userID");
		OtherUserProfileActivity page = Robolectric.buildActivity(OtherUserProfileActivity.class, profile).setup().get();
		page.findViewById(R.id.ll_addFriend).performClick();
		waitFor(() -> "pending".equals(Store.text(friendship(me, chosen), "status")));
	}

	@Test
	public void phoneContactsWithANumberAreInvitedByEmail() {
		me = TestSupport.loggedIn(api, "me@example.com");
		DeviceContacts.give(new String[] { "Fay", "1", "fay@example.com", "fay@work.example" },
				new String[] { "Gus", "0", "gus@example.com" }, new String[] { "Hal", "1", "hal@example.com" });
		NavigationScreenActivity home = friendsTab();
		home.findViewById(R.id.tv_suugestedFriends).performClick();
		waitFor(() -> home.findViewById(R.id.tv_sendInvitition) != null);
		home.findViewById(R.id.tv_sendInvitition).performClick();
		home.findViewById(R.id.ll_contacts).performClick();

		waitFor(() -> api.store.table("invites").size() == 3);
		assertEquals("fay@example.com fay@work.example hal@example.com", invited());
		toast("Invitation sent to 3 contacts.");
	}

	@Test
	public void facebookFriendsAreInvitedThroughTheRequestsDialog() {
		me = TestSupport.loggedIn(api, "me@example.com");
		NavigationScreenActivity home = friendsTab();
		home.findViewById(R.id.tv_suugestedFriends).performClick();
		waitFor(() -> home.findViewById(R.id.tv_sendInvitition) != null);
		home.findViewById(R.id.tv_sendInvitition).performClick();
		home.findViewById(R.id.ll_facebook).performClick();

		toast("Request sent");
		assertTrue(Session.getActiveSession().isOpened());
	}

	// ---- helpers

	String rider(String firstName) {
		String userID = TestSupport.addUser(api, firstName.toLowerCase() + "@example.com", "password1", firstName);
		api.store.find("users", "userID", userID).addProperty("livesIn", "Perth");
		return userID;
	}

	void befriend(String a, String b) {
		request(a, b).addProperty("status", "accepted");
		request(b, a).addProperty("status", "accepted");
	}

	JsonObject request(String from, String to) {
		JsonObject row = new JsonObject();
		row.addProperty("userID", from);
		row.addProperty("friendID", to);
		row.addProperty("status", "pending");
		api.store.table("friends").add(row);
		return row;
	}

	JsonObject friendship(String from, String to) {
		for (JsonObject row : api.store.where("friends", "userID", from)) {
			if (Store.text(row, "friendID").equals(to)) {
				return row;
			}
		}
		return null;
	}

	String invited() {
		StringBuilder emails = new StringBuilder();
		for (JsonObject invite : api.store.where("invites", "userID", me)) {
			emails.append(emails.length() > 0 ? " " : "").append(Store.text(invite, "email"));
		}
		return emails.toString();
	}

	static NavigationScreenActivity friendsTab() {
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		home.findViewById(R.id.fl_friends).performClick();
		waitFor(() -> home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof FriendsFragment);
		return home;
	}

	static void search(Activity screen, String name) {
		EditText box = (EditText) screen.findViewById(R.id.et_search_friends);
		box.setText(name);
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** Waits for the list with this id to show the given number of rows, and returns it. */
	static ListView list(Activity screen, int id, int rows) {
		waitFor(() -> screen.findViewById(id) != null && ((ListView) screen.findViewById(id)).getAdapter() != null
				&& ((ListView) screen.findViewById(id)).getAdapter().getCount() == rows);
		return (ListView) screen.findViewById(id);
	}

	/** The row as the list shows it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		list.layout(0, 0, 480, 800);
	}

	static String profileOpened(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtherUserProfileActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("userID");
	}

	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
