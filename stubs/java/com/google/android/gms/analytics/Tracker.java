// Stand-in for Google Analytics v3 (play-services-analytics) Tracker: keeps nothing and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    /**
     * Empty here; the library queues the hit for sending.
     */
    public void send(Map<String, String> params) {
    }
}
