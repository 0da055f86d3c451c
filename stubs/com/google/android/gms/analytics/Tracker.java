/*
 * Stand-in for Google Analytics' Tracker: it logs each hit, with the current screen name, under
 * the tag "Tracker" instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String logTag = "Tracker";

    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("screen", screenName);
        Log.i(logTag, name + " " + sent);
    }
}
