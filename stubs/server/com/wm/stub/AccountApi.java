package com.wm.stub;

/** Backend stand-in endpoints (see StubServer). */
class AccountApi {
    static void register(StubServer s) {
    }
}
