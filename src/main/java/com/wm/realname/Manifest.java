/*
 * Holds the app's custom permission names as string constants, so code can refer to the
 * download-manager and C2D message permissions without retyping the strings.
 */
package com.wm.realname;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="com.wm.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.wm.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String C2D_MESSAGE="com.wm.realname.permission.C2D_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.wm.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
