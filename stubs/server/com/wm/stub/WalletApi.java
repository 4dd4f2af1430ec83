package com.wm.stub;

/** Backend stand-in endpoints (see StubServer). */
class WalletApi {
    static void register(StubServer s) {
    }
}
