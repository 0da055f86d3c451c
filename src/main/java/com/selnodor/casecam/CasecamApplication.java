/*
 * Supplies analytics trackers for the whole app. Each tracker is created on first request and
 * cached by type, so every screen shares one tracker per type.
 */
package com.selnodor.casecam;

import android.app.Application;
import android.util.Log;

import com.selnodor.casecam.analytics.TrackerType;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class CasecamApplication extends Application {
    private static final String logTag = CasecamApplication.class.getName();

    private Map<TrackerType, Tracker> trackers;

    /**
     * Synchronized so that two threads asking at once cannot both create a tracker. Only
     * APP_TRACKER can be built; any other type throws.
     */
    public synchronized Tracker getTracker(TrackerType trackerType) {
        if (!trackers.containsKey(trackerType)) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);

            switch (trackerType) {
                case APP_TRACKER:
                    Log.d(logTag, "Creating new tracker: " + trackerType.name());
                    trackers.put(TrackerType.APP_TRACKER, googleAnalytics.newTracker(R.xml.analytics_application_config));
                    break;

                default:
                    throw new IllegalStateException("Unknown TrackerName " + trackerType.name());
            }
        }
        return trackers.get(trackerType);
    }

    public void onCreate() {
        // The map must exist before any activity asks for a tracker, so it is created here, ahead
        // of everything else.
        trackers = new HashMap<>();
        super.onCreate();
    }
}
