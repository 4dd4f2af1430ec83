/*
 * Covers the tab opened by tab_rb_3, hosted as MeFragment, and the screens it leads to. It checks
 * what the tab shows at each level and where each row goes, the electronic id card, and binding
 * and changing the secure email. Data is written to UserKeeper by level2 or by the screens
 * themselves. refreshPersonalInfo or onResume makes the fragment read that data again. The email
 * status moves from 0 to 1 only when the fragment polls StubServer, so poll follows each
 * activation mail.
 */
package com.wm.realname.account;

import static com.wm.realname.TestSupport.*;
import static com.wm.realname.account.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.fragment.MeFragment;
import com.wm.realname.ui.DisclaimerActivity;
import com.wm.realname.ui.MailboxActivity;
import com.wm.realname.ui.ModifyEamilActivity;
import com.wm.realname.ui.PersonalDetailActivity;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MeTabTest {
    private final Context app = app();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the visibility constant, which the tests compare with View.GONE or View.VISIBLE.
     */
    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /**
     * Stores a phone, an idcard, a name and level 2, the state in which the tab shows the name,
     * the masked phone and star2.
     */
    private void level2() {
        UserKeeper.setTel(app, "13800138000");
        UserKeeper.setIdcard(app, "11010519491231002X");
        UserKeeper.setName(app, "张三");
        UserKeeper.setLevel(app, "2");
    }

    @Test
    public void meTabAtEachLevelAndItsEntries() {
        MeFragment f = tab(R.id.tab_rb_3, "me_fragment");
        FragmentActivity host = f.getActivity();
        View v = f.getView();
        assertEquals("未实名认证", text(v, R.id.name_TextView));
        assertEquals("未手机认证", text(v, R.id.tel_TextView));
        assertEquals(View.GONE, shown(v, R.id.star1));
        assertEquals(View.GONE, shown(v, R.id.star2));
        // Without verification, the personal row opens an alert instead of a screen; accepting it
        // leads to DisclaimerActivity.
        assertEquals(null, click(host, v, R.id.personalcenter_id));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("DisclaimerActivity", nextName(host));
        DisclaimerActivity d = start(DisclaimerActivity.class, null);
        d.findViewById(R.id.agree_TextView).performClick();
        // At this level, agreeing leads on with jump set to newIdcard. Compare the level-1 case at
        // the end, which goes to NewIDCardActivity.
        assertEquals("newIdcard", next(d).getStringExtra("jump"));

        level2();
        // The fragment does not watch UserKeeper, so refreshPersonalInfo is called to read the new
        // values.
        f.refreshPersonalInfo();
        assertEquals("张三", text(v, R.id.name_TextView));
        // The phone keeps its first three and last four digits with four stars between them.
        assertEquals("138****8000", text(v, R.id.tel_TextView));
        assertEquals(View.VISIBLE, shown(v, R.id.star2));
        assertEquals("PersonalDetailActivity", click(host, v, R.id.personalcenter_id));
        assertEquals("GestureActivity", click(host, v, R.id.personalcenter_password));
        assertEquals("MailboxActivity", click(host, v, R.id.mailbox));
        // The phone row asks for confirmation first; accepting it starts the next screen with jump
        // set to main.
        click(host, v, R.id.personalcenter_phone);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("main", next(host).getStringExtra("jump"));
        // Signing is answered by StubServer, so the test waits for the started activity. The day
        // of the month, with no leading zero as the d pattern gives, is then kept as the sign
        // date.
        v.findViewById(R.id.personalcenter_Sign).performClick();
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        assertEquals("SignActivity", nextName(host));
        assertEquals(new java.text.SimpleDateFormat("d").format(new java.util.Date()), UserKeeper.getDate(app));

        // change identity: back to level 1 with one star
        click(host, v, R.id.personalcenter_information);
        // Confirming the identity change drops the level to 1, clears the idcard and opens the
        // disclaimer again; after a refresh the tab shows star1 only.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("DisclaimerActivity", nextName(host));
        assertEquals("1", UserKeeper.getLevel(app));
        assertEquals("", UserKeeper.getIdcard(app));
        f.refreshPersonalInfo();
        assertEquals(View.VISIBLE, shown(v, R.id.star1));
        assertEquals(View.GONE, shown(v, R.id.star2));
        d = start(DisclaimerActivity.class, null);
        d.findViewById(R.id.agree_TextView).performClick();
        // With a phone stored but no idcard, agreeing leads straight to NewIDCardActivity.
        assertEquals("NewIDCardActivity", nextName(d));
    }

    @Test
    public void electronicIdCardShowsTheQrCodeOfTheUser() {
        level2();
        PersonalDetailActivity a = start(PersonalDetailActivity.class, null);
        // The QR code is fetched from StubServer and kept in UserKeeper. Waiting on the store
        // ensures the reply was handled before the image is checked.
        assertTrue(waitFor(() -> !UserKeeper.getQrCode(app).isEmpty()));
        assertNotNull(((ImageView) a.findViewById(R.id.pd_Imv_Code)).getDrawable());
        assertEquals("11010519491231002X", text(a.getWindow().getDecorView(), R.id.pd_idcard_TextView));
    }

    /**
     * onResume is called directly to run the fragment's status poll; the wait holds until the
     * latest dialog is no longer showing.
     */
    private void poll(MeFragment f) {
        f.onResume();
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void secureEmailBindsThenChangesWithTheRightOldAddress() {
        level2();
        MailboxActivity m = start(MailboxActivity.class, null);
        ((EditText) m.findViewById(R.id.mailbox_EditText)).setText("Zhang@Example.com");
        m.findViewById(R.id.next_TextView).performClick();
        // The activation mail is reported as sent, and the status is stored as 0 while activation
        // is pending.
        assertTrue(waitFor(() -> alert().startsWith("激活邮件已发送")));
        assertEquals("0", UserKeeper.getEmailStatus(app));

        MeFragment f = tab(R.id.tab_rb_3, "me_fragment");
        // After the tab opens, the status is still 0 and the row shows the binding label. The next
        // call to poll moves the status to 1 and changes the row to the change label.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("安全邮箱绑定中", text(f.getView(), R.id.set_email));
        poll(f);
        assertEquals("1", UserKeeper.getEmailStatus(app));
        assertEquals("修改安全邮箱", text(f.getView(), R.id.set_email));

        // a change made days after the binding; the old address is checked on submit, focused or not
        UserKeeper.setGUIDDate(app, "20200101000000");
        ModifyEamilActivity c = start(ModifyEamilActivity.class, null);
        EditText old = (EditText) c.findViewById(R.id.oldemail_EditText);
        ((EditText) c.findViewById(R.id.newemail_EditText)).setText("New@Example.com");
        // A wrong old address is rejected without a server round trip, since the alert is read
        // right after the click.
        old.setText("wrong@example.com");
        c.findViewById(R.id.next_TextView).performClick();
        assertEquals("已绑定的安全邮箱输入错误，请核实！", alert());
        press(DialogInterface.BUTTON_POSITIVE);
        // The old address matches despite differing in letter case. The mail is then reported as
        // sent to the new address in lower case.
        old.setText("ZHANG@example.com");
        c.findViewById(R.id.next_TextView).performClick();
        assertTrue(waitFor(() -> alert().startsWith("激活邮件已发送到new@example.com")));
        assertEquals("0", UserKeeper.getEmailStatus(app));
        poll(f);
        // After a change, two polls are needed before the status is 1 again. The stored email is
        // then the MD5 of the lower-cased new address, not the address itself.
        poll(f);
        assertEquals("1", UserKeeper.getEmailStatus(app));
        assertEquals(MD5Util.getMD5("new@example.com"), UserKeeper.getEmail(app));
    }
}
