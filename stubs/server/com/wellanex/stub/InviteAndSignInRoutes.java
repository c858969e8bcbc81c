// Test stand-in for the app's API server: invite and daily sign-in routes (invite page link and page, the user's invite data,
// daily sign-in).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static com.wellanex.stub.ApiServer.*;

final class InviteAndSignInRoutes {

    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-invite-and-sign-in.json");

        // the user's invite page (WebViewActivity without url): returnInfo[0] is the page URL as a plain string
        s.route("/app/appVisit/getShareHref", req -> {
            JSONObject u = st.user("userId", req.param("userId"));
            return u == null ? fail(201, "用户不存在") : ok(st.obj("invitePage").getString("href") + "?userId=" + u.getString("userId"));
        });
        // the invite page itself: its button is the app link m://myShare.com (share sheet)
        s.route("/share/invite.html", req -> {
            JSONObject u = st.user("userId", req.param("userId")), page = st.obj("invitePage");
            String code = u == null ? "" : u.getString("shareCode");
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.getString("title") + "</title></head><body><p>"
                    + page.getString("text") + "</p><p>邀请码 " + code + "</p><a href=\"m://myShare.com\">立即邀请</a></body></html>";
        });
        // the user's invite data: code, links and QR picture from the shareCode, reward = red packets from invitees
        s.route("/app/appUser/findUserShareInfo", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            String code = u.getString("shareCode");
            JSONObject card = st.obj("shareCard");
            double sum = 0;
            for (Object o : st.list("inviteRewards"))
                if (code.equals(((JSONObject) o).getString("shareCode"))) sum += ((JSONObject) o).getDoubleValue("redPacket");
            return ok(new JSONObject(true)
                    .fluentPut("qrCodeUrl", "http://img.example/qr/" + code + ".png")
                    .fluentPut("shareHref", card.getString("href") + "?shareCode=" + code)
                    .fluentPut("shareWxHref", card.getString("wxHref") + "?shareCode=" + code)
                    .fluentPut("shareCode", code)
                    .fluentPut("shareTitle", card.getString("title"))
                    .fluentPut("shareDesc", card.getString("desc"))
                    .fluentPut("redPacketSum", String.format("%.2f", sum)));
        });

        // SignActivity: the user's sign-in days (yyyyMMdd)
        s.route("/app/appAccount/findUserSignin", req -> {
            JSONObject u = st.userFor(req);
            return u == null ? badToken() : ok(days(st, u));
        });
        // signs today in: growth points (100) or, on every couponEvery-th sign-in day, a deposit coupon (101)
        s.route("/app/appAccount/addCheckUserSignin", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            String today = now().substring(0, 10).replace("-", "");
            JSONArray days = days(st, u);
            if (days.contains(today)) return fail(102, "今天已经签到过了");
            st.list("signins").add(new JSONObject(true).fluentPut("userId", u.getString("userId")).fluentPut("day", today));
            JSONObject rule = st.obj("signRule");
            if ((days.size() + 1) % rule.getIntValue("couponEvery") == 0) {
                st.list("signCoupons").add(new JSONObject(true).fluentPut("couponId", "" + st.nextId())
                        .fluentPut("userId", u.getString("userId")).fluentPut("sum", rule.get("couponSum"))
                        .fluentPut("desc", rule.getString("couponDesc")).fluentPut("used", false).fluentPut("createDate", now()));
                return fail(101, rule.getString("couponMsg"));
            }
            int integral = rule.getIntValue("integral");
            u.put("integral", u.getIntValue("integral") + integral);
            AccountRoutes.addBill(st, u, 2, "" + integral, "1", "每日签到");
            return fail(100, "签到成功").fluentPut("integral", integral);
        });
    }

    /** The user's sign-in days in the order they were made. */
    private static JSONArray days(State st, JSONObject u) {
        JSONArray a = new JSONArray();
        for (Object o : st.list("signins"))
            if (u.getString("userId").equals(((JSONObject) o).getString("userId"))) a.add(((JSONObject) o).getString("day"));
        return a;
    }
}
