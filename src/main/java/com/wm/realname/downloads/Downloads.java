/*
 * Gathers the content URI, column names and status codes for download records in one holder that
 * cannot be instantiated; callers build queries from these constants and sort statuses with
 * isStatusError.
 */
package com.wm.realname.downloads;

import android.net.Uri;

/**
 * 下载记录的地址、列名和状态码（与系统下载管理的状态码一致）
 */
public final class Downloads {

	/**
	 * ALL_DOWNLOADS_CONTENT_URI is built from this value, so changing it changes the URI that
	 * every query uses.
	 */
	public static final String AUTHORITY = "com.wm.realname.downloads";

	/** 全部下载记录 */
	public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

	public static final String _ID = "_id";
	/** 下载地址 */
	public static final String COLUMN_URI = "uri";
	/** 保存的文件路径 */
	public static final String _DATA = "_data";
	public static final String COLUMN_DESCRIPTION = "description";
	/** 发起下载的应用包名 */
	public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
	public static final String COLUMN_STATUS = "status";
	/** 文件大小，-1为未知 */
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";

	/** 等待下载 */
	public static final int STATUS_PENDING = 190;
	/** 正在下载 */
	public static final int STATUS_RUNNING = 192;
	/** 被暂停 */
	public static final int STATUS_PAUSED_BY_APP = 193;
	/** 下载完成 */
	public static final int STATUS_SUCCESS = 200;
	/** 读写或连接出错 */
	public static final int STATUS_HTTP_DATA_ERROR = 495;

	private Downloads() {
	}

	/** 400-599为失败 */
	public static boolean isStatusError(int status) {
		// The range is half-open: 495 counts as an error, 600 does not, and 190, 192, 193 and 200
		// all return false.
		return status >= 400 && status < 600;
	}
}
