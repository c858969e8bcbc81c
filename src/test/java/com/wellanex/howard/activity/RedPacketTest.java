/*
 * Checks the red-packet screen for a logged-in user: its balance, the screen each row opens, the
 * bill it opens with the caller's requestCode, and the balance after money moves to the wallet.
 * open() logs in and builds the screen with requestCode 1, the extra the bill test expects to see
 * passed on.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.widget.EditText;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RedPacketTest extends AppTest {

    /** As the Mine tab's redpacket_layout starts it. */
    private RedPacketActivity open() throws Exception {
        login("13800000001", "123456");
        return Robolectric.buildActivity(RedPacketActivity.class, new Intent().putExtra("requestCode", 1)).setup().get();
    }

    @Test
    public void showsTheRedPacketsAndOpensEachRow() throws Exception {
        RedPacketActivity a = open();
        assertEquals("我的红包", text(a, R.id.center_title_tv));
        assertEquals("红包余额￥12.5", text(a, R.id.redpacket_info_tv));
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i].
        int[] rows = {R.id.import_bankcard_layout, R.id.import_wallet_layout, R.id.bank_card_layout,
                R.id.device_personalinfo_layout, R.id.device_deposit_layout};
        Class<?>[] screens = {ImportBankcardActivity.class, ImportWalletActivity.class, BankCardActivity.class,
                InfoPerfectActivity.class, DeviceDepositActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only that row's start.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void detailsOpenTheRedPacketBill() throws Exception {
        RedPacketActivity a = open();
        a.findViewById(R.id.right_title_tv).performClick();
        Intent bill = shadowOf(a).getNextStartedActivity();
        assertOpens(WalletBillActivity.class, bill);
        assertEquals(1, bill.getIntExtra("requestCode", -1));
    }

    @Test
    public void balanceFollowsATransferToTheWallet() throws Exception {
        RedPacketActivity a = open();
        a.findViewById(R.id.import_wallet_layout).performClick();
        ImportWalletActivity wallet = Robolectric.buildActivity(ImportWalletActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) wallet.findViewById(R.id.et_input_money)).setText("5");
        wallet.findViewById(R.id.ok_layout).performClick();
        settle();
        // The red-packet screen a is not rebuilt; after settling, its label must already show the
        // new balance.
        assertEquals("红包余额￥7.5", text(a, R.id.redpacket_info_tv));
    }
}
