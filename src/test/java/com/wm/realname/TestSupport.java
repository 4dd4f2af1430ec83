package com.wm.realname;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wm.stub.StubServer;

import java.util.concurrent.Callable;

/** Shared test helpers: the backend stand-in and waiting for replies on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds or 10 s pass; returns the condition's last value. */
    public static boolean waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(cond.call())) return true;
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
