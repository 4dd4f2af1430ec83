/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had): a fix from Android's own location
 * service. It carries no address text, so getAddress() names the start point "我的位置".
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    public BDLocation(Location location) {
        // These are Android's WGS-84 values as given, whereas Baidu's SDK reports gcj02 or bd09ll
        // coordinates.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return "我的位置";
    }
}
