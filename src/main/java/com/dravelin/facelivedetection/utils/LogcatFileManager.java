/*
 * Runs a logcat child process that writes this process's log lines, with timestamps, to a file.
 * The single instance keeps that process so that stop can end it.
 */
package com.dravelin.facelivedetection.utils;

import java.io.IOException;

/**
 * 把本进程的logcat输出保存到文件
 */
public class LogcatFileManager {
	private static LogcatFileManager instance;
	private Process process;

	public static synchronized LogcatFileManager getInstance() {
		if (instance == null) {
			instance = new LogcatFileManager();
		}
		return instance;
	}

	public synchronized void start(String path) {
		// Ends any earlier capture first, so this manager owns at most one logcat process.
		stop();
		try {
			process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", path,
					"--pid=" + android.os.Process.myPid()});
		} catch (IOException e) {
			LogUtil.i("LogcatFileManager", "start " + e);
		}
	}

	public synchronized void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
}
