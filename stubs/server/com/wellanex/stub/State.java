// Test stand-in for the app's API server: its in-memory data, loaded from seed.json (beside this class) on reset.
package com.wellanex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** All data of the stand-in as fastjson objects, and the uploaded files. The server handles one request at a time while holding this object's lock. */
public final class State {
    private JSONObject data;
    private long lastId;
    private final List<String> seeds = new ArrayList<>(List.of("seed.json"));
    /** Uploaded files by the path of the URL they are served at. */
    private final Map<String, byte[]> files = new HashMap<>();

    /** Adds a route class's own seed file (beside this class); its top-level keys join the data at each load. */
    public synchronized void addSeed(String name) { seeds.add(name); }

    /** Reloads everything from the seed files. */
    public synchronized void load() {
        data = new JSONObject(true);
        for (String name : seeds) {
            try (InputStream in = State.class.getResourceAsStream(name)) {
                if (in == null) throw new IllegalStateException(name + " not on the classpath next to " + State.class.getName());
                data.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        lastId = 1000;
        files.clear();
    }

    /** The whole data object (top-level keys of seed.json). */
    public synchronized JSONObject data() { return data; }

    /** The list under this key, created empty when missing. */
    public synchronized JSONArray list(String key) {
        JSONArray a = data.getJSONArray(key);
        if (a == null) data.put(key, a = new JSONArray());
        return a;
    }

    /** The object under this key, created empty when missing. */
    public synchronized JSONObject obj(String key) {
        JSONObject o = data.getJSONObject(key);
        if (o == null) data.put(key, o = new JSONObject());
        return o;
    }

    /** A fresh id for new records (1001, 1002, ...; restarts at reset). */
    public synchronized long nextId() { return ++lastId; }

    /** Keeps an uploaded file to be served at this URL (by its path, whatever the host); returns the URL. */
    public synchronized String keepFile(String url, byte[] bytes) {
        files.put(URI.create(url).getPath(), bytes);
        return url;
    }

    /** The uploaded file served at this URL path, else null. */
    public synchronized byte[] file(String path) { return files.get(path); }

    /** A fresh login token. */
    public String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    /** The first user (list "users") whose field, compared as text, equals value; else null. */
    public synchronized JSONObject user(String field, Object value) {
        if (value == null) return null;
        for (int i = 0; i < list("users").size(); i++) {
            JSONObject u = list("users").getJSONObject(i);
            if (Objects.equals(u.getString(field), value.toString())) return u;
        }
        return null;
    }

    /** The user whose userId and (non-empty) token match the request's params, else null. */
    public synchronized JSONObject userFor(Req req) {
        JSONObject u = user("userId", req.param("userId"));
        String token = req.param("token");
        return u != null && token != null && !token.isEmpty() && token.equals(u.getString("token")) ? u : null;
    }
}
