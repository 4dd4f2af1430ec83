/* Stand-in for ShareSDK's ShareSDK (the SDK can't be had): sharing goes through Android's share chooser, so there is nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Does nothing in this stub, whereas ShareSDK's initSDK sets up the SDK.
     */
    public static void initSDK(Context context) {
    }
}
