/*
 * Tests the push path. A broadcast with the receive action reaches GcmBroadcastReceiver, which
 * starts GcmIntentService. The service's handling is then run directly, and the notification it
 * posts is read back by its id. One test serves a real PNG from a local HTTP server so the picture
 * can be fetched. The other sends a send_error message type and checks that the notification opens
 * SplashScreen.
 */
package com.pelletra.wiv.Gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelletra.wiv.AppHost;
import com.pelletra.wiv.R;
import com.pelletra.wiv.SplashScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only the globals are cleared; these tests do not initialise Util or the database.
        AppHost.reset();
    }

    /** Delivers the message as GCM does, and runs the service that the receiver started. */
    private Notification deliver(Intent message) {
        // Sent as an ordered broadcast with the receive action, which is how GCM messages arrive,
        // so the receiver's setResultCode has a result to set.
        app.sendOrderedBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"), null);
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the service start instead of running the service. The recorded
        // intent is taken and its target checked.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // create then handleIntent runs the service's handling on this thread, so the notification
        // is posted before the next line.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses GcmIntentService.NOTIFICATION_ID, so the service must post under that
        // id.
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void messagePostsNotificationWithPictureThatOpensTheLink() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/youtube.png"));
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/", exchange -> {
            // Every path gets the same PNG bytes with status 200.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        pictures.start();
        Notification n;
        try {
            // Extra m carries the message padded with spaces, u the link to open, and w the
            // picture URL on the local server's port.
            n = deliver(new Intent().putExtra("m", " New player ").putExtra("u", "https://vimeo.com")
                    .putExtra("w", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/p.png"));
        } finally {
            // stop(0) closes the server at once; the picture has already been fetched during
            // deliver.
            pictures.stop(0);
        }

        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        // The message text comes back with its spaces trimmed.
        assertEquals("New player", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://vimeo.com", open.getDataString());
    }

    @Test
    public void sendErrorPostsItsTextAndOpensTheSplash() {
        Notification n = deliver(new Intent().putExtra("message_type", "send_error").putExtra("m", "x"));

        // A send_error message gets text that starts with "Send error: ".
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Send error: "));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        // The notification extra is true, which lets the splash tell it was opened from a
        // notification.
        assertTrue(open.getBooleanExtra("notification", false));
    }
}
