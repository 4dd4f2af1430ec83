/*
 * Covers the life of the wallet password: setting it first with security questions, changing it
 * after entering the old one, resetting it through the questions, and the limits on wrong entries.
 * Each step builds the next screen from the intent the previous one started, so values such as the
 * new password's MD5 travel in extras. submitScreen opens the entry screen and waits for its
 * oldPassword field to load, and every entry check depends on that. The last two tests count down
 * the tries left, and check that a network failure costs no try and that a correct entry resets
 * the count.
 */
package com.wm.realname.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.ui.WalletForgetPasswordActivity;
import com.wm.realname.ui.WalletPasswordActivity;
import com.wm.realname.ui.WalletPasswordSubmitActivity;
import com.wm.realname.ui.WalletSecurityActivity;
import com.wm.realname.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class WalletPasswordTest {

    /**
     * The activity extra names the screen that asked. With WalletActivity, a correct entry goes on
     * to the change-password flow.
     */
    private static WalletPasswordSubmitActivity submitScreen(String activity) {
        WalletPasswordSubmitActivity p = Robolectric.buildActivity(WalletPasswordSubmitActivity.class,
                new Intent().putExtra("activity", activity)).setup().get();
        // The wait ends once oldPassword holds anything other than an empty string.
        TestSupport.waitFor(() -> !String.valueOf(ReflectionHelpers.<Object>getField(p, "oldPassword")).isEmpty());
        return p;
    }

    @Test
    public void firstSetWithThreeQuestionsThenChangeAfterTheOldOne() {
        WalletSteps.user("110101199003070070", 0);
        WalletPasswordActivity s = Robolectric.buildActivity(WalletPasswordActivity.class,
                new Intent().putExtra("from", "wallet")).setup().get();
        WalletSteps.type(s, R.id.password1_EditText, "123456");
        // Entries that do not match are caught on this screen, and nothing is started.
        WalletSteps.type(s, R.id.password2_EditText, "123457");
        s.findViewById(R.id.password_submit_TextView).performClick();
        WalletSteps.ok(WalletSteps.dialog("不一致"));
        WalletSteps.type(s, R.id.password2_EditText, "123456");
        s.findViewById(R.id.password_submit_TextView).performClick();
        Intent toQuestions = shadowOf(s).getNextStartedActivity();
        // The question screen receives the MD5 of the password in the walletPassword extra.
        assertEquals(MD5Util.getMD5("123456"), toQuestions.getStringExtra("walletPassword"));

        WalletSecurityActivity q = Robolectric.buildActivity(WalletSecurityActivity.class, toQuestions).setup().get();
        // The questions load asynchronously, and the fifth label having text shows they have
        // arrived.
        assertTrue(TestSupport.waitFor(() -> ((TextView) q.findViewById(R.id.question5_TextView)).getText().length() > 0));
        WalletSteps.type(q, R.id.answer1_EditText, "张三");
        WalletSteps.type(q, R.id.answer3_EditText, "北京");
        // Two answers are too few, so a prompt asks for three. A third answer then shows the
        // submit area.
        q.findViewById(R.id.next_TextView).performClick();
        WalletSteps.ok(WalletSteps.dialog("三个问题"));
        WalletSteps.type(q, R.id.answer4_EditText, "红色");
        q.findViewById(R.id.next_TextView).performClick();
        assertEquals(View.VISIBLE, q.findViewById(R.id.submit_Layout).getVisibility());
        q.findViewById(R.id.submit_TextView).performClick();
        WalletSteps.ok(WalletSteps.dialog("设置成功"));
        // After success the flow returns to the wallet home screen.
        assertEquals(".ui.WalletActivity", WalletSteps.next(q));

        // Now that a password is set, a correct entry starts the change flow.
        WalletPasswordSubmitActivity p = submitScreen("WalletActivity");
        WalletSteps.type(p, WalletSteps.PWD, "123456");
        p.findViewById(R.id.wallet_password_submit_TextView).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null));
        Intent change = shadowOf(p).getNextStartedActivity();
        assertEquals("ChangePassword", change.getStringExtra("activity"));
        WalletPasswordActivity c = Robolectric.buildActivity(WalletPasswordActivity.class, change).setup().get();
        WalletSteps.type(c, R.id.password1_EditText, "654321");
        WalletSteps.type(c, R.id.password2_EditText, "654321");
        c.findViewById(R.id.password_submit_TextView).performClick();
        WalletSteps.ok(WalletSteps.dialog("修改成功"));
        // A fresh entry screen reloads oldPassword, which now holds the MD5 of 654321.
        assertEquals(MD5Util.getMD5("654321"), ReflectionHelpers.getField(submitScreen("WalletActivity"), "oldPassword"));

        // Forgotten: the security answers open the change; wrong answers get the prompt.
        WalletForgetPasswordActivity f = Robolectric.buildActivity(WalletForgetPasswordActivity.class).setup().get();
        // The first question label is polled until its text is longer than four characters before
        // any answers are typed.
        assertTrue(TestSupport.waitFor(() -> ((TextView) f.findViewById(R.id.question1_TextView)).getText().length() > 4));
        WalletSteps.type(f, R.id.answer1_EditText, "张三");
        // The second answer is checked against 北京, the answer given for the second chosen question
        // during setup, so 上海 is refused.
        WalletSteps.type(f, R.id.answer2_EditText, "上海");
        f.findViewById(R.id.submit_TextView).performClick();
        WalletSteps.ok(WalletSteps.dialog("密保问题不正确"));
        WalletSteps.type(f, R.id.answer2_EditText, "北京");
        f.findViewById(R.id.submit_TextView).performClick();
        assertEquals("ChangePassword", shadowOf(f).getNextStartedActivity().getStringExtra("activity"));
    }

    @Test
    public void emptyEntryAsksAgainAndFiveWrongOnesLockTheWallet() throws Exception {
        WalletSteps.user("110101199003070089", 0);
        WalletSteps.password("110101199003070089", "123456");
        WalletPasswordSubmitActivity p = submitScreen("WalletActivity");
        // An empty entry only gets a prompt: the screen stays open, nothing starts and no try is
        // used, since the first wrong entry below still leaves 4.
        p.findViewById(R.id.wallet_password_submit_TextView).performClick();
        WalletSteps.ok(WalletSteps.dialog("密码不能为空"));
        assertFalse(p.isFinishing());
        assertNull(WalletSteps.next(p));

        // Each wrong entry lowers the count in the dialog from 4 down to 1, and the fifth wrong
        // entry locks the wallet.
        for (int left = 4; left > 0; left--) {
            WalletSteps.type(p, WalletSteps.PWD, "000000");
            p.findViewById(R.id.wallet_password_submit_TextView).performClick();
            WalletSteps.ok(WalletSteps.dialog("还可以输入" + left + "次"));
        }
        WalletSteps.type(p, WalletSteps.PWD, "000000");
        p.findViewById(R.id.wallet_password_submit_TextView).performClick();
        // The lock message comes from the pwdlock string, and the locked wallet sends the user to
        // NewTelActivity.
        WalletSteps.ok(WalletSteps.dialog(RuntimeEnvironment.getApplication().getString(R.string.pwdlock)));
        assertEquals(".ui.NewTelActivity", WalletSteps.next(p));
    }

    @Test
    public void aFailedTimeCheckCanBeRetriedAndACorrectEntryClearsTheMistakes() throws Exception {
        WalletSteps.user("11010119900307010X", 0);
        WalletSteps.password("11010119900307010X", "123456");
        WalletPasswordSubmitActivity p = submitScreen("WalletActivity");
        // The view is kept so the test can check it is clickable again after the offline attempt.
        View submit = p.findViewById(R.id.wallet_password_submit_TextView);
        WalletSteps.type(p, WalletSteps.PWD, "000000");
        TestSupport.offline(() -> {
            submit.performClick();
            assertTrue(TestSupport.waitFor(() -> "网络连接错误,请先连接网络".equals(ShadowToast.getTextOfLatestToast())));
        });
        // The failed check leaves the button usable and uses no try, since the first real wrong
        // entry still leaves 4.
        assertTrue(submit.isClickable());
        submit.performClick();
        WalletSteps.ok(WalletSteps.dialog("还可以输入4次"));
        WalletSteps.type(p, WalletSteps.PWD, "123456");
        submit.performClick();
        // A correct entry starts the next screen.
        assertTrue(TestSupport.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null));

        // One wrong entry on a new screen again leaves 4 tries, which shows the correct entry
        // cleared the earlier mistake.
        WalletPasswordSubmitActivity again = submitScreen("WalletActivity");
        WalletSteps.type(again, WalletSteps.PWD, "000000");
        again.findViewById(R.id.wallet_password_submit_TextView).performClick();
        WalletSteps.dialog("还可以输入4次");
    }
}
