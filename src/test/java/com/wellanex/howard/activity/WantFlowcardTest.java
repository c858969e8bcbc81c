/*
 * Tests the flow-card order screen. open() logs in and builds the screen the way the Mine grid
 * starts it, and each test taps views and reads texts, backgrounds and popups. Two steps are
 * shared. chooseAddress() feeds back an AddressManageActivity result. pay() drives the payment
 * popup and waits until either a screen starts or a new toast appears. PayTask.setPaid and
 * WXAPIFactory.setPaid switch the payment answers from cancelled to paid.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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

public class WantFlowcardTest extends AppTest {

    /** As the Mine grid's "我要流量卡" starts it. */
    private WantFlowcardActivity open() throws Exception {
        login("13800000001", "123456");
        WantFlowcardActivity a = Robolectric.buildActivity(WantFlowcardActivity.class).setup().get();
        settle();
        return a;
    }

    /** Taps the address row and picks the user's first address in AddressManageActivity (its result). */
    static void chooseAddress(Activity a) {
        a.findViewById(R.id.add_address_layout).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddressManageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isBuy", false));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("AddressInfo",
                new AddressInfo("301", "10001", "王小明", "13800000001", "北京市", "海淀区", "", "中关村大街1号", "Y")));
    }

    /** Taps "立即申请", then a pay row of the popup (0 = the preselected one) and "确定", and waits for the answer. */
    Intent pay(Activity a, int row) throws Exception {
        a.findViewById(R.id.register_layout).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Row 0 keeps the preselected pay way. Any other value is a view id tapped in the popup,
        // such as R.id.wechat_layout.
        if (row != 0) popup.findViewById(row).performClick();
        // Recording the toast count and clearing started activities before tapping OK makes the
        // wait below react only to what this payment produces.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(a).clearNextStartedActivities();
        popup.findViewById(R.id.tv_ok).performClick();
        // Returns the started screen, or null when the outcome was only a toast, such as a
        // cancelled payment.
        await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheOffer() throws Exception {
        WantFlowcardActivity a = open();
        assertEquals("我要流量卡", text(a, R.id.center_title_tv));
        GridView combos = a.findViewById(R.id.gridlist), tiers = a.findViewById(R.id.card_gridlist);
        assertEquals(2, combos.getChildCount());
        // The first combo and the second tier start out selected, and the 100.0 total is the price
        // of that pair.
        assertEquals(R.drawable.deposit_selected2x, shadowOf(combos.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deposit_selected2x, shadowOf(tiers.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals("合计总付：100.0元", text(a, R.id.tv_total_money));
        assertEquals("4G全网通 随身WiFi", text(a, R.id.tv_device_name));
        assertEquals("加购随身WiFi，插卡即用", text(a, R.id.tv_device_desc));
    }

    @Test
    public void addressIsChosen() throws Exception {
        WantFlowcardActivity a = open();
        chooseAddress(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_address_layout).getVisibility());
        assertEquals("王小明", text(a, R.id.tv_receiver_name));
        // The expected area text keeps a trailing space, so any change in how the address fields
        // are joined breaks this check.
        assertEquals("北京市 海淀区 ", text(a, R.id.tv_area));
        assertEquals("中关村大街1号", text(a, R.id.tv_detail_address));
    }

    @Test
    public void addressNeedsLoginAndCancelIsToasted() throws Exception {
        WantFlowcardActivity out = Robolectric.buildActivity(WantFlowcardActivity.class).setup().get();
        out.findViewById(R.id.add_address_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        WantFlowcardActivity a = open();
        a.findViewById(R.id.add_address_layout).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("添加地址取消了哦", lastToast());
    }

    @Test
    public void deviceTogglesIntoTheTotal() throws Exception {
        WantFlowcardActivity a = open();
        a.findViewById(R.id.device_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_device_selected).getVisibility());
        // Selecting the device adds 199.0 to the 100.0 total, giving 299.0. Tapping again takes it
        // back off.
        assertEquals("合计总付：299.0元", text(a, R.id.tv_total_money));
        a.findViewById(R.id.device_layout).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.image_device_selected).getVisibility());
        assertEquals("合计总付：100.0元", text(a, R.id.tv_total_money));
    }

    @Test
    public void comboAndTierAreSingleChoices() throws Exception {
        WantFlowcardActivity a = open();
        GridView combos = a.findViewById(R.id.gridlist), tiers = a.findViewById(R.id.card_gridlist);
        // Tapping another combo and another tier moves the selected background off the old
        // choices, and this new pair totals 50.0.
        combos.getChildAt(1).performClick();
        tiers.getChildAt(0).performClick();
        settle();
        assertEquals(R.drawable.deposit_selected2x, shadowOf(combos.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deposit_item_shape, shadowOf(combos.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deposit_item_shape, shadowOf(tiers.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals("合计总付：50.0元", text(a, R.id.tv_total_money));
    }

    @Test
    public void agreementPopupDimsTheWindow() throws Exception {
        WantFlowcardActivity a = open();
        a.findViewById(R.id.read_protocol_layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The agreement popup dims the window to alpha 0.5, and closing it must bring alpha back
        // to 1.
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0);
        popup.getContentView().findViewById(R.id.close_tv).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void alipayAnswersCancelled() throws Exception {
        WantFlowcardActivity a = open();
        a.findViewById(R.id.register_layout).performClick();
        // Applying before an address is chosen is stopped with a toast.
        assertEquals("请添加收货地址哦", lastToast());
        chooseAddress(a);
        pay(a, 0);
        assertEquals("支付取消", lastToast());
        assertFalse(a.isFinishing());
        // Index 3 is the order this payment created, after the three already in the list. A
        // cancelled payment leaves it unpaid.
        assertEquals("月套餐 10G", api.state().list("deviceOrders").getJSONObject(3).getString("specName"));
        assertFalse(api.state().list("deviceOrders").getJSONObject(3).getBooleanValue("paid"));
        PayTask.setPaid(true);
        Intent done = pay(a, 0);
        assertEquals(InfoPerfectSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The success screen receives specType 5 here. The device screen in WantMifiTest passes 6
        // instead.
        assertEquals(5, done.getIntExtra("specType", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void otherPayWays() throws Exception {
        // Enabling the extra pay ways in payConfig makes their rows usable. WeChat scan opens a
        // WebViewActivity, and the Alipay wap row sends an ACTION_VIEW intent.
        api.state().obj("payConfig").put("payType", "aliPay,wechatScan,aliWap");
        WantFlowcardActivity a = open();
        chooseAddress(a);
        assertEquals(WebViewActivity.class.getName(), pay(a, R.id.wechat_scan_layout).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, pay(a, R.id.ali_wap_layout).getAction());
        // With "alipay" in h5PayFlags, the plain Alipay row opens PayActivity with payType 2.
        api.state().obj("payConfig").getJSONArray("h5PayFlags").add("alipay");
        Intent page = pay(a, R.id.alipay_layout);
        assertEquals(PayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("payType", 0));
    }

    @Test
    public void noComboNoPayment() throws Exception {
        // Clearing the spec list of offer "5" leaves no combo to choose, so applying is refused
        // with a toast.
        api.state().obj("equipmentOffers").getJSONObject("5").getJSONArray("specList").clear();
        WantFlowcardActivity a = open();
        a.findViewById(R.id.register_layout).performClick();
        assertEquals("请选择流量套餐", lastToast());
    }

    @Test
    public void wechatResultComesBack() throws Exception {
        WantFlowcardActivity a = open();
        chooseAddress(a);
        // The Intent that pay() gets back is fed to WXPayEntryActivity, which plays the WeChat
        // callback. It toasts the cancel the first time. After setPaid(true) it opens the success
        // screen and finishes.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay(a, R.id.wechat_layout)).create();
        settle();
        assertEquals("支付取消", lastToast());
        WXAPIFactory.setPaid(true);
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, pay(a, R.id.wechat_layout)).create().get();
        Intent done = shadowOf(wx).getNextStartedActivity();
        assertEquals(InfoPerfectSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(5, done.getIntExtra("specType", 0));
        assertTrue(wx.isFinishing());
    }
}
