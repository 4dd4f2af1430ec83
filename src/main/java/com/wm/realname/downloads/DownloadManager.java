/*
 * Front end for the download records. Each request becomes a pending row inserted through the
 * content resolver; pause, resume, restart and remove are status updates or deletes on the row
 * with that id. Inserting a row, or setting it to pending, is what starts DownloadService through
 * DownloadProvider's change hook, so this class never starts a download itself. Pause and resume
 * are conditional updates, so a row in the wrong state is simply left as it is.
 */
package com.wm.realname.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 下载管理：把下载请求写入下载记录，并暂停、继续、重新下载或删除记录；下载由DownloadService完成
 */
public class DownloadManager {

	/**
	 * Id condition shared by every update and delete; the id is always passed as a bound argument.
	 */
	private static final String WHERE_ID = Downloads._ID + "=?";

	private ContentResolver mResolver;
	private String mPackageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	/**
	 * 一个下载请求
	 */
	public static class Request {
		private Uri mUri;
		private String mDirType;
		private String mSubPath;
		private CharSequence mDescription;

		public Request(Uri uri) {
			mUri = uri;
		}

		/**
		 * 保存到外部存储的公共目录；subPath为目录（以"/"结尾）时文件名取下载地址的最后一段
		 */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			mDirType = dirType;
			mSubPath = subPath;
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = description;
			return this;
		}

		/**
		 * setDestinationInExternalPublicDir must have been called first, since mSubPath is read
		 * here. For example, subPath "games/" with a URL ending in "/a.apk" gives external
		 * storage, then dirType, then "games/a.apk". Total bytes start at -1, meaning unknown, and
		 * current bytes start at 0.
		 */
		ContentValues toContentValues(String packageName) {
			String url = mUri.toString();
			String path = mSubPath;
			if (path.endsWith("/")) {
				path = path + url.substring(url.lastIndexOf("/") + 1);
			}
			File file = new File(new File(Environment.getExternalStorageDirectory(), mDirType), path);
			ContentValues values = new ContentValues();
			values.put(Downloads.COLUMN_URI, url);
			values.put(Downloads._DATA, file.getAbsolutePath());
			// A null description is stored as an empty string.
			values.put(Downloads.COLUMN_DESCRIPTION, mDescription == null ? "" : mDescription.toString());
			values.put(Downloads.COLUMN_NOTIFICATION_PACKAGE, packageName);
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
			values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
			values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
			return values;
		}
	}

	/** 加入下载队列，返回下载id */
	public long enqueue(Request request) {
		// The id is parsed from the URI that the provider builds by appending the new row id.
		Uri uri = mResolver.insert(Downloads.ALL_DOWNLOADS_CONTENT_URI, request.toContentValues(mPackageName));
		return ContentUris.parseId(uri);
	}

	/** 暂停等待中或下载中的任务 */
	public void pauseDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PAUSED_BY_APP);
		// The condition status < STATUS_SUCCESS means rows already at or above that value keep
		// their status.
		mResolver.update(Downloads.ALL_DOWNLOADS_CONTENT_URI, values, WHERE_ID + " AND "
				+ Downloads.COLUMN_STATUS + "<?", new String[] { String.valueOf(id), String.valueOf(Downloads.STATUS_SUCCESS) });
	}

	/** 继续暂停的任务，从已下载处接着下 */
	public void resumeDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		// Only rows whose status lies in the literal range 193 to 196 go back to pending. Current
		// bytes are kept, so DownloadService continues from the file's length.
		mResolver.update(Downloads.ALL_DOWNLOADS_CONTENT_URI, values, WHERE_ID + " AND "
				+ Downloads.COLUMN_STATUS + " BETWEEN 193 AND 196", new String[] { String.valueOf(id) });
	}

	/** 失败的任务从头重新下载 */
	public void restartDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		// Unlike resume, this resets both byte counts and has no status condition, so it restarts
		// any row, even a finished one. With current at 0, DownloadService overwrites the file.
		values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
		values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
		mResolver.update(Downloads.ALL_DOWNLOADS_CONTENT_URI, values, WHERE_ID, new String[] { String.valueOf(id) });
	}

	/** 删除下载记录 */
	public void remove(long id) {
		// Only the record is deleted, and the file on disk stays. A running download finds out on
		// its next progress write, which then matches no row, and stops.
		mResolver.delete(Downloads.ALL_DOWNLOADS_CONTENT_URI, WHERE_ID, new String[] { String.valueOf(id) });
	}
}
