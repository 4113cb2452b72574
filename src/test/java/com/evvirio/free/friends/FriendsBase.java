package com.evvirio.free.friends;

import static com.evvirio.free.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
import com.google.gson.JsonObject;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the Friends tests share: the server, the logged-in user, riders and friendships as other screens leave them. */
abstract class FriendsBase {

	final ApiServer api = TestSupport.startServer();
	String me;

	@After
	public void stopServer() {
		api.stop();
	}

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
