// Test stand-in for the app's API server: login and user-basics routes (login, user record, event log, crash-log upload).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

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

        s.route("/appserver/appStateless/checkLogin", req -> {
            JSONObject u = st.user("userPhone", req.param("userPhone"));
            if (u == null) return fail(201, "该手机号未注册");
            if (!u.getString("userPwd").equals(req.param("userPwd"))) return fail(202, "密码错误");
            u.put("token", st.newToken());
            u.put("clientId", req.param("clientId"));
            return ok(pick(u, LOGIN_FIELDS));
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
