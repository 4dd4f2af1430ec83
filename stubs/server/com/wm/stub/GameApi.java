/*
 * Stand-in for the games backend (Gameapi/GamesList: getGamesList, gameDetail, gameSearch) and the files it links to:
 * game icons and screenshots (/Gameapi/Img/..., small generated PNGs) and the game packages (/Gameapi/Download/gameN.apk,
 * apkBytes bytes of filler; a game with apkBytes 0 has no file, so its download fails with 404).
 * Games come from data/games.json; "lists" names the lists a game is in (1 recommended, 2 latest, 3 new servers).
 */
package com.wm.stub;

import static com.wm.stub.StubServer.fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class GameApi {
    /** Rows per page; matches AutoListView's page size. */
    static final int PAGE = 10;

    static List<JSONObject> games() throws Exception {
        return StubServer.rows("games.json");
    }

    static void register(StubServer s) {
        s.route("/Gameapi/GamesList/getGamesList", r -> {
            String type = r.p("listType");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : games()) {
                JSONArray lists = g.getJSONArray("lists");
                for (int i = 0; i < lists.length(); i++) if (lists.getString(i).equals(type)) found.add(g);
            }
            return page(r, found, "3".equals(type) ? new String[] {"id", "gameName", "gameIcon", "gameOpenDate", "gamePartion"}
                    : new String[] {"id", "gameName", "gameIcon", "gameSize", "gameDownCount", "gameDownUrl", "gameDetailUrl"});
        });
        s.route("/Gameapi/GamesList/gameSearch", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : games()) {
                if (!r.p("gameName").isEmpty() && g.getString("gameName").contains(r.p("gameName"))) found.add(g);
            }
            return page(r, found, new String[] {"id", "gameName", "gameIcon", "gameSize", "gameDownCount", "gameDownUrl", "gameDetailUrl"});
        });
        s.route("/Gameapi/GamesList/gameDetail", r -> {
            for (JSONObject g : games()) {
                if (!g.getString("id").equals(r.p("id"))) continue;
                JSONObject info = new JSONObject();
                for (String k : new String[] {"gameIcon", "gameName", "gameDownCount", "gameSize", "gameVersion", "gameDes",
                        "gameStar", "gameImgList", "gameDownUrl"}) {
                    info.put(k, g.get(k));
                }
                return new JSONObject().put("state", 1).put("info", info).toString();
            }
            return fail(1002, "游戏不存在");
        });
        s.route("/Gameapi/Img/*", r -> CafeApi.png(r.path));
        s.route("/Gameapi/Download/*", r -> {
            for (JSONObject g : games()) {
                if (g.getString("gameDownUrl").endsWith(r.path) && g.getInt("apkBytes") > 0) {
                    byte[] b = new byte[g.getInt("apkBytes")];
                    for (int i = 0; i < b.length; i++) b[i] = (byte) i;
                    return new StubServer.Reply("application/vnd.android.package-archive", b);
                }
            }
            return null;
        });
    }

    /** One page from offset pageRow; an empty page is state 0, error 9997 (no more). */
    static String page(StubServer.Req r, List<JSONObject> found, String[] keys) throws Exception {
        int from = Math.min(found.size(), r.p("pageRow").isEmpty() ? 0 : Integer.parseInt(r.p("pageRow")));
        JSONArray info = new JSONArray();
        for (JSONObject g : found.subList(from, Math.min(found.size(), from + PAGE))) {
            JSONObject o = new JSONObject();
            for (String k : keys) o.put(k, g.getString(k));
            info.put(o);
        }
        if (info.length() == 0) {
            return fail(9997, "没有更多数据");
        }
        return new JSONObject().put("state", 1).put("error", 0).put("info", info).toString();
    }
}
