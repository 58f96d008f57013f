/*
 * Drives SplashScreen through its launch paths: a normal start where the ad fails, a touch or
 * swipe before the ad, an ad that loads, a launch from a notification, and registration of the
 * user and of push against WebServiceStub. Tracker hits are recorded by AppHost.Hits, and Play
 * services report as present. Each test begins from fresh globals and the device id "device-42",
 * which the registration tests look for in the database and on the server. Several checks run the
 * main looper through waitFor, or sleep real time, so background work and posted steps can finish.
 */
package com.pelletra.wiv;

import static com.pelletra.wiv.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelletra.google.AppGlobals;
import com.pelletra.stub.WebServiceStub;
import com.pelletra.util.InfoApp;
import com.pelletra.util.Util;
import com.pelletra.util.ws.WSManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.concurrent.FutureTask;

/**
 * Both shadows cover classes outside the Android framework, so their classes are listed in
 * instrumentedPackages for Robolectric to instrument.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Hits.class, AppHost.PlayServicesPresent.class},
        instrumentedPackages = {"com.google.android.gms.analytics.Tracker", "com.google.android.gms.common.GooglePlayServicesUtil"})
public class SplashScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.reset();
        // A fixed device id, checked later as idDispositivo in the stored profile.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    }

    private SplashScreen launch(Intent intent) {
        // setup runs create, start and resume, so the splash's launch work has run before the test
        // looks.
        return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    @Test
    public void launchSetsUpAndOpensMainActivityOnceTheAdFails() throws Exception {
        SplashScreen splash = launch(new Intent(Intent.ACTION_MAIN));

        // Before any ad loads, the prompt shows the str_load text.
        assertEquals(app.getString(R.string.str_load), ((TextView) splash.findViewById(R.id.tvTouch)).getText().toString());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The splash sets its screen name on the shared tracker, and the first recorded hit is a
        // screenview.
        assertEquals("Wiv-SplashScreen", ((AppGlobals) app).getTracker(AppGlobals.TrackerName.APP_TRACKER).get("&cd"));
        assertEquals("screenview", AppHost.Hits.sent.get(0).get("&t"));
        // Both tables exist after one launch, so the splash creates the database.
        Cursor tables = InfoApp.myDB.getDataFromQuery(
                "SELECT name FROM sqlite_master WHERE name IN ('perfilCiego', 'last_update')");
        assertEquals(2, tables.getCount());
        tables.close();
        // pref1 is 1 after a launch with a connection. The offline test below expects 0.
        assertEquals(1, splash.getPreferences(Context.MODE_PRIVATE).getInt(app.getString(R.string.pref1), 0));

        // No ad network answers in the test, so the ad fails. waitFor runs up to 600 rounds of 500
        // ms until the splash finishes and starts MainActivity.
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTouchBeforeTheAdOpensMainActivity() {
        SplashScreen splash = launch(new Intent(Intent.ACTION_MAIN));
        // A single ACTION_DOWN is enough to leave the splash.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The ad network's part: the interstitial that this resume requested loads, and stays loaded. */
    private static void adLoaded(SplashScreen splash) {
        // The private field is read by reflection. An empty listener is swapped in before
        // onAdLoaded fires, so no later callback from that ad reaches the splash.
        InterstitialAd ad = ReflectionHelpers.getField(splash, "interstitial");
        AdListener listener = ad.getAdListener();
        ad.setAdListener(new AdListener() {});
        listener.onAdLoaded();
    }

    @Test
    public void theTouchPromptBlinksOnceTheAdLoadsUntilTheSplashIsLeft() throws Exception {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup();
        SplashScreen splash = controller.get();
        TextView txt = (TextView) splash.findViewById(R.id.tvTouch);
        adLoaded(splash);
        // Two seconds of real time pass, then the posted work runs. The hidden prompt shows the
        // blink has started.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, txt.getVisibility());

        // Pause and resume requests a new interstitial, so adLoaded is called again on the new ad.
        controller.pause().resume();
        adLoaded(splash);
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // After the second load the prompt shows the str_touch text and is visible again.
        assertEquals(app.getString(R.string.str_touch), txt.getText().toString());
        assertEquals(View.VISIBLE, txt.getVisibility());

        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(splash.isFinishing());
        // Two seconds after leaving, the prompt is still visible, so the blink stopped once the
        // splash was left.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, txt.getVisibility());
    }

    @Test
    public void withoutConnectionASwipeOpensMainActivityAndTheAlertButtonClosesTheSplash() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash shows the connection alert and does not write pref1.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = launch(new Intent(Intent.ACTION_MAIN));
        // A swipe from x 10 to x 400 opens MainActivity even without a connection.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        splash.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        splash.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400, 10, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.str_dialog_title_con), shadowOf(alert).getTitle().toString());
        assertEquals(0, splash.getPreferences(Context.MODE_PRIVATE).getInt(app.getString(R.string.pref1), 0));
        // The alert's neutral button finishes the splash. The idle runs the click's callback
        // first.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void notificationLaunchSendsEventWithTheLanguage() {
        // Sets French as the JVM's default locale. The launch's event category must end in "
        // Idioma:fr".
        Locale.setDefault(Locale.FRENCH);
        launch(new Intent().putExtra("notification", true));

        // Hit 0 is the screenview, so hit 1 is the notification event.
        assertEquals(app.getString(R.string.notification) + " Idioma:fr", AppHost.Hits.sent.get(1).get("&ec"));
    }

    @Test
    public void newUserRegistersThenTheNextLaunchLoadsTheProfileFromTheDatabase() throws Exception {
        WebServiceStub server = WebServiceStub.start();
        try {
            launch(new Intent(Intent.ACTION_MAIN));
            // A non-zero user configuration marks the end of registration. The server is stopped
            // in finally, but the results are already stored locally.
            waitFor(() -> Util.getUserConf() != 0);
        } finally {
            server.stop();
        }
        int user = Util.getUserConf();
        assertEquals(user, InfoApp.myProfile.getIdProfile());
        assertEquals(1, InfoApp.myDB.existRowField("perfilCiego", "idDispositivo", "device-42"));

        // With the profile cleared and the server stopped, the second launch must load the profile
        // from the database.
        InfoApp.myProfile = null;
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(user, InfoApp.myProfile.getIdProfile());
        assertEquals("device-42", InfoApp.myProfile.getIdDevice());
    }

    @Test
    public void pushRegistrationIsSentAndStoredOnceTheServerHasIt() throws Exception {
        WebServiceStub server = WebServiceStub.start();
        try {
            launch(new Intent(Intent.ACTION_MAIN));
            // Waits until the push registration id has been stored.
            waitFor(() -> !Util.getRegistrationId(app).isEmpty());
            String regid = Util.getRegistrationId(app);

            Cursor row = InfoApp.myDB.getDataFromQuery("SELECT idPush FROM perfilCiego");
            assertEquals(regid, row.getString(0));
            row.close();
            // The server's profile for device-42 holds the same push id as the database row.
            JSONObject profile = WSManager.regUser("device-42").getDataAnswer().getJSONArray("perfilCiego").getJSONObject(0);
            assertEquals(regid, profile.getString("idPush"));

            // With an id already stored, the relaunch keeps it unchanged, even after the splash
            // has finished.
            Util.setRegistrationId("stored");
            SplashScreen again = launch(new Intent(Intent.ACTION_MAIN));
            waitFor(again::isFinishing);
            assertEquals("stored", Util.getRegistrationId(app));
        } finally {
            server.stop();
        }

        // The id is cleared and the server is down, so this launch's registration cannot succeed.
        Util.setRegistrationId("");
        launch(new Intent(Intent.ACTION_MAIN));
        FutureTask<Void> registration = new FutureTask<Void>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in order, and AsyncTask.execute queues on it by
        // default. Once this no-op task completes, any task the launch queued has ended, and the
        // id stays empty.
        AsyncTask.SERIAL_EXECUTOR.execute(registration);
        registration.get();
        assertEquals("", Util.getRegistrationId(app));
    }
}
