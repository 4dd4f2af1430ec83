/*
 * Checks the wallet home screen, the two history lists and giving coins to another ID number. The
 * home test matches each entry button to the screen it launches, pairing two arrays by index. The
 * list test checks the URL each list's WebView loaded, which carries the logged-in ID number. The
 * giving test shows that a bad ID number and a zero quantity are refused on the form. A valid form
 * then hands off to the password screen, and coins move only after the right password.
 */
package com.wm.realname.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.ui.WalletActivity;
import com.wm.realname.ui.WalletGiveActivity;
import com.wm.realname.ui.WalletOrderListActivity;
import com.wm.realname.ui.WalletPasswordSubmitActivity;
import com.wm.realname.ui.WalletSpendListActivity;
import com.wm.stub.WalletApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class WalletHomeTest {

    @Test
    public void homeShowsTheBalanceAndOpensEachScreen() {
        WalletSteps.user("110101199003070038", 7);
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance arrives asynchronously, so the label is polled until it shows the 7 coins
        // given above.
        assertTrue(TestSupport.waitFor(() -> "7".equals(((TextView) a.findViewById(R.id.tv_gold_num)).getText().toString())));
        // ids and screens must stay the same length and order, since entry i of one must launch
        // entry i of the other.
        int[] ids = {R.id.tv_buy, R.id.tv_order_list, R.id.tv_spend_list, R.id.tv_give, R.id.tv_give_list, R.id.tv_payment_security};
        String[] screens = {".ui.SMBOrderActivity", ".ui.WalletOrderListActivity", ".ui.WalletSpendListActivity",
                ".ui.WalletGiveActivity", ".ui.WalletGiveListActivity", ".ui.PaymentSecurityActivity"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // next consumes the started intent, so each click is checked only against its own
            // launch.
            assertEquals(screens[i], WalletSteps.next(a));
        }
    }

    @Test
    public void listsLoadThisUsersPages() {
        WalletSteps.user("110101199003070046", 0);
        Class<?>[] lists = {WalletOrderListActivity.class, WalletSpendListActivity.class};
        String[] pages = {"getbuylist", "getconsumelist"};
        for (int i = 0; i < lists.length; i++) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) lists[i]).setup().get();
            // Each list builds its page URL from its path segment and the ID number that
            // WalletSteps.user stored.
            assertEquals("http://admin.walletapp.example/Public/" + pages[i] + "/idcard/110101199003070046",
                    shadowOf((android.webkit.WebView) a.findViewById(R.id.orderLsit_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void givingChecksTheInputThenMovesTheCoinsAfterThePassword() throws Exception {
        String from = "110101199003070054", to = "110101199003070062";
        WalletSteps.user(from, 20);
        WalletSteps.password(from, "123456");
        WalletGiveActivity g = Robolectric.buildActivity(WalletGiveActivity.class).setup().get();
        // This number differs from the recipient's only in its final digit, and it is refused with
        // a dialog that mentions 身份证.
        WalletSteps.type(g, R.id.give_idcard_EditText, "110101199003070061");
        WalletSteps.type(g, R.id.give_quantity_EditText, "5");
        g.findViewById(R.id.give_submit_TextView).performClick();
        WalletSteps.ok(WalletSteps.dialog("身份证"));
        WalletSteps.type(g, R.id.give_idcard_EditText, to);
        // A quantity of zero is refused even with a valid recipient.
        WalletSteps.type(g, R.id.give_quantity_EditText, "0");
        g.findViewById(R.id.give_submit_TextView).performClick();
        WalletSteps.ok(WalletSteps.dialog("数量"));
        WalletSteps.type(g, R.id.give_quantity_EditText, "5");
        g.findViewById(R.id.give_submit_TextView).performClick();
        // A valid form moves no coins yet. It starts the password screen and names itself in the
        // activity extra.
        Intent i = shadowOf(g).getNextStartedActivity();
        assertEquals("WalletGiveActivity", i.getStringExtra("activity"));

        WalletPasswordSubmitActivity p = Robolectric.buildActivity(WalletPasswordSubmitActivity.class, i).setup().get();
        // The password is typed only after the screen has filled oldPassword from the server.
        TestSupport.waitFor(() -> !String.valueOf(ReflectionHelpers.<Object>getField(p, "oldPassword")).isEmpty());
        WalletSteps.type(p, WalletSteps.PWD, "123456");
        p.findViewById(R.id.wallet_password_submit_TextView).performClick();
        WalletSteps.dialog("赠送成功");
        // The giver's 20 - 5 leaves 15, and the recipient, who started with none, now holds 5.
        assertEquals(15, WalletApi.coins(from));
        assertEquals(5, WalletApi.coins(to));
    }
}
