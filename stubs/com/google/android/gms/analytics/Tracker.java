// Stand-in for Google Analytics' Tracker: each hit it is handed is written to the log (tag "Analytics").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public static final String TAG = "Analytics";

    Tracker() {
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, String.valueOf(hit));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
