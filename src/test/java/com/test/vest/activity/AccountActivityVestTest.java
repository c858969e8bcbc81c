/*
 * Drives the vest account screen under Robolectric. Each test logs a user in through the shared
 * helpers, builds AccountActivity_Vest from a plain Intent and lets pending work settle. It then
 * checks the shown balances, the screen started by a row tap, or how the screen reacts to local
 * broadcasts. The server data behind api.state() is edited before or after opening to steer what
 * the screen receives. open() and tap() share the field a, so started() inspects the activity
 * built most recently.
 */
package com.test.vest.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.test.vest.VestTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.BankCardActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.IntegralActivity;
import com.wellanex.howard.activity.RedPacketActivity;
import com.wellanex.howard.activity.WalletBillActivity;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.AccountInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

/** Opened from the vest Mine tab's 我的账户 (logged in) with a plain Intent. */
public class AccountActivityVestTest extends VestTest {
    /**
     * Activity built by the latest open(), or directly by a test. tap() and the assertions read it
     * after it is set.
     */
    private AccountActivity_Vest a;

    /**
     * Logs in before building the activity so the screen starts with a logged-in user. settle()
     * then lets the start-up requests answer before any assertion reads the balances.
     */
    private AccountActivity_Vest open() throws Exception {
        login("13800000001", "123456");
        a = Robolectric.buildActivity(AccountActivity_Vest.class, new Intent()).setup().get();
        settle();
        return a;
    }

    /**
     * Opens a fresh screen for every tap, so each row test starts from the same state. It returns
     * the started Intent only after started() has checked its target class, so callers can go on
     * to inspect its extras.
     */
    private Intent tap(int id, Class<?> screen) throws Exception {
        open().findViewById(id).performClick();
        return started(a, screen);
    }

    @Test
    public void balancesAreShown() throws Exception {
        open();
        assertEquals("我的账户", text(a, R.id.center_title_tv));
        assertEquals("钱包账单", text(a, R.id.right_title_tv));
        assertEquals("￥100.0", text(a, R.id.account_balance_tv));
        assertEquals("￥12.5", text(a, R.id.red_package_tv));
        assertEquals("300分", text(a, R.id.integral_tv));
        // Balances are shown, yet this long digit string must not appear in any log message.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("6217000010001234567")));
    }

    @Test
    public void expiredTokenToastsTheServersMessage() throws Exception {
        login("13800000001", "123456");
        // The stored token of user 10001 is changed after login, so the app still holds the old
        // one. Its next request is refused, and the server's message is toasted.
        api.state().user("userId", "10001").put("token", "renewed");
        a = Robolectric.buildActivity(AccountActivity_Vest.class, new Intent()).setup().get();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    @Test
    public void walletBill() throws Exception {
        // Each row passes its own requestCode: 0 here, 1 for red packets and 2 for points. A
        // result of -1 would mean the extra is absent.
        assertEquals(0, tap(R.id.right_title_tv, WalletBillActivity.class).getIntExtra("requestCode", -1));
    }

    @Test
    public void depositOpensTheVestDeposit() throws Exception {
        tap(R.id.deposit_layout, DepositActivity_Vest.class);
    }

    @Test
    public void redPackets() throws Exception {
        Intent i = tap(R.id.red_package_layout, RedPacketActivity.class);
        assertEquals(1, i.getIntExtra("requestCode", -1));
        assertNotNull(i.getSerializableExtra("loginInfo"));
    }

    @Test
    public void points() throws Exception {
        assertEquals(2, tap(R.id.integral_layout, IntegralActivity.class).getIntExtra("requestCode", -1));
    }

    @Test
    public void bankCard() throws Exception {
        assertNotNull(tap(R.id.bank_card_layout, BankCardActivity.class).getSerializableExtra("loginInfo"));
    }

    @Test
    public void deviceDeposit() throws Exception {
        tap(R.id.device_deposit_layout, DeviceDepositActivity.class);
    }

    @Test
    public void broadcastsShowCachedOrRefetchedBalances() throws Exception {
        open();
        // The bank-card broadcast redraws from the cached AccountInfo, so the saved 1.5 appears
        // after only a short idle and with no settle().
        new PreferenceUtils(app).saveObject(ShareConstant.ACCOUNT_KEY, new AccountInfo("1.5", "2.5", "3", "", "", "", "0"));
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.wellanex.flow.bankcard_operate"));
        idle(10);
        assertEquals("￥1.5", text(a, R.id.account_balance_tv));
        // The deposit-state broadcast with state 0 fetches the balances again instead. The wallet
        // raised to 150 on the server is shown once settle() lets that request finish.
        api.state().user("userId", "10001").put("wallet", 150);
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.wellanex.flow.wallet_deposit_state").putExtra("state", 0));
        settle();
        assertEquals("￥150", text(a, R.id.account_balance_tv));
    }
}
