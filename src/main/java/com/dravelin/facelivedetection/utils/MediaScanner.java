/*
 * Asks the system media scanner to index one file with a given MIME type. No completion callback
 * is passed, so the call does not wait for the scan.
 */
package com.dravelin.facelivedetection.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 通知媒体库扫描新文件
 */
public class MediaScanner {
	private final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scanFile(String path, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
	}
}
