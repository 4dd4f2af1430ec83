package com.wm.realname.data;

/**
 * 界面间传递的状态
 */
public class IntentData {

	/** 认证后需要重新获取个人信息 */
	public static boolean CHECK_PERSONINFONEW = false;
	/** 微信支付成功（由支付回调置为true） */
	public static boolean PAYMENT_SUCCESS = false;
}
