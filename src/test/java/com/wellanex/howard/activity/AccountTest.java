/*
 * Checks the account screen of a logged-in user: the balances it shows from the server, the screen
 * each row starts and the request code passed to the bill and deposit screens. It also covers the
 * toasts for refused loads and checks that the figures update after a payment on a deposit screen
 * it opened. open() logs in, builds the screen with no extras and settles its load before any
 * assertion.
 */
package com.wellanex.howard.activity;

import android.content.Intent;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /** As the home page's account entry starts it (no extras). */
    private AccountActivity open() throws Exception {
        login("13800000001", "123456");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        settle();
        return a;
    }

    @Test
    public void showsBalancesAndOpensEachRow() throws Exception {
        AccountActivity a = open();
        assertEquals("我的账户", text(a, R.id.center_title_tv));
        assertEquals("￥100.0", text(a, R.id.account_balance_tv));
        assertEquals("￥12.5", text(a, R.id.red_package_tv));
        assertEquals("300分", text(a, R.id.integral_tv));
        // rows and screens are parallel arrays: the row at index i must start the screen at the
        // same index.
        int[] rows = {R.id.deposit_layout, R.id.red_package_layout, R.id.integral_layout, R.id.bank_card_layout, R.id.device_deposit_layout};
        Class<?>[] screens = {DepositActivity.class, RedPacketActivity.class, IntegralActivity.class, BankCardActivity.class,
                DeviceDepositActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each click is followed at once by reading the started intent, so every check sees
            // only that click's intent.
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void walletBillOpensTheWalletBill() throws Exception {
        AccountActivity a = open();
        a.findViewById(R.id.right_title_tv).performClick();
        Intent bill = shadowOf(a).getNextStartedActivity();
        assertEquals(WalletBillActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(0, bill.getIntExtra("requestCode", -1));
    }

    @Test
    public void depositRowAfterTheRedPacketRowPassesRequestCodeZero() throws Exception {
        AccountActivity a = open();
        a.findViewById(R.id.red_package_layout).performClick();
        a.findViewById(R.id.deposit_layout).performClick();
        // Both taps start an activity, so one queued intent is dropped before the asserted one is
        // read.
        shadowOf(a).getNextStartedActivity();
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("requestCode", -1));
    }

    @Test
    public void refusalIsToasted() throws Exception {
        login("13800000001", "123456");
        // Changing the stored token on the server makes the next load a refused session.
        // Afterwards every response is replaced by a bare msg body, which the screen is expected
        // to toast verbatim.
        api.state().user("userId", "10001").put("token", "loggedInElsewhere");
        Robolectric.buildActivity(AccountActivity.class).setup();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统维护中\"}"));
        Robolectric.buildActivity(AccountActivity.class).setup();
        settle();
        assertEquals("系统维护中", lastToast());
    }

    @Test
    public void balancesFollowADeposit() throws Exception {
        // The expected figures move by 100 each way: the red packet from 150.5 to 50.5 and the
        // balance from 100.0 to 200.0.
        api.state().user("userId", "10001").put("redPacket", 150.5);
        AccountActivity a = open();
        a.findViewById(R.id.deposit_layout).performClick();
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        settle();
        deposit.findViewById(R.id.redpacket_layout).performClick();
        afterGuard();
        deposit.findViewById(R.id.deposit_layout).performClick();
        settle();
        // The account screen was never rebuilt, so these values show it refreshed while the
        // deposit screen was in front.
        assertEquals("￥200.0", text(a, R.id.account_balance_tv));
        assertEquals("￥50.5", text(a, R.id.red_package_tv));
    }
}
