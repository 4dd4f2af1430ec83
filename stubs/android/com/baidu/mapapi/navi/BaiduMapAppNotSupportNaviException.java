/* Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException (the SDK can't be had): the Baidu Maps app is missing. */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
    public BaiduMapAppNotSupportNaviException(String msg) {
        super(msg);
    }
}
