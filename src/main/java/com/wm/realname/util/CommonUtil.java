/*
 * Small device queries: the app's own version name, and whether external storage is mounted with
 * write access.
 */
package com.wm.realname.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public class CommonUtil {

	/** 当前版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string, not null, when the package lookup fails.
			return "";
		}
	}

	/** 是否有SD卡 */
	public static boolean existSDcard() {
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so counts as no card.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
