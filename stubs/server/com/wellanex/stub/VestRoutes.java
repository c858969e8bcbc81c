// Test stand-in for the app's API server: vest app routes, the vest app's home, flow store and deposit calls.
package com.wellanex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static com.wellanex.stub.ApiServer.*;

final class VestRoutes {
    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-vest.json");

        // HomeFragment_Vest: banners and activities of "vestHome"; a token sent must still be valid (else 400,
        // with the page the app then shows logged out)
        s.route("/flowapi/appAd/getHomeInfo", req -> {
            boolean expired = req.param("userId") != null && st.userFor(req) == null;
            return (expired ? badToken() : ok()).fluentPutAll(st.obj("vestHome"));
        });

        // the head card: wallet, flow usage (PayRoutes' userFlows), unread messages, bound device and card of the user
        s.route("/flowapi/appStateful/findHomeUserInfo", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject info = LoginRoutes.pick(u, "wallet", "unMsgCount", "mifiId", "orderStatus", "cardId");
            JSONObject flow = PayRoutes.flow(st, u);
            for (String f : new String[]{"flowTotal", "flowLeft"}) info.put(f, flow == null ? "0" : flow.getString(f));
            return ok(info.fluentPut("userId", u.getIntValue("userId")));
        });

        // FlowStoreFragment_Vest: the package catalogue "vestSpecs" as returnInfo[0]
        s.route("/flowapi/appFlow/findSpecList", req -> {
            JSONArray all = new JSONArray();
            all.add(st.list("vestSpecs"));
            return ok(all);
        });

        // DepositActivity_Vest: the price list "vestPrices"; firstFlag "Y" until the user has a paid deposit
        s.route("/app/appVisit/findPayPrice", req -> {
            JSONObject u = st.user("userId", req.param("userId"));
            if (u == null) return fail(201, "用户不存在");
            String first = "Y";
            for (Object o : st.list("payOrders")) {
                JSONObject d = (JSONObject) o;
                if ("deposit".equals(d.getString("type")) && u.getString("userId").equals(d.getString("userId")) && d.getBooleanValue("paid")) first = "N";
            }
            return ok(st.list("vestPrices")).fluentPut("firstFlag", first);
        });

        // a pending deposit order (PayRoutes' depositOrder, paid by payNotify) and what the pay SDK needs for it
        s.route("/app/pay/getOrderMessage", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject p = null;
            for (Object x : st.list("vestPrices"))
                if (((JSONObject) x).getString("priceId").equals(req.param("priceId"))) p = (JSONObject) x;
            if (p == null) return fail(201, "请选择套餐");
            String flag = req.param("payFlag");
            if (!"alipay".equals(flag) && !"weChat".equals(flag)) return fail(202, "不支持的支付方式");
            JSONObject o = PayRoutes.depositOrder(st, u, p, null).fluentPut("payFlag", flag);
            return ok("alipay".equals(flag) ? PayRoutes.alipayOrder(o) : PayRoutes.wxPayMsg(st, o));
        });
    }
}
