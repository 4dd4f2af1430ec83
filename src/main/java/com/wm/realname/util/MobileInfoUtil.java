/*
 * Static helpers that read the device IMEI, IMSI and Wi-Fi MAC from Android system services. Each
 * returns an empty string rather than null or an exception, and logs the value it read.
 */
package com.wm.realname.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.wm.realname.helper.LogHelper;

/**
 * Extends Activity but has only static methods, so callers use it without creating an instance.
 */
public class MobileInfoUtil extends Activity {
    private final static String TAG = MobileInfoUtil.class.getSimpleName();

    /**
     * 获取手机的IMEI号
     *
     * @param context 上下文
     * @return IMEI号
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null ID or any exception, including a SecurityException when the phone-state
            // permission is missing, yields an empty string.
            imei = tm.getDeviceId();
            if (imei == null)
                imei = "";
            LogHelper.logE(TAG, "response= " + imei);
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        return imei;
    }

    /**
     * 获取手机的IMSI号
     *
     * @param context 上下文
     * @return IMSI号
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same rule as getIMEI: a device without a SIM or any failure gives an empty string.
            imsi = tm.getSubscriberId();
            if (imsi == null)
                imsi = "";
            LogHelper.logE(TAG, "response= " + imsi);
        } catch (Exception e) {
            e.printStackTrace();
            imsi = "";
        }
        return imsi;
    }

    /**
     * 获取MAC地址
     *
     * @param context 上下文
     * @return MAC地址
     */
    public static String getMAC(Context context) {
        String mac = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            mac = wifiInfo.getMacAddress();
            // When Wi-Fi reports no MAC, the value saved by UserKeeper.setMAC is used instead,
            // which is an empty string if nothing was saved; an exception still yields an empty
            // string.
            if (mac == null)
                mac = UserKeeper.getMAC(context);
            LogHelper.logE(TAG, "response= " + mac);
        } catch (Exception e) {
            e.printStackTrace();
            mac = "";
        }
        return mac;
    }


}
