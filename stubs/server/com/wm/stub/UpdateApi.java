/*
 * Backend stand-in endpoints (see StubServer) for the update and feedback SDK stand-ins (stubs/android com.umeng.*):
 * the newest version from data/update.json, and each install's feedback thread (what is sent, listed back).
 */
package com.wm.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UpdateApi {
    /** uid -> the messages sent, oldest first. */
    private static final Map<String, List<JSONObject>> threads = new HashMap<>();

    static void register(StubServer s) {
        s.route("/Appapi/Version/check", req ->
                new JSONObject(StubServer.data("update.json")).toString());
        s.route("/Appapi/Feedback/send", req -> {
            String uid = req.p("uid"), content = req.p("content");
            if (uid.isEmpty() || content.trim().isEmpty()) return new JSONObject().put("code", 0).put("msg", "内容为空").toString();
            synchronized (threads) {
                threads.computeIfAbsent(uid, k -> new ArrayList<>())
                        .add(new JSONObject().put("contact", req.p("contact")).put("content", content).put("time", System.currentTimeMillis()));
            }
            return new JSONObject().put("code", 1).toString();
        });
        s.route("/Appapi/Feedback/list", req -> {
            JSONArray a = new JSONArray();
            synchronized (threads) {
                List<JSONObject> t = threads.get(req.p("uid"));
                if (t != null) for (JSONObject o : t) a.put(o);
            }
            return new JSONObject().put("code", 1).put("list", a).toString();
        });
    }
}
