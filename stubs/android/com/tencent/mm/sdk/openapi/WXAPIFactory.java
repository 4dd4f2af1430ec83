/*
 * Stand-in for the WeChat Open SDK (libammsdk, which can't be had here): only the members the app calls.
 * A billing stand-in: sendReq(PayReq) hands the result back to the app's <package>.wxapi.WXPayEntryActivity, as
 * the WeChat app does; the answer is unpaid (errCode -2, cancelled) unless a test's own call setPayForTest(true)
 * set it to pay (errCode 0); then, as WeChat's server does, it first sends the payment notice for the prepay order to
 * the merchant's notify address (NOTIFY_URL, the backend stand-in). It takes no money.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type", ERR = "_wxapi_baseresp_errcode",
            PREPAY = "_wxapi_payresp_prepayid";
    /** The merchant's payment notice address that WeChat's server calls. */
    static final String NOTIFY_URL = "http://www.walletapp.example/Appapi/WechatNotify/index";
    private static volatile boolean payForTest;

    private WXAPIFactory() {
    }

    /** For tests only: true makes the next payments succeed, false answers unpaid. */
    public static void setPayForTest(boolean pay) {
        payForTest = pay;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) return false;
                boolean paid = payForTest;
                if (paid) notifyPaid(((PayReq) req).prepayId);
                Intent i = new Intent();
                i.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                i.putExtra(ERR, paid ? 0 : -2);
                i.putExtra(PREPAY, ((PayReq) req).prepayId);
                context.startActivity(i);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR, -1);
                resp.prepayId = intent.getStringExtra(PREPAY);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Sends the notice on a worker thread (no network on the main thread) and waits for it, as the payment completes first. */
    private static void notifyPaid(final String prepayId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = c.getOutputStream();
                    os.write(("prepay_id=" + prepayId + "&result_code=SUCCESS").getBytes("UTF-8"));
                    os.close();
                    c.getResponseCode();
                    c.disconnect();
                } catch (Exception e) {
                    // the merchant misses the notice, as when its server is down
                }
            }
        });
        t.start();
        try {
            t.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
