/*
 * Tests Util's stored settings, its asset and dialog helpers, and small utilities. Before each
 * test, setUp clears the static globals and calls Util.initAll with the application, because most
 * Util calls here take no context of their own. The rating is read straight from the preferences
 * to check what Util stored.
 */
package com.pelletra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.pelletra.wiv.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * The application context is used both to initialise Util and to read its preferences
     * directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before initAll so that statics left by an earlier test in the same JVM cannot leak
        // into this one.
        AppHost.reset();
        Util.initAll(app);
    }

    private int rating() {
        // Reads the "rating" int from the preferences file named after app_name, defaulting to 0.
        // This checks the stored value without going through Util.
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("rating", 0);
    }

    @Test
    public void storedSettings() {
        // On fresh preferences the rating dialog is due.
        assertTrue(Util.isShowRatingDialog());
        // Traced values: 1 then 1 gives 2, so 1 is added. Then 5 gives 5, not 7. After -1, a
        // further 1 leaves -1, and that -1 stops the rating dialog.
        Util.modifyRatingValue(1);
        Util.modifyRatingValue(1);
        assertEquals(2, rating());
        Util.modifyRatingValue(5);
        assertEquals(5, rating());
        Util.modifyRatingValue(-1);
        Util.modifyRatingValue(1);
        assertEquals(-1, rating());
        assertFalse(Util.isShowRatingDialog());

        // Defaults on fresh preferences: push notifications on, user configuration 0, and an empty
        // registration id.
        assertTrue(Util.getPushNotification());
        Util.setPushNotification(false);
        assertFalse(Util.getPushNotification());

        assertEquals(0, Util.getUserConf());
        Util.setUserConf(7);
        assertEquals(7, Util.getUserConf());

        assertEquals("", Util.getRegistrationId(app));
        Util.setRegistrationId("reg-1");
        assertEquals("reg-1", Util.getRegistrationId(app));
    }

    @Test
    public void playersJsonFallsBackToEnglish() throws Exception {
        // Locale.setDefault changes the whole JVM's locale. With German set, the first player must
        // still match the one in the English JSON.
        Locale.setDefault(Locale.GERMAN);
        assertEquals("YouTube", Util.loadJSONFromAsset().getJSONArray("players").getJSONObject(0).getString("name"));
    }

    @Test
    public void alertsShowTheirButtonsAndReportWhichIsPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> pressed = new ArrayList<Integer>();
        // Records each button's which code in the order the clicks arrive.
        DialogInterface.OnClickListener listener = (dialog, which) -> pressed.add(which);
        int title = R.string.str_dialog_title_con, text = R.string.str_dialog_text;
        int ok = R.string.str_dialog_ok, no = R.string.str_dialog_no;

        // With the last argument false the positive button is hidden and the neutral button is
        // used; with true the neutral button is hidden and the negative button is shown.
        // showAlert3btn puts its extra text on the neutral button.
        AlertDialog one = (AlertDialog) Util.showAlert(activity, listener, title, text, ok, no, false);
        assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        one.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AlertDialog two = (AlertDialog) Util.showAlert(activity, listener, title, text, ok, no, true);
        assertEquals(View.GONE, two.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        two.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog three = (AlertDialog) Util.showAlert3btn(activity, listener, title, text, ok, no, R.string.app_name);
        assertEquals(app.getString(R.string.app_name), three.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        three.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button listeners are run from the main looper, so the test idles it before reading
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();

        // The codes appear in click order: neutral, then negative, then positive.
        assertEquals(List.of(DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_POSITIVE), pressed);
    }

    @Test
    public void helpers() {
        // The DATETIMESQLLITE format gives text shaped like four-digit year, month, day, then
        // hours, minutes and seconds.
        assertTrue(Util.currentDate(InfoApp.DATETIMESQLLITE).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, Util.appVersion());
        assertEquals("1.0", Util.appVersionName());
        assertEquals("com.pelletra.wiv", Util.appPackage());

        // The last of the 3000 bytes is nonzero, so a copy that dropped the tail would differ.
        byte[] data = new byte[3000];
        data[2999] = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Util.CopyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());

        // Nothing listens on loopback port 1, so the connection fails. The helper must return null
        // rather than throw.
        assertNull(Util.getBitmapFromURL("http://127.0.0.1:1/none.png"));
    }
}
