package com.pelletra.wiv.Gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelletra.google.AnalyticsManager;
import com.pelletra.util.InfoApp;
import com.pelletra.util.Util;
import com.pelletra.wiv.R;
import com.pelletra.wiv.SplashScreen;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    private final String TAG = getClass().getSimpleName();
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private AnalyticsManager analyticsManager;

    public GcmIntentService() {
        super("Intent Service");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // A message may start the process before any screen: set the globals that are read here.
        Util.initAll(getApplicationContext());
        //Inicializa Analytics
        analyticsManager = new AnalyticsManager(getApplication());
        analyticsManager.initAnalytics(Util.appPackage() + "-Mostrar notificación");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(InfoApp.myContext);
            Bundle extras = intent.getExtras();
            String msg = "";
            String imagen = "";
            String url = "";
            Log.i(TAG, "Received extras: " + extras.toString());
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    // Passes null for the image and URL, so no picture is fetched and a tap opens
                    // SplashScreen.
                    sendNotification("Send error: " + extras.toString(), null, null);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    sendNotification("Deleted messages on server: " + extras.toString(), null, null);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    // Waits five times 5000 ms, about 25 s, before reading the payload. This
                    // blocks only the worker thread, so later intents queue behind it. Interrupts
                    // are ignored.
                    for (int i = 0; i < 5; i++) {
                        Log.i(TAG, "Working... " + (i + 1)
                                + "/5 @ " + SystemClock.elapsedRealtime());
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                    }

                    try {
                        // A missing key makes get() return null, so toString() throws. The catch
                        // then leaves the value as "", which keeps msg non-null for the trim in
                        // sendNotification.
                        msg = extras.get("m").toString(); // Clave para el mensaje
                    } catch (Exception e) {
                    }
                    try {
                        imagen = extras.get("w").toString(); // Clave para la imagen
                    } catch (Exception e) {
                    }
                    try {
                        url = extras.get("u").toString();// Clave para el url a abrir
                    } catch (Exception e) {
                    }

                    sendNotification(msg, imagen, url);
                } else {
                    Log.i(TAG, "Received Empty");
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Error al procesar el mensaje", e);
        } finally {
            // Releases the wake lock the receiver took before starting this service, for every
            // message type, including empty extras and a NullPointerException above.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // onCreate has already run, so analyticsManager is set. Analytics is started once per
        // delivered intent.
        analyticsManager.startAnalytics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        analyticsManager.stopAnalytics();
    }

    private void sendNotification(final String msg, final String urlImg, final String urlOpen) {

        try {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
            }
        } catch (NullPointerException e) {
        }
        // Obtiene la URL del logo y lo convirte en bitmap
        final String URL_LOGO = "http://notifications.example/imgnotificacion/ic_launcher.png";
        // Blocking network fetch, allowed here because IntentService calls this off the main
        // thread. It may return null; the colour fallback below handles that case.
        Bitmap bitmapIcon = Util.getBitmapFromURL(URL_LOGO);
        // Obtiene la URL de la imagen y lo convierte en bitmap
        final String BASE_URL = "";
        Bitmap bitmapImagen = null;
        if (urlImg != null && !urlImg.equals(BASE_URL)) {
            bitmapImagen = Util.getBitmapFromURL(urlImg);
        }

        Intent i;
        // Si existe, el intent se envía a la URL. Si no existe, se envía a la pantalla de inicio
        if (urlOpen != null && !urlOpen.equals(BASE_URL)) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOpen));
        } else {
            i = new Intent(InfoApp.myContext, SplashScreen.class);
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
            // replaces any task the app already has.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Se pasa la clave Notification al intent para
        // indicar que se viene desde la notificacion
        i.putExtra("notification", true);

        // Request code 0 and flags 0 mean an equal Intent (extras not compared) gets back the
        // existing PendingIntent unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(InfoApp.myContext, 0, i, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(InfoApp.myContext);

        // Se establece el ícon pequeño (icono status bar)
        mBuilder.setSmallIcon(R.drawable.sb_logo);

        // Se establece el titulo
        mBuilder.setContentTitle(InfoApp.myContext.getResources().getString(R.string.app_name));


        // Establecer el mensaje si hay o no
        String textMensaje = msg.trim();
        if (!textMensaje.isEmpty()) {
            mBuilder.setContentText(textMensaje);
        }

        // Establecer la imagen si hay o no
        if (bitmapImagen != null) {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmapImagen));
        }

        // Se establece la notificación con el intent creado
        mBuilder.setContentIntent(contentIntent);

        // Solo para Lollipop o superior
        if (Util.hasLollipop()) {
            // The app colour is set only when the logo download failed.
            if (bitmapIcon == null) {
                // Si en la URL no se consigue el bitmapIcon, se establece el color de la app.
                mBuilder.setColor(InfoApp.myContext.getResources().getColor(R.color.splash_screen));
            }
        }

        // Luz LED (para móviles)
        mBuilder.setLights(Color.MAGENTA, 5000, 5000);

        // Se establece el ícon grande
        mBuilder.setLargeIcon(bitmapIcon);

        // Se establecen el sonido y la vibración por defecto
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // Se establece para que se cancele la notificación luego de darle click.
        mBuilder.setAutoCancel(true);

        // Prioridad para alertas
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        if (mNotificationManager != null && mBuilder != null) {

            // Registrar en Google Analytics
            Tracker t = analyticsManager.getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("Notification").setAction("Notification").setLabel("Envío de notificación").build());
            Log.i(TAG, "Se ha enviado una notificación");

            // Muestra la notificación finalmente
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

}
