/* Backend stand-in endpoints (see StubServer) of the home tab: the poster, where a tap on it leads, and that page. */
package com.wm.stub;

import org.json.JSONObject;

public class HomeApi {
    static void register(StubServer s) {
        s.route("/Appapi/DisplayPic/getHomePic", r -> new JSONObject().put("state", 1).put("jumpId", "1")
                .put("picUrl", "http://www.walletapp.example/Appapi/DisplayPic/poster.png").toString());
        s.route("/Appapi/DisplayPic/poster.png", r -> CafeApi.png(r.path));
        s.route("/Appapi/GetJumpList/index", r -> "1".equals(r.p("id"))
                ? new JSONObject().put("state", 1).put("title", "实名上网指南")
                        .put("url", "http://www.walletapp.example/news/1.html").toString()
                : new JSONObject().put("state", 0).put("message", "没有这个页面").toString());
        s.route("/news/1.html", r -> "<html><body><h3>实名上网指南</h3><p>绑定手机号并完成照片核验后，"
                + "即可在合作网吧扫码上网。</p></body></html>");
    }
}
