/*
 * Checks daily sign-in through the state kept in UserKeeper. Each signOn call writes a day, the
 * list of days already signed and a running count, then starts SignActivity, which signs the given
 * day as it opens and writes the new list and count back. The assertions read those stored values
 * back, along with the alert text and the marks drawn on the first calendar page.
 */
package com.wm.realname.account;

import static com.wm.realname.TestSupport.*;
import static com.wm.realname.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.ui.SignActivity;
import com.wm.realname.util.UserKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class SignTest {
    private final Context app = app();

    /**
     * Every call starts a new activity over the same stored values, so only the values written
     * here decide the outcome; the ID card and level "2" are written on every call.
     */
    private SignActivity signOn(String day, String list, String count) {
        UserKeeper.setIdcard(app, "11010519491231002X");
        UserKeeper.setLevel(app, "2");
        UserKeeper.setDate(app, day);
        UserKeeper.setSign(app, list);
        UserKeeper.setSign_Number(app, count);
        return start(SignActivity.class, null);
    }

    @Test
    public void todayIsMarkedAndTheFirstOfTheMonthStartsOver() {
        SignActivity a = signOn("5", "", "");
        assertEquals("恭喜您，签到成功！", alert());
        assertEquals("5", UserKeeper.getSign(app));
        Canvas canvas = new Canvas();
        ((ViewPager) a.findViewById(R.id.vp_calendar)).getChildAt(0).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas); // one mark, drawn on the 5th
        assertEquals(1, drawn.getCirclePaintHistoryCount());
        assertEquals("5", drawn.getDrawnTextEvent(4).text);
        assertEquals(drawn.getDrawnTextEvent(4).x, drawn.getDrawnCircle(0).centerX, 0.01);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) a.findViewById(R.id.tvCurrentMonth)).getText().toString());

        // Day 9 after 5,6,7 is appended to the list, but the count drops from "3" to "1" because 9
        // does not follow 7.
        signOn("9", "5,6,7", "3");
        assertEquals("5,6,7,9", UserKeeper.getSign(app));
        assertEquals("1", UserKeeper.getSign_Number(app));

        // On day 1 the list is replaced rather than appended to, so 28,29,30 are dropped.
        signOn("1", "28,29,30", "3");
        assertEquals("1", UserKeeper.getSign(app));
        assertEquals("1", UserKeeper.getSign_Number(app));
    }

    @Test
    public void theFifthDayInARowEarnsTheReward() {
        // Four days plus today makes five in a row; the count is stored as "0" at once, but the
        // reward alert appears later, so it is polled with waitFor.
        signOn("5", "1,2,3,4", "4");
        assertEquals("0", UserKeeper.getSign_Number(app));
        assertTrue(waitFor(() -> alert().equals("连续签到5天，奖励5金币")));
    }
}
