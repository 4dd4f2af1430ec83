package com.wm.stub;

/** Backend stand-in endpoints (see StubServer). */
class HelpApi {
    static void register(StubServer s) {
    }
}
