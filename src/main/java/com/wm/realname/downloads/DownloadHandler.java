/*
 * Holds one static Handler shared by any class that sets or reads it.
 */
package com.wm.realname.downloads;

import android.os.Handler;

public class DownloadHandler {

	public static Handler downloadHandler;
}
