// Test stand-in for the app's API server: an HTTP server on 127.0.0.1 that answers by URL path alone.
package com.wellanex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The app's backend for tests: one instance per JVM ({@link #start()}), state reset from seed.json by {@link #reset()}.
 * Each subject registers its paths in one class (LoginRoutes, PayRoutes, ...) listed in the constructor.
 */
public final class ApiServer {
    /** An answer with its own status and content type. */
    public record Raw(int status, String contentType, byte[] body) {}

    /** A 120x120 light indigo PNG: every picture URL but those of uploaded files. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAHgAAAB4CAMAAAAOusbgAAAAA1BMVEXFyunY3QxpAAAAJUlEQVRo3u3BMQEAAADCoPVPbQlPoAAAAAAAAAAAAAAAAAAAPgY4uAABqfMnWwAAAABJRU5ErkJggg==");

    private static ApiServer instance;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final State state = new State();
    private final HttpServer http;

    private ApiServer() throws IOException {
        LoginRoutes.register(this);
        UserRoutes.register(this);
        AccountRoutes.register(this);
        DeviceRoutes.register(this);
        VersionRoutes.register(this);
        VestRoutes.register(this);
        HomeRoutes.register(this);
        LotteryRoutes.register(this);
        InviteAndSignInRoutes.register(this);
        PayRoutes.register(this);
        state.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-stub"); t.setDaemon(true); return t; }));
        startDaemon(http);
    }

    /** Starts the server once per JVM and returns it (later calls return the same one). */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try { instance = new ApiServer(); } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return instance;
    }

    /** Starts an HttpServer from a daemon thread, so that its dispatcher thread is a daemon too and never keeps the JVM alive. */
    static void startDaemon(HttpServer server) {
        Thread t = new Thread(server::start, "stub-start");
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** "http://127.0.0.1:PORT" */
    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** Reloads all state from the seed data (uploaded files are dropped). */
    public void reset() { state.load(); }

    public State state() { return state; }

    /** Registers the handler of one URL path (exact match, e.g. "/app/appVisit/addLog"). */
    public void route(String path, Route r) {
        if (routes.putIfAbsent(path, r) != null) throw new IllegalStateException("route registered twice: " + path);
    }

    // ---- answers in the app's two styles ----

    /** {"code":100,"msg":"ok","returnInfo":[...]}: a Collection is the array itself, null gives [], anything else is its one element. */
    public static JSONObject ok(Object returnInfo) {
        JSONArray a = new JSONArray();
        if (returnInfo instanceof Collection<?> c) a.addAll(c);
        else if (returnInfo != null) a.add(returnInfo);
        return ok().fluentPut("returnInfo", a);
    }

    /** {"code":100,"msg":"ok"} */
    public static JSONObject ok() { return fail(100, "ok"); }

    /** {"code":code,"msg":msg} */
    public static JSONObject fail(int code, String msg) { return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg); }

    /** The answer to a userId/token pair that matches no logged-in user (code 400, as the app's token-expired branch expects). */
    public static JSONObject badToken() { return fail(400, "登录已失效，请重新登录"); }

    /** hydbWS style {"status":status,"data":data} (data left out when null); status 0 = success. */
    public static JSONObject ws(int status, Object data) {
        JSONObject o = new JSONObject(true).fluentPut("status", status);
        return data == null ? o : o.fluentPut("data", data);
    }

    /** Page page (1, 2, ...) of the rows, size rows a page (past the end: empty). */
    static JSONArray page(List<?> all, int page, int size) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
        return a;
    }

    /** The time now as the server writes times ("yyyy-MM-dd HH:mm:ss"). */
    static String now() { return inDays(0); }

    /** The time so many days from now, written as now(). */
    static String inDays(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            Req req = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            if (System.getProperty("stub.log") != null) System.err.println("ApiServer: " + req);
            Raw raw;
            try {
                raw = answer(req);
            } catch (Exception e) {
                System.err.println("ApiServer: " + path + " failed: " + e);
                e.printStackTrace();
                raw = new Raw(500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", raw.contentType());
            ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
            try (OutputStream out = ex.getResponseBody()) { out.write(raw.body()); }
        }
    }

    private Raw answer(Req req) throws Exception {
        Route r = routes.get(req.path);
        if (r != null) {
            synchronized (state) { return toRaw(r.handle(req)); }
        }
        byte[] uploaded = state.file(req.path);
        if (uploaded != null) return new Raw(200, "image/png", uploaded);
        String p = req.path.toLowerCase();
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg")) return new Raw(200, "image/png", PNG);
        if (p.endsWith(".html") || p.endsWith(".htm"))
            return toRaw("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>页面</title></head><body><h3>页面</h3><p>"
                    + req.path.replace("<", "&lt;") + "</p></body></html>");
        if (p.endsWith(".apk")) return new Raw(200, "application/vnd.android.package-archive", "PK\3\4 stub apk".getBytes(StandardCharsets.ISO_8859_1));
        System.err.println("ApiServer: 404, no route for " + req.method + " " + req.path);
        return new Raw(404, "text/plain; charset=utf-8", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
    }

    private static Raw toRaw(Object o) {
        if (o instanceof Raw raw) return raw;
        if (o instanceof byte[] b) return new Raw(200, "application/octet-stream", b);
        if (o instanceof String s)
            return new Raw(200, (s.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        if (o == null) return new Raw(200, "text/plain; charset=utf-8", new byte[0]);
        return new Raw(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }
}
