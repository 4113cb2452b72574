/*
 * Stateless static helpers used across the screens. Every preference goes to one private file
 * named by PREFS_NAME, so a key saved by one screen, such as the user or group id, is what the
 * next screen reads. Birthdays move between the shown d/M/yyyy text and stored epoch seconds
 * through getTimeStamp and changeFormat, which undo each other for whole days in the device's time
 * zone.
 */
package com.evvirio.free.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.CreateGroupActivity;
import com.evvirio.free.NewRideActivity;
import com.evvirio.free.WeekendWarriorApplication;
import com.evvirio.free.WritePostActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers shared by the screens: preferences, network, dialogs, images and dates.
 */
public class CommonUtils {

	private static final String PREFS_NAME = "WeekendWarriorPrefs";
	private static final String TAG = "WeekendWarrior";
	/**
	 * Used for both parsing and formatting, so the two birthday conversions agree.
	 */
	private static final String BIRTHDAY_FORMAT = "d/M/yyyy";

	// **************************** Preferences ****************************

	public static String getPreferences(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as "".
		return prefs.getString(key, "");
	}

	public static void savePreferences(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes to storage before returning, unlike apply, which writes in the background.
		prefs.edit().putString(key, value).commit();
	}

	public static boolean getPreferencesBoolean(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as false.
		return prefs.getBoolean(key, false);
	}

	public static void saveBooleanPreferences(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, value).commit();
	}

	// **************************** Checks ****************************

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as offline; a true result does not
		// show that the server is reachable.
		return netInfo != null && netInfo.isConnected();
	}

	public static boolean CheckIfNull(Object object) {
		return object == null;
	}

	public static boolean isTextBlank(String text) {
		// Whitespace-only text counts as blank: "  " is blank, " a " is not.
		return text == null || text.trim().length() == 0;
	}

	public static boolean isValidEmail(CharSequence email) {
		// null is never valid; the platform's email pattern decides the rest.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// **************************** Logs and messages ****************************

	public static void printLog(Context context, String tag, String message) {
		Log.d(tag, message);
	}

	public static void printOnConsole(String message) {
		System.out.println(message);
	}

	public static void showToastNotification(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressToast(Context context) {
		Toast.makeText(context, "This feature is in progress.", Toast.LENGTH_SHORT).show();
	}

	public static void showAlertTitle(String title, String message, Context context) {
		// A null listener on OK just closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	public static void showAlertfinish(String title, String message, final Activity activity) {
		// Not cancelable, so Back cannot close it; the activity finishes only through OK.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).show();
	}

	// **************************** Views ****************************

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to hide, so nothing happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void overrideFonts(Context context, View view) {
		// Walks the whole view tree depth first; Button and EditText extend TextView, so they get
		// the font too.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				overrideFonts(context, group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Candara.ttf"));
		}
	}

	/**
	 * The header's menu: write a post, organise a ride or create a group.
	 */
	public static void showHeaderDialog(final Activity activity) {
		final String[] items = { "Write a post", "Organise a ride", "Create a group" };
		// screens must stay index-aligned with items, since which picks from both.
		final Class<?>[] screens = { WritePostActivity.class, NewRideActivity.class, CreateGroupActivity.class };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity, screens[which]));
			}
		}).show();
	}

	public static void setScreenTrack(String screenName, Activity activity) {
		// Requires the activity's application to be a WeekendWarriorApplication, otherwise the
		// cast throws ClassCastException.
		Tracker tracker = ((WeekendWarriorApplication) activity.getApplication())
				.getTracker(WeekendWarriorApplication.TrackerName.GLOBAL_TRACKER);
		// The screen name stays set on the tracker, so later hits carry it as well.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	// **************************** Images ****************************

	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value of 100.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// NO_WRAP keeps the Base64 text on one line with no newlines.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	public static String getEncodedImageString(String imagePath) {
		// An unreadable path gives a null bitmap from decodeFile, and compress then throws
		// NullPointerException.
		return encodeTobase64(BitmapFactory.decodeFile(imagePath));
	}

	/**
	 * Decodes the image file, scaled down to about the screen width.
	 */
	public static Bitmap getBitMapFromImageURl(String imagePath, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int reqWidth = context.getResources().getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		// Doubles the sample size while the halved width still reaches the screen width, so the
		// result stays at least screen-wide. Example: a 4000 px image on a 1080 px screen goes to
		// 2 because 2000 >= 1080, then stops because 1000 < 1080, decoding at 2000 px.
		while (options.outWidth / (sampleSize * 2) >= reqWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * A round crop of the middle of the bitmap, leaving borderWidth pixels free around the circle.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap, int borderWidth) {
		// The square's side is the shorter edge, and the translate centres the longer one: 400x300
		// gives size 300 and shifts x by -50.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		// The radius shrinks by borderWidth so the ring added by getCircularBitmapWithWhiteBorder
		// fits; pixels outside the circle stay transparent because a new ARGB_8888 bitmap starts
		// cleared.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - borderWidth, paint);
		return output;
	}

	public static Bitmap getCircularBitmapWithWhiteBorder(Bitmap bitmap, int borderWidth) {
		Bitmap output = getCircularBitmap(bitmap, borderWidth);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		float size = output.getWidth();
		// A stroke is centred on its path, so this radius puts the ring's outer edge on the bitmap
		// edge and its inner edge on the photo's edge. Example: size 100, border 4 gives a ring
		// from radius 46 to 50 around a photo of radius 46.
		canvas.drawCircle(size / 2f, size / 2f, (size - borderWidth) / 2f, paint);
		return output;
	}

	// **************************** Requests ****************************

	public static StringEntity getRequestBody(Object model, Class<?> modelClass)
			throws UnsupportedEncodingException {
		// Gson serialises by the given class rather than the runtime class, so fields declared
		// only in a subclass are left out.
		return new StringEntity(new Gson().toJson(model, modelClass), "UTF-8");
	}

	// **************************** Dates ****************************

	/**
	 * The shown birthday (d/M/yyyy) as the stored one (epoch seconds), or "" when there is none.
	 */
	public static String getTimeStamp(String date) {
		try {
			// Parsed in the device's default time zone, so the value is local midnight of that
			// day: 5/3/1990 in UTC gives 636595200. Text that does not match gives "".
			Date parsed = new SimpleDateFormat(BIRTHDAY_FORMAT).parse(date);
			// Milliseconds are divided down to whole seconds.
			return String.valueOf(parsed.getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * The stored birthday (epoch seconds) as the shown one (d/M/yyyy).
	 */
	public static String changeFormat(String timeStamp) {
		if (isTextBlank(timeStamp)) {
			return "";
		}
		// Multiplied back to milliseconds; non-numeric text throws NumberFormatException.
		return getDateFormat(Long.parseLong(timeStamp.trim()) * 1000, BIRTHDAY_FORMAT);
	}

	public static String getDateFormat(long milliSeconds, String pattern) {
		// Formats in the device's default time zone and locale, so the same stamp can read
		// differently on another device.
		return new SimpleDateFormat(pattern).format(new Date(milliSeconds));
	}

	/**
	 * A ride's start (epoch seconds) as date and time text, or "" when there is none.
	 */
	public static String getTime(String timeStamp) {
		if (isTextBlank(timeStamp)) {
			return "";
		}
		// hh with a gives a 12-hour clock: 14:30 local time on 5 March 1990 reads "05 March, 1990
		// 02:30 PM" in an English locale.
		return getDateFormat(Long.parseLong(timeStamp.trim()) * 1000, "dd MMMM, yyyy hh:mm a");
	}

	/**
	 * Average speed in km/h from metres travelled and milliseconds taken.
	 */
	public static double getAvgSpeed(double distance, long time) {
		// Example: 15000 m in 1800000 ms is 15 km over 0.5 h, giving 30 km/h; a time of 0 gives
		// Infinity, or NaN when the distance is also 0.
		return (distance / 1000.0) / (time / 3600000.0);
	}
}
