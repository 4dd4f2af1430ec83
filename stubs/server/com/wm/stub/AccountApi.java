/*
 * Backend stand-in (see StubServer) for the account endpoints: SMS codes and phone binding/unbinding, the universal
 * account (createUser/editPassword), the photo-on-file check, the electronic ID's QR code (made with zxing), the
 * secure email (addSeqEmail/checkEmailStatus), the server time and the five-day sign-in reward (coins via WalletApi).
 * Owns the users; seeded from data/account-users.json. Every request's sign is checked with the app's scheme.
 */
package com.wm.stub;

import static com.wm.stub.StubServer.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class AccountApi {
    static final int SIGN_REWARD = 5;

    /** One user, keyed by ID card number. */
    public static class User {
        public String idcard = "", name = "", tel = "", photo = "", userName = "", password = "", email = "";
        String pendingEmail = "";
        int pendingPolls;
        String rewardDay = "";
    }

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>(); // tel -> code
    private static final Map<String, String> guids = new HashMap<>(); // email GUID -> idcard
    private static final Random random = new Random();
    private static int nextAccount = 80000100;

    static {
        try {
            for (JSONObject o : StubServer.rows("account-users.json")) {
                User u = new User();
                u.idcard = o.getString("idcard");
                u.name = o.optString("name");
                u.tel = o.optString("tel");
                u.photo = o.optString("photo");
                u.userName = o.optString("userName");
                u.password = o.optString("password");
                u.email = o.optString("email");
                users.put(u.idcard, u);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user with this ID card number, made when new (the photo verification stand-in stores verified users through it). */
    public static synchronized User user(String idcard) {
        return users.computeIfAbsent(idcard, k -> {
            User u = new User();
            u.idcard = k;
            return u;
        });
    }

    /** The user with this ID card number, or null. */
    public static synchronized User find(String idcard) {
        return users.get(idcard);
    }

    /** The last code texted to this phone (what the user reads in the SMS), or null. */
    public static synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    static void register(StubServer s) {
        // make a code for the phone and send it back as `verify`
        s.route("/Appapi/SmsSendNew", r -> {
            String idcard = r.dec("idcard"), tel = r.dec("tel");
            if (!r.p("sign").equals(Crypto.sortSign("idcard=" + idcard, "tel=" + tel))) return fail("签名错误");
            if (!tel.matches("1\\d{10}")) return fail("手机号码不正确");
            String code = String.valueOf(100000 + random.nextInt(900000));
            synchronized (AccountApi.class) {
                smsCodes.put(tel, code);
            }
            return new JSONObject().put("state", 1).put("verify", Integer.parseInt(code)).put("message", "短信已发送").toString();
        });
        // bind the phone that a code was sent to (the app checks the typed code itself)
        s.route("/Appapi/BindingTel", r -> {
            String idcard = r.dec("idcard"), tel = r.dec("tel");
            if (!r.p("sign").equals(Crypto.sortSign("idcard=" + idcard, "imei=" + r.p("imei"), "imsi=" + r.p("imsi"),
                    "mac=" + r.p("mac"), "tel=" + tel))) return fail("签名错误");
            synchronized (AccountApi.class) {
                if (smsCodes.remove(tel) == null) return fail("请先获取验证码");
                if (!idcard.isEmpty()) user(idcard).tel = tel;
            }
            return new JSONObject().put("state", 1).put("message", "手机绑定成功").toString();
        });
        s.route("/Appapi/UserManage/editPassword", r -> {
            String idcard = r.dec("idcard"), password = r.p("password");
            if (!r.p("sign").equals(Crypto.sortSign("idcard=" + idcard, "password=" + password))) return fail("签名错误");
            if (password.length() < 6 || password.length() > 18) return fail("密码须为6到18位");
            synchronized (AccountApi.class) {
                User u = find(idcard);
                if (u == null || u.userName.isEmpty()) return fail("通用账号不存在");
                u.password = password;
            }
            return new JSONObject().put("state", 1).put("message", "通用密码设置成功").toString();
        });
        // the account of this ID, made on first request
        s.route("/Appapi/UserManage/createUser", r -> {
            String idcard = r.dec("idcard");
            JSONObject o = new JSONObject().put("userName", "").put("password", "");
            if (!r.p("sign").equals(Crypto.sign("idcard=" + idcard))) return o.put("state", 0).put("message", "签名错误").toString();
            if (idcard.isEmpty()) return o.put("state", 0).put("message", "请先进行实名认证").toString();
            synchronized (AccountApi.class) {
                User u = user(idcard);
                if (u.userName.isEmpty()) {
                    u.userName = String.valueOf(nextAccount++);
                    u.password = String.valueOf(100000 + random.nextInt(900000));
                }
                return o.put("state", 1).put("userName", u.userName).put("password", u.password).toString();
            }
        });
        // unbind the phone this ID is bound to
        s.route("/Appapi/UnbundingTel", r -> {
            String idcard = r.dec("idcard"), tel = r.dec("tel");
            if (!r.p("sign").equals(Crypto.sortSign("idcard=" + idcard, "tel=" + tel))) return fail("签名错误");
            synchronized (AccountApi.class) {
                User u = find(idcard);
                if (u == null || u.tel.isEmpty() || !u.tel.equals(tel)) return fail("手机号码与绑定的不一致");
                u.tel = "";
            }
            return new JSONObject().put("state", 1).put("message", "解绑成功").toString();
        });
        // is a photo on file for this person
        s.route("/Appapi/CheckAllParams", r -> {
            String idcard = r.dec("idcard"), name = r.dec("name"), tel = r.dec("tel");
            if (!r.p("sign").equals(Crypto.sortSign("telPromptType=" + r.p("telPromptType"), "idcard=" + idcard,
                    "name=" + name, "tel=" + tel))) return fail("签名错误");
            synchronized (AccountApi.class) {
                User u = find(idcard);
                if (u == null || !u.name.equals(name)) return fail("身份信息不匹配");
                JSONObject o = new JSONObject().put("state", 1).put("result", u.photo.isEmpty() ? 0 : 1);
                if (!u.photo.isEmpty()) o.put("photo", u.photo);
                return o.toString();
            }
        });
        // the electronic ID's QR code, a PNG of the user's data
        s.route("/Appapi/GetQrcode", r -> {
            String idcard = r.dec("idcard");
            if (!r.p("sign").equals(Crypto.sign("idcard=" + idcard))) return fail("签名错误");
            String text;
            synchronized (AccountApi.class) {
                User u = find(idcard);
                if (u == null || u.name.isEmpty()) return fail("未实名认证");
                text = new JSONObject().put("idcard", idcard).put("name", u.name).put("account", u.userName).toString();
            }
            return new JSONObject().put("state", 1).put("qrcode", Base64.getEncoder().encodeToString(qr(text))).toString();
        });
        // a pending secure email; its activation is taken as done once the app has polled it pending once
        s.route("/Appapi/Security/addSeqEmail", r -> {
            String idcard = r.dec("idcard"), flag = r.p("flag"), email = r.p("email"), guid = r.p("GUID");
            if (!r.p("sign").equals(Crypto.sortSign("idcard=" + idcard, "flag=" + flag, "email=" + email, "GUID=" + guid)))
                return fail("签名错误");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || guid.isEmpty()) return fail("邮箱格式不正确");
            synchronized (AccountApi.class) {
                User u = find(idcard);
                if (u == null) return fail("请先进行实名认证");
                if (flag.equals("2") && u.email.isEmpty()) return fail("尚未绑定安全邮箱");
                if (flag.equals("1") && !u.email.isEmpty()) return fail("已绑定安全邮箱");
                u.pendingEmail = email;
                u.pendingPolls = 0;
                guids.put(guid, idcard);
            }
            return new JSONObject().put("state", 1).put("message", "激活邮件已发送到" + email + "，请在24小时内激活").toString();
        });
        // result: 0 pending, 1 bound, 2 none
        s.route("/Appapi/Security/checkEmailStatus", r -> {
            String guid = r.p("GUID");
            JSONObject o = new JSONObject().put("result", 2).put("email", "");
            if (!r.p("sign").equals(Crypto.sign("GUID=" + guid))) return o.put("state", 0).put("message", "签名错误").toString();
            synchronized (AccountApi.class) {
                User u = guids.containsKey(guid) ? find(guids.get(guid)) : null;
                if (u != null && !u.pendingEmail.isEmpty() && u.pendingPolls++ == 0) {
                    o.put("result", 0);
                } else if (u != null) {
                    if (!u.pendingEmail.isEmpty()) {
                        u.email = u.pendingEmail;
                        u.pendingEmail = "";
                    }
                    if (!u.email.isEmpty()) o.put("result", 1).put("email", u.email);
                }
            }
            return o.put("state", 1).toString();
        });
        s.route("/Appapi/Coin/getTime", r -> new JSONObject().put("state", 1).put("time", System.currentTimeMillis() / 1000).toString());
    }

    static String signReward(StubServer.Req r) throws Exception {
        String to = r.dec("toIdcard");
        if (!r.p("sign").equals(Crypto.sortSign("fromIdcard=" + r.dec("fromIdcard"), "toIdcard=" + to,
                "quantity=" + r.p("quantity"), "type=" + r.p("type")))) return fail("签名错误");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        synchronized (AccountApi.class) {
            User u = find(to);
            if (u == null) return fail("请先进行实名认证");
            if (today.equals(u.rewardDay)) return fail("今天已领取签到奖励");
            u.rewardDay = today;
        }
        WalletApi.addCoins(to, SIGN_REWARD);
        return new JSONObject().put("state", 1).put("message", "连续签到5天，奖励" + SIGN_REWARD + "金币")
                .put("stock", WalletApi.coins(to)).toString();
    }

    private static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++)
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
