/*
 * Keeps download rows in one SQLite table. The URI is ignored, so every call acts on the whole
 * table, filtered only by the selection. Each insert, and each update or delete that touched a
 * row, runs changed. changed starts DownloadService when the written values set the status to
 * pending, and posts a message to DownloadHandler.downloadHandler when one is registered.
 */
package com.wm.realname.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;

/**
 * 下载记录（SQLite），地址为Downloads.ALL_DOWNLOADS_CONTENT_URI；
 * 有等待的任务时启动DownloadService，每次改动都通知DownloadHandler.downloadHandler
 */
public class DownloadProvider extends ContentProvider {

	private static final String TABLE = "downloads";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Columns follow the Downloads constants. _ID uses AUTOINCREMENT, so the ids of
				// deleted rows are not reused.
				db.execSQL("CREATE TABLE " + TABLE + "(" + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ Downloads.COLUMN_URI + " TEXT," + Downloads._DATA + " TEXT,"
						+ Downloads.COLUMN_DESCRIPTION + " TEXT," + Downloads.COLUMN_NOTIFICATION_PACKAGE + " TEXT,"
						+ Downloads.COLUMN_STATUS + " INTEGER," + Downloads.COLUMN_TOTAL_BYTES + " INTEGER,"
						+ Downloads.COLUMN_CURRENT_BYTES + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Rows come back in id order unless a sort order is given, which is how DownloadService
		// picks the oldest waiting task.
		return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
				sortOrder == null ? Downloads._ID : sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Returns the same directory MIME type for any URI.
		return "vnd.android.cursor.dir/download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// changed runs after every insert, so a new pending request starts the service right away.
		changed(values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		// Only deletes and updates that matched at least one row send a notification.
		if (count > 0) {
			changed(null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		if (count > 0) {
			changed(values);
		}
		return count;
	}

	// 新的等待任务交给下载服务；通知界面刷新进度
	private void changed(ContentValues values) {
		Context context = getContext();
		// Only writes that set the status to pending start the service; progress writes carry no
		// status and only notify. Starting a service that is already running only reaches
		// onStartCommand, which keeps a single worker.
		if (values != null && Integer.valueOf(Downloads.STATUS_PENDING).equals(values.getAsInteger(Downloads.COLUMN_STATUS))) {
			context.startService(new Intent(context, DownloadService.class));
		}
		Handler handler = DownloadHandler.downloadHandler;
		if (handler != null) {
			// The message has what 0 and the content URI as obj. The handler is null when no
			// screen has registered one.
			handler.obtainMessage(0, Downloads.ALL_DOWNLOADS_CONTENT_URI).sendToTarget();
		}
	}
}
