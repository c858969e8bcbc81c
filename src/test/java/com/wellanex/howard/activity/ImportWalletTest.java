/*
 * Tests moving red-packet money into the wallet for a user who starts with 12.5 in red packets.
 * Amounts are typed into et_input_money and confirmed with ok_layout. Afterwards the server's
 * stored balances and the cached PersonalInfo are checked.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.widget.EditText;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImportWalletTest extends AppTest {

    /** ImportWalletActivity as RedPacketActivity's import_wallet_layout starts it. */
    private ImportWalletActivity open() throws Exception {
        return Robolectric.buildActivity(ImportWalletActivity.class,
                new Intent().putExtra("loginInfo", login("13800000001", "123456"))).setup().get();
    }

    private static void pay(ImportWalletActivity a, String money) {
        ((EditText) a.findViewById(R.id.et_input_money)).setText(money);
        a.findViewById(R.id.ok_layout).performClick();
    }

    @Test
    public void showsTheRedPacketsAndWarnsAboveThem() throws Exception {
        ImportWalletActivity a = open();
        assertEquals("红包充值飞币获取积分", text(a, R.id.center_title_tv));
        assertEquals("可用余额￥12.5", text(a, R.id.available_balance_tv));
        ((EditText) a.findViewById(R.id.et_input_money)).setText("20");
        // 20 is more than the 12.5 available, so the balance label switches to the over-limit text
        // as soon as the amount is typed, before any tap.
        assertEquals("提现金额超限", text(a, R.id.available_balance_tv));
    }

    @Test
    public void movesRedPacketsToTheWalletAndCloses() throws Exception {
        ImportWalletActivity a = open();
        pay(a, "5");
        settle();
        assertTrue(a.isFinishing());
        // Moving 5 gives red packet 12.50 − 5 = 7.50 and wallet 100.00 + 5 = 105.00. Both are
        // compared as plain BigDecimal strings with two places.
        assertEquals("7.50", api.state().user("userId", "10001").getBigDecimal("redPacket").toPlainString());
        assertEquals("105.00", api.state().user("userId", "10001").getBigDecimal("wallet").toPlainString());
        // The wallet in the PersonalInfo cached in preferences must also read 105, so the cache
        // agrees with the server.
        PersonalInfo cached = (PersonalInfo) new PreferenceUtils(app).readObject(Constant.ShareConstant.PERSONAL_KEY);
        assertEquals(105.0, cached.getReturnInfo().get(0).getWallet(), 0.001);
    }

    @Test
    public void checksTheAmountAndShowsTheServersRefusal() throws Exception {
        ImportWalletActivity a = open();
        // Empty and "." both count as no amount, 13 is more than 12.5, and 0.001 is refused as not
        // a valid amount. The same page takes every case in turn.
        String[][] cases = {{"", "请输入金额"}, {".", "请输入金额"}, {"13", "余额不足"}, {"0.001", "请输入有效的金额"}};
        for (String[] c : cases) {
            pay(a, c[0]);
            settle();
            assertEquals(c[1], lastToast());
        }
        // A reply carrying only a msg has that text shown as the toast.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统繁忙\"}"));
        pay(a, "5");
        settle();
        assertEquals("系统繁忙", lastToast());
    }
}
