package com.evvirio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.free.server.Store;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evvirio.free.server.ApiServer;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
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
		HeldResponseHandlers.held.clear();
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

	/** Taps the view that offers a photo, picks "Take photo" in the dialog it shows, and answers the camera with the picture; returns the camera's intent. */
	public static Intent takePhoto(Activity activity, int viewId, Bitmap picture) {
		activity.findViewById(viewId).performClick();
		clickInDialog(R.id.tv_takePhoto);
		Intent camera = startedForResult(activity);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		return camera;
	}

	/** Takes a photo for a screen that crops its pictures: the camera saves the picture where the screen asks, then the crop screen crops it. */
	public static void takeCroppedPhoto(Activity activity, int viewId, Bitmap picture) {
		activity.findViewById(viewId).performClick();
		clickInDialog(R.id.tv_takePhoto);
		Intent camera = startedForResult(activity);
		writeJpeg(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), picture);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = startedForResult(activity);
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** Taps the view that offers a photo, picks "Choose from gallery", and answers the gallery with a picture it holds; returns the gallery's intent. */
	public static Intent pickFromGallery(Activity activity, int viewId, Bitmap picture) {
		activity.findViewById(viewId).performClick();
		clickInDialog(R.id.tv_ChoosefromGallery);
		Intent gallery = startedForResult(activity);
		try {
			File file = writeJpeg(File.createTempFile("gallery", ".jpg"), picture);
			shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryImage(file.getPath())));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return gallery;
	}

	/** Waits for the activity to start a screen for a result, as a camera, a gallery or a crop screen, and returns its intent. */
	private static Intent startedForResult(Activity activity) {
		Intent started = nextStarted(activity);
		shadowOf(activity).getNextStartedActivityForResult();
		return started;
	}

	/** Saves the picture in the file as a JPEG, as a camera or a gallery keeps one; returns the file. */
	public static File writeJpeg(File file, Bitmap picture) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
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
		befriend(api, userID, friendID);
		return friendID;
	}

	/** A friendship as accepting a friend request leaves it: one accepted row each way. */
	public static void befriend(ApiServer api, String userID, String friendID) {
		for (String[] pair : new String[][] { { userID, friendID }, { friendID, userID } }) {
			JsonObject row = new JsonObject();
			row.addProperty("userID", pair[0]);
			row.addProperty("friendID", pair[1]);
			row.addProperty("status", "accepted");
			api.store.table("friends").add(row);
		}
	}

	/** The user's row of the friends table for this other user, or null. */
	public static JsonObject friendship(ApiServer api, String userID, String friendID) {
		for (JsonObject row : api.store.where("friends", "userID", userID)) {
			if (Store.text(row, "friendID").equals(friendID)) {
				return row;
			}
		}
		return null;
	}

	/** A JSON array of these strings, as the app's requests hold ids and names. */
	public static JsonArray jsonArray(String... values) {
		JsonArray array = new JsonArray();
		for (String value : values) {
			array.add(new JsonPrimitive(value));
		}
		return array;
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
		group.add("members", jsonArray(ownerID));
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

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for the list with this id to show the given number of rows, and returns it. */
	public static ListView waitForRows(Activity screen, int listId, int rows) {
		waitFor(() -> screen.findViewById(listId) != null && ((ListView) screen.findViewById(listId)).getAdapter() != null
				&& ((ListView) screen.findViewById(listId)).getAdapter().getCount() == rows);
		return (ListView) screen.findViewById(listId);
	}

	/** Scrolls the list to its end, as a person does, until it holds at least this many rows. */
	public static void scrollToEnd(ListView list, int rows) {
		waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
		});
	}

	/** Scrolls the list to its last row, as a finger does, and lays it out on a phone's screen. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		waitFor(() -> true);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks the view and returns the intent of the screen it starts, which must be of the given class. */
	public static Intent click(Activity activity, int id, Class<? extends Activity> next) {
		activity.findViewById(id).performClick();
		Intent started = nextStarted(activity);
		assertEquals(next.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Clicks the view and sets up the screen it starts, which must be of the given class. */
	public static <T extends Activity> T open(Activity activity, int id, Class<T> next) {
		return Robolectric.buildActivity(next, click(activity, id, next)).setup().get();
	}

	/** The device's GPS gives a fix at this place. */
	public static void gpsFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setAccuracy(5);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		waitFor(() -> true);
	}

	/** The map of the screen's map fragment with this id. */
	public static GoogleMap mapOf(FragmentActivity activity, int id) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	/** Opens a home section from its tab or side-menu entry as a person does, and returns its fragment once it is shown. */
	public static <T extends Fragment> T openSection(int entry, Class<T> section) {
		NavigationScreenActivity home = Robolectric.setupActivity(NavigationScreenActivity.class);
		home.findViewById(entry).performClick();
		waitFor(() -> section.isInstance(home.getFragmentManager().findFragmentById(R.id.frame_container)));
		return section.cast(home.getFragmentManager().findFragmentById(R.id.frame_container));
	}

	/** Taps the view with this id on the dialog shown last. */
	public static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * loopj 1.4.4's main-looper messages reach their response handler through a weak reference, so a collection between
	 * an answer and the next idle drops the answer, which a device's main thread takes at once. Each handler that a
	 * test makes is held here until the next test (robolectric.properties names this shadow).
	 */
	@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
	public static class HeldResponseHandlers {
		static final List<Object> held = new ArrayList<Object>();

		@RealObject
		private AsyncHttpResponseHandler handler;

		@Implementation
		protected void __constructor__() {
			held.add(handler);
			Shadow.invokeConstructor(AsyncHttpResponseHandler.class, handler);
		}
	}
}
