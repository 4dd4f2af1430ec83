/*
 * Formats the current time as text using one of two fixed patterns.
 */
package com.dravelin.facelivedetection.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/** 2：可作文件夹名的yyyyMMdd_HHmmss；其他：yyyy-MM-dd HH:mm:ss */
	public static String getDateFormat(int type) {
		// The type 2 pattern contains no spaces or colons. The fixed Locale keeps digits and
		// separators the same whatever the device language.
		String pattern = type == 2 ? "yyyyMMdd_HHmmss" : "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
