// Stand-in for the YouTube Android Player API YouTubeStandalonePlayer: an ACTION_VIEW intent for the YouTube app.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /**
     * developerKey is ignored here; the library passes it to the YouTube app.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        intent.setPackage(YOUTUBE_PACKAGE);
        return intent;
    }
}
