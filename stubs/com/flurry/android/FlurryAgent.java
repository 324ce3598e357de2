// Stand-in for the Flurry analytics agent: events are written to the log (tag "Flurry") instead of being sent;
// building the agent starts a session and tells its listener.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static final String TAG = "Flurry";

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + parameters);
    }

    public static class Builder {
        private boolean mLogEnabled;
        private FlurryAgentListener mListener;

        public Builder withLogEnabled(boolean logEnabled) {
            mLogEnabled = logEnabled;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            mListener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (mLogEnabled) {
                Log.i(TAG, "session started");
            }
            if (mListener != null) {
                mListener.onSessionStarted();
            }
        }
    }
}
