/*
 * Encrypts a string with AES in CBC mode using a fixed key and IV and returns the result as
 * single-line Base64; request fields such as the ID card number are passed through it.
 */
package com.wm.realname.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字段加密：AES/CBC/PKCS5Padding，结果Base64
 */
public class AESCrypt {

	private static final String KEY = "wm.realname.key1";
	private static final String IV = "wm.realname.iv01";

	private final Cipher cipher;
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	/**
	 * Both strings must encode to valid lengths, 16 bytes for the IV and 16, 24 or 32 bytes for
	 * the key, or encrypt throws when it initialises the cipher.
	 */
	public AESCrypt() throws Exception {
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		key = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
		iv = new IvParameterSpec(IV.getBytes("UTF-8"));
	}

	public String encrypt(String plainText) throws Exception {
		// The cipher is re-initialised on every call, so one instance can encrypt repeatedly.
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
