/*
 * Builds two display labels: the app's version name from the package manager and the
 * face-detection library's four-part version.
 */
package com.dravelin.facelivedetection.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dravelin.facedetectv1small.FaceDetect;

public class VersionUtils {

    public static String getApplicationVersion(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, versionName stays null and the label ends in "Vnull".
        return "应用版本号：V" + versionName;
    }

    public static String getFaceDetectSDKVersion() {
        long[] version = new long[4];
        FaceDetect.THIDGetFaceDetectSDKVersion(version);
        return "算法版本号：S" + version[0] + "." + version[1] + "." + version[2] + "." + version[3];
    }
}
