/*
 * Tests the player list and detail screens, with analytics hits recorded by AppHost.Hits. The list
 * test launches MainActivity five times to check that each load gives six distinct players out of
 * nine, including the first, without doubling the static lists. It then taps a row. The detail
 * tests set MainActivity.playerSelected by hand before building DetailScreen, and check what it
 * shows, its link buttons, the recorded event, and the alert shown when there is no network.
 */
package com.pelletra.wiv;

import static com.pelletra.wiv.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletra.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Hits replaces Tracker's send. The Tracker class is listed in instrumentedPackages because
 * Robolectric can only shadow a class it instruments, and this one lies outside the Android
 * framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Hits.class, instrumentedPackages = "com.google.android.gms.analytics.Tracker")
public class PlayersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.reset();
        Util.initAll(app);
    }

    @Test
    public void listShowsSixDifferentPlayersWithTheFirstAndATapOpensItsDetail() throws Exception {
        // Each load draws anew; coming back loads again without doubling the lists.
        for (int load = 0; load < 5; load++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            // waitFor keeps running the main looper until the background load has filled six
            // players.
            waitFor(() -> MainActivity.playersRandom.size() == 6);
            // One more idle so that any work posted after the list filled has run before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            // Nine after each of five loads shows that onCreate's clear keeps the static list from
            // growing.
            assertEquals(9, MainActivity.playersList.size());
            Set<String> names = new HashSet<String>();
            for (Players p : MainActivity.playersRandom) names.add(p.getName());
            // A set of six names from six entries means no player was drawn twice.
            assertEquals(6, names.size());
            assertTrue(names.contains("YouTube"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.playersRandom.size() == 6);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Child index 2 is position 2 only because the list has not been scrolled.
        View row = list.getChildAt(2);
        assertEquals(MainActivity.playersRandom.get(2).getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());

        // Arguments are the row, position 2 and id 2. The listener looks up playersRandom at that
        // position.
        list.performItemClick(row, 2, 2);
        assertSame(MainActivity.playersRandom.get(2), MainActivity.playerSelected);
        assertEquals(DetailScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private DetailScreen showVimeo() {
        Players vimeo = new Players();
        vimeo.setName("Vimeo");
        vimeo.setDescription("High-quality videos");
        vimeo.setImage("R.drawable.vimeo");
        vimeo.setLink("https://vimeo.com");
        MainActivity.playerSelected = vimeo;
        // playerSelected is set before the build because DetailScreen reads it while it is being
        // set up.
        return Robolectric.buildActivity(DetailScreen.class).setup().get();
    }

    @Test
    public void detailShowsThePlayerAndItsButtonsOpenTheLink() {
        DetailScreen detail = showVimeo();

        assertEquals("Vimeo", detail.getSupportActionBar().getTitle());
        assertEquals("High-quality videos", ((TextView) detail.findViewById(R.id.tvDescription)).getText().toString());
        // getCreatedFromResId shows the drawable came from R.drawable.vimeo, built from the text
        // stored in image.
        assertEquals(R.drawable.vimeo, shadowOf(((ImageView) detail.findViewById(R.id.img_app)).getDrawable()).getCreatedFromResId());
        // Both the top area and the lower banner open the player's link. Each
        // getNextStartedActivity takes one intent off the queue.
        for (int id : new int[] {R.id.rlTop, R.id.img_banner2}) {
            detail.findViewById(id).performClick();
            Intent view = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://vimeo.com", view.getDataString());
        }
        // The third recorded hit carries the event action for the bottom banner click, with the
        // player's name at the end.
        assertEquals("Button Download Bottom Banner Vimeo", AppHost.Hits.sent.get(2).get("&ea"));

        // The home menu item finishes the screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailWithoutConnectionShowsTheAlertThatClosesTheScreen() {
        // The network is removed before the build, so the alert appears during setup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DetailScreen detail = showVimeo();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.str_dialog_text), shadowOf(alert).getMessage().toString());
        // The neutral button closes the screen. The idle runs the click's callback before the
        // check.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
    }
}
