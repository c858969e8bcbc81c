/*
 * Robolectric tests for the device-management fragment, hosted in a bare activity so its rows can
 * be tapped without the main screen. open() builds the host and attaches the fragment, then
 * probe() taps a row and waits for the router check to end, either in a started screen or in a
 * popup asking to connect. Tests change the router's state, drop the active network, or hook the
 * fragment's own HTTP client by reflection to steer that check.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AboutActivity;
import com.wellanex.howard.activity.AlterWifiPassActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.SkipActivity;
import com.wellanex.howard.activity.WebViewActivity;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** DeviceManageFragment is created by no screen: shown here over the smallest screen (AboutActivity; its progress dialog needs a BaseActivity). */
public class DeviceManageFragmentTest extends AppTest {

    private AboutActivity host;
    private View page;
    /**
     * Kept so tests can read its private httpClient field by reflection and add interceptors to
     * the requests the fragment makes.
     */
    private DeviceManageFragment fragment;

    private void open() {
        host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        fragment = new DeviceManageFragment();
        // The fragment is put straight into the activity's root content view;
        // commitAllowingStateLoss avoids the state check on the host, and settle() must run before
        // getView(), or page would still be null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        settle();
        page = fragment.getView();
    }

    /** Taps a row and waits for the probe of the router's first page (a plain thread). */
    private Intent probe(int id) throws Exception {
        page.findViewById(id).performClick();
        // The row's check finishes on another thread, so this polls until it has either started a
        // screen (router reachable) or shown a popup (router not reachable), whichever comes
        // first.
        await(() -> shadowOf(host).peekNextStartedActivity() != null || shadowOf(app).getLatestPopupWindow() != null);
        // Returns null in the popup case, which lets callers tell the two outcomes apart.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void showsTheDeviceTitleAndGuide() {
        open();
        assertEquals("设备管理", ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        TextView right = page.findViewById(R.id.right_title_tv);
        assertEquals("去连接WiFi", right.getText().toString());
        assertEquals(host.getResources().getColor(R.color.top_title_color), right.getCurrentTextColor());
        assertEquals(View.GONE, page.findViewById(R.id.image_back).getVisibility());
        View ratio = page.findViewById(R.id.ratio_layout);
        // The ratio layout derives its height from its width: at exactly 451 px wide with no
        // height limit, it must measure 1000 px tall.
        ratio.measure(View.MeasureSpec.makeMeasureSpec(451, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(1000, ratio.getMeasuredHeight());
    }

    @Test
    public void connectWifiOpensSkip() {
        open();
        page.findViewById(R.id.right_title_tv).performClick();
        assertOpens(SkipActivity.class, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void wifiNameOpensTheRoutersPageOrAsksToConnect() throws Exception {
        open();
        Intent next = probe(R.id.modify_wifi_name_layout);
        assertOpens(WebViewActivity.class, next);
        // With the router online, both the WiFi-name row and the devices row open the router's
        // index page, built from the router's base address.
        assertEquals(router.base() + "/index.html", next.getStringExtra("url"));

        router.online(false);
        // With the router offline, no screen starts and the connect popup appears instead.
        assertNull(probe(R.id.modify_wifi_name_layout));
        // Tapping anywhere on the popup's root layout leads to the connect screen, the same target
        // as the title's right-hand button.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.root_layout).performClick();
        assertOpens(SkipActivity.class, shadowOf(host).getNextStartedActivity());

        // No active network at all is caught before any thread starts, so the click is made
        // directly rather than through probe() and the result is checked at once.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        page.findViewById(R.id.modify_wifi_name_layout).performClick();
        assertEquals("网络不可用，请检查网络设置", lastToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void wifiPasswordOpensTheWifiScreen() throws Exception {
        open();
        assertOpens(AlterWifiPassActivity.class, probe(R.id.modify_wifi_pass_layout));
    }

    @Test
    public void devicesOpenTheRoutersPage() throws Exception {
        open();
        Intent next = probe(R.id.look_devices_layout);
        assertOpens(WebViewActivity.class, next);
        assertEquals(router.base() + "/index.html", next.getStringExtra("url"));
    }

    @Test
    public void depositNeedsALogin() throws Exception {
        open();
        page.findViewById(R.id.device_deposit_layout).performClick();
        assertOpens(LoginActivity.class, shadowOf(host).getNextStartedActivity());
        login("13800000001", "123456");
        page.findViewById(R.id.device_deposit_layout).performClick();
        assertOpens(DeviceDepositActivity.class, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void routerCookieWithoutAHyphenStillOpensTheWifiScreen() throws Exception {
        open();
        DefaultHttpClient client = ReflectionHelpers.getField(fragment, "httpClient");
        // Inserted at position 0, this overwrites every response's Set-Cookie header with a
        // session value that has no hyphen, so the fragment's cookie handling sees that shape.
        client.addResponseInterceptor((response, context) -> response.setHeader("Set-Cookie", "SESSION=0123abcd; Path=/"), 0);
        assertOpens(AlterWifiPassActivity.class, probe(R.id.modify_wifi_pass_layout));
    }

    @Test
    public void leavingWhileTheRouterIsProbedShowsNothing() {
        open();
        // Holds no permits, so the request interceptor added below blocks the probe thread until
        // release() is called.
        Semaphore answer = new Semaphore(0);
        ((DefaultHttpClient) ReflectionHelpers.getField(fragment, "httpClient")).addRequestInterceptor((request, context) -> answer.acquireUninterruptibly());
        // Snapshot of live threads, so the wait below can pick out only the thread started by the
        // click.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        page.findViewById(R.id.modify_wifi_name_layout).performClick();
        // The fragment is removed while its probe is still blocked inside the request.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        settle();
        answer.release();
        // Unnamed Java threads are named Thread-N; waiting until no new one remains means the
        // probe has finished after the fragment left.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-") && !before.contains(t)));
        idle(10);
        // The late result must neither show the connect popup nor start a screen once the fragment
        // is gone.
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
