/*
 * Stand-in for the Baidu map SDK's BaiduMapNavigation (the SDK can't be had): hands the route to the Baidu Maps
 * app (package com.baidu.BaiduMap) through its baidumap:// link, or throws when that app isn't installed.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {
    public static final String PACKAGE = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
        try {
            // Only checks that the app is installed. Baidu's SDK also throws for app versions too
            // old to navigate.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Maps app is not installed");
        }
        Uri uri = Uri.parse("baidumap://map/direction?mode=driving&origin="
                + Uri.encode("latlng:" + para.start.latitude + "," + para.start.longitude + "|name:" + para.startName)
                + "&destination="
                + Uri.encode("latlng:" + para.end.latitude + "," + para.end.longitude + "|name:" + para.endName));
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setPackage(PACKAGE);
        context.startActivity(i);
    }
}
