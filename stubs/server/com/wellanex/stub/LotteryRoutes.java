// Test stand-in for the app's API server: lottery routes (lottery detail, orders and draws, the user's draw records and
// winnings, selling a prize, all winners, share-order lists and posting one, the one-dollar page and its user).
package com.wellanex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.wellanex.stub.ApiServer.*;
import static com.wellanex.stub.HomeRoutes.commodity;
import static com.wellanex.stub.HomeRoutes.isDrawn;

/**
 * Periods are HomeRoutes' "activities" of "commodities" (running while remaineWishingNo > 0 and no winUserId); here a running
 * period whose finish time ("periodFinishTimes", else the period's own finishTime) has passed is expired. "lotteryOrders"
 * = participations {orderId, userId, activityId, buyNumber, payTime, refunded}, paid with the user's integral; the order
 * that fills a period draws it: winning ticket = (sum of its order ids) % tickets bought, then the next period opens.
 * "prizeExchanges" = sold prizes; share orders are the posted "shareOrders" and HomeRoutes' "pastShareOrders".
 */
final class LotteryRoutes {
    static final int PAGE_SIZE = 10;

    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-lottery.json");

        // the user's periods (one row per period), newest first
        s.route("/hydb/getUserLuckDrawList", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            List<JSONObject> rows = new ArrayList<>();
            for (int i = st.list("lotteryOrders").size() - 1; i >= 0; i--) {
                JSONObject o = st.list("lotteryOrders").getJSONObject(i);
                if (!o.getString("userId").equals(u.getString("userId"))) continue;
                if (rows.stream().anyMatch(r -> r.getIntValue("activityId") == o.getIntValue("activityId"))) continue;
                JSONObject a = period(st, o.getIntValue("activityId")), row = record(st, a, u);
                int status = isDrawn(a) ? (u.getString("userId").equals(a.getString("winUserId")) ? 2 : 1)
                        : isExpired(st, a) ? (o.getBooleanValue("refunded") ? 4 : 3) : 0;
                JSONObject w = st.user("userId", a.getString("winUserId"));
                rows.add(row.fluentPut("status", status).fluentPut("remaineWishingNo", a.get("remaineWishingNo"))
                        .fluentPut("finishTime", finishTime(st, a)).fluentPut("openTime", a.getString("updateTime")).fluentPut("countDown", "")
                        .fluentPut("winUserImg", w == null ? "" : w.getString("portraitUrl")).fluentPut("winUserName", w == null ? "" : w.getString("userName")));
            }
            return ok(page(rows, req.intParam("page", 1), PAGE_SIZE));
        });

        // the periods the user won, newest first, with what became of each prize
        s.route("/hydb/getUserWinningList", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : sorted(st, a -> u.getString("userId").equals(a.getString("winUserId")))) {
                JSONObject row = record(st, a, u), ex = exchange(st, u, a.getIntValue("id")), so = shareOrder(st, u, a.getIntValue("id"));
                int value = commodity(st, a).getIntValue("commodityPrice");
                rows.add(row.fluentPut("redPacket", value)
                        .fluentPut("exchangeId", ex == null ? 0 : ex.getIntValue("exchangeId"))
                        .fluentPut("exchangeDesc", ex == null ? "卖了换钱可得" + value + "元红包" : "已换成" + value + "元红包")
                        .fluentPut("shareOrderId", so == null ? 0 : so.getIntValue("shareOrderId"))
                        .fluentPut("shareOrderDesc", so == null ? "晒出你的奖品吧~" : "已于" + so.getString("createDate") + "晒单"));
            }
            return ok(page(rows, req.intParam("page", 1), PAGE_SIZE));
        });

        // sells a won prize for red packets
        s.route("/hydb/userExchange", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject a = period(st, req.intParam("activityId", 0));
            if (a == null || !u.getString("userId").equals(a.getString("winUserId"))) return fail(201, "未找到该奖品");
            if (exchange(st, u, a.getIntValue("id")) != null) return fail(202, "该奖品已卖出");
            int value = commodity(st, a).getIntValue("commodityPrice");
            if (req.intParam("redPacket", -1) != value) return fail(203, "奖品价值有误");
            u.put("redPacket", u.getBigDecimal("redPacket").add(java.math.BigDecimal.valueOf(value)));
            AccountRoutes.addBill(st, u, 1, value, "1", "奖品卖了换钱");
            st.list("prizeExchanges").add(new JSONObject(true).fluentPut("exchangeId", st.nextId()).fluentPut("userId", u.getString("userId"))
                    .fluentPut("activityId", a.getIntValue("id")).fluentPut("redPacket", value).fluentPut("createDate", now()));
            return ok();
        });

        // one period with its commodity, winner and a page of its participants
        s.route("/hydbWS/json/hydb/orders_searchDetailList.ws", req -> {
            int page = req.intParam("page", 0), size = req.intParam("pageSize", 0);
            JSONObject a = period(st, req.intParam("vo.activityId", 0));
            if (page < 1 || size < 1) return ws(97, null);
            if (a == null) return ws(99, null);
            if (a.getIntValue("commodityId") != req.intParam("vo.commodityId", 0)) return ws(97, null);
            JSONObject c = commodity(st, a);
            JSONObject com = LoginRoutes.pick(c, "urlPrefix", "introduceImg1");
            JSONObject pics = st.obj("commodityPictures").getJSONObject(c.getString("id"));
            for (String f : new String[]{"introduceImg2", "introduceImg3", "detailImg1", "detailImg2", "detailImg3", "detailImg4", "detailImg5"})
                com.put(f, pics == null || pics.getString(f) == null ? "" : pics.getString(f));
            com.put("activity", new JSONObject(true).fluentPut("id", a.get("id")).fluentPut("commodityId", a.get("commodityId"))
                    .fluentPut("commodityName", c.get("commodityName")).fluentPut("showName", a.get("showName"))
                    .fluentPut("maxJoinPeople", a.get("maxJoinPeople")).fluentPut("remaineWishingNo", a.get("remaineWishingNo"))
                    .fluentPut("finishTime", finishTime(st, a)).fluentPut("wishingNo", a.getString("wishingNo"))
                    .fluentPut("updateTime", a.getString("updateTime")).fluentPut("targetState", targetState(a)));
            JSONObject winner = st.user("userId", a.getString("winUserId"));
            List<JSONObject> list = new ArrayList<>();
            for (int i = st.list("lotteryOrders").size() - 1; i >= 0; i--) {
                JSONObject o = st.list("lotteryOrders").getJSONObject(i);
                if (o.getIntValue("activityId") == a.getIntValue("id"))
                    list.add(new JSONObject(true).fluentPut("user", user(st.user("userId", o.getString("userId"))))
                            .fluentPut("payTime", o.get("payTime")).fluentPut("buyNumber", o.get("buyNumber")));
            }
            JSONObject data = new JSONObject(true).fluentPut("commodity", com)
                    .fluentPut("winOrd", winner == null ? null : new JSONObject(true).fluentPut("user", user(winner)).fluentPut("buyNumber", bought(st, a, winner)))
                    .fluentPut("list", page(list, page, size));
            return ws(0, data);
        });

        // the commodity's drawn periods, newest first
        s.route("/hydbWS/json/hydb/activity_searchOne.ws", req -> {
            int page = req.intParam("page", 0), size = req.intParam("pageSize", 0), cid = req.intParam("vo.commodityId", 0);
            if (page < 1 || size < 1) return ws(97, null);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : sorted(st, a -> isDrawn(a) && a.getIntValue("commodityId") == cid)) {
                JSONObject w = st.user("userId", a.getString("winUserId"));
                rows.add(new JSONObject(true).fluentPut("user", user(w)).fluentPut("showName", a.get("showName"))
                        .fluentPut("winBuyNumber", bought(st, a, w)).fluentPut("wishingNo", a.getString("wishingNo")).fluentPut("updateTime", a.get("updateTime")));
            }
            return rows.isEmpty() ? ws(99, null) : ws(0, page(rows, page, size));
        });

        // the commodity's running period
        s.route("/hydbWS/json/hydb/activity_searchNewActivity.ws", req -> {
            int cid = req.intParam("vo.commodityId", 0);
            for (Object o : st.list("activities")) {
                JSONObject a = (JSONObject) o;
                if (a.getIntValue("commodityId") == cid && !isDrawn(a) && !isExpired(st, a) && a.getIntValue("remaineWishingNo") > 0)
                    return ws(0, List.of(LoginRoutes.pick(a, "id", "commodityId")));
            }
            return ws(99, null);
        });

        // all drawn periods, newest first; img is a file name under /indiana/uploads/
        s.route("/hydbWS/json/hydb/activity_searchAllWin.ws", req -> {
            int page = req.intParam("page", 0), size = req.intParam("pageSize", 0);
            if (page < 1 || size < 1) return ws(97, null);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : sorted(st, HomeRoutes::isDrawn)) {
                JSONObject c = commodity(st, a), w = st.user("userId", a.getString("winUserId"));
                rows.add(new JSONObject(true).fluentPut("id", a.get("id")).fluentPut("commodityId", a.get("commodityId"))
                        .fluentPut("img", c.get("introduceImg1")).fluentPut("commodityName", c.get("commodityName")).fluentPut("showName", a.get("showName"))
                        .fluentPut("commodityPrice", a.get("maxJoinPeople")).fluentPut("wishingNo", a.getString("wishingNo"))
                        .fluentPut("winUserImg", w == null ? "" : w.getString("portraitUrl")).fluentPut("winUserName", w == null ? "" : w.getString("userName")));
            }
            JSONArray p = page(rows, page, size);
            return p.isEmpty() && page > 1 ? ws(99, null) : ws(0, p);
        });

        // buys buyNumber tickets of a period with the user's integral
        s.route("/hydbWS/json/hydb/orders_createOrder.ws", req -> {
            JSONObject u = st.user("userPhone", req.param("user"));
            if (u == null || !u.getString("token").equals(req.param("token")) || !u.getString("hydbUserId").equals(req.param("vo.userId")))
                return ws(100, "登录已失效，请重新登录");
            JSONObject a = period(st, req.intParam("vo.activityId", 0));
            if (a == null) return ws(99, null);
            int n = req.intParam("vo.buyNumber", 0);
            if (n < 1 || !String.valueOf(targetState(a)).equals(req.param("vo.targetState"))) return ws(97, null);
            int remain = a.getIntValue("remaineWishingNo");
            if (isDrawn(a) || remain <= 0 || isExpired(st, a)) return ws(103, "本期活动已结束，请参与下一期");
            if (n > remain) return ws(103, "本期仅剩" + remain + "人次，请减少参与人次");
            int integral = u.getIntValue("integral");
            if (integral < n) return ws(102, "积分不足");
            u.put("integral", integral - n);
            AccountRoutes.addBill(st, u, 2, n, "2", "参与抽奖");
            st.list("lotteryOrders").add(new JSONObject(true).fluentPut("orderId", st.nextId()).fluentPut("userId", u.getString("userId"))
                    .fluentPut("activityId", a.getIntValue("id")).fluentPut("buyNumber", n).fluentPut("payTime", now()).fluentPut("refunded", false));
            a.put("remaineWishingNo", remain - n);
            if (remain == n) draw(st, a);
            return integral == n ? ws(104, "抽奖成功，积分已用完") : ws(0, "抽奖成功");
        });

        // all share orders; those of one commodity
        s.route("/app/hydbVisit/getUserLuckDrawList", req -> shareList(st, req, null));
        s.route("/portal/hydbVisit/getUserLuckDrawList", req -> shareList(st, req, req.param("commodityId")));

        // ShareOrderActivity: a share order with its photos, listed like getUserLuckDrawList's items
        s.route("/app/hydbVisit/addShareOrder", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            if (req.param("shareDesc") == null || req.param("shareDesc").trim().isEmpty()) return fail(201, "请输入晒单内容");
            if (req.files("File").isEmpty()) return fail(202, "请至少选择一张图片");
            long id = st.nextId();
            JSONArray sor = new JSONArray();
            for (Req.Part f : req.files("File")) {
                long imgId = st.nextId();
                // The picture URL is built from the image id on the fixed example host, and the
                // uploaded bytes are kept by the stub's state under that URL.
                sor.add(new JSONObject(true).fluentPut("id", imgId).fluentPut("shareImg", st.keepFile("http://img.example/share/" + imgId + ".png", f.bytes())));
            }
            st.list("shareOrders").add(0, new JSONObject(true).fluentPut("shareOrderId", id).fluentPut("userId", u.getString("userId"))
                    .fluentPut("activityId", req.intParam("activityId", 0)).fluentPut("commodityId", req.intParam("commodityId", 0))
                    .fluentPut("shareDesc", req.param("shareDesc")).fluentPut("createDate", now())
                    .fluentPut("niceName", u.getString("userName")).fluentPut("userImg", u.getString("portraitUrl")).fluentPut("sorList", sor));
            return ok();
        });

        // the lottery site's user of this app user, created on the first call
        s.route("/app/snatch/getUserMsg", req -> {
            JSONObject u = st.userFor(req);
            if (u == null || !u.getString("userPhone").equals(req.param("userPhone"))) return badToken();
            JSONObject lu = st.obj("duobaoUsers").getJSONObject(u.getString("userId"));
            if (lu == null) st.obj("duobaoUsers").put(u.getString("userId"), lu = new JSONObject(true).fluentPut("id", "" + st.nextId()).fluentPut("token", st.newToken()));
            return ok().fluentPut("payBody", JSON.toJSONString(lu));
        });

        // the one-dollar page: greets the site user of luId/token; its links ask the app to log in or top up
        s.route("/hydbWS/index_one_dollar.html", req -> {
            String name = null;
            for (String id : st.obj("duobaoUsers").keySet()) {
                JSONObject lu = st.obj("duobaoUsers").getJSONObject(id);
                if (lu.getString("id").equals(req.param("luId")) && lu.getString("token").equals(req.param("token"))) name = st.user("userId", id).getString("userName");
            }
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>一元夺宝</title></head><body>"
                    + (name == null ? "<a href=\"m://myDuobao.com\">登录</a>" : "<p>" + name + "</p><a href=\"m://myTopUp.com\">充值</a>") + "</body></html>";
        });
    }

    static boolean isExpired(State st, JSONObject a) {
        String t = finishTime(st, a);
        return !isDrawn(a) && !t.isEmpty() && t.compareTo(now()) < 0;
    }

    static String finishTime(State st, JSONObject a) {
        String t = st.obj("periodFinishTimes").getString(a.getString("id"));
        return t != null ? t : a.getString("finishTime") == null ? "" : a.getString("finishTime");
    }

    static int targetState(JSONObject a) { return a.containsKey("targetState") ? a.getIntValue("targetState") : 1; }

    static JSONObject period(State st, int id) {
        for (Object o : st.list("activities")) if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        return null;
    }

    /** The periods chosen, last drawn first. */
    static List<JSONObject> sorted(State st, java.util.function.Predicate<JSONObject> filter) {
        return st.list("activities").stream().map(o -> (JSONObject) o).filter(filter)
                .sorted(Comparator.comparing((JSONObject a) -> a.getString("updateTime")).reversed()).toList();
    }

    /** The fields a draw record and a winning share (LuckInfo.LuckBean). */
    static JSONObject record(State st, JSONObject a, JSONObject u) {
        JSONObject c = commodity(st, a);
        return new JSONObject(true).fluentPut("activityId", a.get("id")).fluentPut("commodityId", a.get("commodityId"))
                .fluentPut("img", c.getString("urlPrefix") + c.getString("introduceImg1")).fluentPut("commodityName", c.get("commodityName"))
                .fluentPut("showName", a.get("showName")).fluentPut("commodityPrice", a.get("maxJoinPeople")).fluentPut("buyNumber", bought(st, a, u));
    }

    static int bought(State st, JSONObject a, JSONObject u) {
        int n = 0;
        for (Object x : st.list("lotteryOrders")) {
            JSONObject o = (JSONObject) x;
            if (u != null && o.getIntValue("activityId") == a.getIntValue("id") && o.getString("userId").equals(u.getString("userId"))) n += o.getIntValue("buyNumber");
        }
        return n;
    }

    static JSONObject user(JSONObject u) {
        return new JSONObject(true).fluentPut("img", u == null ? "" : u.getString("portraitUrl")).fluentPut("niceName", u == null ? "" : u.getString("userName"));
    }

    static JSONObject exchange(State st, JSONObject u, int activityId) {
        for (Object o : st.list("prizeExchanges"))
            if (((JSONObject) o).getIntValue("activityId") == activityId && ((JSONObject) o).getString("userId").equals(u.getString("userId"))) return (JSONObject) o;
        return null;
    }

    static JSONObject shareOrder(State st, JSONObject u, int activityId) {
        for (String key : new String[]{"shareOrders", "pastShareOrders"})
            for (Object o : st.list(key))
                if (((JSONObject) o).getIntValue("activityId") == activityId && ((JSONObject) o).getString("userId").equals(u.getString("userId"))) return (JSONObject) o;
        return null;
    }

    /** Draws a filled period from its recorded tickets and opens the commodity's next period. */
    static void draw(State st, JSONObject a) {
        List<JSONObject> orders = new ArrayList<>();
        long seed = 0;
        int tickets = 0;
        for (Object o : st.list("lotteryOrders"))
            if (((JSONObject) o).getIntValue("activityId") == a.getIntValue("id")) {
                orders.add((JSONObject) o);
                seed += ((JSONObject) o).getLongValue("orderId");
                tickets += ((JSONObject) o).getIntValue("buyNumber");
            }
        // The stub's draw is fixed by the order ids, not random. Take orders 7 (3 tickets) and 9
        // (2 tickets): the seed is 16, and 16 % 5 = 1, which is ticket index 1. That index falls
        // in order 7's range 0–2, so order 7's user wins and wishingNo becomes 10000002.
        int win = (int) (seed % tickets), n = win;
        for (JSONObject o : orders) {
            if (n < o.getIntValue("buyNumber")) { a.put("winUserId", o.getString("userId")); break; }
            n -= o.getIntValue("buyNumber");
        }
        a.put("wishingNo", "" + (10000001 + win));
        a.put("updateTime", now());
        long id = st.nextId();
        st.list("activities").add(new JSONObject(true).fluentPut("id", id).fluentPut("commodityId", a.get("commodityId"))
                .fluentPut("showName", "" + (Long.parseLong(a.getString("showName")) + 1)).fluentPut("maxJoinPeople", a.get("maxJoinPeople"))
                .fluentPut("remaineWishingNo", a.get("maxJoinPeople")).fluentPut("winUserId", "").fluentPut("wishingNo", "").fluentPut("updateTime", ""));
        // In this stub, each newly opened period closes seven days after the draw that opened it.
        st.obj("periodFinishTimes").put("" + id, inDays(7));
    }

    /** Share orders (of one commodity, or all) newest first, each with its period's commodityName and showName. */
    static JSONObject shareList(State st, Req req, String commodityId) {
        int page = req.intParam("page", 0);
        if (page < 1) return fail(201, "参数错误");
        List<JSONObject> all = new ArrayList<>();
        for (String key : new String[]{"shareOrders", "pastShareOrders"})
            for (Object o : st.list(key)) {
                JSONObject so = (JSONObject) o, a = period(st, so.getIntValue("activityId"));
                if (commodityId != null && !commodityId.equals(so.getString("commodityId"))) continue;
                JSONObject row = new JSONObject(true);
                row.putAll(so);
                if (a != null) row.fluentPut("showName", a.get("showName")).fluentPut("commodityName", commodity(st, a).get("commodityName"));
                all.add(row);
            }
        all.sort(Comparator.comparing((JSONObject o) -> o.getString("createDate")).reversed());
        return ok(page(all, page, PAGE_SIZE));
    }
}
