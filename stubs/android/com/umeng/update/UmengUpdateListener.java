/* Stand-in for the Umeng update SDK's UmengUpdateListener (the SDK can't be had): the answer of an update check. */
package com.umeng.update;

public interface UmengUpdateListener {
    /** status: 0 a newer version (info set), 1 up to date, 2 not on Wi-Fi while only-Wi-Fi is set, 3 no answer. */
    void onUpdateReturned(int status, UpdateResponse info);
}
