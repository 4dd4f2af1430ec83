/*
 * Holds payment configuration read from the app's manifest meta-data. getInstance must be called
 * first with the ApplicationInfo: it stores that info and loads all five values into static
 * strings. The getters then return those cached strings, and each getter runs the loader itself if
 * no instance exists yet.
 */
package com.wm.realname.alipay;

import android.content.pm.ApplicationInfo;

public class StaticParams {
	private static String alipay_PartnerID;
	private static String alipay_AccountID;
	private static String alipay_PrivateKey ;
	private static String alipay_AliPublicKey;
	private static String smb_Alipay_NotifyURL;
	private static StaticParams staticParams;
	private static ApplicationInfo appInfo;

	public static String getAlipay_PartnerID() {
		if (staticParams==null) {
			iniAliConfiguration();
		}
		return alipay_PartnerID;
	}
	public static String getAlipay_AccountID() {
		if (staticParams==null) {
			iniAliConfiguration();
		}
		return alipay_AccountID;
	}
	public static String getAlipay_PrivateKey() {
		if (staticParams==null) {
			iniAliConfiguration();
		}
		return alipay_PrivateKey;
	}
	public static String getAlipay_AliPublicKey() {
		if (staticParams==null) {
			iniAliConfiguration();
		}
		return alipay_AliPublicKey;
	}
	public static String getAlipay_NotifyURL() {
		if (staticParams==null) {
			iniAliConfiguration();
		}
		return smb_Alipay_NotifyURL;
	}
	private static void iniAliConfiguration(){
		// Values are read by key, so each key must match a meta-data name declared in the
		// manifest.
		alipay_PartnerID=appInfo.metaData.getString("Alipay_PartnerID");
		// Hyphens are stripped from the partner id, so "12-34" becomes "1234".
		alipay_PartnerID=alipay_PartnerID.replace("-", "");
		alipay_AccountID = appInfo.metaData.getString("Alipay_AccountID");
		alipay_PrivateKey = appInfo.metaData.getString("Alipay_PrivateKey");
		alipay_AliPublicKey = appInfo.metaData.getString("Alipay_AliPublicKey");
		smb_Alipay_NotifyURL = appInfo.metaData.getString("smb_Alipay_NotifyURL");
		
	}
	private StaticParams() {
	}
	/**
	 * Only the first call stores appInfo and loads the values. Later calls ignore their argument
	 * and return the same instance, so the meta-data is never read again.
	 */
	public static StaticParams getInstance(ApplicationInfo appInfo1) {
		if (staticParams == null) {
			staticParams = new StaticParams();
			appInfo = appInfo1;
			iniAliConfiguration();
		}
		return staticParams;
	}
}
