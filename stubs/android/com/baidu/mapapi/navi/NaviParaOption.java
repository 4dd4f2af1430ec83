/* Stand-in for the Baidu map SDK's NaviParaOption (the SDK can't be had): the route handed to the Baidu Maps app. */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
    LatLng start;
    LatLng end;
    String startName;
    String endName;

    public NaviParaOption startPoint(LatLng p) {
        start = p;
        return this;
    }

    public NaviParaOption endPoint(LatLng p) {
        end = p;
        return this;
    }

    public NaviParaOption startName(String s) {
        startName = s;
        return this;
    }

    public NaviParaOption endName(String s) {
        endName = s;
        return this;
    }
}
