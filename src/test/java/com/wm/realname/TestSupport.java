/*
 * Static helpers shared by the Robolectric tests: starting StubServer, running the main looper
 * until asynchronous replies land, cutting the network for a block, opening MainActivity on a tab,
 * and reading or pressing the latest AlertDialog. Replies and dialogs appear only once the looper
 * runs. Tests therefore click, then call waitFor or idle, and only then read alert.
 */
package com.wm.realname;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.wm.realname.ui.MainActivity;
import com.wm.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Shared test helpers: the backend stand-in, waiting for replies on the main looper, the alert shown. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StubServer server() {
        try {
            // Checked exceptions from StubServer.start are rethrown unchecked, so callers and
            // lambdas need no throws clause; tab and AccountSteps.start call this before every
            // screen.
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds or 10 s pass; returns the condition's last value. */
    public static boolean waitFor(Callable<Boolean> cond) {
        // The deadline is checked only after the condition, so the condition is always evaluated
        // at least once. It is also evaluated once more after time runs out; with 20 ms sleeps
        // that comes to roughly 500 tries in 10 s.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // idle runs only tasks already due; real time passes in Thread.sleep, which lets
                // work on other threads progress between rounds.
                shadowOf(Looper.getMainLooper()).idle();
                // Boolean.TRUE.equals treats a null result as false instead of failing on
                // unboxing.
                if (Boolean.TRUE.equals(cond.call())) return true;
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt during the sleep, ends the wait at
            // once as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the steps with the backend unreachable (the proxy on a closed port), then points it back. */
    public static void offline(Runnable steps) {
        // System.setProperty rejects a null value, so the restore in finally needs http.proxyPort
        // to be set before offline is called.
        String port = System.getProperty("http.proxyPort");
        // With the proxy port set to 1, clients that honour the http.proxyPort property fail to
        // connect for as long as steps run.
        System.setProperty("http.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens MainActivity and picks a tab, as the user does; the tab's fragment, hosted there. */
    public static <T extends Fragment> T tab(int button, String field) {
        server();
        // A new MainActivity is built on every call, so the fragment returned always belongs to a
        // fresh activity.
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        a.findViewById(button).performClick();
        idle();
        // The fragment is read by field name through reflection, so a renamed field fails only at
        // run time.
        return ReflectionHelpers.getField(a, field);
    }

    /** The message of the alert showing last, or "". */
    public static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog, or one that is not an AlertDialog, yields the empty string that
        // waitFor lambdas can compare against; a null message becomes the text null.
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    /** Presses a button of the last alert, and lets its click run. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The cast above throws if no AlertDialog was shown last, and which is one of the
        // DialogInterface BUTTON constants. Idling runs what the click posted, such as a started
        // activity or a new dialog, before the caller checks.
        idle();
    }
}
