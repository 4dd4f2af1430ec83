/*
 * Stand-in for the app's backend (the endpoints in data/UrlData.java), which can't be had here.
 * A small in-memory HTTP server: the app reaches it through the http proxy setting, it answers by path.
 * Start alone: see README.md.
 */
package com.wm.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** One endpoint: returns a String (JSON, or HTML when it starts with '<'), a byte[] (an image), or a Reply. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A reply with its own content type. */
    public static class Reply {
        public final String type;
        public final byte[] body;

        public Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    public final int port;

    private StubServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", this::serve);
        UpdateApi.register(this);
        HomeApi.register(this);
        FaceApi.register(this);
        GameApi.register(this);
        CafeApi.register(this);
        HelpApi.register(this);
        WalletApi.register(this);
        AccountApi.register(this);
        http.start();
    }

    /** Starts the stand-in once per process on the port that the proxy setting names (-Dstub.port, default 18080). */
    public static synchronized StubServer start() throws IOException {
        if (running == null) running = new StubServer(Integer.getInteger("stub.port", 18080));
        return running;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + s.port);
        if (Boolean.parseBoolean(System.getProperty("venue.box", "true"))) VenueBox.start();
    }

    /** Path without host or query, e.g. "/Appapi/Coin". A route ending in '*' matches the paths that begin with it. */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** The route that answers a path (the one registered last for it). */
    public Route find(String path) {
        Route r = routes.get(path);
        if (r == null && path.endsWith("/")) r = routes.get(path.substring(0, path.length() - 1));
        if (r != null) return r;
        String best = null;
        for (String k : routes.keySet()) {
            if (k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))
                    && (best == null || k.length() > best.length())) best = k;
        }
        return best == null ? null : routes.get(best);
    }

    /** A file of stubs/server/data, as text. */
    static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
    }

    /** The objects of a data file that holds a JSON array. */
    static List<JSONObject> rows(String name) throws Exception {
        JSONArray a = new JSONArray(data(name));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    /** A JSON reply: state 1, then the key/value pairs (which may set state again). */
    static String ok(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            o.put("state", 1);
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String fail(int error, String message) {
        return ok("state", 0, "error", error, "message", message);
    }

    /** A failure with no error code. */
    static String fail(String message) {
        return ok("state", 0, "message", message);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            Route r = find(req.path);
            Object out = r == null ? null : r.handle(req);
            if (out == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no stand-in for " + req.path).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Reply) {
                send(ex, 200, ((Reply) out).type, ((Reply) out).body);
            } else if (out instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) out);
            } else {
                String s = out.toString();
                String type = s.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
                send(ex, 200, type, s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A request: its path, host and the form and query parameters. */
    public static class Req {
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h;
            String raw = ex.getRequestURI().getRawPath();
            path = raw.replaceAll("/{2,}", "/");
            parse(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) parse(buf.toString("UTF-8"));
        }

        private void parse(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        /** The parameter, or "" when absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** A parameter that the app sends encrypted with util.AESCrypt, decrypted; "" when absent or unreadable. */
        public String dec(String name) {
            return Crypto.decrypt(p(name));
        }

        /** The path segment after the given one, e.g. seg("idcard") of ".../idcard/123" is "123". */
        public String seg(String after) {
            String[] parts = path.split("/");
            for (int i = 0; i < parts.length - 1; i++) if (parts[i].equals(after)) return parts[i + 1];
            return "";
        }
    }
}
