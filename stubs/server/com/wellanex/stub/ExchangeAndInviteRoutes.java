// Test stand-in for the app's API server: exchange record and invite routes (device exchange records, share reward / invite data).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static com.wellanex.stub.ApiServer.*;

final class ExchangeAndInviteRoutes {

    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-exchange-and-invite.json");

        // all exchange requests of the user ("equipmentSwops": opened by begEquipmentSwop, status 2 = finished)
        s.route("/app/appEquipment/findEquipmentSwopAll", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONArray mine = new JSONArray();
            for (Object o : st.list("equipmentSwops"))
                if (u.getString("userId").equals(((JSONObject) o).getString("userId"))) mine.add(o);
            return ok(mine);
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
    }
}
