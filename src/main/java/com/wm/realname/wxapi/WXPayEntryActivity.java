/*
 * Receives WeChat Pay results through the SDK's IWXAPI. onCreate and onNewIntent pass the incoming
 * intent to handleIntent, which calls onResp. A successful payment posts its prepayId to the
 * server, sets IntentData.PAYMENT_SUCCESS and shows a toast. The activity closes after every
 * response. The server post is fire-and-forget, since its listeners are empty.
 */
package com.wm.realname.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wm.realname.data.IntentData;
import com.wm.realname.data.UrlData;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付结果回调：成功时通知服务器并置 IntentData.PAYMENT_SUCCESS，支付页 onResume 时据此关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Wxpay.APP_ID);
		// An intent the SDK cannot handle closes the activity at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Zero is the SDK's success code; cancel and error codes all take the failure branch.
			if (resp.errCode == 0) {
				submitState(((PayResp) resp).prepayId);
				// The flag is set right after the request is queued, without waiting for the
				// server to confirm it.
				IntentData.PAYMENT_SUCCESS = true;
				UIHelper.showToast(this, "支付成功");
			} else {
				UIHelper.showToast(this, "支付失败");
			}
		}
		// Responses that are not payments also close the activity.
		finish();
	}

	/** 通知服务器微信支付成功 */
	private void submitState(final String prepayId) {
		// Read once, when the request is built, and reused for both the encrypted field and the
		// signature.
		final String idcard = UserKeeper.getIdcard(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.URL_WXPAY_STATE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
				try {
					map.put("idcard", new AESCrypt().encrypt(idcard));
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put("prepayId", prepayId);
				map.put("state", "1");
				// The sorted order is idcard, prepayId, state. The signature uses the plain ID
				// number, while the idcard field carries its AES form.
				map.put("sign", MD5Util.getSortMD5(new String[] { "idcard=" + idcard, "prepayId=" + prepayId, "state=1" }));
				return map;
			}
		};
		// A new queue is created just for this single request.
		Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
	}
}
