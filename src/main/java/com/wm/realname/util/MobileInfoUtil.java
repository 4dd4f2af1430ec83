package com.wm.realname.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.wm.realname.helper.LogHelper;

public class MobileInfoUtil extends Activity {
    private final static String TAG = MobileInfoUtil.class.getSimpleName();

    /**
     * 获取手机的IMEI号
     *
     * @param context 上下文
     * @return IMEI号
     */
    public static String getIMEI(Context context) {
        String string = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            string = tm.getDeviceId();
            if (string == null)
                string = "";
            LogHelper.logE(TAG, "response= " + string);
        } catch (Exception e) {
            e.printStackTrace();
            string = "";
        }
        return string;
    }

    /**
     * 获取手机的IMSI号
     *
     * @param context 上下文
     * @return IMSI号
     */
    public static String getIMSI(Context context) {
        String string = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            string = tm.getSubscriberId();
            if (string == null)
                string = "";
            LogHelper.logE(TAG, "response= " + string);
        } catch (Exception e) {
            e.printStackTrace();
            string = "";
        }
        return string;
    }

    /**
     * 获取MAC地址
     *
     * @param context 上下文
     * @return MAC地址
     */
    public static String getMAC(Context context) {
        String string = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            string = wifiInfo.getMacAddress();
            if (string == null)
                string = UserKeeper.getMAC(context);
            LogHelper.logE(TAG, "response= " + string);
        } catch (Exception e) {
            e.printStackTrace();
            string = "";
        }
        return string;
    }


}
