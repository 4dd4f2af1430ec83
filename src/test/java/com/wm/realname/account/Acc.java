package com.wm.realname.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.wm.realname.TestSupport;
import com.wm.realname.view.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Shared steps of the account tests: screens, dialogs, the next screen, drawing a pattern. */
final class Acc {
    private Acc() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        TestSupport.server();
        T a = Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean waitFor(Callable<Boolean> c) {
        return TestSupport.waitFor(c);
    }

    /** The screen the activity started last, or null; its extras stay readable. */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String nextName(Activity a) {
        Intent i = next(a);
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static FragmentActivity host(Fragment f) {
        FragmentActivity a = start(FragmentActivity.class, null);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        idle();
        return a;
    }

    static void draw(LockPatternView v, int... cells) {
        if (v.getWidth() == 0) v.layout(0, 0, 300, 300);
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f, x = 0, y = 0;
        for (int k = 0; k < cells.length; k++) {
            x = w * ((cells[k] - 1) % 3 + 0.5f);
            y = h * ((cells[k] - 1) / 3 + 0.5f);
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
