// Test stand-in for the app's API server: payment and purchase routes (deposit prices, coupons and orders, pay types, the pay notice
// that pays an order, the H5 pay page and pay-result polling, the user's flow and packages, the flow-package catalogue, the flow-card
// and MiFi offers and their orders, phone top-up).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import static com.wellanex.stub.ApiServer.*;

final class PayRoutes {
    static final List<String> PAY_FLAGS = List.of("alipay", "weChat", "wechatScan", "wechatWap", "aliWap", "aliScan");
    /** The server's own pay page (h5Pay) that a code-110 answer and the scan/wap answers send the user to. */
    static final String PAY_PAGE = "http://www.payserver.example/api/pay/h5Pay?orderNo=";

    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-pay.json");

        // DepositActivity: the price tiles, the user's unused coupons (own and sign-in ones), red-packet balance, ad picture
        s.route("/api/appStateful/findPayPriceNew", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONArray coupons = new JSONArray();
            for (JSONObject c : coupons(st, u))
                coupons.add(new JSONObject(true).fluentPut("lotteryId", c.get("couponId")).fluentPut("productName", c.get("desc")));
            return ok().fluentPutAll(st.obj("depositPage")).fluentPut("returnMsg", st.list("depositPrices")).fluentPut("lotteryList", coupons)
                    .fluentPut("usableRedPacket", u.getBigDecimal("redPacket").setScale(2, RoundingMode.HALF_UP).toPlainString());
        });

        // DepositActivity (queryType) and WantFlowcardActivity (queryPayType): the pay rows shown and the one preselected
        s.route("/api/appVisit/getPayType", req -> ok().fluentPutAll(LoginRoutes.pick(st.obj("payConfig"), "payType", "defaultPayType", "wxAppId")));

        // pays deposit tile priceId out of the red packets: the wallet gets specPrice
        s.route("/api/appNewAccount/updateRedpacketToWallet", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject p = find(st.list("depositPrices"), "priceId", req.param("priceId"));
            if (p == null) return fail(101, "请选择充值金额");
            JSONObject c = coupon(st, u, req.param("lotteryId"));
            if (req.param("lotteryId") != null && c == null) return fail(102, "优惠券不可用");
            BigDecimal sum = p.getBigDecimal("specPrice");
            if (u.getBigDecimal("redPacket").compareTo(sum) < 0) return fail(103, "您的红包余额不足哦");
            u.put("redPacket", u.getBigDecimal("redPacket").subtract(sum));
            AccountRoutes.addBill(st, u, 1, sum, "2", "红包充值到钱包");
            credit(st, u, sum, c);
            return ok();
        });

        // a pending deposit order of tile priceId, answered per payFlag (code 110 = the server's own pay page, per payConfig)
        s.route("/api/pay/getOrderMessage", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject p = find(st.list("depositPrices"), "priceId", req.param("priceId"));
            if (p == null) return fail(101, "请选择充值金额");
            JSONObject c = coupon(st, u, req.param("lotteryId"));
            if (req.param("lotteryId") != null && c == null) return fail(102, "优惠券不可用");
            String flag = req.param("payFlag");
            if (!PAY_FLAGS.contains(flag)) return fail(104, "不支持的支付方式");
            JSONObject o = depositOrder(st, u, p, req.param("lotteryId"));
            if (h5(st, flag)) return h5Answer(o);
            if ("alipay".equals(flag)) return ok(alipayOrder(o));
            if ("weChat".equals(flag)) return ok(wxPayMsg(st, o));
            return ok(new JSONObject().fluentPut("sendUrl", PAY_PAGE + o.getString("orderNo")));
        });

        // the pay provider's notice (Alipay / WeChat server, or a test as them): the order is paid and takes effect
        s.route("/api/pay/payNotify", req -> {
            JSONObject o = find(st.list("payOrders"), "orderNo", req.param("orderNo"));
            if (o == null) return fail(201, "订单不存在");
            return pay(st, o) ? ok() : fail(202, "订单已支付");
        });

        // PayResultTask polls an order of list "payOrders" ({orderNo, paid, ...}) until paid
        s.route("/api/pay/getPayResult", req -> {
            JSONObject o = find(st.list("payOrders"), "orderNo", req.param("orderNo"));
            if (o == null) return fail(201, "订单不存在");
            return o.getBooleanValue("paid") ? ok() : fail(101, "未支付");
        });
        // the H5 pay page of a code-110 answer (PayActivity): GET shows it, POST pays the order as the pay notice does
        s.route("/api/pay/h5Pay", req -> {
            JSONObject o = find(st.list("payOrders"), "orderNo", req.param("orderNo"));
            if (o == null) return fail(201, "订单不存在");
            if ("POST".equals(req.method)) pay(st, o);
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                    + (o.getBooleanValue("paid") ? "<p>支付成功</p>" : "<form method=\"post\"><p>订单 " + o.getString("orderNo")
                    + "</p><button type=\"submit\">确认支付</button></form>") + "</body></html>";
        });

        // PhoneDepositActivity: call-credit products (array of arrays, as PhoneCostInfo), then a WeChat order
        s.route("/api/appStateful/findPhonePrice", req -> {
            if (st.userFor(req) == null) return badToken();
            JSONArray all = new JSONArray();
            all.add(st.list("phoneProducts"));
            return ok(all);
        });
        s.route("/api/pay/getPhoneOrderMessage", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject p = find(st.list("phoneProducts"), "productId", req.param("productId"));
            if (p == null) return fail(201, "请选择充值金额");
            if (req.param("userPhone") == null || !req.param("userPhone").matches("1\\d{10}")) return fail(202, "请输入正确的手机号");
            JSONObject o = new JSONObject(true).fluentPut("orderNo", "P" + st.nextId()).fluentPut("type", "phone")
                    .fluentPut("userId", u.getString("userId")).fluentPut("productId", p.get("productId"))
                    .fluentPut("userPhone", req.param("userPhone")).fluentPut("paid", false);
            st.list("payOrders").add(o);
            return ok(wxPayMsg(st, o));
        });

        // MineFlowActivity: the user's flow, the hot top-up package (specList) and the packages bought
        s.route("/app/appNewUserFlow/findUserFlow", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject f = flow(st, u);
            if (f == null) return fail(101, "您还没有办理流量卡");
            JSONArray bought = new JSONArray();
            for (Object o : st.list("flowPurchases"))
                if (u.getString("userId").equals(((JSONObject) o).getString("userId")))
                    bought.add(0, LoginRoutes.pick((JSONObject) o, "specId", "specName", "discountPrice", "createDate"));
            return ok(new JSONObject(true).fluentPutAll(f).fluentPut("userId", u.getIntValue("userId"))
                    .fluentPut("specList", listItem(specs(st, 3).get(0))).fluentPut("specListY", listItem(specs(st, 2).get(0)))
                    .fluentPut("buyFlowList", bought));
        });

        // MineOverlyingActivity: the packages of one specType and the detail picture
        s.route("/flowapp/appFlow/findSpecDetails", req -> {
            int type = req.intParam("specType", 3);
            JSONArray a = new JSONArray();
            for (JSONObject sp : specs(st, type)) a.add(LoginRoutes.pick(sp, "specId", "specName", "specLevel", "specDetails", "specRule", "specType"));
            if (a.isEmpty()) return fail(101, "暂无该类流量包");
            return ok(a).fluentPutAll(st.obj("flowSpecPages").getJSONObject("" + type));
        });

        // buys package specId with the wallet; a top-up (type 3) adds its flow at once, the others take effect next month
        s.route("/flowapp/appUserFlow/buyFlowByUserId", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject sp = find(st.list("flowSpecs"), "specId", req.param("specId"));
            if (sp == null) return fail(101, "流量包不存在");
            JSONObject f = st.obj("userFlows").getJSONObject(u.getString("userId"));
            if (f == null) return fail(102, "您还没有办理流量卡");
            BigDecimal price = sp.getBigDecimal("discountPrice");
            if (u.getBigDecimal("wallet").compareTo(price) < 0) return fail(103, "钱包余额不足，请先充值");
            u.put("wallet", u.getBigDecimal("wallet").subtract(price));
            AccountRoutes.addBill(st, u, 0, price, "2", "购买" + sp.getString("specName"));
            st.list("flowPurchases").add(LoginRoutes.pick(sp, "specId", "specName", "discountPrice")
                    .fluentPut("userId", u.getString("userId")).fluentPut("createDate", now()));
            if (sp.getIntValue("specType") == 3) f.put("flowTotal", f.getIntValue("flowTotal") + sp.getIntValue("flowSize"));
            return ok();
        });

        // FlowStoreActivity / FlowStoreFragment: the whole catalogue as one inner array
        s.route("/app/appFlow/findSpecList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : st.list("flowSpecs")) rows.add(listItem((JSONObject) o));
            return ok(List.of(rows));
        });

        // WantFlowcardActivity: the flow-card offer (specType 5)
        s.route("/api/appNewVisit/getEquipment", req -> {
            JSONObject offer = st.obj("equipmentOffers").getJSONObject(req.param("specType"));
            return offer == null ? fail(101, "暂无该商品") : ok(offer);
        });

        // a pending flow-card order: tier priceId, combo specId, the device when deviceId is given; listed in deviceOrders once paid
        s.route("/api/appNewStateful/getFlowPayBody", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject offer = st.obj("equipmentOffers").getJSONObject("5");
            if (address(st, u, req.param("addressId")) == null) return fail(201, "请添加收货地址哦");
            if (!offer.getString("equipmentId").equals(req.param("equipmentId"))) return fail(202, "商品不存在");
            JSONObject price = find(offer.getJSONArray("priceList"), "priceId", req.param("priceId"));
            JSONObject combo = find(offer.getJSONArray("specList"), "specId", req.param("specId"));
            if (price == null || combo == null) return fail(203, "请选择流量套餐");
            JSONObject device = offer.getJSONObject("specVO");
            boolean withDevice = device.getString("specId").equals(req.param("deviceId"));
            String flag = req.param("payFlag");
            if (!PAY_FLAGS.contains(flag)) return fail(104, "不支持的支付方式");
            BigDecimal sum = price.getBigDecimal("discountPrice").add(withDevice ? device.getBigDecimal("discountPrice") : BigDecimal.ZERO);
            JSONObject o = deviceOrder(st, u, "F", "flowcard", sum, combo.getString("specName"),
                    "小飞流量卡" + (withDevice ? "+" + device.getString("specName") : ""), offer.getString("productUrl"), req.param("addressId"));
            if (h5(st, flag)) return h5Answer(o);
            if ("alipay".equals(flag)) return ok().fluentPut("payBody", alipayOrder(o));
            if ("weChat".equals(flag)) return ok().fluentPut("wxPayMsg", wxPayMsg(st, o));
            return ok(new JSONObject().fluentPut("sendUrl", PAY_PAGE + o.getString("orderNo")));
        });

        // WantMifiDeviceActivity: the MiFi offer, then a pending device order (Alipay or WeChat only); paid, it sets the device deposit
        s.route("/app/appEquipment/getEquipment", req -> st.userFor(req) == null ? badToken() : ok(st.obj("mifiOffer")));
        s.route("/app/pay/getEquipmentOrderMsg", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject offer = st.obj("mifiOffer");
            if (address(st, u, req.param("addressId")) == null) return fail(201, "请添加收货地址哦");
            if (!offer.getString("equipmentId").equals(req.param("equipmentId"))) return fail(202, "商品不存在");
            String flag = req.param("payFlag");
            if (!"alipay".equals(flag) && !"weChat".equals(flag)) return fail(104, "不支持的支付方式");
            JSONObject o = deviceOrder(st, u, "M", "mifi", offer.getBigDecimal("discountPrice"), offer.getString("specName"),
                    "小飞MiFi设备", offer.getString("productUrl"), req.param("addressId"));
            return "alipay".equals(flag) ? ok().fluentPut("payBody", alipayOrder(o)) : ok().fluentPut("wxPayMsg", wxPayMsg(st, o));
        });
    }

    /** The user's unused deposit coupons: own ones and those won by signing in (InviteAndSignInRoutes' signCoupons). */
    static List<JSONObject> coupons(State st, JSONObject u) {
        List<JSONObject> a = new ArrayList<>();
        for (String key : new String[]{"depositCoupons", "signCoupons"})
            for (Object o : st.list(key))
                if (u.getString("userId").equals(((JSONObject) o).getString("userId")) && !((JSONObject) o).getBooleanValue("used")) a.add((JSONObject) o);
        return a;
    }

    private static JSONObject coupon(State st, JSONObject u, String id) {
        return id == null ? null : find(coupons(st, u), "couponId", id);
    }

    /** Pays the order, unless it is paid already (then false): it is marked paid and takes effect. */
    static boolean pay(State st, JSONObject o) {
        if (o.getBooleanValue("paid")) return false;
        o.put("paid", true);
        JSONObject u = st.user("userId", o.getString("userId"));
        if ("deposit".equals(o.getString("type"))) credit(st, u, o.getBigDecimal("sum"), coupon(st, u, o.getString("lotteryId")));
        if ("mifi".equals(o.getString("type"))) st.obj("deviceDeposits").put(u.getString("userId"), o.getString("orderSum"));
        return true;
    }

    /** A paid deposit: the wallet rises by sum (with its bill) and the coupon is used up. */
    private static void credit(State st, JSONObject u, BigDecimal sum, JSONObject coupon) {
        u.put("wallet", u.getBigDecimal("wallet").add(sum));
        AccountRoutes.addBill(st, u, 0, sum, "1", "小飞充值");
        if (coupon != null) coupon.put("used", true);
    }

    private static JSONObject find(List<?> list, String field, String value) {
        for (Object o : list)
            if (value != null && value.equals(((JSONObject) o).getString(field))) return (JSONObject) o;
        return null;
    }

    /** The user's flow (userFlows) with its flowLeft, or null without a flow card. */
    static JSONObject flow(State st, JSONObject u) {
        JSONObject f = st.obj("userFlows").getJSONObject(u.getString("userId"));
        return f == null ? null : new JSONObject(true).fluentPutAll(f).fluentPut("flowLeft", f.getIntValue("flowTotal") - f.getIntValue("flowAlready"));
    }

    private static List<JSONObject> specs(State st, int type) {
        List<JSONObject> a = new ArrayList<>();
        for (Object o : st.list("flowSpecs")) if (((JSONObject) o).getIntValue("specType") == type) a.add((JSONObject) o);
        return a;
    }

    private static JSONObject listItem(JSONObject spec) {
        return LoginRoutes.pick(spec, "specName", "specId", "listDesc", "discountPrice", "specType", "portraitUrl");
    }

    private static JSONObject address(State st, JSONObject u, String addressId) {
        JSONObject a = find(st.list("userAddresses"), "addressId", addressId);
        return a != null && u.getString("userId").equals(a.getString("userId")) ? a : null;
    }

    /** A pending order in list payOrders (polled by PayResultTask, paid by payNotify or the pay page). */
    private static JSONObject order(State st, JSONObject u, String prefix, String type, BigDecimal sum, String subject) {
        JSONObject o = new JSONObject(true).fluentPut("orderNo", prefix + st.nextId()).fluentPut("type", type)
                .fluentPut("userId", u.getString("userId")).fluentPut("paid", false).fluentPut("createDate", now())
                .fluentPut("orderSum", sum.setScale(2, RoundingMode.HALF_UP).toPlainString()).fluentPut("subject", subject);
        st.list("payOrders").add(o);
        return o;
    }

    /** A pending deposit order of price tile p (and coupon lotteryId); paid, the wallet rises by the tile's specPrice. */
    static JSONObject depositOrder(State st, JSONObject u, JSONObject p, String lotteryId) {
        return order(st, u, "D", "deposit", p.getBigDecimal("discountPrice"), "小飞充值" + p.getString("specName"))
                .fluentPut("priceId", p.get("priceId")).fluentPut("sum", p.get("specPrice")).fluentPut("lotteryId", lotteryId);
    }

    /** A device or flow-card order: the same record sits in DeviceRoutes' deviceOrders, so it is listed there once paid. */
    private static JSONObject deviceOrder(State st, JSONObject u, String prefix, String type, BigDecimal sum, String specName,
                                          String remark, String portraitUrl, String addressId) {
        JSONObject o = order(st, u, prefix, type, sum, remark).fluentPut("specName", specName).fluentPut("remark", remark)
                .fluentPut("waybillNo", "").fluentPut("portraitUrl", portraitUrl).fluentPut("addressId", addressId);
        st.list("deviceOrders").add(o);
        return o;
    }

    private static boolean h5(State st, String flag) {
        JSONArray flags = st.obj("payConfig").getJSONArray("h5PayFlags");
        return flags != null && flags.contains(flag);
    }

    private static JSONObject h5Answer(JSONObject o) {
        return fail(110, "请在支付页面完成支付").fluentPut("returnInfo", List.of(PAY_PAGE + o.getString("orderNo") + "," + o.getString("orderNo")));
    }

    static String alipayOrder(JSONObject o) {
        return "out_trade_no=" + o.getString("orderNo") + "&total_amount=" + o.getString("orderSum") + "&subject=" + o.getString("subject");
    }

    static JSONObject wxPayMsg(State st, JSONObject o) {
        return new JSONObject(true).fluentPut("appId", st.obj("payConfig").getString("wxAppId")).fluentPut("partnerId", "1900000109")
                .fluentPut("prepayId", "wx" + o.getString("orderNo")).fluentPut("nonceStr", o.getString("orderNo"))
                .fluentPut("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("packageValue", "Sign=WXPay")
                .fluentPut("sign", "stub");
    }
}
