/*
 * Keeps a growing log of messages in memory and writes it to a text file under external storage.
 * insertAllInfo keeps messages that contain the current filter, or every message when the filter
 * is null. It appends each kept message to allInfo and passes the whole text to insertSysLog,
 * which overwrites the file with it. getExceptionInfo turns an exception and its causes into text
 * for logcat.
 */
package com.dravelin.facelivedetection.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SysLogService {
    static String TAG = SysLogService.class.getSimpleName();
    static String allContent = "";
    private static String allInfo = "";
    private static String filter = null;

    public static void insertSysLog(String content) {
        saveCrashInfo2File(content);
    }

    /**
     * The stream is opened without append, so each call replaces the file. When external storage
     * is not mounted nothing is written and no error is raised. The class lock keeps two writes
     * from interleaving.
     */
    private synchronized static void saveCrashInfo2File(String content) {
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            long timestamp = System.currentTimeMillis();
            String time = formatter.format(new Date());
            String fileName = "info"  + ".txt";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/facelivedetection";
                String path = filePath + "/Log" + "/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(content.getBytes());
                fos.close();
            }
        } catch (Exception e) {
            // Reported to logcat, not to the file whose writing just failed.
            Log.e(TAG, SysLogService.class.getName()+"_"+"saveCrashInfo2File()" + ": " + getExceptionInfo(e));
        }
    }


    /**
     * Prints e's stack trace, then the trace of each cause in turn, outermost first, into one
     * string.
     */
    public static String getExceptionInfo(Exception e) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return writer.toString();
    }

    public static void insertAllInfo(String msg) {
        // Example: with filter "face", "face lost" is kept and "timeout" is dropped.
        if (filter == null || msg.contains(filter)) {
            allInfo = allInfo + msg + "   " + "****  \n";
            insertSysLog(allInfo);
        }
    }

    public static void setFilter(String filter) {
        SysLogService.filter = filter;
    }

    public static String getFilter() {
        return filter;
    }

}
