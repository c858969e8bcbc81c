// Test stand-in for the app's API server: device and flow-card routes (device return and exchange, exchange records, device orders,
// flow-card binding).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.wellanex.stub.ApiServer.*;

final class DeviceRoutes {
    /** Fields of one return or exchange request (bean templet/DeviceReturnInfo.ReturnInfoBean). */
    static final String[] REQUEST_FIELDS = {"id", "userId", "issueDesc", "createDate", "status", "affirmFlag", "affirmDate",
            "expressFirm", "expressNo", "assessFlag"};
    /** Fields of one order row (bean DeviceOrderInfo.ReturnInfoBean). */
    static final String[] ORDER_FIELDS = {"createDate", "waybillNo", "specName", "remark", "orderSum", "portraitUrl"};

    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-device.json");

        // a new request (status 1, not yet received) in list "equipmentReturns" or "equipmentSwops"
        Route open = req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            String desc = req.param("issueDesc");
            if (desc == null || desc.trim().isEmpty()) return fail(201, "请填写问题描述");
            st.list(req.path.endsWith("Return") ? "equipmentReturns" : "equipmentSwops").add(new JSONObject(true)
                    .fluentPut("id", st.nextId()).fluentPut("userId", u.getIntValue("userId")).fluentPut("issueDesc", desc)
                    .fluentPut("createDate", now()).fluentPut("status", 1).fluentPut("affirmFlag", "N").fluentPut("affirmDate", "")
                    .fluentPut("expressFirm", "").fluentPut("expressNo", "").fluentPut("assessFlag", "N"));
            return ok();
        };
        s.route("/app/appEquipment/begEquipmentReturn", open);
        s.route("/app/appEquipment/begEquipmentSwop", open);

        // courier and waybill of the user's latest request
        Route express = req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject r = latest(st.list(req.path.endsWith("SwopBegExpress") ? "equipmentSwops" : "equipmentReturns"), u);
            if (r == null) return fail(201, "没有找到您的申请");
            if (isEmpty(req.param("expressFirm")) || isEmpty(req.param("expressNo"))) return fail(202, "请填写快递信息");
            r.put("expressFirm", req.param("expressFirm"));
            r.put("expressNo", req.param("expressNo"));
            return ok();
        };
        s.route("/app/appEquipment/updateBegExpress", express);
        s.route("/app/appEquipment/updateSwopBegExpress", express);

        // the user's latest request; success here is code 600
        Route find = req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject r = latest(st.list(req.path.endsWith("Swop") ? "equipmentSwops" : "equipmentReturns"), u);
            return ok(r == null ? null : LoginRoutes.pick(r, REQUEST_FIELDS)).fluentPut("code", 600);
        };
        s.route("/app/appEquipment/findEquipmentReturn", find);
        s.route("/app/appEquipment/findEquipmentSwop", find);

        // all exchange requests of the user ("equipmentSwops": opened by begEquipmentSwop, status 2 = finished)
        s.route("/app/appEquipment/findEquipmentSwopAll", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONArray mine = new JSONArray();
            for (Object o : st.list("equipmentSwops"))
                if (u.getString("userId").equals(((JSONObject) o).getString("userId"))) mine.add(o);
            return ok(mine);
        });

        // the user's paid orders, as one inner array
        s.route("/app/appEquipment/findEquipmentOrderList", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : st.list("deviceOrders").toJavaList(JSONObject.class))
                if (o.getString("userId").equals(u.getString("userId")) && o.getBooleanValue("paid"))
                    rows.add(LoginRoutes.pick(o, ORDER_FIELDS));
            return ok(List.of(rows));
        });

        // binds the flow card whose ICCID ends with cardIccid (and the MiFi mifiSn, when given) to the user
        s.route("/portal/appEquipment/bindingEquipment", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            String last8 = req.param("cardIccid");
            JSONObject card = null;
            for (JSONObject c : st.list("flowCards").toJavaList(JSONObject.class))
                if (!isEmpty(last8) && last8.length() == 8 && c.getString("iccid").endsWith(last8)) card = c;
            if (card == null) return fail(201, "卡号不存在");
            if (!isEmpty(card.getString("userId")) && !card.getString("userId").equals(u.getString("userId")))
                return fail(202, "该卡已被其他用户绑定");
            card.put("userId", u.getString("userId"));
            u.put("cardId", card.getString("iccid"));
            if (!isEmpty(req.param("mifiSn"))) u.put("mifiId", req.param("mifiSn"));
            return ok();
        });
    }

    /** The user's last request in the list, or null. */
    private static JSONObject latest(JSONArray list, JSONObject u) {
        JSONObject found = null;
        for (int i = 0; i < list.size(); i++)
            if (list.getJSONObject(i).getString("userId").equals(u.getString("userId"))) found = list.getJSONObject(i);
        return found;
    }

    private static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }
}
