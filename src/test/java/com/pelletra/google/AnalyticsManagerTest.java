/*
 * Checks that AnalyticsManager writes its settings into the shared tracker that AppGlobals hands
 * out, and keeps the numbers it was given. Each setter's value is read back from that tracker
 * under its parameter key. A screen name set later replaces the one given to initAnalytics under
 * the same key.
 */
package com.pelletra.google;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @Test
    public void settingsReachTheAppTrackerAndAreRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsManager analytics = new AnalyticsManager(app);
        analytics.initAnalytics("Wiv-Test");
        analytics.startAnalytics();
        analytics.setSessionTimeOut(300);
        analytics.setAppName("Wiv");
        analytics.setAppVersion("1.0");
        analytics.setLocation("https://wiv.example/home");
        analytics.setLanguage("es");
        analytics.setScreenResolution(720, 1280);
        analytics.stopAnalytics();

        // The application is cast to AppGlobals, so this is the one shared tracker. The equality
        // check shows AnalyticsManager uses that tracker, not one of its own.
        Tracker t = ((AppGlobals) app).getTracker(AppGlobals.TrackerName.APP_TRACKER);
        assertEquals(t, analytics.getTracker());
        assertEquals("Wiv-Test", t.get("&cd"));
        assertEquals("Wiv", t.get("&an"));
        assertEquals("1.0", t.get("&av"));
        assertEquals("https://wiv.example/home", t.get("&dl"));
        assertEquals("es", t.get("&ul"));
        // Width and height are joined as width, the letter x, then height: 720 and 1280 become
        // "720x1280".
        assertEquals("720x1280", t.get("&sr"));
        assertEquals(300, analytics.getSessionTimeOut());
        assertEquals(720, analytics.getWidthResolution());

        // This runs after stopAnalytics, and the new name still reaches the tracker.
        analytics.setScreenName("Wiv-Other");
        assertEquals("Wiv-Other", t.get("&cd"));
        assertEquals("Wiv-Other", analytics.getScreenName());
    }
}
