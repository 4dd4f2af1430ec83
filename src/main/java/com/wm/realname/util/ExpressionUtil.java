/*
 * Static input-format checks and a punctuation stripper, all built on regular expressions; the
 * boolean checks return false on null.
 */
package com.wm.realname.util;

import com.wm.realname.app.widget.StringUtil;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class ExpressionUtil {

	/** 11位大陆手机号 */
	public static boolean isPhone(String str) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits. For example,
		// 13812345678 passes and 12812345678 fails.
		return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
	}

	public static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$", str);
	}

	/** 去掉特殊字符 */
	public static String stringFilter(String str) {
		String regEx = "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?~！@#￥%…&*（）—+|{}【】‘；：”“’。，、？\"\\\\]";
		// Letters, digits, spaces, hyphens and underscores are kept; only the outer whitespace is
		// trimmed after removal.
		return Pattern.compile(regEx).matcher(str).replaceAll("").trim();
	}
}
