// Stand-in for Google Play services analytics GoogleAnalytics: hands out trackers, reports nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(int configResId) {
		// The configuration resource is ignored; each call gives a fresh Tracker.
		return new Tracker();
	}

	public void reportActivityStop(Activity activity) {
	}
}
