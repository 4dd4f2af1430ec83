/*
 * Stand-in for the WeChat Open SDK (libammsdk, which can't be had here): only the members the app calls.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
