/*
 * Tests buying coins on the price-grid order screen and on the fixed-quantity payment screen. The
 * Alipay and WeChat results are switched between paid and unpaid by static test hooks. Coins must
 * be credited only after a paid result, so WalletApi's balance is checked after every attempt. A
 * paid order's server notice is looked up through the screen's private orderId field.
 */
package com.wm.realname.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wm.realname.AppTestRunner;
import com.wm.realname.R;
import com.wm.realname.TestSupport;
import com.wm.realname.data.IntentData;
import com.wm.realname.ui.PaymentActivity;
import com.wm.realname.ui.SMBOrderActivity;
import com.wm.realname.wxapi.WXPayEntryActivity;
import com.wm.stub.WalletApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(AppTestRunner.class)
public class WalletBuyTest {

    /**
     * The Alipay switch is static and would outlive the test, so it is cleared after every test,
     * even one that fails.
     */
    @After
    public void unset() {
        PayTask.setPayForTest(null);
    }

    @Test
    public void buyingCoinsPaysOnlyWhenTheBillingStandInPays() throws Exception {
        String id = "110101199003070011";
        WalletSteps.user(id, 0);
        ActivityController<SMBOrderActivity> c = Robolectric.buildActivity(SMBOrderActivity.class).setup();
        SMBOrderActivity a = c.get();
        GridView grid = (GridView) a.findViewById(R.id.lvPrice);
        // The price list loads asynchronously, and four entries must be present before anything is
        // clicked.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));

        // Submitting with no price chosen only shows a selection prompt.
        a.findViewById(R.id.submit).performClick();
        WalletSteps.ok(WalletSteps.dialog("请选择"));

        // getView builds the row at position 1, and clicking its radio button selects that price,
        // which sets the total to 5.00.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.rdSelPrice).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("5.00", ((TextView) a.findViewById(R.id.tv_total)).getText().toString());

        // With Alipay set to fail, the failure toast shows and the balance stays at 0.
        PayTask.setPayForTest(false);
        a.findViewById(R.id.submit).performClick();
        assertTrue(TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, WalletApi.coins(id));

        // WeChat: the stand-in answers unpaid to WXPayEntryActivity; nothing set, nothing credited.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the stand-in's own pay screens
        }
        // Every intent launched so far has been drained, so the next peek sees only the WeChat
        // launch. The pause and resume bring the order screen back as if returning from the
        // payment app.
        c.pause().resume();
        a.findViewById(R.id.rdbt_wxpay).performClick();
        a.findViewById(R.id.submit).performClick();
        // The WeChat result reaches WXPayEntryActivity through a started intent, so the test
        // builds that activity from the captured intent.
        assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                && shadowOf(a).peekNextStartedActivity().getComponent().getClassName().endsWith("WXPayEntryActivity")));
        Intent wx = shadowOf(a).getNextStartedActivity();
        // Earlier toasts are cleared so the assertion can only see the one from
        // WXPayEntryActivity.
        ShadowToast.reset();
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The static PAYMENT_SUCCESS flag stays false after an unpaid WeChat result.
        assertFalse(IntentData.PAYMENT_SUCCESS);
        assertEquals(0, WalletApi.coins(id));

        c.pause().resume();
        a.findViewById(R.id.rdbt_alipay).performClick();
        // A paid Alipay order sets the order's notice to "1" and credits 50 coins, so the 5.00
        // price at row 1 buys 50 coins.
        PayTask.setPayForTest(true);
        a.findViewById(R.id.submit).performClick();
        WalletSteps.dialog("支付成功");
        assertTrue(TestSupport.waitFor(() -> "1".equals(WalletApi.orderNotice(ReflectionHelpers.getField(a, "orderId")))));
        assertEquals(50, WalletApi.coins(id));

        // WeChat paid: WeChat's notice reaches the stand-in before the result reaches WXPayEntryActivity.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the stand-in's own pay screens
        }
        c.pause().resume();
        a.findViewById(R.id.rdbt_wxpay).performClick();
        // WXAPIFactory's switch is static too, so finally resets it even if the launch assertion
        // fails.
        WXAPIFactory.setPayForTest(true);
        try {
            a.findViewById(R.id.submit).performClick();
            assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
            Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        } finally {
            WXAPIFactory.setPayForTest(false);
        }
        assertTrue(IntentData.PAYMENT_SUCCESS);
        // A second 50 coins brings the balance from 50 to 100.
        assertEquals(100, WalletApi.coins(id));
    }

    @Test
    public void paymentOrderPageBuysTheGivenQuantity() throws Exception {
        String id = "11010119900307002X";
        WalletSteps.user(id, 0);
        // Qty and Total come in as string extras. The screen shows the quantity as given, and a
        // paid order credits exactly that many coins, 100 here.
        Intent i = new Intent().putExtra("Qty", "100").putExtra("Total", "10.00");
        PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class, i).setup().get();
        assertEquals("100", ((TextView) a.findViewById(R.id.tv_OrderQty)).getText().toString());
        PayTask.setPayForTest(true);
        a.findViewById(R.id.pay).performClick();
        WalletSteps.dialog("支付成功");
        assertTrue(TestSupport.waitFor(() -> "1".equals(WalletApi.orderNotice(ReflectionHelpers.getField(a, "orderId")))));
        assertEquals(100, WalletApi.coins(id));
    }

    @Test
    public void aFailedOrderRequestLeavesThePayButtonsUsable() {
        // Each pay button must become clickable again after its order request fails, or the order
        // could not be retried.
        WalletSteps.user("110101199003070118", 0);
        SMBOrderActivity s = Robolectric.buildActivity(SMBOrderActivity.class).setup().get();
        GridView grid = (GridView) s.findViewById(R.id.lvPrice);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.rdSelPrice).performClick();
        // Both screens are set up before going offline, so only the order requests made by the
        // clicks inside offline fail.
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra("Qty", "100").putExtra("Total", "10.00")).setup().get();
        TestSupport.offline(() -> {
            s.findViewById(R.id.submit).performClick();
            p.findViewById(R.id.pay).performClick();
            assertTrue(TestSupport.waitFor(() -> s.findViewById(R.id.submit).isClickable() && p.findViewById(R.id.pay).isClickable()));
        });
    }
}
