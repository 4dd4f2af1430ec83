/*
 * Static helpers for showing a progress dialog and a short toast, and for dismissing a dialog.
 */
package com.wm.realname.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 对话框和提示
 */
public class UIHelper {

	/** 显示并返回进度对话框 */
	public static ProgressDialog showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 安全关闭对话框 */
	public static void CloseDialog(Context context, Dialog dialog) {
		// Null dialogs and dialogs that are not showing are skipped. An IllegalArgumentException
		// from dismiss is swallowed, so callers can close a dialog without checking its state
		// first.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 窗口已不在
			}
		}
	}
}
