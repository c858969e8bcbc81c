/*
 * Tests of the package page opened with flag mine_center and a specType. They cover its titles and
 * tabs, picking a package, jumping to the details tab, and buying. open() holds the fake API's
 * state lock while the activity and its looper run, then settles so the held answer arrives. After
 * each test freshGlide waits for cache-clearing threads and tears Glide down. confirm() taps the
 * handle button and returns the latest popup.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MineOverlyingTest extends AppTest {

    /** As "我的流量" starts it for a card holder. */
    private MineOverlyingActivity open(int specType) {
        MineOverlyingActivity a;
        synchronized (api.state()) { // the answer waits until the two pages are in place, as on a phone
            a = Robolectric.buildActivity(MineOverlyingActivity.class,
                    new Intent().putExtra("flag", "mine_center").putExtra("specType", specType)).setup().get();
            // Idling inside the lock runs the page setup while the server's reply is still held
            // back.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The lock is released by now, so settling lets the reply fill both pages.
        settle();
        return a;
    }

    /** The detail page clears Glide's disk cache on a thread of its own: let it end, and give later tests a fresh Glide. */
    @After
    public void freshGlide() throws Exception {
        // Threads are found by a stack frame naming the detail fragment. Each join is capped at
        // 5000 ms, so a stuck thread cannot hang the suite.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (Arrays.toString(t.getStackTrace()).contains("BusinessDetailFragment")) t.join(5000);
        // tearDown is not public, so it is reached through reflection and called with a null
        // receiver as a static method.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    private PopupWindow confirm(MineOverlyingActivity a) {
        a.findViewById(R.id.tv_now_handle).performClick();
        // Returns whatever popup was shown last; in the no-packages test no popup has been shown,
        // so it is null.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void showsThePackagesOfItsType() {
        MineOverlyingActivity a = open(3);
        assertEquals("流量叠加包", text(a, R.id.center_title_tv));
        assertEquals("流量叠加包 即买即用", text(a, R.id.tv_flow_des));
        ViewGroup tabs = a.findViewById(R.id.viewPagerLineIndicator);
        assertEquals("业务办理", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("业务详情", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("叠加包 500M", text(a, R.id.flow_overlying_tv));
        assertEquals("500M全国流量", text(a, R.id.overlying_contains_tv));
        assertEquals("立即生效，当月有效", text(a, R.id.start_rule_tv));
        assertEquals("全国", text(a, R.id.start_area_tv));
        // specType 1 loads another package type, with its own title.
        assertEquals("4G月套餐", text(open(1), R.id.center_title_tv));
    }

    @Test
    public void pickingAPackageShowsIt() {
        MineOverlyingActivity a = open(3);
        GridView grid = a.findViewById(R.id.gridlist);
        grid.getChildAt(1).performClick();
        settle();
        // The picked cell gets the selected background and the other cell keeps the plain item
        // shape.
        assertEquals(R.drawable.deposit_selected2x, shadowOf(grid.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deposit_item_shape, shadowOf(grid.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals("叠加包 1G", text(a, R.id.flow_overlying_tv));
        assertEquals("1G全国流量", text(a, R.id.overlying_contains_tv));
    }

    @Test
    public void readDetailsSwitchesTab() {
        MineOverlyingActivity a = open(3);
        a.findViewById(R.id.read_detail_layout).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void buyingAPackageChargesTheWallet() throws Exception {
        login("13800000001", "123456");
        MineOverlyingActivity a = open(3);
        ((GridView) a.findViewById(R.id.gridlist)).getChildAt(1).performClick();
        PopupWindow popup = confirm(a);
        // The confirm text writes the size with full-width characters.
        assertEquals("您当前已选择办理１Ｇ，是否确认办理？", text(popup.getContentView(), R.id.tv_confirm_des));
        popup.getContentView().findViewById(R.id.ok_tv).performClick();
        settle();
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(FlowBuySuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(3, done.getIntExtra("specType", 0));
        // The wallet is charged to 82. The flow total grows by the 1G package: 10740 + 1024 =
        // 11764.
        assertEquals(82, api.state().user("userId", "10001").getDoubleValue("wallet"), 0);
        assertEquals(11764, api.state().obj("userFlows").getJSONObject("10001").getIntValue("flowTotal"));
    }

    @Test
    public void buyingNeedsLoginAndCard() throws Exception {
        MineOverlyingActivity a = open(3);
        a.findViewById(R.id.tv_now_handle).performClick();
        // Without a login, tapping handle starts LoginActivity for a result instead of showing the
        // confirm popup.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Logging in after the page is open, as a user without a card, makes confirm show the
        // popup. Cancel only closes it, while OK reaches the server and gets the no-card toast.
        login("13800000003", "888888");
        PopupWindow popup = confirm(a);
        popup.getContentView().findViewById(R.id.cancel_tv).performClick();
        assertFalse(popup.isShowing());
        confirm(a).getContentView().findViewById(R.id.ok_tv).performClick();
        settle();
        assertEquals("您还没有办理流量卡", lastToast());
    }

    @Test
    public void nothingToConfirmWhenThePackagesDidNotLoad() throws Exception {
        login("13800000001", "123456");
        // A code-101 reply means no packages load, so tapping handle shows no popup.
        network(chain -> answer(chain, "application/json", "{\"code\":101,\"msg\":\"暂无套餐\"}"));
        assertEquals(null, confirm(open(3)));
    }
}
