package com.wm.stub;

/** Backend stand-in endpoints (see StubServer). */
class UpdateApi {
    static void register(StubServer s) {
    }
}
