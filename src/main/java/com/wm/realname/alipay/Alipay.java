/*
 * Builds a signed payment request and runs it through the Alipay SDK's PayTask on a worker thread.
 * The constructor must run first: it loads merchant settings from the manifest meta-data through
 * StaticParams and copies them into static fields that getOrderInfo and sign read later. pay joins
 * the order fields into a quoted key=value string, signs it with the stored private key through
 * SignUtils, URL-encodes only the signature, and appends it together with the sign type. The SDK's
 * result string goes to the static myHandler with what = SDK_PAY_FLAG, so that handler must be set
 * before pay runs.
 */
package com.wm.realname.alipay;

import com.wm.realname.data.UrlData;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Alipay {
	// 商户PID
	public static String PARTNER = "";
	// 商户收款账号
	public static String SELLER = "";
	// 商户私钥
	public static String RSA_PRIVATE = "";
	// 支付宝公钥
	public static String RSA_PUBLIC = "";
	public static String SMB_ALIPAY_NOTIFY_URL = "";
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final String TAG = "Pay——Activity";
	/**
	 * This static handler is shared by every caller and receives each payment result.
	 */
	public static Handler myHandler = null;

	public Alipay(Activity activity) {
		ApplicationInfo appInfo;
		// If the package lookup fails, the exception is only printed and the getters below still
		// run.
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			StaticParams staticParams = StaticParams.getInstance(appInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PARTNER = StaticParams.getAlipay_PartnerID();
		SELLER = StaticParams.getAlipay_AccountID();
		RSA_PRIVATE = StaticParams.getAlipay_PrivateKey();
		RSA_PUBLIC = StaticParams.getAlipay_AliPublicKey();
		SMB_ALIPAY_NOTIFY_URL = StaticParams.getAlipay_NotifyURL();
	}

	public static void pay(final Activity activity, String orderNo, String quantity, String price) {
		// 订单
		String orderInfo = getOrderInfo("实名宝币" + quantity + "个", "实名宝币",orderNo,price);
		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay returns only once it has a result string, so it runs on a new thread rather
		// than the caller's.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;

				myHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public static String getOrderInfo(String subject, String body,
			String orderNo, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + Alipay.PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + Alipay.SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url="
				+ "\"" + UrlData.URL_SMB_ALIPAY_NOTIFY + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// Every value is wrapped in double quotes and the fields are joined with &, giving
		// partner="…"&seller_id="…"&…&it_b_pay="30m". The signature is computed over exactly this
		// text, so changing field order or quoting changes the signature.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	public String getOutTradeNo() {
		// The pattern gives 10 characters. A random int is appended, possibly with a minus sign,
		// and the result is cut to 15 characters. For example, "0312142530" plus "-123456789"
		// becomes "0312142530-1234".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key += r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public static String sign(String content) {
		// The signature is made over the unencoded order string with the private key copied in by
		// the constructor.
		return SignUtils.sign(content, Alipay.RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {
		// pay appends this pair after the sign field, so it is the last field of the final payment
		// string.
		return "sign_type=\"RSA\"";
	}
}
