/*
 * Builds a WeChat Pay request from a prepay id the caller already holds and hands it to the WeChat
 * app through a single IWXAPI handle. The constructor registers the app id on that handle, so it
 * must run before genPayReq. genPayReq then fills the request, signs it through MD5Util and sends
 * it.
 */
package com.wm.realname.wxapi;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wm.realname.util.MD5Util;

/**
 * 微信支付：用服务器下单得到的预支付单号发起支付，结果回到 WXPayEntryActivity
 */
public class Wxpay {
	// 应用ID、商户号、API密钥（测试值）
	public static final String APP_ID = "wx00000000test0001";
	private static final String MCH_ID = "1000000001";
	private static final String API_KEY = "wallettestapikey0000000000000001";

	/**
	 * Created once for each Wxpay and bound to the activity given to the constructor; genPayReq
	 * only sends through it.
	 */
	private IWXAPI msgApi;

	public Wxpay(Activity activity) {
		msgApi = WXAPIFactory.createWXAPI(activity, null);
		msgApi.registerApp(APP_ID);
	}

	/**
	 * The three arguments are copied as given into both the request and the signed string, and
	 * nothing checks them; a null is concatenated as the text null in the signature.
	 */
	public void genPayReq(String prepayId, String nonceStr, String timestamp) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		// 参数按字典序拼接后加 key 做 MD5，转大写
		req.sign = MD5Util.getMD5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + API_KEY).toUpperCase();
		// The boolean that sendReq returns is not read, so this method gives the caller no result.
		msgApi.sendReq(req);
	}
}
