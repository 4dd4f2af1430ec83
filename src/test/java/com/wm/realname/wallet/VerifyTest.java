/*
 * Drives the scan-result screen through each outcome of a venue code: a code it cannot recognise,
 * too few coins, a venue gift followed by the prompt for a missing password, an immediate spend,
 * and a password prompt once a wallet password exists. Each scan builds a fresh screen, and
 * balances are read back from WalletApi after each step.
 */
package com.wm.realname.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.ui.VerifyActivity;
import com.wm.stub.WalletApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class VerifyTest {

    /**
     * The code arrives in the SCAN_RESULT extra, and setup runs the screen through its creation so
     * the result is handled at once.
     */
    private static VerifyActivity scan(String code) {
        return Robolectric.buildActivity(VerifyActivity.class, new Intent().putExtra("SCAN_RESULT", code)).setup().get();
    }

    private static String tip(VerifyActivity v) {
        return ((TextView) v.findViewById(R.id.tip_TextView)).getText().toString();
    }

    @Test
    public void venueCodeResultsFollowBalanceGiftAndPassword() throws Exception {
        String id = "110101199003070097";
        WalletSteps.user(id, 0);
        // The tip is read right after setup with no wait, so an unrecognised code is answered on
        // the spot.
        assertEquals("抱歉，不能识别您的二维码。", tip(scan("http://example.com/x")));

        // 5: too little to pay; 2: the venue's gift first, then the password prompt (none set yet).
        scan("LKVCODE=V1001");
        WalletSteps.dialog("余额不足");
        scan("LKVCODE=V2002");
        WalletSteps.ok(WalletSteps.dialog("赠送您10个币"));
        // The gift takes a wallet that started at 0 to 10 coins.
        assertEquals(10, WalletApi.coins(id));
        WalletSteps.dialog("您还没有密码请先设置密码");

        // 1: no wallet password, enough coins: spent at once.
        VerifyActivity v = scan("LKVCODE=V1001");
        // The spend finishes asynchronously, so the tip is polled. V1001 costs 5, so 10 - 5 leaves
        // 5.
        assertTrue(TestSupport.waitFor(() -> "您已经通过验证".equals(tip(v))));
        assertEquals(5, WalletApi.coins(id));

        // 3: with a wallet password it is asked first.
        WalletSteps.password(id, "123456");
        scan("LKVCODE=V1001");
        WalletSteps.dialog("本次消费5个币，请输入密码");
        // The balance stays at 5 because the screen only asked for the password and no password
        // was entered.
        assertEquals(5, WalletApi.coins(id));
    }
}
