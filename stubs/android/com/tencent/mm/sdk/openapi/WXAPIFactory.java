/*
 * Stand-in for the WeChat Open SDK (libammsdk, which can't be had here): only the members the app calls.
 * A billing stand-in: sendReq(PayReq) hands the result back to the app's <package>.wxapi.WXPayEntryActivity, as
 * the WeChat app does; the answer is unpaid (errCode -2, cancelled) unless a test's own call setPayForTest(true)
 * set it to pay (errCode 0). It takes no money and tells no server.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type", ERR = "_wxapi_baseresp_errcode",
            ERR_STR = "_wxapi_baseresp_errstr", PREPAY = "_wxapi_payresp_prepayid";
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
                Intent i = new Intent();
                i.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                i.putExtra(ERR, paid ? 0 : -2);
                i.putExtra(ERR_STR, paid ? "" : "未付款（演示环境无法付款）");
                i.putExtra(PREPAY, ((PayReq) req).prepayId);
                context.startActivity(i);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR, -1);
                resp.errStr = intent.getStringExtra(ERR_STR);
                resp.prepayId = intent.getStringExtra(PREPAY);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
