/*
 * Tests the points page started with requestCode 2, as its caller starts it. With a login it shows
 * the user's points, and its detail link opens WalletBillActivity with that code passed on.
 * Without a login it shows no data, and each of three entries answers only with a coming-soon
 * toast.
 */
package com.wellanex.howard.activity;

import android.content.Intent;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IntegralTest extends AppTest {

    /** As AccountActivity_Vest's integral_layout starts it. */
    private IntegralActivity open() {
        return Robolectric.buildActivity(IntegralActivity.class, new Intent().putExtra("requestCode", 2)).setup().get();
    }

    @Test
    public void showsThePoints() throws Exception {
        login("13800000001", "123456");
        IntegralActivity a = open();
        assertEquals("我的积分", text(a, R.id.center_title_tv));
        // User 13800000001 holds 300 points on the server.
        assertEquals("我的积分300分", text(a, R.id.integral_info_tv));
    }

    @Test
    public void detailsOpenThePointsBill() throws Exception {
        login("13800000001", "123456");
        IntegralActivity a = open();
        a.findViewById(R.id.right_title_tv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertOpens(WalletBillActivity.class, intent);
        // The requestCode received is passed on unchanged. The default of -1 would show the extra
        // was missing.
        assertEquals(2, intent.getIntExtra("requestCode", -1));
    }

    @Test
    public void unopenedFeaturesSaySo() {
        // No login here, so the points line stays at the no-data text.
        IntegralActivity a = open();
        assertEquals("暂无数据", text(a, R.id.integral_info_tv));
        for (int id : new int[]{R.id.integral_use_layout, R.id.task_get_integral, R.id.integral_exchange_layout}) {
            a.findViewById(id).performClick();
            assertEquals("该功能正在开通,敬请期待", lastToast());
        }
    }
}
