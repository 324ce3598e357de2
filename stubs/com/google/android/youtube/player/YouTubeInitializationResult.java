// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the player itself is not rebuilt here).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, INTERNAL_ERROR
}
