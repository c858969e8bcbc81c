// Test stand-in for the MiFi router's web admin (http://192.168.1.1 in the app; the app reads its address from -Dmifi.host).
package com.wellanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Serves /index.html (session cookie SESSION=mifi-&lt;id&gt;, ul#nav_status with 2 items before login, 5 after),
 * /Forms/config (login, set wifi.passPhrase / wifi.SSID, redirecting to ok_redirect / err_redirect),
 * /security.html (form#passwords_form), /wifiuser.html (form#users_form around a table), /success.json, /error.json.
 */
public final class RouterServer {
    public record Device(String name, String mac, String ip) {}

    private static RouterServer instance;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private String ssid, passphrase, adminPassword;
    private boolean online;
    private final List<Device> devices = new ArrayList<>();
    private final Map<String, Boolean> sessions = new HashMap<>();   // session id -> logged in

    private RouterServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "router-stub"); t.setDaemon(true); return t; }));
        ApiServer.startDaemon(http);
    }

    public static synchronized RouterServer start() {
        if (instance == null) {
            try { instance = new RouterServer(); } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return instance;
    }

    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public synchronized void reset() {
        ssid = "MIFI-8A3C";
        passphrase = "12345678";
        adminPassword = "admin";
        online = true;
        devices.clear();
        devices.add(new Device("android-phone", "AA:BB:CC:DD:EE:01", "192.168.1.100"));
        devices.add(new Device("MacBook-Air", "AA:BB:CC:DD:EE:02", "192.168.1.101"));
        sessions.clear();
    }

    public synchronized String ssid() { return ssid; }
    public synchronized String passphrase() { return passphrase; }
    /** The connected Wi-Fi clients (modifiable). */
    public synchronized List<Device> devices() { return devices; }
    public synchronized void adminPassword(String p) { adminPassword = p; }
    /** false: every request answers 503, as when the phone is not on the router's Wi-Fi. */
    public synchronized void online(boolean on) { online = on; }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            synchronized (this) { answer(ex); }
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!online) { send(ex, 503, "text/plain", "offline"); return; }
        Req q = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        String sid = cookieSession(ex);
        boolean authed = sid != null && sessions.getOrDefault(sid, false);
        switch (path) {
            case "/", "/index.html" -> {
                if (sid == null || !sessions.containsKey(sid)) sessions.put(sid = newSession(), false);
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=mifi-" + sid + "; Path=/");
                send(ex, 200, "text/html", index(sessions.get(sid)));
            }
            case "/Forms/config" -> {
                boolean tokenOk = known(sid) && sid.equals(q.param("token"));
                boolean ok;
                if (q.param("session.password") != null) {
                    ok = tokenOk && adminPassword.equals(q.param("session.password"));
                    if (ok) sessions.put(sid, true);
                } else {
                    String pass = q.param("wifi.passPhrase"), name = q.param("wifi.SSID");
                    ok = tokenOk && authed && (pass != null ? pass.length() >= 8 : name != null && !name.isEmpty());
                    if (ok && pass != null) passphrase = pass;
                    if (ok && name != null) ssid = name;
                    if (ok && "Restart".equals(q.param("wifi.restart"))) sessions.clear();   // Wi-Fi restart drops every client
                }
                String target = q.param(ok ? "ok_redirect" : "err_redirect");
                if (target == null) { send(ex, 200, "application/json", "{\"success\":" + ok + "}"); return; }
                ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + target);
                send(ex, 302, "text/plain", "");
            }
            case "/security.html" -> send(ex, 200, "text/html", authed ? page("WiFi设置",
                    "<form id=\"passwords_form\" action=\"/Forms/config\"><p>WiFi名称 <input type=\"text\" id=\"wifi_SSID\" name=\"wifi.SSID\" value=\""
                    + esc(ssid) + "\"></p><p>WiFi密码 <input type=\"password\" id=\"passwords_wifi_passPhrase\" name=\"wifi.passPhrase\" value=\""
                    + esc(passphrase) + "\"></p></form>") : loginPage());
            case "/wifiuser.html" -> {
                StringBuilder rows = new StringBuilder("<tr><th>名称</th><th>MAC</th><th>IP</th></tr>");
                for (Device d : devices)
                    rows.append("<tr><td>").append(esc(d.name())).append("</td><td>").append(esc(d.mac()))
                            .append("</td><td>").append(esc(d.ip())).append("</td></tr>");
                send(ex, 200, "text/html", authed ? page("已连接设备", "<form id=\"users_form\"><table>" + rows + "</table></form>") : loginPage());
            }
            case "/success.json" -> send(ex, 200, "application/json", "{\"success\":true}");
            case "/error.json" -> send(ex, 200, "application/json", "{\"success\":false}");
            default -> {
                System.err.println("RouterServer: 404, no page " + ex.getRequestMethod() + " " + path);
                send(ex, 404, "text/plain", "not found");
            }
        }
    }

    private boolean known(String sid) { return sid != null && sessions.containsKey(sid); }

    private String index(boolean loggedIn) {
        String items = loggedIn
                ? "<li>已登录</li><li>网络: 4G</li><li>信号: 强</li><li>电量: 80%</li><li>已连接设备: " + devices.size() + "</li>"
                : "<li>未登录</li><li>网络: 4G</li>";
        return page("MiFi管理", "<ul id=\"nav_status\">" + items + "</ul>"
                + "<p><a href=\"/security.html\">WiFi设置</a> | <a href=\"/wifiuser.html\">已连接设备</a></p>");
    }

    private static String loginPage() { return page("请登录", "<p>请先登录管理页面</p>"); }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private String newSession() {
        String id;
        do { id = Long.toHexString(random.nextLong() & 0xffffffffffL); } while (sessions.containsKey(id));
        return id;
    }

    /** The id of the request's SESSION=mifi-<id> cookie, or null. */
    private static String cookieSession(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";")) {
                String t = c.trim();
                if (t.startsWith("SESSION=mifi-")) return t.substring("SESSION=mifi-".length());
            }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }
}
