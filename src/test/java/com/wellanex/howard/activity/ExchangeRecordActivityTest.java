/*
 * Robolectric tests for the exchange-record list. Each test starts ExchangeRecordActivity with a
 * LoginInfo extra, waits for its load to end, then checks either the rows it shows or the toast it
 * raises. The failure cases replace the server's reply through the network hook.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.LoginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

public class ExchangeRecordActivityTest extends AppTest {

    /** Opens the records as DeviceExchangeActivity's "换货记录" does. */
    private ListView open(LoginInfo loginInfo) {
        Intent intent = new Intent(app, ExchangeRecordActivity.class).putExtra("loginInfo", loginInfo);
        // The ListView is taken before settle() and read by the caller afterwards, so the rows
        // seen are the ones set once the load has ended.
        ListView list = Robolectric.buildActivity(ExchangeRecordActivity.class, intent).setup().get().findViewById(R.id.listview);
        settle();
        return list;
    }

    @Test
    public void listsTheUsersExchangeRequests() throws Exception {
        ListView list = open(login("13800000001", "123456"));
        // User 13800000001 has two requests, the first finished and the second still being
        // handled.
        assertEquals(2, list.getChildCount());
        assertEquals("换货提交时间: 2018-03-01 10:00:00", text(list.getChildAt(0), R.id.exchange_date_tv));
        assertEquals("状态: 已完成", text(list.getChildAt(0), R.id.exchange_state_tv));
        assertEquals("状态: 处理中", text(list.getChildAt(1), R.id.exchange_state_tv));
        assertEquals("信号时断时续", text(list.getChildAt(1), R.id.exchange_des_tv));
    }

    @Test
    public void failuresAreToldAndLeaveTheListEmpty() throws Exception {
        LoginInfo loginInfo = login("13800000001", "123456");
        // The login is kept but its token is replaced with "expired", so the server refuses it. A
        // getCount() of 0 shows that the adapter received no rows at all, not just that none were
        // laid out.
        loginInfo.setToken("expired");
        assertEquals(0, open(loginInfo).getCount());
        assertEquals("登录已失效，请重新登录", lastToast());

        // From here on, each case swaps the reply. An HTML page where JSON is expected gives the
        // parse-error toast, and a thrown IOException gives the load-failure toast.
        network(chain -> answer(chain, "text/html", "<html>请先登录WiFi</html>")); // a Wi-Fi login page
        open(login("13800000001", "123456"));
        assertEquals("解析数据错误", lastToast());

        network(chain -> { throw new IOException("offline"); });
        open(login("13800000001", "123456"));
        assertEquals("加载数据失败", lastToast());
    }
}
