/*
 * Drives GestureActivity in three modes by drawing patterns. TYPE_GESTURE 0 sets a pattern, 1
 * unlocks with the stored one, and 2 changes it after checking the old one. Patterns are drawn
 * with AccountSteps.draw as sequences of cells. UserKeeper stores them as the digits of those
 * cells, so 1, 2, 3, 6 is kept as 1236. After each draw the test reads the tip text, the stored
 * values and the next started activity.
 */
package com.wm.realname.account;

import static com.wm.realname.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.ui.GestureActivity;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class GestureTest {
    private final Context app = app();

    /**
     * type and from are passed unchanged as the TYPE_GESTURE and from extras.
     */
    private static GestureActivity gesture(int type, String from) {
        return start(GestureActivity.class, new Intent().putExtra("TYPE_GESTURE", type).putExtra("from", from));
    }

    private static LockPatternView lock(GestureActivity a) {
        return (LockPatternView) a.findViewById(R.id.gesturepwd_unlock_lockview);
    }

    private static String tip(GestureActivity a) {
        return ((TextView) a.findViewById(R.id.tip_TextView)).getText().toString();
    }

    @Test
    public void setTwiceWithAtLeastFourCells() {
        GestureActivity a = gesture(0, "main");
        // Three cells are below the minimum of four, so the pattern is refused with a tip and
        // nothing is stored.
        draw(lock(a), 1, 2, 3);
        assertEquals("密码至少四个点", tip(a));
        // A set needs the same pattern twice in a row. 1236 followed by 1235 differs, so both are
        // dropped and the next two draws start over.
        draw(lock(a), 1, 2, 3, 6);
        draw(lock(a), 1, 2, 3, 5);
        assertEquals("两次输入不一样，请重新输入！", tip(a));
        draw(lock(a), 1, 2, 3, 6);
        draw(lock(a), 1, 2, 3, 6);
        assertEquals("1236", UserKeeper.getPassword(app));
        assertEquals("MainActivity", nextName(a));
    }

    @Test
    public void unlockAndThreeWrongPatternsSendToReverification() {
        UserKeeper.setPassword(app, "1236");
        UserKeeper.setLevel(app, "1");
        // With 1236 stored at level 1, the right pattern unlocks straight to MainActivity.
        GestureActivity a = gesture(1, "");
        draw(lock(a), 1, 2, 3, 6);
        assertEquals("MainActivity", nextName(a));

        a = gesture(1, "");
        // Each wrong draw takes one from three tries, so after the first the tip reports two left.
        draw(lock(a), 1, 2, 3, 5);
        assertEquals("密码错误，还可以输入2次", tip(a));
        draw(lock(a), 1, 2, 3, 5);
        draw(lock(a), 1, 2, 3, 5);
        // At level 1, the third wrong draw clears the pattern, stores 1 as the error value and
        // starts CheckTelActivity.
        assertEquals("CheckTelActivity", nextName(a));
        assertEquals("", UserKeeper.getPassword(app));
        assertEquals("1", UserKeeper.getPasswordError(app));

        UserKeeper.setPassword(app, "1236");
        // At level 2, three wrong draws lead to IdcardActivity instead, so where a lockout sends
        // the user depends on the stored level.
        UserKeeper.setLevel(app, "2");
        a = gesture(1, "");
        // Each round draws on the same activity, so the wrong draws add up.
        for (int i = 0; i < 3; i++) draw(lock(a), 9, 8, 7, 4);
        assertEquals("IdcardActivity", nextName(a));
    }

    @Test
    public void changeChecksTheOldPatternFirst() {
        UserKeeper.setPassword(app, "1236");
        // In change mode the first draw must match the stored pattern; only then does the tip ask
        // for a new one, which two equal draws confirm.
        GestureActivity a = gesture(2, "Gesture");
        draw(lock(a), 1, 2, 3, 6);
        assertEquals("请输入新密码", tip(a));
        draw(lock(a), 7, 8, 9, 6);
        draw(lock(a), 7, 8, 9, 6);
        assertEquals("7896", UserKeeper.getPassword(app));
        assertEquals("MainActivity", nextName(a));
    }

    @Test
    public void rememberIsKeptOnlyByTheRightPatternThenSkipsTheUnlock() {
        UserKeeper.setPassword(app, "1236");
        GestureActivity a = gesture(1, "");
        ((CheckBox) a.findViewById(R.id.remember_check)).setChecked(true);
        // A ticked remember box has no effect on a wrong draw; remember stays empty until the
        // right pattern is drawn.
        draw(lock(a), 1, 2, 3, 5);
        assertEquals("", UserKeeper.getRemember(app));
        draw(lock(a), 1, 2, 3, 6);
        assertEquals("1", UserKeeper.getRemember(app));
        assertEquals("MainActivity", nextName(a));
        a = gesture(1, "");
        // Once remember holds 1, a new unlock screen goes to MainActivity and finishes without any
        // draw.
        assertEquals("MainActivity", nextName(a));
        assertTrue(a.isFinishing());

        // with a secure email GUID the screen waits for the email check on the looper, not asleep
        UserKeeper.setGUID(app, "0123456789abcdef");
        a = gesture(1, "");
        assertEquals(null, nextName(a));
        // Advancing the looper clock by 1.5 s, with no real waiting, is enough for the screen to
        // move on to MainActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("MainActivity", nextName(a));
    }
}
