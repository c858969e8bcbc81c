/*
 * Checks the bill list screen, where the requestCode extra picks which kind of bill it shows.
 * open() logs in, builds the screen with that code and settles. rows() then reads the same text
 * view from each list row.
 */
package com.wellanex.howard.activity;

import android.content.Intent;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class WalletBillTest extends AppTest {

    private WalletBillActivity open(int requestCode) throws Exception {
        login("13800000001", "123456");
        WalletBillActivity a = Robolectric.buildActivity(WalletBillActivity.class,
                new Intent().putExtra("requestCode", requestCode)).setup().get();
        settle();
        return a;
    }

    @Test // AccountActivity's "钱包账单" (requestCode 0)
    public void walletBillListsNewestFirstWithIncomeMarked() throws Exception {
        WalletBillActivity a = open(0);
        assertEquals("钱包账单", text(a, R.id.center_title_tv));
        // Code 0 lists the newest bill first. Income gets a plus sign after ￥ and spending has
        // none, for example 150.00 in and 50.00 out.
        assertEquals(List.of("钱包充值", "购买流量卡"), rows(a, R.id.des_tv));
        assertEquals(List.of("￥+150.00", "￥50.00"), rows(a, R.id.sum_tv));
        assertEquals("2017-04-02 09:30:00", rows(a, R.id.date_tv).get(0));
    }

    @Test
    public void eachKindShowsItsOwnBillsAndSigns() throws Exception {
        // Codes 3, 2 and 1 each use their own format: counts with 个, bare signed points, and
        // signed money with ￥.
        assertEquals(List.of("10个", "+60"), rows(open(3), R.id.sum_tv));
        assertEquals(List.of("+300"), rows(open(2), R.id.sum_tv));
        assertEquals(List.of("￥+12.50"), rows(open(1), R.id.sum_tv));
        // Moving 2.5 from red packets into the wallet through the API adds a new top row to both
        // the code 1 and the code 0 lists, as the fresh opens that follow show.
        post("/api/appAccount/userRedpacketToWallet", "userId", "10001", "token",
                login("13800000001", "123456").getToken(), "wallet", "2.5");
        assertEquals(List.of("红包充值到钱包", "邀请好友奖励"), rows(open(1), R.id.des_tv));
        assertEquals("红包充值", rows(open(0), R.id.des_tv).get(0));
        // Every request now gets a JSON reply with only msg, so opening the screen shows that msg
        // as a toast.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统繁忙\"}"));
        open(0);
        assertEquals("系统繁忙", lastToast());
    }
}
