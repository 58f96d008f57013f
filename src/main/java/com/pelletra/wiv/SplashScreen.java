/*
 * Full-screen launch screen that prepares global data and the database on each resume, then either
 * warns about a missing connection or loads an interstitial ad. A loaded ad starts the blinking
 * touch prompt; a tap shows the ad if loaded, and closing the ad, failing to load it or tapping
 * without it lead to MainActivity. On every resume, with or without a connection, checkUser
 * registers a new user with the web service or restores a known profile, then GCM registration
 * runs in the background and reports the push id to the server.
 */
package com.pelletra.wiv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelletra.google.AnalyticsManager;
import com.pelletra.util.InfoApp;
import com.pelletra.util.Util;
import com.pelletra.util.db.DBManager;
import com.pelletra.util.ws.WSAnswer;
import com.pelletra.util.ws.WSManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SplashScreen activity that contains an interstitial ad.
 */
public class SplashScreen extends Activity implements DialogInterface.OnClickListener {

    private static final String TAG = "SplashScreen";
    private Timer waitTimer;
    private static final int WAIT_TIME = 1000; //1 seconds
    /**
     * True only for a fresh launch whose intent extras carry notification=true; read once in
     * onCreate for analytics.
     */
    boolean notification;
    private InterstitialAd interstitial;
    /**
     * Set in onPause and never cleared; onFling without a loaded ad only leaves for MainActivity
     * once this is true.
     */
    private boolean interstitialCanceled = false;
    /**
     * Guards blink so the prompt loop starts once per activity instance even if onAdLoaded fires
     * again.
     */
    private boolean blinking = false;
    private GestureDetectorCompat detector;
    //Analytics
    private AnalyticsManager analyticsManager;
    TextView txt;
    private GoogleCloudMessaging gcm;
    String regid;

    /**
     * Constructor, loads view, starts analytics and tracks notification launches
     * @param savedInstanceState Contains the last activity snapshot if exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);



        //instantiate google analytics
        analyticsManager = new AnalyticsManager(getApplication());
        analyticsManager.initAnalytics("Wiv-SplashScreen");


        // A recreated activity is treated as not launched from a notification, so the event below
        // is sent only on the first creation.
        if (savedInstanceState == null) {//if the activity does not exist
            Bundle extras = getIntent().getExtras();
            if (extras == null) {//if it wasn't called by a notification
                notification = false;

            } else {
                // getBoolean returns false when extras exist but lack the key, e.g. an intent
                // carrying other extras.
                notification = extras.getBoolean("notification");

            }
        }else{
            notification = false;
        }
        if (notification == true) {
            Tracker t = analyticsManager.getTracker();
            // The category joins the notification text with the current language, so notification
            // opens are split per language in the reports.
            t.send(new HitBuilders.EventBuilder().setCategory(getResources().getString(R.string.notification) + " Idioma:" + Util.getLanguage()).setAction(getResources().getString(R.string.notification)).setLabel(getResources().getString(R.string.label_notification)).build());
        }
    }



    @Override
    public void onPause() {
        // Once the screen has been paused, a fling without a loaded ad goes straight to
        // MainActivity.
        interstitialCanceled = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        

        // Detector and prompt view are bound on every resume, so onTouchEvent relies on onResume
        // having run.
        detector = new GestureDetectorCompat(this,new MyGestureListener());

        //GUI
        txt = (TextView) findViewById(R.id.tvTouch);
        txt.setText(R.string.str_load);


        //Init global data
        if (InfoApp.myContext == null) {
            // Global context is set up once per process; later resumes reuse it.
            Util.initAll(SplashScreen.this);
        }
        /*----------------End basic setup----------------*/
        if (InfoApp.myDB != null) {
            // The database is closed and rebuilt on every resume so myDB refers to the instance
            // made here; an error while copying or opening is only printed and startup goes on.
            InfoApp.myDB.close();
        }
        Util.initBD(SplashScreen.this);

        // copy database from assets
        try {
            InfoApp.myDB = new DBManager(this, this.getResources().getString(R.string.db_name), null, 1);
            InfoApp.myDB.createDataBase();
            InfoApp.myDB.openDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }


        boolean con = Util.haveConexion(SplashScreen.this);



        SharedPreferences prefExecution = this.getPreferences(Context.MODE_PRIVATE);
        // Launch counter in this activity's private preferences, default 0; raised only when
        // connected, e.g. a stored 2 becomes 3.
        int executions = prefExecution.getInt(this.getString(R.string.pref1), 0);

        if ( !con)
        {

                // No new ad is requested here; if no earlier resume made one, interstitial stays
                // null and taps reach onDown's null handling.
                Util.showAlert(this, SplashScreen.this,
                        R.string.str_dialog_title_con, R.string.str_dialog_text,
                        R.string.str_dialog_ok,
                        R.string.str_dialog_no, false);

        }else{
        executions++;
        SharedPreferences.Editor ed = prefExecution.edit();
        ed.putInt(this.getString(R.string.pref1), executions);
        // commit writes synchronously before the ad is requested.
        ed.commit();

        /**Interstitial creation and request**/
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.int_ad_unit_id));
        // A load failure and closing a shown ad both lead to MainActivity; only a successful load
        // keeps the splash waiting for a touch, with the prompt blinking.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!blinking) {
                    blinking = true;
                    blink(); //Start blinking the touch text
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startMainActivity();
            }

            @Override
            public void onAdClosed() {
                startMainActivity();
            }

        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
    }

        //Check user and gcm
        checkUser();

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the neutral button closes the splash; other buttons leave it open without retrying.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Start Main Activity
     *
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish also ends the blink loop, whose next tick sees isFinishing.
        finish();
    }

    /*
        Start Google Analytics
         */
    @Override
    protected void onStart() {
        super.onStart();
        analyticsManager.startAnalytics();
    }

     /*
        Stop Google Analytics
         */

    @Override
    protected void onStop() {
        super.onStop();
        analyticsManager.stopAnalytics();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Every touch is fed to the detector, which calls onDown on press and onFling only on a
        // fling.
        detector.onTouchEvent(event);


        return super.onTouchEvent(event);
    }
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
        try
        {

            // With no interstitial yet, isLoaded throws NullPointerException, caught below; each
            // path that does not show the ad starts MainActivity.
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                if (interstitialCanceled == true) {
                    startMainActivity();
                } else {
                    startMainActivity();
                }
            }
        }catch (NullPointerException e){
            startMainActivity();
        }
            return true;

        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            // Unlike onDown this checks for null, and without a loaded ad it only leaves once the
            // screen has been paused.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            } else {
                if (interstitialCanceled == true) {
                    startMainActivity();
                }
            }
            return true;
        }
    }

    /**
     * Each cycle starts a new thread that sleeps 1000 ms, then toggles txt on the main thread and
     * calls blink again, so the prompt alternates every second until the splash is finishing.
     */
    private void blink() {
        // The Handler binds to the thread running blink; later calls come from its own posts, so
        // every toggle runs on that same thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int timeToBlink = 1000;    //in milliseconds
                try {
                    Thread.sleep(timeToBlink);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // The first tick hides the loading text and the next shows str_touch, so
                        // the prompt is hidden at 1 s, shown at 2 s, hidden at 3 s, and so on.
                        if (txt.getVisibility() == View.VISIBLE) {
                            txt.setVisibility(View.INVISIBLE);
                        } else {
                            txt.setText(R.string.str_touch);
                            txt.setVisibility(View.VISIBLE);
                        }

                        blink();
                    }
                });
            }
        }).start();
    }

    /*-----------------------REG-----------------------*/
    private void checkUser(){
        // 0 means no stored user: registration goes through regWSUser, whose success path later
        // calls checkGCM; any other value is a profile id loaded directly.
        int user = Util.getUserConf();
        if (user == 0){//New User
            //WS regist
            //open user
            //create gcm
            regWSUser regWS = new regWSUser();
            regWS.execute();
        } else {
            //Init profile
            Util.initProfile(user);
            checkGCM();
        }
    }
    private void checkGCM(){
        // Registration only runs with Play Services available and an empty stored id, so a saved
        // id skips it on later launches.
        if (Util.checkPlayServices(SplashScreen.this)) {
            gcm = GoogleCloudMessaging.getInstance(SplashScreen.this);
            regid = Util.getRegistrationId(InfoApp.myContext);

            if (regid.isEmpty()) {
                registerInBackground();
            }
        }
    }


    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(InfoApp.myContext);
                    }
                    // register blocks on the network, so it runs here off the main thread; the id
                    // is saved only after regPush succeeds, so after a failed report the next
                    // checkGCM registers again.
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;

                    // Send the registration ID to the server
                    if (regPush(regid)) {
                        // Persist the regID - no need to register again.
                        Util.setRegistrationId(regid);
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    private boolean regPush(String regid){
        // Returns true on server success even when saving the id to the database fails, which is
        // only logged; a null answer or a failure returns false.
        WSAnswer wsAnswer = WSManager.regPush(regid);

        if (wsAnswer != null) {
            if (wsAnswer.getSuccess()) {
                //Update push field
                boolean resp = InfoApp.myDB.setIdPush(regid);
                if (resp == false) {
                    Log.e(TAG, "No se ha guardado bien la información del perfil REGUSER");
                }
                return true;
            }
        }
        return false;
    }

    /*-----------------------------------------------------------------------*/


    /*
    REG USER
     */
    private class regWSUser extends AsyncTask<String, Void, WSAnswer>{
        @Override
        protected WSAnswer doInBackground(String... params) {
            //Register the user by device id
            String user = Util.getIdDevice();
            // Runs off the main thread; the answer, possibly null, is handled in onPostExecute on
            // the main thread.
            WSAnswer wsAnswer = WSManager.regUser(user);

            return wsAnswer;
        }
        @Override
        protected void onPostExecute(WSAnswer wsAnswer) {
            if (wsAnswer != null){
                if (wsAnswer.getSuccess()){
                    if (wsAnswer.getDataAnswer() != null) {
                        try {
                            //Parse info
                            String sync_date = null;

                            JSONObject infoPerfil = new JSONObject();
                            // Without perfilCiego an empty profile is offered and not saved; only
                            // the first array element is ever used.
                            if (wsAnswer.getDataAnswer().has("perfilCiego")) {

                                // sync_date stays null when the answer lacks it and is passed on
                                // as null.
                                if (wsAnswer.getDataAnswer().has("sync_date")) {
                                    sync_date = wsAnswer.getDataAnswer().getString("sync_date");
                                }
                                infoPerfil = wsAnswer.getDataAnswer().getJSONArray("perfilCiego").getJSONObject(0);
                            }

                            boolean resp = InfoApp.myDB.setBlindProfile(infoPerfil, sync_date);
                            if (resp == false) {
                                Log.e(TAG, "No se ha guardado bien la información del perfil REGUSER");
                            } else {
                                // Saving the id means the next launch takes the existing-user branch.
                                Util.initProfile(infoPerfil.getInt("id"));
                                //Set user in DB
                                Util.setUserConf(InfoApp.myProfile.getIdProfile());
                                //Check gcm
                                checkGCM();

                            }
                        } catch (JSONException e) {
                            // A parse failure skips setUserConf and checkGCM for this run.
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }
}
