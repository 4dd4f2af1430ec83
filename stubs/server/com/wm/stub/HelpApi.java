/*
 * Backend stand-in endpoints (see StubServer) for the online customer service (kefu.LoginActivity): the service
 * can't be had, so this keeps each user's conversation (what they send, listed back; no agent replies).
 */
package com.wm.stub;

import static com.wm.stub.StubServer.fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpApi {
    /** idcard -> messages sent, oldest first. */
    private static final Map<String, List<JSONObject>> conversations = new HashMap<>();

    static void register(StubServer s) {
        s.route("/Appapi/Kefu/login", req -> {
            String idcard = req.dec("idcard");
            if (idcard.isEmpty() || !Crypto.sign("idcard=" + idcard).equals(req.p("sign"))) return fail("身份验证失败");
            return ok(idcard);
        });
        s.route("/Appapi/Kefu/send", req -> {
            String idcard = req.dec("idcard"), content = req.p("content");
            if (idcard.isEmpty() || !Crypto.sortSign("idcard=" + idcard, "content=" + content).equals(req.p("sign"))) {
                return fail("身份验证失败");
            }
            if (content.trim().isEmpty()) return fail("留言内容为空");
            synchronized (conversations) {
                conversations.computeIfAbsent(idcard, k -> new ArrayList<>()).add(new JSONObject().put("content", content)
                        .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            }
            return ok(idcard);
        });
    }

    /** The questions one user has sent (for tests). */
    public static List<String> conversation(String idcard) {
        List<String> out = new ArrayList<>();
        synchronized (conversations) {
            List<JSONObject> c = conversations.get(idcard);
            if (c != null) for (JSONObject o : c) out.add(o.optString("content"));
        }
        return out;
    }

    private static String ok(String idcard) throws Exception {
        JSONArray a = new JSONArray();
        synchronized (conversations) {
            List<JSONObject> c = conversations.get(idcard);
            if (c != null) for (JSONObject o : c) a.put(o);
        }
        return new JSONObject().put("state", 1).put("list", a).toString();
    }
}
