// Test stand-in for the app's API server: account and money routes (balances, bank card, withdrawal, red packet to wallet, bills, invite earnings).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import static com.wellanex.stub.ApiServer.*;

final class AccountRoutes {
    /** Bill kinds = WalletBillActivity's requestCode: 0 wallet, 1 red packets, 2 integral, 3 gold; with the item keys ParseAccountUtil reads. */
    static final String[][] BILL_KEYS = {
            {"walletId", "dealSum", "dealType", "dealDesc"},
            {"redPacketId", "dealSum", "dealType", "dealDesc"},
            {"integralId", "integralSum", "integralType", "integralDesc"},
            {"goldId", "dealSum", "dealType", "dealDesc"}};
    static final int PAGE_SIZE = 5;

    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-account.json");

        s.route("/app/appAccount/getUserAccount", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            JSONObject a = LoginRoutes.pick(u, "wallet", "redPacket", "integral", "cardholder", "depositBank", "bankCard");
            Object deposit = st.obj("deviceDeposits").get(u.getString("userId"));
            return ok(a.fluentPut("mifiDeposit", deposit == null ? "0.00" : deposit));
        });

        s.route("/portal/appNewAccount/bindingUserbankCard", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            if (!u.getString("bankCard").isEmpty()) return fail(101, "您已绑定银行卡，请先解绑");
            for (String f : new String[]{"cardholder", "depositBank", "subBranch", "bankCard"}) u.put(f, req.param(f));
            return ok();
        });

        s.route("/portal/appNewAccount/unbindingUserbankCard", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            if (u.getString("bankCard").isEmpty()) return fail(101, "您还没有绑定银行卡");
            for (String f : new String[]{"cardholder", "depositBank", "subBranch", "bankCard"}) u.put(f, "");
            return ok();
        });

        s.route("/app/appAccount/findUserUsableRedPacket", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            return ok().fluentPut("usableRedPacket", u.getBigDecimal("redPacket").setScale(2, RoundingMode.HALF_UP).toPlainString());
        });

        s.route("/app/appAccount/addUserWithdraw", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            BigDecimal sum = amount(req.param("withdrawSum"));
            if (sum == null) return fail(101, "请输入有效的金额");
            if (sum.compareTo(u.getBigDecimal("redPacket")) > 0) return fail(102, "余额不足");
            if (u.getString("bankCard").isEmpty()) return fail(103, "请先绑定银行卡");
            u.put("redPacket", u.getBigDecimal("redPacket").subtract(sum));
            st.list("withdrawals").add(new JSONObject(true).fluentPut("userId", u.getString("userId"))
                    .fluentPut("withdrawSum", sum).fluentPut("bankCard", u.getString("bankCard")).fluentPut("createDate", now()));
            addBill(st, u, 1, sum, "2", "提现到银行卡");
            return ok();
        });

        s.route("/api/appAccount/userRedpacketToWallet", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            BigDecimal sum = amount(req.param("wallet"));
            if (sum == null) return fail(101, "请输入有效的金额");
            if (sum.compareTo(u.getBigDecimal("redPacket")) > 0) return fail(102, "余额不足");
            u.put("redPacket", u.getBigDecimal("redPacket").subtract(sum));
            u.put("wallet", u.getBigDecimal("wallet").add(sum));
            addBill(st, u, 1, sum, "2", "红包充值到钱包");
            addBill(st, u, 0, sum, "1", "红包充值");
            return ok();
        });

        // WalletBillActivity: billType = its requestCode, page 1, 2, ... (newest first)
        s.route("/app/appAccount/findUserBill", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            int type = req.intParam("billType", -1);
            if (type < 0 || type > 3) return fail(101, "账单类型错误");
            String[] k = BILL_KEYS[type];
            List<JSONObject> mine = new ArrayList<>();
            for (int i = st.list("accountBills").size() - 1; i >= 0; i--) {
                JSONObject b = st.list("accountBills").getJSONObject(i);
                if (b.getString("userId").equals(u.getString("userId")) && b.getIntValue("billType") == type)
                    mine.add(new JSONObject(true).fluentPut("userId", b.getString("userId")).fluentPut(k[0], b.get("billId"))
                            .fluentPut(k[1], b.get("sum")).fluentPut(k[2], b.get("type"))
                            .fluentPut("createDate", b.get("createDate")).fluentPut(k[3], b.get("desc")));
            }
            return ok(page(mine, req.intParam("page", 1), PAGE_SIZE));
        });

        s.route("/app/appNewUser/userEarnings", req -> {
            JSONObject u = st.userFor(req);
            if (u == null) return badToken();
            String today = now().substring(0, 10);
            BigDecimal total = BigDecimal.ZERO, day = BigDecimal.ZERO;
            int goldSum = 0, goldDay = 0;
            List<JSONObject> list = new ArrayList<>();
            for (Object o : st.list("inviteEarnings")) {
                JSONObject e = (JSONObject) o;
                if (!e.getString("userId").equals(u.getString("userId"))) continue;
                boolean isToday = e.getString("createDate").startsWith(today);
                total = total.add(e.getBigDecimal("dealSum"));
                goldSum += e.getIntValue("gold");
                if (isToday) { day = day.add(e.getBigDecimal("dealSum")); goldDay += e.getIntValue("gold"); }
                list.add(LoginRoutes.pick(e, "dealSum", "createDate", "dealDesc", "userPhones"));
            }
            return ok(new JSONObject(true).fluentPut("redPacket", u.getBigDecimal("redPacket").toPlainString())
                    .fluentPut("gold", u.getIntValue("gold")).fluentPut("dealSumS", total.toPlainString())
                    .fluentPut("dealSumDay", day.toPlainString()).fluentPut("goldSum", "" + goldSum).fluentPut("goldSumDay", "" + goldDay)
                    .fluentPut("redpacketList", page(list, req.intParam("page", 1), PAGE_SIZE)));
        });
    }

    /** Adds an entry to one of the user's bills (kind 0 wallet, 1 red packets, 2 integral, 3 gold; type "1" = income). */
    static void addBill(State st, JSONObject user, int kind, Object sum, String type, String desc) {
        st.list("accountBills").add(new JSONObject(true).fluentPut("billId", "" + st.nextId()).fluentPut("userId", user.getString("userId"))
                .fluentPut("billType", kind).fluentPut("sum", sum).fluentPut("type", type).fluentPut("createDate", now()).fluentPut("desc", desc));
    }

    /** A positive amount with at most two decimals, else null. */
    private static BigDecimal amount(String s) {
        try {
            BigDecimal b = new BigDecimal(s.trim());
            return b.signum() > 0 && b.scale() <= 2 ? b : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
