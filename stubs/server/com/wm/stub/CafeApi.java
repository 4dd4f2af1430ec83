/*
 * Stand-in for the net-café backend (Appapi/GetStoreInfo: index, storeSearch, storeDetail, getStoreActivity)
 * and the café pictures it links to. Cafés come from data/cafes.json, whose city/area ids are the app's
 * res/values/cafe_cities.xml ids; a field that a café lacks or holds as null is left out or sent as null.
 * Pictures (/cafeimg/...) are small generated PNGs.
 */
package com.wm.stub;

import static com.wm.stub.StubServer.fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

class CafeApi {
    /** Rows per page; matches AutoListView's page size. */
    static final int PAGE = 10;

    static List<JSONObject> cafes() throws Exception {
        return StubServer.rows("cafes.json");
    }

    static void register(StubServer s) {
        s.route("/Appapi/GetStoreInfo/index", r -> {
            if (!signed(r, "city", "location", "recommend", "activity", "lat", "lng", "pageRow")) return badSign();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : cafes()) {
                if (!c.getString("city").equals(r.p("city"))) continue;
                if (!"0".equals(r.p("location")) && !c.getString("area").equals(r.p("location"))) continue;
                if ("1".equals(r.p("activity")) && c.getJSONArray("activities").length() == 0) continue;
                found.add(c);
            }
            // 推荐: recommended cafés first
            if ("1".equals(r.p("recommend"))) found.sort(Comparator.comparingInt(c -> -c.optInt("recommend")));
            return page(r, found);
        });
        s.route("/Appapi/GetStoreInfo/storeSearch", r -> {
            if (!signed(r, "searchCon", "city", "lat", "lng", "pageRow")) return badSign();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : cafes()) {
                if ((r.p("city").isEmpty() || c.getString("city").equals(r.p("city")))
                        && c.getString("storeName").contains(r.p("searchCon"))) found.add(c);
            }
            return page(r, found);
        });
        s.route("/Appapi/GetStoreInfo/storeDetail", r -> {
            if (!signed(r, "internetCafeCode")) return badSign();
            JSONObject c = find(r.p("internetCafeCode"));
            if (c == null) return fail(1002, "网吧不存在");
            JSONObject o = new JSONObject().put("state", 1);
            for (String k : new String[] {"doorplate", "barCounter", "panorama", "storeName", "lowRate", "highRate",
                    "mobilephone", "coordinateAddress", "houseNumber", "description", "latitude", "longitude"}) {
                o.put(k, c.opt(k));
            }
            return o.toString();
        });
        s.route("/Appapi/GetStoreInfo/getStoreActivity", r -> {
            if (!signed(r, "internetCafeCode")) return badSign();
            JSONObject c = find(r.p("internetCafeCode"));
            if (c == null) return fail(1002, "网吧不存在");
            JSONArray acts = c.getJSONArray("activities");
            // no promotions: no "list" at all
            return new JSONObject().put("state", 1).put("list", acts.length() == 0 ? null : acts).toString();
        });
        s.route("/cafeimg/*", r -> png(r.path));
    }

    static JSONObject find(String code) throws Exception {
        for (JSONObject c : cafes()) if (c.getString("cybercafeCode").equals(code)) return c;
        return null;
    }

    static boolean signed(StubServer.Req r, String... names) {
        String[] kvs = new String[names.length];
        for (int i = 0; i < names.length; i++) kvs[i] = names[i] + "=" + r.p(names[i]);
        return Crypto.sortSign(kvs).equals(r.p("sign"));
    }

    static String badSign() {
        return fail(1001, "签名错误");
    }

    /** One page from offset pageRow; distance in metres (nearest first) when lat/lng are given, else "". */
    static String page(StubServer.Req r, List<JSONObject> found) throws Exception {
        boolean near = !r.p("lat").isEmpty() && !r.p("lng").isEmpty();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : found) {
            JSONObject o = new JSONObject();
            for (String k : new String[] {"storeId", "cybercafeCode", "storeName", "lowRate", "highRate",
                    "coordinateAddress", "longitude", "latitude", "doorplate"}) {
                o.put(k, c.opt(k));
            }
            o.put("distance", near ? String.valueOf(metres(Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng")),
                    c.getDouble("latitude"), c.getDouble("longitude"))) : "");
            rows.add(o);
        }
        if (near) rows.sort(Comparator.comparingLong(o -> Long.parseLong(o.optString("distance"))));
        int from = Math.min(rows.size(), r.p("pageRow").isEmpty() ? 0 : Integer.parseInt(r.p("pageRow")));
        return new JSONObject().put("state", 1)
                .put("list", new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE)))).toString();
    }

    static long metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    /** A 64x48 PNG in a colour picked from the picture's name. */
    static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
