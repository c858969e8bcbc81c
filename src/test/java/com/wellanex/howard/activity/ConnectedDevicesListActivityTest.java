/*
 * Checks the connected-clients screen against the test router: it lists each client's name and
 * address and rereads the list on pull-down. It toasts when the router is offline or refuses the
 * admin login.
 */
package com.wellanex.howard.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.stub.RouterServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** 当前连接的用户（没有界面启动它，测试直接启动），对着路由器替身 */
public class ConnectedDevicesListActivityTest extends AppTest {

    private static RecyclerView list(ConnectedDevicesListActivity a) {
        // The RecyclerView sits two levels down: it is the first child of the first child of the
        // refresh layout.
        ViewGroup pull = (ViewGroup) ((ViewGroup) a.findViewById(R.id.autorefresh_layout)).getChildAt(0);
        return (RecyclerView) pull.getChildAt(0);
    }

    @Test
    public void showsTheRoutersClients() throws Exception {
        ConnectedDevicesListActivity a = Robolectric.setupActivity(ConnectedDevicesListActivity.class);
        assertEquals("当前连接的用户", text(a, R.id.center_title_tv));
        RecyclerView rv = list(a);
        // await polls until two rows exist before any row is read.
        await(() -> rv.getChildCount() >= 2);
        assertEquals("android-phone", text(rv.getChildAt(0), R.id.tv_device_name));
        assertEquals("192.168.1.101", text(rv.getChildAt(1), R.id.tv_device_state));
    }

    @Test
    public void pullingDownRereadsTheList() throws Exception {
        ConnectedDevicesListActivity a = Robolectric.setupActivity(ConnectedDevicesListActivity.class);
        RecyclerView rv = list(a);
        await(() -> rv.getChildCount() >= 2);
        router.devices().add(new RouterServer.Device("iPad", "AA:BB:CC:DD:EE:03", "192.168.1.102"));
        pullDown((View) rv.getParent());
        // The third row must exist and contain its name view before its text is read.
        await(() -> rv.getChildCount() > 2 && rv.getChildAt(2).findViewById(R.id.tv_device_name) != null);
        assertEquals("iPad", text(rv.getChildAt(2), R.id.tv_device_name));
    }

    @Test
    public void noRouterOrARefusedLoginAreReported() throws Exception {
        router.online(false);
        Robolectric.setupActivity(ConnectedDevicesListActivity.class);
        await(() -> "请连接设备WiFi网络".equals(lastToast()));
        router.online(true);
        // With the admin password changed on the router, the screen's login fails and it reports
        // this with its own toast.
        router.adminPassword("secret");
        Robolectric.setupActivity(ConnectedDevicesListActivity.class);
        await(() -> "解析WiFi名称和密码失败".equals(lastToast()));
    }
}
