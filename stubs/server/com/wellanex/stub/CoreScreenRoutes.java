// Test stand-in for the app's API server: the calls of the core screens that no other route class serves (register,
// forgotten password, H5 payment polling and page, phone top-up, share-order post).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import static com.wellanex.stub.ApiServer.*;

final class CoreScreenRoutes {
    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-core-screen.json");

        // RegisterActivity: a new user, answered like checkLogin
        s.route("/appserver/appStateless/userRegister", req -> {
            String phone = req.param("userPhone"), pwd = req.param("userPwd");
            if (phone == null || !phone.matches("1\\d{10}")) return fail(201, "请输入正确的手机号");
            if (pwd == null || pwd.length() < 6) return fail(202, "密码不能少于6位");
            if (st.user("userPhone", phone) != null) return fail(203, "该手机号已注册");
            String code = req.param("shareCode");
            if (code != null && !code.isEmpty() && st.user("shareCode", code) == null) return fail(204, "邀请码不存在");
            String id = String.valueOf(st.nextId());
            JSONObject u = new JSONObject(true).fluentPut("userId", id).fluentPut("userPhone", phone).fluentPut("userPwd", pwd)
                    .fluentPut("token", st.newToken()).fluentPut("hydbUserId", "2" + id).fluentPut("userName", phone)
                    .fluentPut("specType", "0").fluentPut("createDate", now()).fluentPut("shareCode", "A" + id)
                    .fluentPut("referee", code == null ? "" : code).fluentPut("clientId", req.param("clientId"))
                    .fluentPut("wallet", 0).fluentPut("redPacket", 0).fluentPut("gold", 0).fluentPut("integral", 0)
                    .fluentPut("agent", "0").fluentPut("unMsgCount", 0).fluentPut("lotteryFlag", "N");
            st.list("users").add(u);
            return ok(LoginRoutes.pick(u, LoginRoutes.LOGIN_FIELDS));
        });

        // ForgetPassActivity: an SMS code for a registered phone, then the new password against that code
        s.route("/appserver/appStateless/sendSmsCode", req -> {
            if (st.user("userPhone", req.param("userPhone")) == null) return fail(201, "该手机号未注册");
            st.obj("smsCodes").put(req.param("userPhone"), String.format("%06d", new Random().nextInt(1000000)));
            return ok();
        });
        s.route("/appserver/appStateless/resetPwd", req -> {
            JSONObject u = st.user("userPhone", req.param("userPhone"));
            if (u == null) return fail(201, "该手机号未注册");
            String code = st.obj("smsCodes").getString(req.param("userPhone"));
            if (code == null || !code.equals(req.param("smsCode"))) return fail(202, "验证码错误");
            if (req.param("userPwd") == null || req.param("userPwd").length() < 6) return fail(203, "密码不能少于6位");
            st.obj("smsCodes").remove(req.param("userPhone"));
            u.put("userPwd", req.param("userPwd"));
            return ok();
        });

        // PayResultTask polls an order of list "payOrders" ({orderNo, paid, ...}) until paid
        s.route("/api/pay/getPayResult", req -> {
            JSONObject o = order(st, req.param("orderNo"));
            if (o == null) return fail(201, "订单不存在");
            return o.getBooleanValue("paid") ? ok() : fail(101, "未支付");
        });
        // the H5 pay page of a code-110 answer (PayActivity): GET shows it, POST pays the order as the pay notice does
        s.route("/api/pay/h5Pay", req -> {
            JSONObject o = order(st, req.param("orderNo"));
            if (o == null) return fail(201, "订单不存在");
            if ("POST".equals(req.method)) PayRoutes.pay(st, o);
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
            JSONObject p = null;
            for (Object x : st.list("phoneProducts"))
                if (((JSONObject) x).getString("productId").equals(req.param("productId"))) p = (JSONObject) x;
            if (p == null) return fail(201, "请选择充值金额");
            if (req.param("userPhone") == null || !req.param("userPhone").matches("1\\d{10}")) return fail(202, "请输入正确的手机号");
            String orderNo = "P" + st.nextId();
            st.list("payOrders").add(new JSONObject(true).fluentPut("orderNo", orderNo).fluentPut("type", "phone")
                    .fluentPut("userId", u.getString("userId")).fluentPut("productId", p.get("productId"))
                    .fluentPut("userPhone", req.param("userPhone")).fluentPut("paid", false));
            return ok(new JSONObject(true).fluentPut("appId", "wxstub").fluentPut("partnerId", "1900000109")
                    .fluentPut("prepayId", "wx" + orderNo).fluentPut("nonceStr", orderNo).fluentPut("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .fluentPut("packageValue", "Sign=WXPay").fluentPut("sign", "stub"));
        });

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
                sor.add(new JSONObject(true).fluentPut("id", imgId).fluentPut("shareImg", "http://img.example/share/" + imgId + ".png"));
            }
            st.list("shareOrders").add(0, new JSONObject(true).fluentPut("shareOrderId", id).fluentPut("userId", u.getString("userId"))
                    .fluentPut("activityId", req.intParam("activityId", 0)).fluentPut("commodityId", req.intParam("commodityId", 0))
                    .fluentPut("shareDesc", req.param("shareDesc")).fluentPut("createDate", now())
                    .fluentPut("niceName", u.getString("userName")).fluentPut("userImg", u.getString("portraitUrl")).fluentPut("sorList", sor));
            return ok();
        });
    }

    static JSONObject order(State st, String orderNo) {
        for (Object o : st.list("payOrders"))
            if (((JSONObject) o).getString("orderNo").equals(orderNo)) return (JSONObject) o;
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
