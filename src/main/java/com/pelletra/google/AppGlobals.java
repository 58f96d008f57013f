package com.pelletra.google;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelletra.wiv.R;

/**
 * The app's Application class; it holds the one Analytics tracker that every screen shares.
 */
public class AppGlobals extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private Tracker appTracker;

    /**
     * The tracker is made on the first call, from the tracking id in the app's resources.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (appTracker == null) {
            appTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return appTracker;
    }
}
