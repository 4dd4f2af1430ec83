/*
 * Reads and writes the user's profile, login state and counters as strings in one private
 * preference file, with a getter and setter pair per key. Every setter commits before returning,
 * and every getter returns an empty string when its key is absent, so callers cannot tell an unset
 * value from an empty one. Other classes, such as GetWalletPassword and MobileInfoUtil, read these
 * values directly. cleanUserInfo removes most keys at logout and also resets the encrypted login
 * kept by Shared_User.
 */
package com.wm.realname.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserKeeper {

    /**
     * Name of the preference file used by every method here; renaming it leaves earlier saved
     * values unreachable.
     */
    public static final String USER_XML = "user_xml";

    /**
     * Passing null removes the key, which is how cleanUserInfo clears it; getName then returns an
     * empty string.
     */
    public static void setName(Context context, String user) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("name", user);
        // commit updates memory and writes to disk on the calling thread before returning, so a
        // getter called right after sees the new value.
        edit.commit();
    }

    public static String getName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("name", "");
    }

    /**
     * cleanUserInfo writes an empty string here rather than null, so the key stays present but
     * reads the same as unset.
     */
    public static void setUserNum(Context context, String userNum) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("userNum", userNum);
        edit.commit();
    }

    public static String getUserNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("userNum", "");
    }

    /**
     * Stored as given, not encrypted; GetWalletPassword reads it to build both the encrypted
     * idcard parameter and the request signature.
     */
    public static void setIdcard(Context context, String idcard) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("idcard", idcard);
        edit.commit();
    }

    public static String getIdcard(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("idcard", "");
    }

    public static void setTel(Context context, String tel) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("tel", tel);
        edit.commit();
    }

    public static String getTel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("tel", "");
    }

    /**
     * Held under key photo, separate from photo1 below; cleanUserInfo removes this one.
     */
    public static void setPhoto(Context context, String photo) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("photo", photo);
        edit.commit();
    }

    public static String getPhoto(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("photo", "");
    }

    /**
     * Uses its own key photo1, so it never overwrites photo, and cleanUserInfo leaves it in place.
     */
    public static void setPhoto1(Context context, String photo) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("photo1", photo);
        edit.commit();
    }

    public static String getPhoto1(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("photo1", "");
    }

    /**
     * Writes the fixed key password; the three-argument overload below writes any key in the same
     * file instead.
     */
    public static void setPassword(Context context, String pwd) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("password", pwd);
        edit.commit();
    }

    public static String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("password", "");
    }

    public static void setFeedback(Context context, String Feedback) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("feedback", Feedback);
        edit.commit();
    }

    public static String getFeedback(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("feedback", "");
    }

    public static void setLevel(Context context, String level) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("level", level);
        edit.commit();
    }

    public static String getLevel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("level", "");
    }

    /**
     * The key is PasswordError with a capital P; preference keys are case-sensitive, so every read
     * and write must use this exact spelling.
     */
    public static void setPasswordError(Context context, String passwordError) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("PasswordError", passwordError);
        edit.commit();
    }

    public static String getPasswordError(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("PasswordError", "");
    }

    public static void setQrCode(Context context, String QrCode) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("QrCode", QrCode);
        edit.commit();
    }

    public static String getQrCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("QrCode", "");
    }

    /**
     * MainFrom is kept as plain text and is not cleared by cleanUserInfo.
     */
    public static void setMainFrom(Context context, String MainFrom) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("MainFrom", MainFrom);
        edit.commit();
    }

    public static String getMainFrom(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("MainFrom", "");
    }

    /**
     * The update value survives cleanUserInfo, so it carries over between logins.
     */
    public static void setUpdate(Context context, String update) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("update", update);
        edit.commit();
    }

    public static String getUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("update", "");
    }

    /**
     * MobileInfoUtil.getMAC reads this key as its fallback when the Wi-Fi service reports no
     * address.
     */
    public static void setMAC(Context context, String mac) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("MAC", mac);
        edit.commit();
    }

    public static String getMAC(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("MAC", "");
    }

    /**
     * The stored key is lower-case emailstatus, not the method's spelling.
     */
    public static void setEmailStatus(Context context, String emailStatus) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("emailstatus", emailStatus);
        edit.commit();
    }

    public static String getEmailStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("emailstatus", "");
    }

    public static void setEmail(Context context, String email) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("email", email);
        edit.commit();
    }

    public static String getEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("email", "");
    }

    /**
     * oldEmail and email are separate keys, so saving a new address does not lose the previous one
     * until cleanUserInfo removes both.
     */
    public static void setOldEmail(Context context, String oldEmail) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("oldEmail", oldEmail);
        edit.commit();
    }

    public static String getOldEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("oldEmail", "");
    }

    /**
     * Key GUIDdate holds the value as a string; nothing here parses or checks its format.
     */
    public static void setGUIDDate(Context context, String guidDate) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("GUIDdate", guidDate);
        edit.commit();
    }

    public static String getGUIDDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("GUIDdate", "");
    }

    public static void setMailbox(Context context, String mailbox) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("Mailbox", mailbox);
        edit.commit();
    }

    public static String getMailbox(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("Mailbox", "");
    }

    public static void setGUID(Context context, String guid) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("GUID", guid);
        edit.commit();
    }

    public static String getGUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("GUID", "");
    }

    /**
     * A string flag rather than a boolean, so callers compare text; an absent value reads as an
     * empty string.
     */
    public static void setRemember(Context context, String isRemember) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("isRemember", isRemember);
        edit.commit();
    }

    public static String getRemember(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("isRemember", "");
    }

    /**
     * version is not cleared by cleanUserInfo.
     */
    public static void setVersion(Context context, String version) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("version", version);
        edit.commit();
    }

    public static String getVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("version", "");
    }

    /**
     * Sign and the number below are separate keys, and both survive cleanUserInfo.
     */
    public static void setSign(Context context, String sign) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("Sign", sign);
        edit.commit();
    }

    public static String getSign(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("Sign", "");
    }

    public static void setSign_Number(Context context, String signNumber) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The key is spelled SignNumbe; values already saved use that exact name, so changing it
        // would make them unreadable.
        edit.putString("SignNumbe", signNumber);
        edit.commit();
    }

    public static String getSign_Number(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("SignNumbe", "");
    }

    /**
     * Stores any key in the same file; a key equal to a fixed one above, such as name, overwrites
     * that value.
     */
    public static void setPassword(Context context, String key, String pwd) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, pwd);
        edit.commit();
    }

    /**
     * Returns an empty string for an unknown key, as the fixed getters do.
     */
    public static String getPassword(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void setDate(Context context, String strdate) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Stored under key strdate, which cleanUserInfo leaves in place.
        edit.putString("strdate", strdate);
        edit.commit();
    }

    public static String getDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("strdate", "");
    }

    /**
     * Key pwdLockDate; cleanUserInfo resets it to an empty string.
     */
    public static void setPwdLock(Context context, String pwdLockDate) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("pwdLockDate", pwdLockDate);
        edit.commit();
    }

    public static String getPwdLock(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("pwdLockDate", "");
    }

    /**
     * WalletLock is read and written only through this pair and is not cleared by cleanUserInfo.
     */
    public static String getWalletLock(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("WalletLock", "");
    }

    public static void setWalletLock(Context context, String WalletLock) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("WalletLock", WalletLock);
        edit.commit();
    }

    /**
     * Error counts are stored as strings, so callers must parse them; an empty string means no
     * count was saved or it was reset.
     */
    public static void setPwdErrorNum(Context context, String pwdErrorNum) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("pwdErrorNum", pwdErrorNum);
        edit.commit();
    }

    public static String getPwdErrorNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("pwdErrorNum", "");
    }

    /**
     * Key userPwdErrorNum is separate from pwdErrorNum, and cleanUserInfo resets only pwdErrorNum.
     */
    public static void setUserPwdErrorNum(Context context, String pwdErrorNum) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("userPwdErrorNum", pwdErrorNum);
        edit.commit();
    }

    public static String getUserPwdErrorNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("userPwdErrorNum", "");
    }

    /**
     * The chosen city uses keys cityname and cityid, apart from the GPS keys below, so a location
     * update never overwrites the user's choice.
     */
    public static void setMyCityName(Context context, String city) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("cityname", city);
        edit.commit();
    }

    public static String getMyCityName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("cityname", "");
    }

    public static void setMyCityId(Context context, String cityid) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("cityid", cityid);
        edit.commit();
    }

    public static String getMyCityId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("cityid", "");
    }

    /**
     * GPS city values use gpscityname and gpscityid; neither pair is cleared by cleanUserInfo.
     */
    public static void setGPSCityName(Context context, String city) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("gpscityname", city);
        edit.commit();
    }

    public static String getGPSCityName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("gpscityname", "");
    }

    public static void setGPSCityId(Context context, String cityid) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("gpscityid", cityid);
        edit.commit();
    }

    public static String getGPSCityId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("gpscityid", "");
    }

    /**
     * Number and date of an unbinding are kept under two independent keys; setting one does not
     * change the other.
     */
    public static void setUnbundingTelNum(Context context, String UnbundingTelNum) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("UnbundingTelNum", UnbundingTelNum);
        edit.commit();
    }

    public static String getUnbundingTelNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("UnbundingTelNum", "");
    }

    public static void setUnbundingTelDate(Context context, String UnbundingTelDate) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("UnbundingTelDate", UnbundingTelDate);
        edit.commit();
    }

    public static String getUnbundingTelDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_XML, Context.MODE_PRIVATE);
        return sp.getString("UnbundingTelDate", "");
    }

    /**
     * Writing null through each setter removes that key, so the matching getter then returns an
     * empty string; keys not listed, such as photo1, version, Sign, WalletLock and the city keys,
     * stay as they were.
     */
    public static void cleanUserInfo(Context context) {
        setGUID(context, null);
        setIdcard(context, null);
        setTel(context, null);
        setEmail(context, null);
        setOldEmail(context, null);
        setEmailStatus(context, null);
        setMAC(context, null);
        setQrCode(context, null);
        setPhoto(context, null);
        setName(context, null);
        setPassword(context, null);
        setFeedback(context, null);
        setGUIDDate(context, null);
        setLevel(context, null);
        setMailbox(context, null);
        setRemember(context, null);
        setPasswordError(context, null);
        // Removes the wallet key written through the generic setPassword overload.
        setPassword(context, "wallet", null);
        // Overwrites the encrypted name and password kept by Shared_User; this only happens if its
        // preference redirection succeeds.
        Shared_User.addUserInfo(context, "", "");
        // These three are set to an empty string rather than removed; their getters read both
        // cases the same way.
        setUserNum(context,"");
        setPwdErrorNum(context,"");
        setPwdLock(context,"");

    }

}
