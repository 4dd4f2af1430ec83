package com.wm.stub;

/** Backend stand-in endpoints (see StubServer). */
class CafeApi {
    static void register(StubServer s) {
    }
}
