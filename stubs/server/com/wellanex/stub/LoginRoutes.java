// Test stand-in for the app's API server: login and user-basics routes (login, the login page's picture, register, forgotten password,
// user record, event log, crash-log upload).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import static com.wellanex.stub.ApiServer.*;

final class LoginRoutes {
    /** Fields of checkLogin's returnInfo[0] (LoginActivity builds LoginInfo from them; cardId is LoginInfo's too). */
    static final String[] LOGIN_FIELDS = {"userId", "userPhone", "userPwd", "userName", "compellation", "specType",
            "createDate", "shareCode", "portraitUrl", "token", "hydbUserId", "cardId"};
    /** Fields of getSingleUser's returnInfo[0] (bean PersonalInfo). */
    static final String[] PERSONAL_FIELDS = {"userPhone", "userName", "portraitUrl", "wallet", "redPacket", "gold",
            "integral", "agent", "unMsgCount", "lotteryFlag", "cardId", "compellation", "idNumber", "cardholder",
            "depositBank", "bankCard"};

    static void register(ApiServer s) {
        State st = s.state();

        // LoginActivity's picture: the fields are top-level (bean LoginAd); type "1" = login page
        s.route("/appserver/appStateless/getBusinessInfo", req -> {
            JSONObject p = st.obj("businessPictures").getJSONObject(String.valueOf(req.param("type")));
            return p == null ? fail(101, "暂无图片") : ok().fluentPutAll(p);
        });

        s.route("/appserver/appStateless/checkLogin", req -> {
            JSONObject u = st.user("userPhone", req.param("userPhone"));
            if (u == null) return fail(201, "该手机号未注册");
            if (!u.getString("userPwd").equals(req.param("userPwd"))) return fail(202, "密码错误");
            u.put("token", st.newToken());
            u.put("clientId", req.param("clientId"));
            return ok(pick(u, LOGIN_FIELDS));
        });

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
            return ok(pick(u, LOGIN_FIELDS));
        });

        // ForgetPassActivity: an SMS code for a registered phone, then the new password against that code
        s.route("/appserver/appStateless/sendSmsCode", req -> {
            if (st.user("userPhone", req.param("userPhone")) == null) return fail(201, "该手机号未注册");
            // The stub only stores the six-digit code in smsCodes, where resetPwd compares it. No
            // text message goes out, so a test has to read the code from the state.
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

        s.route("/service/appNewUser/getSingleUser", req -> {
            JSONObject u = st.userFor(req);
            return u == null ? badToken() : ok(pick(u, PERSONAL_FIELDS));
        });

        // SubmitUtils.submitData(logType, userId, callback)
        s.route("/app/appVisit/addLog", req -> {
            st.list("events").add(new JSONObject(true).fluentPut("logType", req.param("logType")).fluentPut("userId", req.param("userId")));
            return ok();
        });

        // SubmitUtils.uploadLog(file, userId): multipart, file part "File" plus field userId
        s.route("/app/appVisit/uploadLog", req -> {
            for (Req.Part f : req.files("File"))
                st.list("crashLogs").add(new JSONObject(true).fluentPut("userId", req.param("userId"))
                        .fluentPut("fileName", f.filename()).fluentPut("content", new String(f.bytes(), StandardCharsets.UTF_8)));
            return ok();
        });
    }

    /** A copy of the record holding only these fields (missing ones as ""). */
    static JSONObject pick(JSONObject rec, String... fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) o.put(f, rec.containsKey(f) ? rec.get(f) : "");
        return o;
    }
}
