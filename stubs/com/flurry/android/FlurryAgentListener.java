// Stand-in for Flurry's FlurryAgentListener: told when the stand-in agent starts a session.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
