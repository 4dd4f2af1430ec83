/*
 * Runs a task once a second on a scheduled pool, first one second after startTimer, until
 * stopTimer shuts the pool down; restCount is only stored.
 */
package com.dravelin.facelivedetection.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimerUtils {
	private Runnable mRunnable = null;
	private ScheduledThreadPoolExecutor mExecutor = null;
	public int restCount = 0 ;
	public TimerUtils(Runnable runnable, int rest) {
		mRunnable = runnable;
		restCount = rest ;
		mExecutor = new ScheduledThreadPoolExecutor(5);
	}

	public void startTimer() {
		if (mExecutor == null) {
			mExecutor = new ScheduledThreadPoolExecutor(5);
		}
		mExecutor.scheduleAtFixedRate(mRunnable, 1, 1, TimeUnit.SECONDS);
	}

	public void stopTimer() {
		if (mExecutor != null) {
			// shutdownNow cancels the repeating task; nulling the field lets startTimer build a
			// new pool.
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

}
