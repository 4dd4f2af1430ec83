/*
 * Helpers the account tests import statically. They provide the application context, start a
 * screen with StubServer running and read the next started activity. They also tap a view and name
 * the screen it opened, and draw a pattern on a LockPatternView with synthetic touches. Each
 * action idles the main looper afterwards, so that posted work has run before the test reads any
 * result.
 */
package com.wm.realname.account;

import static com.wm.realname.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.wm.realname.TestSupport;
import com.wm.realname.view.LockPatternView;

import org.robolectric.Robolectric;

/** Shared steps of the account tests: screens, the next screen, drawing a pattern. */
final class AccountSteps {
    private AccountSteps() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        TestSupport.server();
        // A null intent is replaced by an empty one, so the activity always gets an intent. The
        // server is started first so that calls made while the screen is created find it.
        T a = Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().get();
        idle();
        return a;
    }

    /** The screen the activity started last, or null; its extras stay readable. */
    static Intent next(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the next one or null; peekNextStartedActivity looks without consuming.
        return shadowOf(a).getNextStartedActivity();
    }

    static String nextName(Activity a) {
        Intent i = next(a);
        // The name is cut after its last dot, so com.wm.realname.ui.MainActivity gives
        // MainActivity; no intent, or an intent without a component, gives null.
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Taps a view of the screen; the name of the screen it opened, or null. */
    static String click(Activity host, View root, int id) {
        root.findViewById(id).performClick();
        idle();
        return nextName(host);
    }

    static void draw(LockPatternView v, int... cells) {
        // An unlaid view has zero size, so it is laid out at 300 by 300 pixels to give the nine
        // cells a size.
        if (v.getWidth() == 0) v.layout(0, 0, 300, 300);
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f, x = 0, y = 0;
        for (int k = 0; k < cells.length; k++) {
            // Cells are numbered 1 to 9 row by row. Cell 6 gives column 5 % 3 = 2 and row 5 / 3 =
            // 1, so with 100-pixel cells the touch lands at the cell centre, 250, 150.
            x = w * ((cells[k] - 1) % 3 + 0.5f);
            y = h * ((cells[k] - 1) / 3 + 0.5f);
            // The first cell opens the gesture with ACTION_DOWN and the rest follow as
            // ACTION_MOVE, all stamped with time 0; the ACTION_UP at the last point ends the
            // pattern.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
