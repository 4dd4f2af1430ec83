/*
 * Hex MD5 digests and the request signature built on them. getSortMD5 sorts and joins the
 * key=value pairs, getSignMD5 appends the signing key, and getMD5 hashes the result.
 */
package com.wm.realname.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MD5与请求签名：签名 = md5(按字母序排好的"k=v"用&连接 + "&key=" + 签名密钥)
 */
public class MD5Util {

	private static final String SIGN_KEY = "wmrealname_sign";

	/** 小写十六进制MD5（UTF-8） */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and padding to two digits keeps every byte at exactly two
				// characters: for example, -1 becomes "ff" and 5 becomes "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 单个"k=v"的签名 */
	public static String getSignMD5(String kv) {
		return getMD5(kv + "&key=" + SIGN_KEY);
	}

	/** 多个"k=v"的签名，先排序 */
	public static String getSortMD5(String[] kvs) {
		// Sorts a copy, so the caller's array keeps its order. String.compareTo decides the order,
		// so uppercase sorts before lowercase and "idcard=..." comes before "password=...".
		String[] sorted = kvs.clone();
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sorted.length; i++) {
			if (i > 0) {
				sb.append("&");
			}
			sb.append(sorted[i]);
		}
		return getSignMD5(sb.toString());
	}
}
