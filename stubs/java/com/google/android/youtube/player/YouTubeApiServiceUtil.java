// Stand-in for the YouTube Android Player API YouTubeApiServiceUtil: checks that the YouTube app is installed.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

public class YouTubeApiServiceUtil {

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        try {
            // Only checks that the app is installed; the library also reports outdated or disabled
            // YouTube apps.
            context.getPackageManager().getPackageInfo(YouTubeStandalonePlayer.YOUTUBE_PACKAGE, 0);
            return YouTubeInitializationResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }
}
