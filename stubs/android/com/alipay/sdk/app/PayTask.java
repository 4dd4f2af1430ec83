/*
 * Stand-in for the Alipay SDK's PayTask (the SDK can't be had): a billing stand-in. pay() shows the order on a
 * screen of its own (PayActivity) and answers unpaid (resultStatus 6001) unless a test's own call
 * setPayForTest(true) set it to pay; then it sends the payment notice to the order's notify_url, as Alipay's
 * server does, and answers 9000. Outside tests it blocks until the screen is closed.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PayTask {
    /** null: no test switch (unpaid, wait for the screen); true/false: a test's answer, returned at once. */
    private static volatile Boolean payForTest;
    private static final AtomicInteger ids = new AtomicInteger();
    static final Map<Integer, CountDownLatch> open = new ConcurrentHashMap<Integer, CountDownLatch>();

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: true makes pay() pay, false answers unpaid; either way pay() does not wait for its screen. */
    public static void setPayForTest(Boolean pay) {
        payForTest = pay;
    }

    /** Called from a worker thread with the signed order string; returns the SDK's result string. */
    public String pay(String orderInfo) {
        // Any string is accepted. This stub checks no signature, whereas Alipay refuses an order
        // whose sign does not verify. A missing key just gives a null field.
        Map<String, String> order = parse(orderInfo);
        Boolean test = payForTest;
        boolean paid = Boolean.TRUE.equals(test);
        int id = ids.incrementAndGet();
        CountDownLatch closed = new CountDownLatch(1);
        open.put(id, closed);
        Intent i = new Intent(activity, PayActivity.class);
        i.putExtra(PayActivity.ID, id);
        i.putExtra(PayActivity.SUBJECT, order.get("subject"));
        i.putExtra(PayActivity.FEE, order.get("total_fee"));
        i.putExtra(PayActivity.PAID, paid);
        activity.startActivity(i);
        try {
            // With no test switch, pay() waits up to 30 minutes for the screen to close. A timeout
            // or an interrupt still ends in 6001.
            if (test == null) closed.await(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            open.remove(id);
        }
        // A test payment only reports 9000 if the notice POST gets a 200, whereas Alipay's client
        // result does not wait on the merchant's server. A failed notice turns the payment into
        // 6001.
        if (paid && notifyPaid(order)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** POSTs the asynchronous payment notice to the order's notify_url. */
    private static boolean notifyPaid(Map<String, String> order) {
        try {
            // The notice carries no notify_id or sign, which Alipay's own notices include.
            String body = "notify_type=trade_status_sync&trade_status=TRADE_SUCCESS"
                    + "&out_trade_no=" + enc(order.get("out_trade_no"))
                    + "&trade_no=" + enc("stub" + System.currentTimeMillis())
                    + "&total_fee=" + enc(order.get("total_fee"))
                    + "&subject=" + enc(order.get("subject"))
                    + "&seller_id=" + enc(order.get("seller_id"));
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = c.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            int code = c.getResponseCode();
            c.disconnect();
            return code == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** key="value"&key="value" as Alipay's order strings are written. */
    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : orderInfo.split("&")) {
            int eq = kv.indexOf('=');
            if (eq < 0) continue;
            String v = kv.substring(eq + 1);
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            m.put(kv.substring(0, eq), v);
        }
        return m;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
