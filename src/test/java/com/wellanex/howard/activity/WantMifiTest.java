/*
 * Tests the device order screen, which is started only with specType 6 in its Intent. open() logs
 * in, builds the screen and settles it. Its chooseAddress() and pay() work like those in
 * WantFlowcardTest, but they are private, skip the isBuy check, and pay() picks between the
 * preselected Alipay row and WeChat with a flag. Created orders are counted in the server's
 * deviceOrders list, with the three orders already there subtracted.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WantMifiDeviceActivity is started by no screen: started directly with specType 6 ("我要设备"). */
public class WantMifiTest extends AppTest {

    private WantMifiDeviceActivity open() throws Exception {
        login("13800000001", "123456");
        WantMifiDeviceActivity a = Robolectric.buildActivity(WantMifiDeviceActivity.class, new Intent().putExtra("specType", 6)).setup().get();
        settle();
        return a;
    }

    /** Picks an address in AddressManageActivity (its result). */
    private static void chooseAddress(Activity a) {
        a.findViewById(R.id.add_address_layout).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("AddressInfo",
                new AddressInfo("301", "10001", "王小明", "13800000001", "北京市", "海淀区", "", "中关村大街1号", "Y")));
    }

    /** Taps "立即申请", then WeChat (or keeps the preselected Alipay) and "确定", and waits for the answer. */
    private Intent pay(WantMifiDeviceActivity a, boolean wechat) throws Exception {
        a.findViewById(R.id.register_layout).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        if (wechat) popup.findViewById(R.id.wechat_layout).performClick();
        int toasts = ShadowToast.shownToastCount();
        shadowOf(a).clearNextStartedActivities();
        popup.findViewById(R.id.tv_ok).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheDeviceOffer() throws Exception {
        WantMifiDeviceActivity a = open();
        assertEquals("我要设备", text(a, R.id.center_title_tv));
        assertEquals("设备押金199元，退还设备后全额退回", text(a, R.id.tv_deposit));
    }

    @Test
    public void refusalIsToasted() throws Exception {
        login("13800000001", "123456");
        // A token that no longer matches makes the server refuse the screen's first load, which
        // shows as the session-expired toast.
        api.state().user("userId", "10001").put("token", "loggedInElsewhere");
        Robolectric.buildActivity(WantMifiDeviceActivity.class, new Intent().putExtra("specType", 6)).setup();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    @Test
    public void openedLoggedOutItAsksForLoginAndSellsNothingUnpriced() throws Exception {
        // Opened while logged out, the address row sends the user to LoginActivity. The offer
        // loaded in that state has no price, so even after logging in and choosing an address,
        // applying stops with the load-failure toast.
        WantMifiDeviceActivity a = Robolectric.buildActivity(WantMifiDeviceActivity.class, new Intent().putExtra("specType", 6)).setup().get();
        settle();
        a.findViewById(R.id.add_address_layout).performClick();
        assertOpens(LoginActivity.class, shadowOf(a).getNextStartedActivity());
        login("13800000001", "123456");
        chooseAddress(a);
        a.findViewById(R.id.register_layout).performClick();
        assertEquals("加载数据失败", lastToast());
    }

    @Test
    public void addressAndAgreement() throws Exception {
        WantMifiDeviceActivity a = open();
        a.findViewById(R.id.add_address_layout).performClick();
        // A cancelled address pick is toasted and leaves the screen ready for a second pick.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("添加地址取消了哦", lastToast());
        chooseAddress(a);
        assertEquals("王小明", text(a, R.id.tv_receiver_name));
        a.findViewById(R.id.read_register_layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.close_tv).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void payingTheDevice() throws Exception {
        WantMifiDeviceActivity a = open();
        a.findViewById(R.id.register_layout).performClick();
        assertEquals("请添加收货地址哦", lastToast());
        chooseAddress(a);
        pay(a, false);
        assertEquals("支付取消", lastToast());
        // A cancelled WeChat payment shows the same toast once WXPayEntryActivity is created from
        // the Intent that pay() returned.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay(a, true)).create();
        settle();
        assertEquals("支付取消", lastToast());
        // Each of the two cancelled attempts adds an order, so the list grows from three to five.
        assertEquals(2, api.state().list("deviceOrders").size() - 3);
        PayTask.setPaid(true);
        Intent done = pay(a, false);
        assertEquals(InfoPerfectSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The success screen receives the same specType the screen was opened with.
        assertEquals(6, done.getIntExtra("specType", 0));
        assertTrue(a.isFinishing());
    }
}
