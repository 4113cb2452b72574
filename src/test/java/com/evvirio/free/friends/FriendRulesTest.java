/*
 * Checks the rules behind the Friends tab, with riders, friendships and requests seeded through
 * the FriendsBase helpers. It covers filtering the on-screen friends list, the no-result state of
 * the all-riders search, which riders get suggested, accepting a request that has vanished, and
 * accepting a group join request. The last test exercises the friends adapter's filter directly,
 * without a server. Each screen test logs in before opening the tab, so the screen loads from the
 * seeded store.
 */
package com.evvirio.free.friends;

import static com.evvirio.free.TestSupport.befriend;
import static com.evvirio.free.TestSupport.jsonArray;
import static com.evvirio.free.TestSupport.row;
import static com.evvirio.free.TestSupport.text;
import static com.evvirio.free.TestSupport.waitFor;
import static com.evvirio.free.TestSupport.waitForRows;
import static com.evvirio.free.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.ManageMembersActivity;
import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.adapter.UserFriendListAdapter;
import com.evvirio.free.model.FriendsList;
import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules under the Friends jobs: what the lists hold, what typing filters, and what accepting does. */
@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest extends FriendsBase {

	@Test
	public void typingFiltersTheFriendsListOnScreenAfterSwitchingTabsAndAfterAccepting() {
		me = TestSupport.loggedIn(api, "me@example.com");
		befriend(api, me, rider("Ann"));
		befriend(api, me, rider("Bob"));
		request(rider("Cy"), me);
		NavigationScreenActivity home = friendsTab();
		waitForRows(home, R.id.list_friends, 2);
		// Switching to Suggested and back must leave the friends list with the same two rows
		// before typing filters it.
		home.findViewById(R.id.tv_suugestedFriends).performClick();
		home.findViewById(R.id.tv_friends).performClick();
		ListView friends = waitForRows(home, R.id.list_friends, 2);
		// Only one of the two friends' names contains these letters.
		TestSupport.type(home, R.id.et_search_friends, "an");
		waitFor(() -> friends.getAdapter().getCount() == 1);

		// The filter is cleared before accepting. Accepting adds a third friend, and filtering the
		// refreshed list must match only that new friend.
		TestSupport.type(home, R.id.et_search_friends, "");
		row(waitForRows(home, R.id.list_friendRequests, 1), 0).findViewById(R.id.img_addFriend).performClick();
		ListView after = waitForRows(home, R.id.list_friends, 3);
		TestSupport.type(home, R.id.et_search_friends, "cy");
		waitFor(() -> after.getAdapter().getCount() == 1);
	}

	@Test
	public void aSearchWithoutMatchesSaysSoAndTheCrossBringsBackTheFriendsPage() {
		me = TestSupport.loggedIn(api, "me@example.com");
		rider("Ann");
		NavigationScreenActivity home = friendsTab();
		// No rider's name matches, so the search list stays empty and the no-result label must
		// appear.
		search(home, "zed");
		waitForRows(home, R.id.lvSearchFriends, 0);
		TextView none = (TextView) home.findViewById(R.id.tvNoResultFound);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("No result found", none.getText().toString());

		// The cross must bring back the friends page and hide both the search list and the label.
		home.findViewById(R.id.img_cross).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.frame_FriendsPage).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lvSearchFriends).getVisibility());
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void suggestionsLeaveOutMeMyFriendsAndRidersWithARequestEitherWay() {
		me = TestSupport.loggedIn(api, "me@example.com");
		// Of the four riders, the first is a friend, the second has the user's request and the
		// third sent one, so only the fourth may be suggested.
		befriend(api, me, rider("Ann"));
		request(me, rider("Bob"));
		request(rider("Cy"), me);
		rider("Dan");
		NavigationScreenActivity home = friendsTab();
		home.findViewById(R.id.tv_suugestedFriends).performClick();
		ListView suggested = waitForRows(home, R.id.list_suggestedFriends, 1);
		assertEquals("Dan Rider", text(row(suggested, 0), R.id.tv_name_row_item));
	}

	@Test
	public void acceptingARequestThatIsNoLongerThereShowsTheServersMessage() {
		me = TestSupport.loggedIn(api, "me@example.com");
		String cy = rider("Cy");
		request(cy, me);
		NavigationScreenActivity home = friendsTab();
		View request = row(waitForRows(home, R.id.list_friendRequests, 1), 0);
		// Clearing the table after the row is on screen leaves the screen holding a request the
		// server no longer has. The server's reply must be toasted, and no friendship may be made.
		api.store.table("friends").clear();
		request.findViewById(R.id.img_addFriend).performClick();
		waitForToast("No request to accept.");
		assertFalse(api.store.areFriends(me, cy));
	}

	@Test
	public void acceptingAJoinRequestOnManageMembersMakesTheRiderAMember() {
		me = TestSupport.loggedIn(api, "me@example.com");
		String dan = rider("Dan");
		request(dan, me);
		// The group is owned by the user with the rider's join pending. The screen is expected to
		// find it through the groupid preference saved below.
		JsonObject group = new JsonObject();
		group.addProperty("groupName", "Hills");
		group.addProperty("groupOwner", me);
		group.add("groupAdmin", new JsonArray());
		group.add("members", jsonArray(me));
		group.add("requests", jsonArray(dan));
		String groupID = Store.text(api.store.insert("groups", "groupID", group), "groupID");
		CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "groupid", groupID);

		ManageMembersActivity manage = Robolectric.setupActivity(ManageMembersActivity.class);
		manage.findViewById(R.id.tv_memberRequests).performClick();
		row(waitForRows(manage, R.id.list_memberRequests, 1), 0).findViewById(R.id.img_addFriend).performClick();
		// The wait reads the object that was passed to insert, so it passes only if the store
		// keeps that same object.
		waitFor(() -> Store.has(group.getAsJsonArray("members"), dan));
		assertFalse(Store.has(group.getAsJsonArray("requests"), dan));
		// Accepting a join request must leave the rider's separate friend request untouched.
		assertFalse("the friend request stays", api.store.areFriends(me, dan));
	}

	@Test
	public void filteredRowsKeepTheirPhotos() {
		// Two members are given different picture URLs, so after filtering down to the second, the
		// remaining item must still carry its own URL.
		List<FriendsList> members = new ArrayList<FriendsList>();
		for (String name : new String[] { "Ann", "Bob" }) {
			FriendsList member = new FriendsList();
			member.firstName = name;
			member.lastName = "Rider";
			member.picture = "http://203.0.113.10/trunk/images/" + name + ".jpg";
			members.add(member);
		}
		UserFriendListAdapter adapter = new UserFriendListAdapter(RuntimeEnvironment.getApplication(), members);
		adapter.getFilter().filter("bob");
		waitFor(() -> adapter.getCount() == 1);
		assertEquals("http://203.0.113.10/trunk/images/Bob.jpg", ((FriendsList) adapter.getItem(0)).picture);
	}
}
