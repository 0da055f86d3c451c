/*
 * Stand-in for Google Analytics, which no package registry serves: hands out trackers that log
 * their hits (see Tracker) instead of sending them to Google.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // Makes a new instance on every call, unlike the library, which returns one shared
        // instance.
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /**
     * The tracker is named after its configuration resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
