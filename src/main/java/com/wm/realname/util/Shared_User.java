/*
 * Keeps an encrypted user name, password and empty token in a named preference file, after
 * pointing the context's preference directory at external storage through reflection. Each read
 * and write calls savePreToSDcard before getSharedPreferences, and only touches the file when that
 * call returns true. curstomPlatform separately writes a fixed three-line file to external
 * storage.
 */
package com.wm.realname.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

public class Shared_User {
    /**
     * 将share_prefs文件放到SD卡上存储
     */
    public static boolean savePreToSDcard(Context context) {
        boolean result;
        try {
            // Reads the base context held inside ContextWrapper and overwrites its private
            // preferences-directory field; a context that is not a ContextWrapper, or a base class
            // without that field, throws and returns false.
            Field field = ContextWrapper.class.getDeclaredField(
                    "mBase");
            field.setAccessible(true);
            Object base = field.get(context);
            field = base.getClass().getDeclaredField("mPreferencesDir");
            field.setAccessible(true);
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File file = new File(Environment.getExternalStorageDirectory().getPath());
                field.set(base, file);
                result = true;
            } else {
                // The result is true in both branches, so false only means the reflection failed;
                // when storage is not mounted the directory is left unchanged.
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * 添加用户信息
     *
     * @param context  上下文
     * @param userName 用户名
     * @param password 密码
     */
    public static void addUserInfo(Context context, String userName,
                                   String password) {
        if (savePreToSDcard(context)) {
            SharedPreferences sp = context.getSharedPreferences(
                    "com.qipa.sdk.qpsdk87",
                    context.MODE_PRIVATE);
            // Three separate commits write the values one after another; the token is always the
            // encryption of an empty string.
            sp.edit()
                    .putString("COM.QIPA.SDK.SHARE.KEY_USER_NAME",
                            DESUtils.encrypt(userName))
                    .commit();
            sp.edit()
                    .putString("COM.QIPA.SDK.SHARE.KEY_USER_PASSWORD",
                            DESUtils.encrypt(password))
                    .commit();
            sp.edit().putString("COM.QIPA.SDK.SHARE.KEY_USER_TOKEN", DESUtils.encrypt("")).commit();
        }
    }
    /**
     * 获取用户信息
     *
     * @param context  上下文
     */
    public static String getUser(Context context) {
        String result = null;
        if (savePreToSDcard(context)) {
            SharedPreferences sp = context.getSharedPreferences(
                    "com.qipa.sdk.qpsdk87",
                    context.MODE_PRIVATE);
            // Returns null when savePreToSDcard fails; a missing key passes an empty string to
            // DESUtils.decrypt.
            result = DESUtils.decrypt(sp.getString("COM.QIPA.SDK.SHARE.KEY_USER_NAME", ""));
        }
        return result;
    }

    /**
     * 获取用户密码
     *
     * @param context  上下文
     */
    public static String getPassWord(Context context) {
        String result = null;
        if (savePreToSDcard(context)) {
            SharedPreferences sp = context.getSharedPreferences(
                    "com.qipa.sdk.qpsdk87",
                    context.MODE_PRIVATE);
            // Same pattern as getUser, reading the password key instead.
            result = DESUtils.decrypt(sp.getString("COM.QIPA.SDK.SHARE.KEY_USER_PASSWORD", ""));
        }
        return result;
    }

    /**
     * 写入定制渠道信息
     */
    public static void curstomPlatform() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The public-directory File for this name is used as a plain file path;
                // PrintStream creates or overwrites it, and nothing is written unless storage is
                // mounted.
                File targetFile = Environment.getExternalStoragePublicDirectory("curstomPlatform");
                PrintStream out = new PrintStream(targetFile);
                out.println("SM1290");
                out.println("87");
                out.println("com.wm.realname");
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
