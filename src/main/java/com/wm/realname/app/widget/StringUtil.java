/*
 * Small string helpers that accept null: an empty check, and a conversion that maps null to "" and
 * otherwise uses toString.
 */
package com.wm.realname.app.widget;

public class StringUtil {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 服务端省略或置空的字段当作空串 */
	public static String orEmpty(Object value) {
		return value == null ? "" : value.toString();
	}
}
