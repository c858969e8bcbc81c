/*
 * Tests the vest device-management tab, whose rows first probe the router at Constant.MIFI_HOST
 * and open a page only after that. device() builds the vest app, keeps the activity in a and
 * switches to the device tab. awaitStarted() waits for the probe to start a screen before checking
 * it. Some tests reach the fragment's httpClient by reflection, as element 2 of mBaseFragments, to
 * rewrite the router's answers or hold a request. router.online(false) makes the router
 * unreachable.
 */
package com.test.vest.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.test.vest.VestTest;
import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AlterWifiPassActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.SkipActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The vest tab 设备管理; the router is the MiFi stand-in (Constant.MIFI_HOST). */
public class DeviceManageFragmentVestTest extends VestTest {
    private MainActivity_Vest a;

    /**
     * Each call builds a new activity and replaces a.
     */
    private View device() {
        a = vest();
        return tab(a, R.id.rg_device);
    }

    private Intent awaitStarted(Class<?> screen) {
        // The probe finishes later than the click, so started() is called only once an Intent is
        // queued. Peeking leaves that Intent in place for started() to consume.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return started(a, screen);
    }

    @Test
    public void pageShowsTitleAndConnectLink() {
        View page = device();
        assertEquals("设备管理", text(page, R.id.center_title_tv));
        // As a tab page it hides the back arrow and uses the right title as a link.
        assertEquals(View.GONE, page.findViewById(R.id.image_back).getVisibility());
        TextView right = page.findViewById(R.id.right_title_tv);
        assertEquals("去连接WiFi", right.getText().toString());
        assertEquals(a.getResources().getColor(R.color.top_title_color), right.getCurrentTextColor());
    }

    @Test
    public void connectLinkOpensWifiSettings() {
        device().findViewById(R.id.right_title_tv).performClick();
        started(a, SkipActivity.class);
    }

    @Test
    public void renameProbesTheRouterThenOpensItsPage() {
        View page = device();
        page.findViewById(R.id.modify_wifi_name_layout).performClick();
        // A progress dialog with this message shows while the router is probed. On success,
        // index.html on the router host is opened.
        assertEquals("设备WiFi搜索中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(Constant.MIFI_HOST + "/index.html", awaitStarted(WebViewActivity.class).getStringExtra("url"));
        // With no active network the probe is skipped: the tap only toasts and starts no screen.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.modify_wifi_name_layout).performClick();
        assertEquals("网络不可用，请检查网络设置", lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void passwordProbesTheRouterThenOpensTheForm() {
        device().findViewById(R.id.modify_wifi_pass_layout).performClick();
        awaitStarted(AlterWifiPassActivity.class);
    }

    @Test
    public void devicesProbeTheRouterThenOpenItsPage() {
        device().findViewById(R.id.look_devices_layout).performClick();
        assertEquals(Constant.MIFI_HOST + "/index.html", awaitStarted(WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void depositOpensDeviceDepositOrLogin() throws Exception {
        View page = device();
        page.findViewById(R.id.device_deposit_layout).performClick();
        // Logged out, the row leads to login. After login, the same page opens the device deposit
        // screen instead.
        started(a, LoginActivity.class);
        login("13800000001", "123456");
        page.findViewById(R.id.device_deposit_layout).performClick();
        started(a, DeviceDepositActivity.class);
    }

    @Test
    public void unreachableRouterOffersToConnect() {
        router.online(false);
        device().findViewById(R.id.modify_wifi_pass_layout).performClick();
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // While the popup shows, the window is dimmed to alpha 0.5. Tapping the popup opens Wi-Fi
        // settings, closes it and restores alpha 1.
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0);
        p.getContentView().findViewById(R.id.root_layout).performClick();
        started(a, SkipActivity.class);
        assertFalse(p.isShowing());
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void routerCookieWithoutAHyphenStillOpensThePage() {
        View page = device();
        // The interceptor replaces every Set-Cookie with a session value that has no hyphen, and
        // the probe must still open the page.
        DefaultHttpClient client = ReflectionHelpers.getField(ReflectionHelpers.<List<?>>getField(a, "mBaseFragments").get(2), "httpClient");
        client.addResponseInterceptor((response, context) -> response.setHeader("Set-Cookie", "SESSION=0123abcd; Path=/"), 0);
        page.findViewById(R.id.modify_wifi_name_layout).performClick();
        awaitStarted(WebViewActivity.class);
    }

    @Test
    public void leavingWhileTheRouterIsProbedShowsNothing() {
        ActivityController<MainActivity_Vest> c = Robolectric.buildActivity(MainActivity_Vest.class, new Intent()).setup();
        settle();
        View page = tab(c.get(), R.id.rg_device);
        // A semaphore with no permits blocks the probe's request inside the interceptor until
        // released. This lets the activity be destroyed while the probe is pending.
        Semaphore answer = new Semaphore(0);
        ((DefaultHttpClient) ReflectionHelpers.getField(ReflectionHelpers.<List<?>>getField(c.get(), "mBaseFragments").get(2), "httpClient"))
                .addRequestInterceptor((request, context) -> answer.acquireUninterruptibly());
        // Threads alive before the tap are recorded. The wait below can then tell when the new
        // Thread- named worker has ended.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        page.findViewById(R.id.modify_wifi_name_layout).performClick();
        c.pause().stop().destroy();
        // Once released, the probe completes after destroy, and no popup may appear afterwards.
        answer.release();
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-") && !before.contains(t)));
        idle(10);
        assertNull(shadowOf(app).getLatestPopupWindow());
    }
}
