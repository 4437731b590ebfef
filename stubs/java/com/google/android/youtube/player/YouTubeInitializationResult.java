// Stand-in for the YouTube Android Player API YouTubeInitializationResult.
package com.google.android.youtube.player;

/**
 * The library has more values, such as SERVICE_DISABLED.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
