/*
 * Validates an 18-character resident ID number in stages. It returns an empty string when the
 * number is valid, or else the reason for the first failure, checked in this order: length,
 * digits, birth date, area code, check character.
 */
package com.wm.realname.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验
 */
public class IdUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";
	private static final String AREA_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	/**
	 * 校验18位居民身份证号
	 *
	 * @return 有效返回""，否则返回原因
	 */
	public static String IDCardValidate(String IDStr) {
		if (IDStr == null || IDStr.length() != 18) {
			return "身份证号码长度应该为18位。";
		}
		String first17 = IDStr.substring(0, 17);
		if (!first17.matches("\\d{17}")) {
			return "身份证号码前17位应都为数字。";
		}
		// 出生日期
		String birthday = first17.substring(6, 14);
		// Non-lenient parsing rejects dates such as 20230230 instead of rolling them over into
		// March.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date date;
		try {
			date = format.parse(birthday);
		} catch (ParseException e) {
			return "身份证生日无效。";
		}
		// Years before 1900 and birth dates later than the current moment are both rejected.
		if (Integer.parseInt(birthday.substring(0, 4)) < 1900 || date.after(new Date())) {
			return "身份证生日不在有效范围。";
		}
		// 地区码
		if (!AREA_CODES.contains("," + first17.substring(0, 2) + ",")) {
			return "身份证地区编码错误。";
		}
		// 校验码
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (first17.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum modulo 11 indexes CHECK_CODES: a remainder of 0 expects '1', 2 expects
		// 'X' and 10 expects '2'. A lowercase x is accepted through toUpperCase.
		if (Character.toUpperCase(IDStr.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
			return "身份证无效，不是合法的身份证号码。";
		}
		return "";
	}
}
