/*
 * Symmetric DES/ECB with PKCS5 padding over UTF-8 text, wrapped in single-line Base64. encrypt and
 * decrypt are exact inverses, and both catch every error and return an empty string instead.
 */
package com.wm.realname.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（Base64），用于共享给游戏SDK的账号信息
 */
public class DESUtils {

	private static final String KEY = "wmrealnm";

	/**
	 * A fresh Cipher is built on every call, so static callers never share one. DESKeySpec takes
	 * the first 8 bytes of the key, so the key must encode to at least 8 bytes.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return c;
	}

	/** 加密 */
	public static String encrypt(String data) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 解密 */
	public static String decrypt(String data) {
		try {
			// Bad Base64, wrong padding or input that is not DES ciphertext makes this throw and
			// return "", which looks the same as a successfully decrypted empty string.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
