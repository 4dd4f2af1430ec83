/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into onHomePressed callbacks through an inner
 * receiver. startWatch registers that receiver on the stored context and stopWatch unregisters it,
 * so the two calls go in pairs. The listener may be set at any time and is checked for null on
 * each broadcast.
 */
package com.dravelin.facelivedetection.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher {
	private static final String TAG = HomeWatcher.class.getSimpleName();
	private Context mContext;
	private IntentFilter mIntentFilter;
	private OnHomePressedListener mOnHomePressedListener;
	/**
	 * Start and stop act on whatever receiver this field holds when they are called, so replacing
	 * it with setmRecevier between them changes which receiver is unregistered; null makes both do
	 * nothing.
	 */
	private InnerRecevier mInnerRecevier;

	public HomeWatcher(Context context) {
		mContext = context;
		mIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mInnerRecevier = new InnerRecevier();
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mOnHomePressedListener = listener;
	}

	public void startWatch() {
		if (mInnerRecevier != null) {
			mContext.registerReceiver(mInnerRecevier, mIntentFilter);
		}
	}

	public void stopWatch() {
		if (mInnerRecevier != null) {
			mContext.unregisterReceiver(mInnerRecevier);
		}
	}

	class InnerRecevier extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent
						.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// Broadcasts without a reason extra, or that arrive while no listener is set, are
				// ignored.
				if (reason != null) {
					if (mOnHomePressedListener != null
							&& reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						mOnHomePressedListener.onHomePressed();
					}
				}

				// A recent-apps reason is reported through the same onHomePressed callback as the
				// home key.
				if (reason != null) {
					if (mOnHomePressedListener != null
							&& reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						mOnHomePressedListener.onHomePressed();
					}
				}
			}
		}

	}

	public interface OnHomePressedListener {
		void onHomePressed();
	}

	public InnerRecevier getmRecevier() {
		return mInnerRecevier;
	}

	public void setmRecevier(InnerRecevier mRecevier) {
		this.mInnerRecevier = mRecevier;
	}

}
