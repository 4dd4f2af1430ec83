/*
 * Runs one worker thread that keeps taking the lowest-id row whose status is pending or running.
 * It claims the row by setting it to running and streams its URL into the recorded file, saving
 * progress about every 300 ms at most. Every write depends on the row still having the expected
 * status, so a pause, restart or removal between writes makes the next write match nothing, and
 * the worker drops that task. The thread ends when no row is left, and a later start command
 * creates a new one.
 */
package com.wm.realname.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务：逐个下载等待中的任务到记录的文件路径，边下边更新下载记录（暂停后从已下载处继续）
 */
public class DownloadService extends Service {

	private static final String WHERE_ID_AND_STATUS = Downloads._ID + "=? AND " + Downloads.COLUMN_STATUS + "=?";

	private Thread mWorker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The lock keeps one worker: onStartCommand and the empty-queue exit in downloadNext both
		// read and write mWorker under it. A start that arrives while the worker is quitting
		// either finds it alive before its final query, or starts a fresh thread afterwards.
		synchronized (this) {
			if (mWorker == null) {
				mWorker = new Thread("DownloadService") {
					@Override
					public void run() {
						while (downloadNext()) {
						}
					}
				};
				mWorker.start();
			}
		}
		// START_STICKY asks the system to restart the service if its process is killed. Rows left
		// as running are then picked up again by the query.
		return START_STICKY;
	}

	// 取出一个等待中（或上次中断在下载中）的任务下载，没有任务时返回false
	private boolean downloadNext() {
		long id;
		String url, path;
		long current;
		int status;
		synchronized (this) {
			Cursor cursor = getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI, null,
					Downloads.COLUMN_STATUS + "=? OR " + Downloads.COLUMN_STATUS + "=?",
					new String[] { String.valueOf(Downloads.STATUS_PENDING), String.valueOf(Downloads.STATUS_RUNNING) },
					Downloads._ID);
			try {
				if (!cursor.moveToFirst()) {
					mWorker = null;
					return false;
				}
				id = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads._ID));
				url = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.COLUMN_URI));
				path = cursor.getString(cursor.getColumnIndexOrThrow(Downloads._DATA));
				current = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads.COLUMN_CURRENT_BYTES));
				status = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.COLUMN_STATUS));
			} finally {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
		// The claim requires the status read from the cursor, so a row paused or removed since the
		// query is skipped and the loop goes on.
		if (!update(id, values, status)) {
			return true;// 刚被暂停或删除
		}
		try {
			download(id, url, new File(path), current);
		} catch (IOException e) {
			// An IOException marks the row as a data error only if it is still running, so a row
			// paused meanwhile keeps its paused status.
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_HTTP_DATA_ERROR);
			update(id, values, Downloads.STATUS_RUNNING);
		}
		return true;
	}

	private void download(long id, String url, File file, long current) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Continuing uses the file's real length rather than the stored count, because progress is
		// saved only every 300 ms or so. A 5000-byte file sends "Range: bytes=5000-".
		if (current > 0 && file.exists()) {
			current = file.length();// 接着已写入的部分下载
			conn.setRequestProperty("Range", "bytes=" + current + "-");
		} else {
			current = 0;
		}
		ContentValues values = new ContentValues();
		int code = conn.getResponseCode();
		// 200 means the range was ignored or never sent, so the file is rewritten from zero, while
		// 206 continues. Any other code ends the task: with that code if Downloads.isStatusError
		// accepts it, otherwise with a data error.
		if (code == HttpURLConnection.HTTP_OK) {
			current = 0;// 服务器不支持断点续传，从头下载
		} else if (code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			values.put(Downloads.COLUMN_STATUS, Downloads.isStatusError(code) ? code : Downloads.STATUS_HTTP_DATA_ERROR);
			update(id, values, Downloads.STATUS_RUNNING);
			return;
		}
		int length = conn.getContentLength();
		// Total is the offset plus the remaining length: 5000 bytes already written and a 206 with
		// length 3000 give 8000. An unknown length stores -1.
		values.put(Downloads.COLUMN_TOTAL_BYTES, length < 0 ? -1 : current + length);
		values.put(Downloads.COLUMN_CURRENT_BYTES, current);
		// This first running-only write also catches a pause made while the request was in flight.
		if (!update(id, values, Downloads.STATUS_RUNNING)) {
			conn.disconnect();
			return;
		}
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		// The file is appended to only when continuing, so a 200 response truncates the old
		// partial file.
		OutputStream out = new FileOutputStream(file, current > 0);
		try {
			byte[] buffer = new byte[8192];
			long lastUpdate = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				current += n;
				// Progress writes are limited to about one per 300 ms; lastUpdate starts at 0, so
				// the first chunk is saved at once. A failed write means the row was paused or
				// deleted, and the finally block still closes everything.
				if (System.currentTimeMillis() - lastUpdate > 300) {
					lastUpdate = System.currentTimeMillis();
					values.clear();
					values.put(Downloads.COLUMN_CURRENT_BYTES, current);
					if (!update(id, values, Downloads.STATUS_RUNNING)) {
						return;// 已暂停或删除
					}
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		values.clear();
		values.put(Downloads.COLUMN_CURRENT_BYTES, current);
		// At a normal end of stream, the total becomes the bytes actually received, replacing -1
		// or the header value.
		values.put(Downloads.COLUMN_TOTAL_BYTES, current);
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_SUCCESS);
		update(id, values, Downloads.STATUS_RUNNING);
	}

	// 只在记录仍是该状态时更新（暂停、删除后不再覆盖），返回是否更新了
	private boolean update(long id, ContentValues values, int onlyIfStatus) {
		ContentResolver resolver = getContentResolver();
		// Id and expected status are both bound arguments; the result is true only when a row
		// matched both.
		return resolver.update(Downloads.ALL_DOWNLOADS_CONTENT_URI, values, WHERE_ID_AND_STATUS,
				new String[] { String.valueOf(id), String.valueOf(onlyIfStatus) }) > 0;
	}
}
