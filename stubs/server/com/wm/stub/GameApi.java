package com.wm.stub;

/** Backend stand-in endpoints (see StubServer). */
class GameApi {
    static void register(StubServer s) {
    }
}
