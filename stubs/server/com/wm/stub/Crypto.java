/*
 * The server side of the app's own field encryption (util.AESCrypt) and request signing (util.MD5Util):
 * AES/CBC/PKCS5Padding with the app's key and IV, Base64; sign = md5(pairs joined by '&' + "&key=" + SIGN_KEY).
 */
package com.wm.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    static final String KEY = "wm.realname.key1";
    static final String IV = "wm.realname.iv01";
    static final String SIGN_KEY = "wmrealname_sign";

    private Crypto() {
    }

    public static String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) return "";
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5Util.getSignMD5("k=v"). */
    public static String sign(String kv) {
        return md5(kv + "&key=" + SIGN_KEY);
    }

    /** MD5Util.getSortMD5({"k=v", ...}): the pairs sorted, then joined with '&'. */
    public static String sortSign(String... kvs) {
        String[] a = kvs.clone();
        Arrays.sort(a);
        return sign(String.join("&", a));
    }
}
