// Test stand-in for the app's API server: home and goods tab routes (home banner, lottery goods lists and categories, recent
// winners, find entries, the share-order list of the main screen's tab).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.Predicate;

import static com.wellanex.stub.ApiServer.*;

/**
 * Goods store: "commodities" (typeId of "commodityTypes"), "activities" = their periods; a period is running while
 * remaineWishingNo > 0 and drawn once winUserId is set. Share orders: posted ones (LotteryRoutes' "shareOrders") and the seed's
 * "pastShareOrders". hydbWS lists: 97 = bad page/pageSize/vo.typeId, 100 = a period whose commodity is missing, else 0
 * with the page (past the end: []); only the category list and a category without goods answer 99 (the app's "暂无数据").
 */
final class HomeRoutes {
    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-home.json");

        // banner; userId/token are sent when logged in and must match
        s.route("/appserver/appAd/getHomeMsg", req -> {
            if (req.param("userId") != null && st.userFor(req) == null) return badToken();
            return fail(100, "ok").fluentPut("returnMsg", st.list("homeAds"));
        });

        // the latest drawn periods' winners
        s.route("/hydbWS/json/hydb/activity_searchRecentWin.ws", req -> {
            JSONArray wins = hydb(st, a -> isDrawn(a), Comparator.comparing((JSONObject a) -> a.getString("updateTime")).reversed(), a -> {
                JSONObject u = st.user("userId", a.getString("winUserId"));
                return new JSONObject(true).fluentPut("winUserName", u == null ? "" : u.getString("userName"))
                        .fluentPut("commodityName", commodity(st, a).getString("commodityName"));
            });
            return wins == null ? ws(100, null) : ws(0, new JSONArray(wins.subList(0, Math.min(10, wins.size()))));
        });

        // running periods closest to their draw first
        s.route("/hydbWS/json/hydb/commodity_searchOneWillTheLottery.ws", req -> page(req, st, a -> isRunning(a),
                Comparator.comparingInt((JSONObject a) -> a.getIntValue("remaineWishingNo")), a -> goods(st, a, "introduceImg1", "commodityName")));

        s.route("/hydbWS/json/hydb/commodity_searchAllList.ws", req -> page(req, st, a -> isRunning(a),
                Comparator.comparingInt((JSONObject a) -> a.getIntValue("id")), a -> goods(st, a, "introduceImg1", "commodityName")));

        s.route("/hydbWS/json/hydb/commodity_searchCommodityTypeList.ws", req -> {
            JSONArray types = st.list("commodityTypes");
            return types.isEmpty() ? ws(99, null) : ws(0, types);
        });

        // periods of one category ("" = all)
        s.route("/hydbWS/json/hydb/commodity_searchActivityList.ws", req -> {
            String typeId = req.param("vo.typeId");
            if (typeId == null) return ws(97, null);
            if (!typeId.isEmpty() && st.list("commodityTypes").stream().noneMatch(t -> typeId.equals(((JSONObject) t).getString("id"))))
                return ws(97, null);
            JSONObject answer = page(req, st, a -> isRunning(a) && (typeId.isEmpty() || typeId.equals(commodity(st, a).getString("typeId"))),
                    Comparator.comparingInt((JSONObject a) -> a.getIntValue("id")), a -> goods(st, a, "shareImg", "describes"));
            return answer.getIntValue("total") == 0 && answer.getIntValue("status") == 0 ? ws(99, null) : answer;
        });

        s.route("/app/appStateless/queryFindList", req -> fail(100, "ok").fluentPut("returnMsg", st.list("findEntries")));

        // all users' share orders, newest first
        s.route("/prizeshop/hydbVisit/getUserLuckDrawList", req -> LotteryRoutes.shareList(st, req, null));
    }

    static boolean isRunning(JSONObject a) { return a.getIntValue("remaineWishingNo") > 0 && !isDrawn(a); }

    static boolean isDrawn(JSONObject a) { return a.getString("winUserId") != null && !a.getString("winUserId").isEmpty(); }

    /** The period's commodity; a missing one is a fault in the data (the server answers 500). */
    static JSONObject commodity(State st, JSONObject a) {
        for (Object o : st.list("commodities"))
            if (((JSONObject) o).getIntValue("id") == a.getIntValue("commodityId")) return (JSONObject) o;
        throw new IllegalStateException("no commodity " + a.get("commodityId"));
    }

    /** A goods card: urlPrefix, its picture field, and the period with the commodity's name in nameField (as commodityName or describes). */
    static JSONObject goods(State st, JSONObject a, String imgField, String nameField) {
        JSONObject c = commodity(st, a);
        JSONObject act = new JSONObject(true).fluentPut("id", a.get("id")).fluentPut("commodityId", a.get("commodityId"))
                .fluentPut("commodityName", c.get("commodityName")).fluentPut("showName", a.get("showName"))
                .fluentPut("maxJoinPeople", a.get("maxJoinPeople")).fluentPut("remaineWishingNo", a.get("remaineWishingNo"));
        JSONObject g = new JSONObject(true).fluentPut("urlPrefix", c.get("urlPrefix")).fluentPut(imgField, c.get(imgField));
        if (!"commodityName".equals(nameField)) g.put(nameField, c.get(nameField));
        return g.fluentPut("activity", act);
    }

    /** The periods chosen, sorted and shown as rows; a missing commodity gives null (status 100). */
    static JSONArray hydb(State st, Predicate<JSONObject> filter, Comparator<JSONObject> order, Function<JSONObject, JSONObject> row) {
        try {
            JSONArray out = new JSONArray();
            st.list("activities").stream().map(o -> (JSONObject) o).filter(filter).sorted(order).map(row).forEach(out::add);
            return out;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** One page (page, pageSize) of the rows, with their total count, in the status rules above. */
    static JSONObject page(Req req, State st, Predicate<JSONObject> filter, Comparator<JSONObject> order, Function<JSONObject, JSONObject> row) {
        int page = req.intParam("page", 0), size = req.intParam("pageSize", 0);
        if (page < 1 || size < 1) return ws(97, null);
        JSONArray all = hydb(st, filter, order, row);
        if (all == null) return ws(100, null);
        return ws(0, ApiServer.page(all, page, size)).fluentPut("total", all.size());
    }
}
