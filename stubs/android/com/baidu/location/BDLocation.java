/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had): a fix from Android's own location
 * service. getAddress() is the address text when one was set, else "我的位置".
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private String addrStr;

    public BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getAddress() {
        return addrStr == null || addrStr.length() == 0 ? "我的位置" : addrStr;
    }
}
