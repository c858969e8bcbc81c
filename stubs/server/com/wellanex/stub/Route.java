// Test stand-in for the app's API server: one route's handler.
package com.wellanex.stub;

/** Answers one path. Return a fastjson JSONObject/JSONArray/Map/List (JSON body), a String (text), byte[] (raw) or ApiServer.Raw. */
@FunctionalInterface
public interface Route {
    Object handle(Req req) throws Exception;
}
