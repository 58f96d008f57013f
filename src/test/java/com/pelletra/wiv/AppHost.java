package com.pelletra.wiv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelletra.util.InfoApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: fresh process globals, the main looper run, and test shadows. */
public class AppHost {

    /** A new process: Robolectric keeps static fields between tests. */
    public static void reset() {
        InfoApp.myContext = null;
        InfoApp.myProfile = null;
        InfoApp.myDB = null;
        MainActivity.playerSelected = null;
        Hits.sent.clear();
    }

    /** Runs the main looper, half a second of its clock at a time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Records the analytics hits instead of sending them. */
    @Implements(Tracker.class)
    public static class Hits {
        public static final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

        @Implementation
        protected void send(Map<String, String> params) {
            sent.add(new HashMap<String, String>(params));
        }
    }

    /** A device with Google Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
