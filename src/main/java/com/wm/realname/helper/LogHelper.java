/*
 * Wraps android.util.Log so error and debug lines are written only when BuildConfig.DEBUG is true;
 * String.valueOf turns a null message into the text "null".
 */
package com.wm.realname.helper;

import android.util.Log;

import com.wm.realname.BuildConfig;

/**
 * 日志：只在调试版输出（日志里有IMEI、MAC等设备信息）
 */
public class LogHelper {

	public static void logE(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void logD(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
