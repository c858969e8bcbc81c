// Test stand-in for the app's API server: user and settings routes (profile, real-name info, password, logout, feedback, FAQ,
// messages, agent application, addresses).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.wellanex.stub.ApiServer.*;

final class UserRoutes {
    static final int PAGE_SIZE = 10;
    static final String[] ADDRESS_FIELDS = {"recipient", "recipientPhone", "province", "city", "region", "detailsAddress"};

    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-user.json");

        s.route("/app/appVisit/uploadPortrait", req -> {
            JSONObject u = st.user("userId", req.param("userId"));
            List<Req.Part> files = req.files("File");
            if (u == null || files.isEmpty()) return fail(201, "上传失败");
            String url = st.keepFile("http://img.example/portrait/" + u.getString("userId") + "_" + st.nextId() + ".png", files.get(0).bytes());
            st.list("portraits").add(new JSONObject(true).fluentPut("url", url).fluentPut("fileName", files.get(0).filename())
                    .fluentPut("size", files.get(0).bytes().length));
            u.put("portraitUrl", url);
            return fail(100, "上传成功");
        });

        s.route("/app/appUser/updateUserName", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            u.put("userName", req.param("userName"));
            return fail(100, "设置成功");
        });

        s.route("/app/appStateless/uploadUserInfo", req -> {
            JSONObject u = st.user("userId", req.param("userId"));
            if (u == null) return fail(201, "用户不存在");
            if (req.files("File").size() < 3) return fail(202, "请上传三张身份证照片");
            JSONArray photos = new JSONArray();
            for (Req.Part f : req.files("File")) photos.add(st.keepFile("http://img.example/idcard/" + st.nextId() + ".png", f.bytes()));
            u.put("compellation", req.param("compellation"));
            u.put("idNumber", req.param("idNumber"));
            st.list("realNameInfos").add(new JSONObject(true).fluentPut("userId", u.getString("userId"))
                    .fluentPut("compellation", req.param("compellation")).fluentPut("idNumber", req.param("idNumber")).fluentPut("photos", photos));
            return fail(100, "资料提交成功");
        });

        s.route("/flowapp/appUser/updatePwd", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            if (!u.getString("userPwd").equals(req.param("oldPwd"))) return fail(201, "旧密码错误");
            u.put("userPwd", req.param("newPwd"));
            return fail(100, "密码修改成功");
        });

        s.route("/app/appUser/chickLogout", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            u.put("token", "");
            return fail(100, "退出成功");
        });

        s.route("/hydbWS/json/hydb/user_loginOut.ws", req -> ws(st.user("userPhone", req.param("vo.phone")) == null ? 1 : 0, null));

        s.route("/app/appVisit/addFeedback", req -> {
            st.list("feedbacks").add(new JSONObject(true).fluentPut("feedbackText", req.param("feedbackText"))
                    .fluentPut("contactWay", req.param("contactWay")));
            return fail(100, "提交成功，感谢您的反馈");
        });

        s.route("/app/appVisit/getFaqMsg", req -> ok(List.of(st.list("faqs"))));

        // 我的消息: the user's messages other than referee ones (msgType 5), plus the unread referee count
        s.route("/api/appAccount/findUserMsg", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            long unread = msgs(st, u, m -> "5".equals(m.getString("msgType")) && "N".equals(m.getString("msgFlag"))).size();
            return ok(page(msgs(st, u, m -> !"5".equals(m.getString("msgType"))), req.intParam("page", 1), PAGE_SIZE)).fluentPut("unreadReferrerCount", String.valueOf(unread));
        });
        s.route("/api/appAccount/deleteUserMsg", req -> deleteMsgs(st, req, m -> !"5".equals(m.getString("msgType"))));

        s.route("/service/appAccount/findUserMsg", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            return ok(page(msgs(st, u, m -> m.getString("msgType").equals(req.param("msgType"))), req.intParam("page", 1), PAGE_SIZE));
        });
        s.route("/service/appAccount/deleteUserMsg", req -> deleteMsgs(st, req, m -> m.getString("msgType").equals(req.param("msgType"))));

        s.route("/app/appAccount/updateUserMsg", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            List<JSONObject> found = msgs(st, u, m -> m.getString("msgId").equals(req.param("msgId")));
            if (found.isEmpty()) return fail(201, "消息不存在");
            found.get(0).put("msgFlag", "Y");
            countUnread(st, u);
            return ok();
        });
        s.route("/app/appAccount/deleteUserMsg", req -> deleteMsgs(st, req, m -> m.getString("msgId").equals(req.param("msgId"))));

        s.route("/portal/appAgent/agentCheck", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            if ("1".equals(u.getString("agent"))) return fail(201, "您已经是代理");
            for (Object o : st.list("agentApplies"))
                if (u.getString("userId").equals(((JSONObject) o).getString("userId"))) return fail(202, "您已提交过申请，请等待审核");
            st.list("agentApplies").add(new JSONObject(true).fluentPut("userId", u.getString("userId")));
            return fail(100, "申请已提交，请等待审核");
        });

        s.route("/app/appUser/findUserAddress", req -> {
            JSONObject u = st.userFor(req);
            return u == null ? badToken() : ok(addresses(st, u));
        });
        s.route("/app/appUser/addUserAddress", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject a = new JSONObject(true).fluentPut("addressId", String.valueOf(st.nextId())).fluentPut("userId", u.getString("userId"));
            for (String f : ADDRESS_FIELDS) a.put(f, req.param(f));
            a.put("defaultFlag", req.param("defaultFlag"));
            st.list("userAddresses").add(a);
            return fail(100, "添加成功");
        });
        s.route("/app/appUser/updateUserAddress", req -> address(st, req, (u, a) -> {
            for (String f : ADDRESS_FIELDS) a.put(f, req.param(f));
        }));
        s.route("/app/appUser/updateUserDefaultAddress", req -> address(st, req, (u, a) -> {
            for (JSONObject other : addresses(st, u)) other.put("defaultFlag", "N");
            a.put("defaultFlag", "Y");
        }));
        s.route("/app/appUser/deleteUserAddress", req -> address(st, req, (u, a) -> st.list("userAddresses").remove(a)));
    }

    /** The user's messages that match, newest first. */
    static List<JSONObject> msgs(State st, JSONObject u, Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : st.list("userMsgs")) {
            JSONObject m = (JSONObject) o;
            if (u.getString("userId").equals(m.getString("userId")) && which.test(m)) out.add(m);
        }
        out.sort(Comparator.comparing((JSONObject m) -> m.getString("createDate")).reversed());
        return out;
    }

    static Object deleteMsgs(State st, Req req, Predicate<JSONObject> which) {
        JSONObject u = st.userFor(req);
        if (u == null) return badToken();
        st.list("userMsgs").removeAll(msgs(st, u, which));
        countUnread(st, u);
        return fail(100, "删除成功");
    }

    /** getSingleUser's unMsgCount follows the user's unread messages. */
    static void countUnread(State st, JSONObject u) {
        u.put("unMsgCount", msgs(st, u, m -> "N".equals(m.getString("msgFlag"))).size());
    }

    static List<JSONObject> addresses(State st, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : st.list("userAddresses"))
            if (u.getString("userId").equals(((JSONObject) o).getString("userId"))) out.add((JSONObject) o);
        return out;
    }

    /** Runs the change on the user's address addressId. */
    static Object address(State st, Req req, java.util.function.BiConsumer<JSONObject, JSONObject> change) {
        JSONObject u = st.userFor(req);
        if (u == null) return badToken();
        for (JSONObject a : addresses(st, u)) {
            if (a.getString("addressId").equals(req.param("addressId"))) {
                change.accept(u, a);
                return fail(100, "操作成功");
            }
        }
        return fail(201, "地址不存在");
    }
}
