package com.wm.stub;

/** Backend stand-in endpoints (see StubServer). */
class FaceApi {
    static void register(StubServer s) {
    }
}
