package evraro.couk.evraro;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * La aplicación: guarda el Tracker de analítica que usan las pantallas.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Synchronized so concurrent callers share one lazily created Tracker instead of each creating
     * its own.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
