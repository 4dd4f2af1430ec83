/*
 * Tests the phone screens against StubServer. CheckTelActivity compares an entered number with the
 * stored one, and NewTelActivity binds a number with an SMS code. TelUnbundlingActivity unbinds
 * the stored number through the photo on file and locks after three failures. Each test seeds
 * UserKeeper, starts the screen with AccountSteps.start, and reads alerts, toasts, stored values
 * and the next started activity. AccountApi.smsCode returns the code StubServer issued for a
 * number, so the test can enter it.
 */
package com.wm.realname.account;

import static com.wm.realname.TestSupport.*;
import static com.wm.realname.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.ui.CheckTelActivity;
import com.wm.realname.ui.NewPhotoShowActivity;
import com.wm.realname.ui.NewTelActivity;
import com.wm.realname.ui.TelUnbundlingActivity;
import com.wm.realname.util.UserKeeper;
import com.wm.stub.AccountApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PhoneTest {
    private final Context app = app();

    @Test
    public void checkTelLetsOnlyTheStoredNumberSetANewPattern() {
        UserKeeper.setTel(app, "13912345678");
        CheckTelActivity a = start(CheckTelActivity.class, null);
        EditText tel = (EditText) a.findViewById(R.id.tel_EditText);
        // Five digits fail the format check before any comparison, so the alert is the
        // invalid-number message.
        tel.setText("12345");
        a.findViewById(R.id.next_TextView).performClick();
        assertEquals("您输入手机号不合法", alert());
        // A well-formed number that differs from the stored one gets the verification-failed
        // alert. Neither check waits for a reply, as each alert is read right after the click.
        tel.setText("13900000000");
        a.findViewById(R.id.next_TextView).performClick();
        assertEquals("手机验证失败，请重新输入", alert());
        tel.setText("13912345678");
        // The stored number leads to GestureActivity with TYPE_GESTURE 0, the mode that sets a new
        // pattern.
        a.findViewById(R.id.next_TextView).performClick();
        Intent next = next(a);
        assertEquals(0, next.getIntExtra("TYPE_GESTURE", -1));
        assertTrue(next.getComponent().getClassName().endsWith("GestureActivity"));
    }

    @Test
    public void bindingNeedsTheTextedCode() {
        // jump is set to main, the value the Me tab passes when it opens this step.
        NewTelActivity a = start(NewTelActivity.class, new Intent().putExtra("jump", "main"));
        ((EditText) a.findViewById(R.id.tel_EditText)).setText("13700001111");
        a.findViewById(R.id.get_TextView).performClick();
        // The code request goes to StubServer, and its success shows only as a toast, so the test
        // waits for that text.
        assertTrue(waitFor(() -> "短信已经发送".equals(ShadowToast.getTextOfLatestToast())));
        EditText code = (EditText) a.findViewById(R.id.verify_EditText);
        // A code that differs from the one sent is rejected at once with an alert.
        code.setText("000000");
        a.findViewById(R.id.next_TextView).performClick();
        assertEquals("验证码不正确，请重新输入或者获取", alert());
        code.setText(AccountApi.smsCode("13700001111"));
        a.findViewById(R.id.next_TextView).performClick();
        // The right code binds the number once the server replies: the number is stored, the level
        // becomes 1 and MainActivity is started.
        assertTrue(waitFor(() -> "13700001111".equals(UserKeeper.getTel(app))));
        assertEquals("1", UserKeeper.getLevel(app));
        assertEquals("MainActivity", nextName(a));
    }

    @Test
    public void unbindingLeadsToThePhotoOnFileAndLocksAfterThreeFailures() {
        UserKeeper.setIdcard(app, "11010519491231002X");
        UserKeeper.setName(app, "张三");
        UserKeeper.setTel(app, "13800138000");
        // Unbinding starts from a user with a phone, an idcard and a name stored.
        TelUnbundlingActivity a = start(TelUnbundlingActivity.class, null);
        EditText tel = (EditText) a.findViewById(R.id.tel_EditText);
        tel.setText("13800138000");
        a.findViewById(R.id.next_TextView).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        // peek leaves the intent queued so that nextName can still consume it. Its photo extra
        // carries a non-empty photo string on to NewPhotoShowActivity.
        Intent photo = shadowOf(a).peekNextStartedActivity();
        assertEquals("NewPhotoShowActivity", nextName(a));
        assertTrue(photo.getStringExtra("photo").length() > 0);

        NewPhotoShowActivity show = start(NewPhotoShowActivity.class, photo);
        assertTrue(((ImageView) show.findViewById(R.id.photo_ImageView)).getDrawable() != null);
        // Confirming the photo raises the level to 2, stores the same photo string and starts
        // GestureActivity.
        show.findViewById(R.id.next_TextView).performClick();
        assertEquals("2", UserKeeper.getLevel(app));
        assertEquals(photo.getStringExtra("photo"), UserKeeper.getPhoto(app));
        assertEquals("GestureActivity", nextName(show));

        // the number is unbound now, so every try fails; the third locks the screen
        for (int i = 1; i <= 3; i++) {
            tel.setText("13800138000");
            a.findViewById(R.id.next_TextView).performClick();
            final int n = i;
            assertTrue(waitFor(() -> alert().contains(n == 3 ? "您已经3次错误" : "还有 " + (3 - n) + " 次")));
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // Once locked, a further click shows the lock alert at once, with no wait, and starts no
        // screen.
        a.findViewById(R.id.next_TextView).performClick();
        assertEquals("您已经3次错误，如需帮助请使用在线客服或拔打4001234567", alert());
        assertNull(nextName(a));
    }
}
