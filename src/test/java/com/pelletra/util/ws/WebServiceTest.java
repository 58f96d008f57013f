/*
 * Tests the web-service layer. Fetching players from WebServiceStub must succeed. Connection
 * failures must give the error_conecting text, and elapsed time shows the retry policy. Each test
 * starts from fresh globals with Util and the database initialised.
 */
package com.pelletra.util.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.pelletra.stub.WebServiceStub;
import com.pelletra.util.R;
import com.pelletra.util.Util;
import com.pelletra.wiv.AppHost;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.reset();
        Util.initAll(app);
        Util.initBD(app);
    }

    @Test
    public void getPlayersReturnsTheServersPlayers() throws Exception {
        // The server is stopped in finally so its port is released even when an assertion fails.
        WebServiceStub server = WebServiceStub.start();
        try {
            WSAnswer answer = WSManager.getPlayers();
            assertTrue(answer.getSuccess());
            JSONObject data = answer.getDataAnswer();
            // The server's answer holds nine players, with the same first player the list screens
            // expect, plus a sync_date.
            assertEquals(9, data.getJSONArray("players").length());
            assertEquals("YouTube", data.getJSONArray("players").getJSONObject(0).getString("name"));
            assertTrue(data.has("sync_date"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownGivesTheErrorAfterThreeTriesTwoSecondsApart() {
        // No server is started here, so every try fails.
        long start = SystemClock.uptimeMillis();
        WSAnswer answer = WSConexionManager.conexionWS("getPlayers", new ArrayList<NameValuePair>());

        assertFalse(answer.getSuccess());
        assertEquals(app.getString(R.string.error_conecting), answer.getSms());
        // Three tries two seconds apart means two waits of 2000 ms, which gives 4000. An exact
        // match holds only because the waits are counted on the device clock that SystemClock
        // reads.
        assertEquals(4000, SystemClock.uptimeMillis() - start);
    }

    @Test
    public void noConnectionGivesTheErrorAtOnce() {
        // With no active network, the call gives up before any try: 0 ms pass and the same error
        // text comes back.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long start = SystemClock.uptimeMillis();
        WSAnswer answer = WSConexionManager.conexionWS("getPlayers", new ArrayList<NameValuePair>());

        assertFalse(answer.getSuccess());
        assertEquals(app.getString(R.string.error_conecting), answer.getSms());
        assertEquals(0, SystemClock.uptimeMillis() - start);
    }
}
