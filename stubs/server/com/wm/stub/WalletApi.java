/*
 * Stand-in for the wallet backend: coin balances per ID number (owned here; others call coins/addCoins), the price
 * list, Alipay and WeChat order numbers, the Alipay payment notice (Appapi/SmbPaymentNotify/index, the only thing that
 * credits bought coins), the wallet password and security questions, gifts (Appapi/Coin type 2 venue gift, 3 user to user;
 * type 1, the sign-in reward, and the server time are AccountApi's), the venue QR checks and spending, the buy/give/spend list pages and the
 * wallet banner. Prices, questions and venue codes come from data/wallet-seed.json. State is in memory.
 * Error codes are 9001 and up (the screens use 0, 1 and 2 as message ids); 9024 = unknown or unreadable account.
 */
package com.wm.stub;

import static com.wm.stub.StubServer.fail;
import static com.wm.stub.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class WalletApi {
    private static final Map<String, Integer> coins = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, JSONArray> questions = new HashMap<>();
    /** Alipay orders and WeChat orders (by prepayId): idcard, quantity, price, paid, notice. */
    static final Map<String, JSONObject> orders = new HashMap<>();
    static final Map<String, JSONObject> wxOrders = new HashMap<>();
    /** Records for the list pages: idcard -> rows. */
    private static final Map<String, List<String[]>> buys = new HashMap<>(), gives = new HashMap<>(), spends = new HashMap<>();
    /** Venue gifts offered by a check (idcard -> venue code) and received (idcard + code). */
    private static final Map<String, String> giftOffered = new HashMap<>();
    private static final Set<String> giftTaken = new HashSet<>();
    private static final AtomicInteger seq = new AtomicInteger(1000);
    private static JSONObject seed;

    public static synchronized int coins(String idcard) {
        Integer n = coins.get(idcard);
        return n == null ? 0 : n;
    }

    public static synchronized void addCoins(String idcard, int n) {
        coins.put(idcard, coins(idcard) + n);
    }

    /** The state noticeOrderState reported for an Alipay order, or null. */
    public static synchronized String orderNotice(String orderNo) {
        JSONObject o = orders.get(orderNo);
        return o == null ? null : o.optString("notice", null);
    }

    static synchronized JSONObject seed() throws Exception {
        if (seed == null) {
            seed = new JSONObject(StubServer.data("wallet-seed.json"));
        }
        return seed;
    }

    /** An ID number as the list pages show another person's: the ends only. */
    private static String mask(String idcard) {
        return idcard.length() < 8 ? idcard : idcard.substring(0, 4) + "**********" + idcard.substring(idcard.length() - 4);
    }

    static final String NO_USER = fail(9024, "账号信息无效，请重新注册");

    private static void record(Map<String, List<String[]>> m, String idcard, String... row) {
        String[] r = new String[row.length + 1];
        r[0] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        System.arraycopy(row, 0, r, 1, row.length);
        m.computeIfAbsent(idcard, k -> new ArrayList<>()).add(r);
    }

    /** An order for a price-list entry, or null when quantity/price are not on the list. */
    private static JSONObject newOrder(String idcard, String quantity, String price) throws Exception {
        JSONArray p = seed().getJSONArray("prices");
        for (int i = 0; i < p.length(); i++) {
            JSONObject e = p.getJSONObject(i);
            if (e.getString("quantity").equals(quantity) && Double.parseDouble(e.getString("price")) == parse(price)) {
                return new JSONObject().put("idcard", idcard).put("quantity", Integer.parseInt(quantity))
                        .put("price", e.getString("price")).put("paid", false);
            }
        }
        return null;
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject venue(String verifyCode) throws Exception {
        if (!verifyCode.startsWith("LKVCODE=")) return null;
        return seed().getJSONObject("venues").optJSONObject(verifyCode.substring(8));
    }

    private static String page(String title, List<String[]> rows, String... head) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
        if (rows == null || rows.isEmpty()) return sb.append("<p>暂无记录</p></body></html>").toString();
        sb.append("<table border=\"1\"><tr><th>时间</th>");
        for (String h : head) sb.append("<th>").append(h).append("</th>");
        sb.append("</tr>");
        for (String[] r : rows) {
            sb.append("<tr>");
            for (String c : r) sb.append("<td>").append(c.replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
            sb.append("</tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    /** A payment notice for an order: the coins are credited and the purchase listed, once. */
    private static void credit(JSONObject o, String orderNo) throws Exception {
        if (!o.getBoolean("paid")) {
            o.put("paid", true);
            addCoins(o.getString("idcard"), o.getInt("quantity"));
            record(buys, o.getString("idcard"), orderNo, o.getInt("quantity") + "个", o.getString("price") + "元");
        }
    }

    static void register(StubServer s) {
        s.route("/Appapi/Wallet/getstock", r -> {
            String id = r.dec("idcard");
            return id.isEmpty() ? NO_USER : ok("stock", String.valueOf(coins(id)));
        });
        s.route("/Appapi/DisplayPic/getWalletPic", r -> CafeApi.png("wallet-banner"));
        s.route("/Appapi/Wallet/getPriceList", r -> r.dec("idcard").isEmpty() ? NO_USER : ok("info", seed().getJSONArray("prices")));
        s.route("/Appapi/Wallet/getOrderNo", r -> {
            String id = r.dec("idcard");
            if (id.isEmpty()) return NO_USER;
            JSONObject o = newOrder(id, r.p("quantity"), r.p("price"));
            if (o == null) return fail(9002, "购买数量或金额不正确");
            String no = "SMB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq.incrementAndGet();
            synchronized (WalletApi.class) {
                orders.put(no, o);
            }
            return ok("orderNo", no);
        });
        s.route("/Appapi/Wechat/getWeOrderNo", r -> {
            String id = r.dec("idcard");
            if (id.isEmpty()) return NO_USER;
            JSONObject o = newOrder(id, r.p("quantity"), r.p("price"));
            if (o == null) return fail(9002, "购买数量或金额不正确");
            String prepay = "wx" + System.currentTimeMillis() + seq.incrementAndGet();
            synchronized (WalletApi.class) {
                wxOrders.put(prepay, o);
            }
            return ok("prepayId", prepay, "nonceStr", Crypto.md5(prepay).substring(0, 16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        });
        // Client-reported payment states: recorded only; coins are credited by the payment notice alone.
        s.route("/Appapi/Wallet/noticeOrderState", r -> {
            synchronized (WalletApi.class) {
                JSONObject o = orders.get(r.p("orderNo"));
                if (o == null) return fail(9003, "订单不存在");
                o.put("notice", r.p("state"));
            }
            return ok("message", "已收到");
        });
        s.route("/Appapi/Wechat/noticeOrderState", r -> {
            synchronized (WalletApi.class) {
                JSONObject o = wxOrders.get(r.p("prepayId"));
                if (o == null || !o.getString("idcard").equals(r.dec("idcard"))) return fail(9003, "订单不存在");
                o.put("notice", r.p("state"));
            }
            return ok("message", "已收到");
        });
        // The payment provider's asynchronous notice (the order's notify_url).
        s.route("/Appapi/SmbPaymentNotify/index", r -> {
            synchronized (WalletApi.class) {
                JSONObject o = orders.get(r.p("out_trade_no"));
                if (o == null || !"TRADE_SUCCESS".equals(r.p("trade_status"))
                        || parse(r.p("total_fee")) != Double.parseDouble(o.getString("price"))) {
                    return "fail";
                }
                credit(o, r.p("out_trade_no"));
            }
            return "success";
        });
        // WeChat's asynchronous payment notice for a prepay order.
        s.route("/Appapi/WechatNotify/index", r -> {
            synchronized (WalletApi.class) {
                JSONObject o = wxOrders.get(r.p("prepay_id"));
                if (o == null || !"SUCCESS".equals(r.p("result_code"))) return "FAIL";
                credit(o, r.p("prepay_id"));
            }
            return "SUCCESS";
        });
        s.route("/Appapi/Password/getPwd", r -> {
            String id = r.dec("idcard");
            if (id.isEmpty()) return NO_USER;
            synchronized (WalletApi.class) {
                String p = passwords.get(id);
                return ok("password", p == null ? "" : p);
            }
        });
        s.route("/Appapi/Password/getAllQuestion", r -> {
            JSONArray q = seed().getJSONArray("questions"), info = new JSONArray();
            for (int i = 0; i < q.length(); i++) info.put(new JSONObject().put("question", q.getString(i)));
            return ok("info", info);
        });
        s.route("/Appapi/Password/setPaymentPwd", r -> {
            String id = r.dec("idcard"), pwd = r.p("password");
            if (id.isEmpty()) return NO_USER;
            if (!pwd.matches("[0-9a-f]{32}")) return fail(9004, "密码格式不正确");
            JSONArray qa;
            try {
                qa = new JSONArray(r.p("question"));
            } catch (Exception e) {
                return fail(9004, "密保问题格式不正确");
            }
            if (qa.length() != 3) return fail(9004, "请回答三个密保问题");
            for (int i = 0; i < 3; i++) {
                if (qa.getJSONObject(i).optString("answer").trim().isEmpty()) return fail(9004, "密保答案不能为空");
            }
            synchronized (WalletApi.class) {
                if (passwords.containsKey(id)) return fail(9005, "您已设置过钱包密码");
                passwords.put(id, pwd);
                questions.put(id, qa);
            }
            return ok("message", "钱包密码设置成功");
        });
        s.route("/Appapi/Password/editPaymentPwd", r -> {
            String id = r.dec("idcard"), pwd = r.p("password");
            if (id.isEmpty()) return NO_USER;
            if (!pwd.matches("[0-9a-f]{32}")) return fail(9004, "密码格式不正确");
            synchronized (WalletApi.class) {
                if (!passwords.containsKey(id)) return fail(9006, "您还没有设置钱包密码");
                passwords.put(id, pwd);
            }
            return ok("message", "钱包密码修改成功");
        });
        s.route("/Appapi/Password/getSetQuestion", r -> {
            String id = r.dec("idcard");
            if (id.isEmpty()) return NO_USER;
            synchronized (WalletApi.class) {
                JSONArray qa = questions.get(id);
                return qa == null ? fail(9007, "您还没有设置密保问题") : ok("info", qa);
            }
        });
        s.route("/Appapi/Coin", r -> {
            String type = r.p("type"), to = r.dec("toIdcard");
            if (type.equals("1")) return AccountApi.signReward(r);
            if (to.isEmpty()) return NO_USER;
            synchronized (WalletApi.class) {
                if (type.equals("2")) {
                    String code = giftOffered.remove(to);
                    if (code == null || !giftTaken.add(to + "/" + code)) return fail(9008, "没有可领取的赠送");
                    JSONObject v = seed().getJSONObject("venues").getJSONObject(code);
                    addCoins(to, v.getInt("gift"));
                    record(gives, to, v.getString("name") + "赠送", "+" + v.getInt("gift"));
                    return ok("message", v.getString("name") + "赠送您" + v.getInt("gift") + "个币");
                }
                if (type.equals("3")) {
                    String from = r.dec("fromIdcard");
                    int n = (int) parse(r.p("quantity"));
                    if (from.isEmpty()) return NO_USER;
                    if (from.equals(to)) return fail(9009, "不能赠送给自己");
                    if (n <= 0 || !r.p("quantity").matches("\\d+")) return fail(9009, "赠送数量不正确");
                    if (coins(from) < n) return fail(9010, "余额不足，赠送失败");
                    addCoins(from, -n);
                    addCoins(to, n);
                    record(gives, from, "赠送给" + mask(to), "-" + n);
                    record(gives, to, "来自" + mask(from) + "的赠送", "+" + n);
                    return ok("message", "赠送成功，已向对方赠送" + n + "个币");
                }
            }
            return fail(9011, "类型不正确");
        });
        // 1 spend directly (no wallet password set), 2 a venue gift first, 3 wallet password first, 5 balance too low.
        s.route("/Appapi/CheckConsumeNew", r -> {
            String id = r.dec("idcard");
            if (id.isEmpty()) return NO_USER;
            JSONObject v = venue(r.p("verifyCode"));
            if (v == null) return fail(9012, "二维码无效，请扫描场所的二维码");
            String code = r.p("verifyCode").substring(8);
            synchronized (WalletApi.class) {
                if (v.getInt("gift") > 0 && !giftTaken.contains(id + "/" + code)) {
                    giftOffered.put(id, code);
                    return ok("result", 2, "message", v.getString("name") + "赠送您" + v.getInt("gift") + "个币");
                }
                if (coins(id) < v.getInt("price")) {
                    return ok("result", 5, "message", "余额不足，本次需要" + v.getInt("price") + "个币，请充值或选择线下消费");
                }
                if (passwords.containsKey(id)) return ok("result", 3, "message", "本次消费" + v.getInt("price") + "个币");
                return ok("result", 1, "message", "本次消费" + v.getInt("price") + "个币");
            }
        });
        // Offline check: spends the price when the balance covers it, else records payment at the counter.
        s.route("/Appapi/ConsumeNew", r -> spend(r, true));
        s.route("/Appapi/AppConsume", r -> spend(r, false));
        s.route("/Public/getbuylist/idcard/*", r -> page("购买记录", rows(buys, r.seg("idcard")), "订单号", "数量", "金额"));
        s.route("/Public/getcoinlist/idcard/*", r -> page("赠送记录", rows(gives, r.seg("idcard")), "说明", "数量"));
        s.route("/Public/getconsumelist/idcard/*", r -> page("消费记录", rows(spends, r.seg("idcard")), "场所", "消费"));
    }

    private static synchronized List<String[]> rows(Map<String, List<String[]>> m, String idcard) {
        List<String[]> l = m.get(idcard);
        return l == null ? null : new ArrayList<>(l);
    }

    private static String spend(StubServer.Req r, boolean offline) throws Exception {
        String id = r.dec("idcard");
        if (id.isEmpty()) return NO_USER;
        JSONObject v = venue(r.p("verifyCode"));
        if (v == null) return fail(9012, "二维码无效，请扫描场所的二维码");
        int price = v.getInt("price");
        synchronized (WalletApi.class) {
            if (coins(id) >= price) {
                addCoins(id, -price);
                record(spends, id, v.getString("name"), price + "个币");
                return ok("message", "消费成功");
            }
            if (!offline) return fail(9010, "余额不足");
            record(spends, id, v.getString("name"), "线下付款");
            return ok("message", "请到前台付款");
        }
    }
}
