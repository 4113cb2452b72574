package com.evvirio.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.evvirio.free.server.ApiServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tests' helpers: the API server replacement on a free port with the setting pointed at it, and waiting as a device's main thread runs. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the server and points the device's proxy setting at it; Robolectric has made the app by then, so Ion takes it as the app does. */
	public static ApiServer startServer() {
		try {
			ApiServer api = new ApiServer(0).start();
			api.setAsProxy();
			Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", api.port());
			return api;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user as the sign-up screen leaves one on the server. */
	public static String addUser(ApiServer api, String email, String password, String firstName) {
		JsonObject user = new JsonObject();
		user.addProperty("email", email);
		user.addProperty("password", password);
		user.addProperty("firstName", firstName);
		user.addProperty("lastName", "Rider");
		user.addProperty("tutorialStatus", "0");
		return api.store.insert("users", "userID", user).get("userID").getAsString();
	}

	/** Logs in on the launcher screen as a person does, and returns the screen that it starts next. */
	public static Intent logIn(String email, String password) {
		InitialLoginActivity login = Robolectric.setupActivity(InitialLoginActivity.class);
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return nextStarted(login);
	}

	/** A user logged in on this device whose log-in is done and whose tutorial is switched off. */
	public static String loggedIn(ApiServer api, String email) {
		String userID = addUser(api, email, "password1", "Sam");
		CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "userid", userID);
		CommonUtils.saveBooleanPreferences(RuntimeEnvironment.getApplication(), "loginStatus", true);
		return userID;
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for the activity to start another screen, and returns its intent. */
	public static Intent nextStarted(Activity activity) {
		waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A picture that the device's gallery holds at this path: the Uri that picking it gives (its DATA column is the path). */
	public static android.net.Uri galleryImage(String path) {
		Gallery.path = path;
		Robolectric.buildContentProvider(Gallery.class).create("media");
		return android.net.Uri.parse("content://media/external/images/media/1");
	}

	public static class Gallery extends android.content.ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/jpeg";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the view that offers a photo, picks "Take photo" in the dialog it shows, and answers the camera with the picture. */
	public static void takePhoto(Activity activity, int viewId, Bitmap picture) {
		activity.findViewById(viewId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_takePhoto).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	/** The image a URL serves, fetched through the device's proxy setting as the image loader fetches it. */
	public static Bitmap image(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What each row of a list shows: its texts joined by " | ", one string per row. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			StringBuilder text = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), text);
			rows.add(text.toString());
		}
		return rows;
	}

	private static void texts(View view, StringBuilder text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), text);
		}
	}

	/** Hands the result that the screen started for a result finished with back to the screen that started it, as Android does. */
	public static void returnResult(Activity caller, Intent started, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Two users who are friends, as accepting a friend request leaves them; returns the new friend's userID. */
	public static String friend(ApiServer api, String userID, String email, String firstName) {
		String friendID = addUser(api, email, "secret123", firstName);
		for (String[] pair : new String[][] { { userID, friendID }, { friendID, userID } }) {
			JsonObject row = new JsonObject();
			row.addProperty("userID", pair[0]);
			row.addProperty("friendID", pair[1]);
			row.addProperty("status", "accepted");
			api.store.table("friends").add(row);
		}
		return friendID;
	}

	/** A post as the write-post screen leaves one. */
	public static JsonObject post(ApiServer api, String userID, String text, String status) {
		JsonObject post = new JsonObject();
		post.addProperty("userID", userID);
		post.addProperty("postName", text);
		post.addProperty("postPic", "");
		post.addProperty("postStatus", status);
		post.addProperty("userAction", "Public".equals(status) ? "Posted in Public" : "Posted in Private");
		post.addProperty("postTime", "" + System.currentTimeMillis() / 1000);
		for (String key : new String[] { "groups", "likedBy", "hiddenBy", "reportedBy" }) {
			post.add(key, new JsonArray());
		}
		return api.store.insert("posts", "postID", post);
	}

	/** A group that the user owns, as creating one leaves it; returns its groupID. */
	public static String group(ApiServer api, String ownerID, String name) {
		JsonObject group = new JsonObject();
		group.addProperty("groupName", name);
		group.addProperty("status", "Public");
		group.addProperty("groupOwner", ownerID);
		JsonArray members = new JsonArray();
		members.add(new JsonPrimitive(ownerID));
		group.add("members", members);
		group.add("requests", new JsonArray());
		return api.store.insert("groups", "groupID", group).get("groupID").getAsString();
	}

	/** The list's row at this position (headers not counted), as the list shows it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	public static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its end, as a person does, until it holds at least this many rows. */
	public static void scrollToEnd(ListView list, int rows) {
		waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
		});
	}

	/** Taps the view with this id on the dialog shown last. */
	public static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}
}
