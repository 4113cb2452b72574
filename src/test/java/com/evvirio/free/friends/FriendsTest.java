/*
 * Walks the Friends tab's main jobs end to end against a test server: listing friends and
 * requests, accepting a request, searching all riders, paging through suggestions and sending a
 * request from a profile, and inviting phone contacts and Facebook friends. Each test logs in,
 * seeds the store through FriendsBase, opens the tab and waits for rows before acting.
 */
package com.evvirio.free.friends;

import static com.evvirio.free.TestSupport.befriend;
import static com.evvirio.free.TestSupport.friendship;
import static com.evvirio.free.TestSupport.row;
import static com.evvirio.free.TestSupport.scrollToEnd;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.TestSupport.waitForRows;
import static com.evvirio.free.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.server.Store;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Friends tab's jobs, each from the home screen of a user who logged in earlier. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends FriendsBase {

	@Test
	public void theFriendsTabShowsMyFriendsAndRequestsFiltersThemAndOpensAProfile() {
		me = TestSupport.loggedIn(api, "me@example.com");
		String ann = riderWithPhoto("Ann"), bob = rider("Bob");
		befriend(api, me, ann);
		befriend(api, me, bob);
		request(rider("Cy"), me);
		NavigationScreenActivity home = friendsTab();
		ListView friends = waitForRows(home, R.id.list_friends, 2);
		waitForRows(home, R.id.list_friendRequests, 1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_friendRequests).getVisibility());
		// Only the first friend has a photo, so the first row must end up showing a loaded photo
		// before filtering starts.
		waitFor(() -> picture(friends.getChildAt(0)) == -1);

		TestSupport.type(home, R.id.et_search_friends, "bo");
		// After filtering, the first visible row is a reused view now showing the second friend.
		// It must show the default user drawable, not the photo left over from the first friend.
		waitFor(() -> friends.getAdapter().getCount() == 1 && "Bob Rider".equals(text(friends.getChildAt(0), R.id.tv_name_row_item)));
		assertEquals("Ann's photo is gone from the row", R.drawable.user, picture(friends.getChildAt(0)));
		row(friends, 0).performClick();
		assertEquals(bob, profileOpened(home));
	}

	@Test
	public void acceptingAFriendRequestMakesBothRidersFriends() {
		me = TestSupport.loggedIn(api, "me@example.com");
		String cy = rider("Cy");
		request(cy, me);
		NavigationScreenActivity home = friendsTab();
		ListView requests = waitForRows(home, R.id.list_friendRequests, 1);
		row(requests, 0).findViewById(R.id.img_addFriend).performClick();

		ListView friends = waitForRows(home, R.id.list_friends, 1);
		assertEquals("Cy Rider", text(row(friends, 0), R.id.tv_name_row_item));
		// Accepting must record the friendship in both directions, and the emptied requests list
		// must be hidden.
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

		ListView found = waitForRows(home, R.id.lvSearchFriends, 1);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("Dan Rider", text(row(found, 0), R.id.tv_name_row_item));
		row(found, 0).performClick();
		assertEquals(dan, profileOpened(home));
	}

	@Test
	public void suggestedFriendsComePageByPageAndOneGetsAFriendRequest() {
		me = TestSupport.loggedIn(api, "me@example.com");
		// Forty-five riders are created, only the first with a photo. Suggestions arrive 20 at a
		// time: 20 rows, then 40, then all 45.
		riderWithPhoto("Rider0");
		for (int i = 1; i < 45; i++) {
			rider("Rider" + i);
		}
		NavigationScreenActivity home = friendsTab();
		home.findViewById(R.id.tv_suugestedFriends).performClick();
		ListView suggested = waitForRows(home, R.id.list_suggestedFriends, 20);
		waitFor(() -> picture(suggested.getChildAt(0)) == -1);
		scrollToEnd(suggested);
		// After the scroll the photo row is off screen, so every reused view must show the default
		// drawable.
		for (int i = 0; i < suggested.getChildCount(); i++) {
			assertEquals("only Rider0 has a photo", R.drawable.user, picture(suggested.getChildAt(i)));
		}
		waitFor(() -> suggested.getAdapter().getCount() == 40);
		scrollToEnd(suggested);
		waitFor(() -> suggested.getAdapter().getCount() == 45);

		// The profile is built from the intent the first suggestion started. Adding the friend
		// there must leave a pending friendship from the user to that rider in the store.
		suggested.performItemClick(row(suggested, 0), 0, 0);
		Intent profile = shadowOf(home).getNextStartedActivity();
		String chosen = profile.getStringExtra("userID");
		OtherUserProfileActivity page = Robolectric.buildActivity(OtherUserProfileActivity.class, profile).setup().get();
		page.findViewById(R.id.ll_addFriend).performClick();
		waitFor(() -> "pending".equals(Store.text(friendship(api, me, chosen), "status")));
	}

	@Test
	public void phoneContactsWithANumberAreInvitedByEmail() {
		me = TestSupport.loggedIn(api, "me@example.com");
		// The first and third contacts have a phone number and the second has none. The first
		// contact's two e-mails and the third's one make three invites, and the second is left
		// out.
		DeviceContacts.give(new String[] { "Fay", "1", "fay@example.com", "fay@work.example" },
				new String[] { "Gus", "0", "gus@example.com" }, new String[] { "Hal", "1", "hal@example.com" });
		NavigationScreenActivity home = friendsTab();
		home.findViewById(R.id.tv_suugestedFriends).performClick();
		waitFor(() -> home.findViewById(R.id.tv_sendInvitition) != null);
		home.findViewById(R.id.tv_sendInvitition).performClick();
		home.findViewById(R.id.ll_contacts).performClick();
		// The sync dialog must show while the address book is read.
		assertTrue(contactsSyncShows());

		waitFor(() -> api.store.table("invites").size() == 3);
		// The invite order follows contact order, and within a contact the order of its e-mails.
		assertEquals("fay@example.com fay@work.example hal@example.com", invited());
		waitForToast("Invitation sent to 3 contacts.");
	}

	@Test
	public void facebookFriendsAreInvitedThroughTheRequestsDialog() {
		me = TestSupport.loggedIn(api, "me@example.com");
		NavigationScreenActivity home = friendsTab();
		home.findViewById(R.id.tv_suugestedFriends).performClick();
		waitFor(() -> home.findViewById(R.id.tv_sendInvitition) != null);
		home.findViewById(R.id.tv_sendInvitition).performClick();
		home.findViewById(R.id.ll_facebook).performClick();

		waitForToast("Request sent");
		// After the requests dialog the active Facebook session must be open.
		assertTrue(Session.getActiveSession().isOpened());
	}
}
