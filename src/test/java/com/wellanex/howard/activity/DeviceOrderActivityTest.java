/*
 * Checks the order list screen. Only paid orders are listed, each with its date, courier, waybill
 * and total lines. An account with none shows the empty text, and a token changed on the server
 * after login yields the login-expired toast.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ListView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class DeviceOrderActivityTest extends AppTest {

    @Test // MineFragment "我的订单" starts it with its intent, no extras
    public void paidOrdersAreListed() throws Exception {
        login("13800000001", "123456");
        DeviceOrderActivity orders = Robolectric.setupActivity(DeviceOrderActivity.class);
        settle();
        assertEquals("我的订单", text(orders, R.id.center_title_tv));
        ListView list = orders.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());   // the unpaid order is not listed
        // getView with no view to reuse builds the first row, so its formatted texts can be read
        // directly.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("下单时间: 2017-06-01 12:00:00", text(row, R.id.tv_order_date));
        assertEquals("快递公司: 速尔快递", text(row, R.id.tv_express_company));
        assertEquals("快递单号: 880012345678", text(row, R.id.tv_express_number));
        assertEquals("总计￥ 199.00", text(row, R.id.tv_order_money));
        assertEquals(View.GONE, orders.findViewById(R.id.tv_no_order).getVisibility());
    }

    @Test
    public void noOrdersOrABadTokenAreShown() throws Exception {
        login("13800000003", "888888");
        DeviceOrderActivity orders = Robolectric.setupActivity(DeviceOrderActivity.class);
        settle();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.tv_no_order).getVisibility());

        // Changing the token on the server while the app keeps the old one makes the next load
        // fail.
        api.state().user("userId", "10003").put("token", "expired");
        Robolectric.setupActivity(DeviceOrderActivity.class);
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }
}
