/*
 * The README's start: the host's part and no more. It starts the web-service stand-in, launches
 * SplashScreen under Robolectric as the launcher does, lets the app go on by itself and prints
 * what each screen shows.
 */
package com.pelletra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletra.stub.WebServiceStub;
import com.pelletra.wiv.SplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * RobolectricTestRunner supplies the Android environment. main runs this class through JUnitCore
 * so it can be started as a plain program.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Prints each failure's stack trace, then exits with 0 only when every test passed, so the
     * calling shell can read the outcome.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The server is started before the launch so the app's first calls can reach it. The
        // finally block stops it even when a step throws.
        WebServiceStub server = WebServiceStub.start();
        try {
            // A device has an id of its own.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "device-" + Long.toHexString(System.nanoTime()));
            // An ACTION_MAIN intent with the LAUNCHER category, built the same way the home screen
            // starts the app.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the activity through create, start and resume, so its launch work has
            // already run when get() returns it.
            Activity activity = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
            settle(2);
            print(activity);
            // With no ad network the interstitial fails after its timeout and the app goes on.
            Intent next = nextStarted(activity);
            // Waits at most 20 rounds of settle(10), which is 200 s of the app's clock and about
            // 40 s of real time, before giving up on the first screen change.
            for (int i = 0; i < 20 && next == null; i++) {
                settle(10);
                next = nextStarted(activity);
            }
            // Follows the chain of screens. Each intent is built into its activity, printed, and
            // that activity's own next intent is followed, until a screen starts nothing.
            while (next != null) {
                // The intent is passed along so its extras reach the new activity.
                Activity shown = Robolectric.buildActivity(resolve(next), next).setup().get();
                settle(2);
                print(shown);
                next = nextStarted(shown);
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for the given seconds of the app's clock, letting background tasks end. */
    private static void settle(int seconds) throws InterruptedException {
        // Each round sleeps 50 ms of real time so background threads can progress, then moves the
        // main looper on by 250 ms. For example, settle(2) is 8 rounds: 400 ms of real time and 2
        // s of looper time.
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static Intent nextStarted(Activity activity) {
        // Returns null when the activity started nothing, which ends the loops in run.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
        // Rebuilds the activity class from the class name in the intent's component.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Holds the last dialog printed, so a dialog that is still showing when later screens are
     * printed is not printed again.
     */
    private static Dialog printedDialog;

    private static void print(Activity activity) {
        // The title is added in parentheses only when it is non-null.
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.getTitle() == null ? "" : " (" + activity.getTitle() + ")"));
        print(activity.getWindow().getDecorView(), "  ");
        // getLatestDialog returns the last dialog shown anywhere in the process, not one that
        // belongs to this activity, so the identity check below matters.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != printedDialog) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
            printedDialog = dialog;
        }
    }

    private static void print(View view, String indent) {
        // The return comes before the child loop, so an invisible or gone view hides its whole
        // subtree from the output.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with empty text prints nothing itself. An ImageView is printed by its id's
        // resource entry name only when it holds a drawable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[picture " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        // Children are printed with the same indent, so each screen's text comes out as one flat
        // list.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
