/*
 * Checks the input rules and the signing rule: the phone and email patterns, the ID-number check
 * that returns an empty string on success and a message on failure, and the MD5 signature over
 * sorted key=value pairs.
 */
package com.wm.realname.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules and the signing rule that the screens and the backend rest on. */
public class UtilRulesTest {

	@Test
	public void phoneAndEmailFormats() {
		assertTrue(ExpressionUtil.isPhone("13812345678"));
		// One digit too few fails, and so does a leading 2, so both the length and the first digit
		// count.
		assertFalse(ExpressionUtil.isPhone("1381234567"));
		assertFalse(ExpressionUtil.isPhone("23812345678"));
		assertTrue(ExpressionUtil.isEmail("user.name@mail.example.cn"));
		// A domain without a dot fails, and so does a space in the local part.
		assertFalse(ExpressionUtil.isEmail("user@mail"));
		assertFalse(ExpressionUtil.isEmail("user mail@example.cn"));
	}

	@Test
	public void idCardValidation() {
		// An empty result means the number passed, and the final X is accepted in upper or lower
		// case.
		assertEquals("", IdUtil.IDCardValidate("11010519491231002X"));
		assertEquals("", IdUtil.IDCardValidate("11010519491231002x"));
		assertNotEquals("", IdUtil.IDCardValidate("110105194912310021"));// 校验码不对
		assertNotEquals("", IdUtil.IDCardValidate("110105194902300020"));// 2月30日，校验码正确
		assertNotEquals("", IdUtil.IDCardValidate("11010519491231002"));// 17位
	}

	@Test
	public void sortSignDoesNotDependOnPairOrder() {
		// The two arrays hold the same pairs in different orders, so equal digests show the pairs
		// are sorted before hashing. The last check shows the sorted result matches getSignMD5
		// over the pairs in alphabetical order, joined with &.
		String a = MD5Util.getSortMD5(new String[] { "verifyString=v", "idcard=1", "tel=2" });
		String b = MD5Util.getSortMD5(new String[] { "tel=2", "verifyString=v", "idcard=1" });
		assertEquals(a, b);
		assertEquals(MD5Util.getSignMD5("idcard=1&tel=2&verifyString=v"), a);
	}
}
