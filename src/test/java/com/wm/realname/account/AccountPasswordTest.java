/*
 * Walks the account password screen end to end. Wrong tries count down through UserKeeper, and the
 * right password opens UserActivity with the account number. A new password is then set there, and
 * a try with only one left locks the account. The screens and StubServer share state here only
 * through UserKeeper and Shared_User, so each step seeds or reads those stores.
 */
package com.wm.realname.account;

import static com.wm.realname.TestSupport.*;
import static com.wm.realname.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.ui.UserActivity;
import com.wm.realname.ui.UserPwdActivity;
import com.wm.realname.util.Shared_User;
import com.wm.realname.util.UserKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AccountPasswordTest {
    private final Context app = app();

    /**
     * Fills the password field and submits. The reply arrives asynchronously, so callers wait for
     * either the alert or the started activity.
     */
    private static void submit(UserPwdActivity a, String pwd) {
        ((EditText) a.findViewById(R.id.userPwd_EditText)).setText(pwd);
        a.findViewById(R.id.bt_submit).performClick();
    }

    @Test
    public void wrongPasswordsCountDownAndLockTheRightOneSetsANewOne() {
        UserKeeper.setIdcard(app, "11010519491231002X");
        UserKeeper.setLevel(app, "2");
        UserPwdActivity a = start(UserPwdActivity.class, null);
        submit(a, "wrong12");
        // With no stored count, a first wrong try reports four tries left.
        assertTrue(waitFor(() -> alert().startsWith("密码错误，还可以输入4次")));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the press, the store holds the same count the alert reported, as text.
        assertEquals("4", UserKeeper.getUserPwdErrorNum(app));

        // the right one opens the account screen and keeps the account number
        submit(a, "abc123");
        // The right password starts UserActivity rather than showing an alert, so the test waits
        // for that intent.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = next(a);
        // The account number returned by StubServer is both passed as the userName extra and
        // stored in UserKeeper.
        assertEquals("80000001", next.getStringExtra("userName"));
        assertEquals("80000001", UserKeeper.getUserNum(app));
        assertEquals("", UserKeeper.getUserPwdErrorNum(app)); // the count starts over

        // UserActivity is started with the very intent that was captured, so it reads the same
        // userName extra.
        UserActivity u = start(UserActivity.class, next);
        assertTrue(((TextView) u.findViewById(R.id.username_txt)).getText().toString().endsWith("：80000001"));
        ((EditText) u.findViewById(R.id.userPwd1_EditText)).setText("newpass1");
        ((EditText) u.findViewById(R.id.userPwd2_EditText)).setText("newpass1");
        u.findViewById(R.id.bt_submit).performClick();
        // Both entries hold the same value. After success, pressing the positive button leads to
        // MainActivity, and the new password is kept in Shared_User.
        assertTrue(waitFor(() -> alert().equals("通用密码设置成功")));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("MainActivity", nextName(u));
        assertEquals("newpass1", Shared_User.getPassWord(u));

        // the fifth wrong try locks and sends to re-registration
        UserKeeper.setUserPwdErrorNum(app, "1");
        // A fresh screen, started after writing the count, shows that the count is read from
        // UserKeeper and not held by the activity.
        UserPwdActivity b = start(UserPwdActivity.class, null);
        submit(b, "abc123");
        assertTrue(waitFor(() -> alert().contains("已经锁定")));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("5", UserKeeper.getUserPwdErrorNum(app));
        // Locking clears the stored idcard and starts NewTelActivity with jump set to newIdcard.
        assertEquals("", UserKeeper.getIdcard(app));
        Intent re = next(b);
        assertEquals("newIdcard", re.getStringExtra("jump"));
        assertTrue(re.getComponent().getClassName().endsWith("NewTelActivity"));
    }
}
