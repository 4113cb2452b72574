/*
 * Process-wide state: at start-up it creates three shared parser objects that activities reach
 * through getters and setters, initialises the image loader and routes Ion through a JVM-level
 * HTTP proxy when http.proxyHost is set. applyProxy applies the same proxy rule to loopj clients.
 * getTracker creates analytics trackers lazily and caches them per TrackerName.
 */
package com.evvirio.free;

import android.app.Application;

import com.evvirio.free.model.MyFriendsParser;
import com.evvirio.free.model.MyGroupsParser;
import com.evvirio.free.model.MyRideParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * Application class holding the shared parsers and the analytics trackers.
 */
public class WeekendWarriorApplication extends Application {

    /**
     * Created in onCreate, so the getters return them from start-up on; a setter swaps the single
     * instance every caller sees.
     */
    MyRideParser myRideParser;
    MyFriendsParser myFriendsParser;
    MyGroupsParser myGroupsParser;

    public MyGroupsParser getMyGroupsParser() {
        return myGroupsParser;
    }

    public void setMyGroupsParser(MyGroupsParser myGroupsParser) {
        this.myGroupsParser = myGroupsParser;
    }

    public MyFriendsParser getMyFriendsParser() {
        return myFriendsParser;
    }

    public void setMyFriendsParser(MyFriendsParser myFriendsParser) {
        this.myFriendsParser = myFriendsParser;
    }

    public MyRideParser getMyRideParser() {
        return myRideParser;
    }

    public void setMyRideParser(MyRideParser myRideParser) {
        this.myRideParser = myRideParser;
    }

    private static final String TAG = "WeekendWarrior";

    @Override
    public void onCreate() {
        super.onCreate();

        myGroupsParser = new MyGroupsParser();
        myFriendsParser = new MyFriendsParser();
        myRideParser = new MyRideParser();

        // The image loader must be initialised before any image is displayed, so it happens at
        // application start with default settings.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Integer.getInteger falls back to 80 when http.proxyPort is missing or not a number; for
        // example host set and no port gives port 80. With no host, Ion keeps its default
        // configuration.
        if (System.getProperty("http.proxyHost") != null) {
            Ion.getDefault(this).configure().proxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
        }
    }

    /** Sends a loopj client's requests through the device's HTTP proxy setting, when there is one. */
    public static void applyProxy(AsyncHttpClient client) {
        // Same rule as onCreate; with no proxy host the client is left unchanged.
        if (System.getProperty("http.proxyHost") != null) {
            client.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
        }
    }

    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Cache of created trackers; it is only read or written inside the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    // Only the global tracker is created; other names yield null
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Synchronized so two concurrent first calls cannot each create a GLOBAL_TRACKER. Names
        // that are never stored keep failing this check, so each call for them repeats the lookup.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            if (trackerId == TrackerName.GLOBAL_TRACKER) {
                mTrackers.put(trackerId,
                        analytics.newTracker(R.xml.global_tracker));
            }
        }
        return mTrackers.get(trackerId);
    }
}
