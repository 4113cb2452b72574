/*
 * Shared base for the Friends tests. Each test instance starts its own API server, and helpers
 * seed riders, photos and pending requests straight into its store, then read back invites, row
 * pictures, the sync dialog and started activities. me stays null until a test logs in, and
 * invited reads the invites of whoever it holds.
 */
package com.evvirio.free.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvirio.free.NavigationScreenActivity;
import com.evvirio.free.OtherUserProfileActivity;
import com.evvirio.free.R;
import com.evvirio.free.TestSupport;
import com.evvirio.free.fragment.FriendsFragment;
import com.evvirio.free.server.ApiServer;
import com.evvirio.free.server.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/** What the Friends tests share: the server, the logged-in user, riders and friendships as other screens leave them. */
abstract class FriendsBase {

	final ApiServer api = TestSupport.startServer();
	String me;

	@After
	public void stopServer() {
		api.stop();
	}

	String rider(String firstName) {
		// The rider's e-mail is the lowercased first name, and livesIn is set on the stored user
		// row in place.
		String userID = TestSupport.addUser(api, firstName.toLowerCase() + "@example.com", "password1", firstName);
		api.store.find("users", "userID", userID).addProperty("livesIn", "Perth");
		return userID;
	}

	/** A rider with a profile photo, as the profile screen leaves one. */
	String riderWithPhoto(String firstName) {
		String userID = rider(firstName);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The JPEG is Base64-encoded and saved by the store. The returned URL becomes the profile
		// image, so the app's rows load a real photo for this rider.
		String url = api.store.saveImage(Base64.getEncoder().encodeToString(jpeg.toByteArray()), "203.0.113.10");
		api.store.find("users", "userID", userID).addProperty("profileImage", url);
		return userID;
	}

	JsonObject request(String from, String to) {
		JsonObject row = new JsonObject();
		row.addProperty("userID", from);
		row.addProperty("friendID", to);
		row.addProperty("status", "pending");
		// The row is appended to the friends table directly, and the same object is returned, so a
		// test could still change the stored request.
		api.store.table("friends").add(row);
		return row;
	}

	String invited() {
		StringBuilder emails = new StringBuilder();
		for (JsonObject invite : api.store.where("invites", "userID", me)) {
			// The user's invite e-mails are joined with single spaces in store order; with no
			// invites the result is an empty string.
			emails.append(emails.length() > 0 ? " " : "").append(Store.text(invite, "email"));
		}
		return emails.toString();
	}

	static NavigationScreenActivity friendsTab() {
		return (NavigationScreenActivity) TestSupport.openSection(R.id.fl_friends, FriendsFragment.class).getActivity();
	}

	static void search(Activity screen, String name) {
		EditText box = (EditText) screen.findViewById(R.id.et_search_friends);
		box.setText(name);
		// The Done editor action is what runs the all-riders search.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** The drawable resource that a row's picture shows, -1 for a loaded photo, 0 for no row yet. */
	static int picture(View row) {
		Drawable picture = row == null ? null : ((ImageView) row.findViewById(R.id.icon_image)).getDrawable();
		// A missing row gives 0 without touching any view, so waitFor can poll before the list has
		// children.
		return picture == null ? 0 : shadowOf(picture).getCreatedFromResId();
	}

	/** Whether the contacts sync dialog shows on screen, as it does while the address book is read. */
	static boolean contactsSyncShows() {
		ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The cast assumes the latest dialog is a progress dialog, and a null message or dialog
		// would throw. Both showing and the exact message must hold.
		return sync.isShowing() && "Contacts sync, Please wait...".equals(shadowOf(sync).getMessage().toString());
	}

	static String profileOpened(Activity screen) {
		// Takes the next started intent, so a second call sees the one after it. It asserts the
		// intent targets the other user's profile and returns the rider's id from it.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtherUserProfileActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("userID");
	}
}
