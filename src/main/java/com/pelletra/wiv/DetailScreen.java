/*
 * Shows one player's description, logo and name, taken from the player MainActivity keeps in a
 * static field. onCreate copies that player, starts analytics labelled with its name and fills the
 * views only when Util reports a connection; without one it shows an alert instead. Both banner
 * areas send a click event and open the player's link through ACTION_VIEW. Any exception during
 * setup sends the user back to SplashScreen.
 */
package com.pelletra.wiv;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletra.google.AnalyticsManager;
import com.pelletra.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Activity that shows the details of the selected player.
 *
 */
public class DetailScreen extends ActionBarActivity implements DialogInterface.OnClickListener {

    //Analytics
    private AnalyticsManager analyticsManager;
    /**
     * Reference to the shown player, read once in onCreate and used later by the action bar, the
     * analytics events and both click listeners.
     */
    Players pl;

    /**
     * Constructor, loads views and sets listeners.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_screen);

        // The whole setup is guarded: a null selection throws at pl.getName(), and a null image
        // name throws in setupUI's string switch, and either one restarts at SplashScreen.
        try {

            //Get main object
            pl = MainActivity.playerSelected;

            //Init analytics
            analyticsManager = new AnalyticsManager(getApplication());
            // The label carries the player name, e.g. "Wiv-DetailScreen " followed by the name, so
            // each player is reported separately.
            analyticsManager.initAnalytics("Wiv-DetailScreen " + pl.getName());

            boolean con = Util.haveConexion(DetailScreen.this);

            // Without a connection setupUI is skipped, so the screen stays empty behind the alert.
            if ( !con)
                {
                    Util.showAlert(this, DetailScreen.this,
                            R.string.str_dialog_title_con, R.string.str_dialog_text,
                            R.string.str_dialog_ok,
                            R.string.str_dialog_no, false);

                } else {
                    setupUI();
                }

        } catch (Exception e) {
            // Restarting at the splash reruns its setup of global data and the database; finish
            // takes this screen off the back stack.
            Intent i = new Intent(DetailScreen.this, SplashScreen.class);
            startActivity(i);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start Google Analytics
        analyticsManager.startAnalytics();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop Google Analytics
        analyticsManager.stopAnalytics();
    }


    /**
     * Listener for Action bar options.
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home item arrives here because loadActionBarIcon enables the home button; it
            // logs a back event labelled with the player name, closes the screen and reports the
            // item as handled.
            case android.R.id.home:
                //Dismiss the Activity
                Tracker t = analyticsManager.getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Actionbar Back " + pl.getName()).setLabel(pl.getName()).build());
                finish();


                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * On click listener (dialogs).
     *
     * @param dialog
     * @param arg1
     */
    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        // Any button of a dialog that reports to this listener closes the screen, whatever button
        // value arrives.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * Fill all views and set listeners.
     */
    private void setupUI() {

        loadActionBarIcon();

        TextView tvDesc = (TextView) findViewById(R.id.tvDescription);
        ImageView imgPlayer = (ImageView) findViewById(R.id.img_app);

        tvDesc.setText(pl.getDescription());

        String strImg = pl.getImage();

        // The image field holds a resource name as text and is matched literally:
        // "R.drawable.vimeo" shows the vimeo drawable, while "vimeo" or any unknown value falls to
        // ab_icon. PlayersAdapter keeps the same table, so a new logo needs adding in both.
        switch (strImg){
            case "R.drawable.youtube":
                imgPlayer.setImageResource(R.drawable.youtube);
                break;
            case "R.drawable.dailymotion":
                imgPlayer.setImageResource(R.drawable.dailymotion);
                break;
            case "R.drawable.vevo":
                imgPlayer.setImageResource(R.drawable.vevo);
                break;
            case "R.drawable.vimeo":
                imgPlayer.setImageResource(R.drawable.vimeo);
                break;
            case "R.drawable.vodio":
                imgPlayer.setImageResource(R.drawable.vodio);
                break;
            case "R.drawable.showyou":
                imgPlayer.setImageResource(R.drawable.showyou);
                break;
            case "R.drawable.vuclip":
                imgPlayer.setImageResource(R.drawable.vuclip);
                break;
            case "R.drawable.liveleak":
                imgPlayer.setImageResource(R.drawable.liveleak);
                break;
            case "R.drawable.videotube":
                imgPlayer.setImageResource(R.drawable.videotube);
                break;
            default:
                imgPlayer.setImageResource(R.drawable.ab_icon);
                break;

        }




        //Listener for download top image
        RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        // The top area and the bottom button act the same except for the analytics action text,
        // which tells the two banners apart in the reports.
        rlTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = analyticsManager.getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Button Download Top Banner " + pl.getName()).setLabel(pl.getName()).build());

               String url = pl.getLink();
                // The link is parsed as a URI and handed to the system, so what opens depends on
                // its scheme, e.g. an http link opens a browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        //Listener for download bottom image
        ImageButton img_banner2 = (ImageButton) findViewById(R.id.img_banner2);
        img_banner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = analyticsManager.getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Button Download Bottom Banner " + pl.getName()).setLabel(pl.getName()).build());

                String url = pl.getLink();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });


    }


    /**
     * Load Action Bar.
     */
    private void loadActionBarIcon() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(pl.getName());
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Enabling the home button is what makes taps on the logo reach onOptionsItemSelected as
        // android.R.id.home.
        actionBar.setHomeButtonEnabled(true);


    }

}
