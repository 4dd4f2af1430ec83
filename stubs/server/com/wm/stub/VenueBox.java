/*
 * Stand-in for the venue box, a device on the venue's network (wifi issue fills it in).
 */
package com.wm.stub;

public class VenueBox {
    public static synchronized void start() {
    }
}
