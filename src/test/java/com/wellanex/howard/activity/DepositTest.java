/*
 * Robolectric tests for the wallet top-up screen and the screens it leads to, run against the
 * server state in api.state(). Each test logs in and opens DepositActivity through open(). pay()
 * taps a payment row and the confirm button, then returns the intent of whichever activity was
 * started, or null when only a toast answered. Tests edit the server state before opening a screen
 * to pick a branch, and afterwards read balances, coupons and orders back from it. The success,
 * WeChat entry, server pay page and tip screens are built from the intents the previous screen
 * started.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.dialog.AlertDialog;
import com.wellanex.howard.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DepositTest extends AppTest {

    /** As the Mine tab's "小飞充值" starts it. */
    DepositActivity open(String phone, String pwd) throws Exception {
        // Login must come first because the screen loads its tiles, coupons and balance for the
        // logged-in user. Callers read the views only after the settle() below.
        login(phone, pwd);
        DepositActivity a = Robolectric.buildActivity(DepositActivity.class, new Intent().putExtra("requestCode", 0)).setup().get();
        settle();
        return a;
    }

    static int image(Activity a, int id) {
        // getCreatedFromResId gives the resource the ImageView's drawable was inflated from. Tests
        // compare it with R.drawable ids: sure_press2x marks the chosen row and sure_not2x an
        // unchosen one.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int background(View v) {
        // Works the same way for a view's background. A chosen grid tile has deposit_selected2x
        // and the others have deposit_item_shape.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Taps a pay row, then "确定充值", and waits for the answer (and the Alipay stand-in's thread). */
    Intent pay(DepositActivity a, int row) throws Exception {
        afterGuard();
        // The toast count is taken before the clicks so await can tell a new toast from older
        // ones. Refusals such as a short balance answer with a toast alone.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(row).performClick();
        a.findViewById(R.id.deposit_layout).performClick();
        // peek leaves the started intent queued, so the getNextStartedActivity below still returns
        // it. That call removes it, so a second pay() on the same screen sees only its own launch.
        // The result is null when the wait ended on a toast alone.
        await(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTilesCouponAndPayRows() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        assertEquals("小飞充值", text(a, R.id.center_title_tv));
        GridView grid = a.findViewById(R.id.gridlist);
        // There are three price tiles, and the one at index 1 is chosen by default: face value
        // 100, sold for 98.
        assertEquals(3, grid.getChildCount());
        assertEquals("100元", ((TextView) grid.getChildAt(1).findViewById(R.id.specPrice)).getText().toString());
        assertEquals("售价98元", ((TextView) grid.getChildAt(1).findViewById(R.id.discountPrice)).getText().toString());
        assertEquals(R.drawable.deposit_selected2x, background(grid.getChildAt(1)));
        assertEquals("5元充值优惠券", text(a, R.id.select_coupon_tv));
        assertEquals("余额 12.50 元", text(a, R.id.tv_redpacket_balance));
        assertEquals("确定充值", text(a, R.id.tv_sure_deposit));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ali_scan_layout).getVisibility());
        // Alipay is the default pay row while the config's payType is not empty.
        assertEquals(R.drawable.sure_press2x, image(a, R.id.select_alipay_image));
    }

    @Test
    public void refusedAndEmptyAnswers() throws Exception {
        // With an empty payType and no coupons, the test expects the red-packet row to be chosen
        // by default, the Alipay row hidden, and the no-coupon text shown.
        api.state().obj("payConfig").put("payType", "");
        api.state().list("depositCoupons").clear();
        DepositActivity a = open("13800000001", "123456");
        assertEquals("暂无可用的优惠券", text(a, R.id.select_coupon_tv));
        assertEquals(R.drawable.sure_press2x, image(a, R.id.select_redpacket_image));
        assertEquals(View.GONE, a.findViewById(R.id.alipay_layout).getVisibility());
        // Changing the stored token makes the app's saved login stale. The next screen's request
        // is refused and the server's message is toasted.
        api.state().user("userId", "10001").put("token", "loggedInElsewhere");
        Robolectric.buildActivity(DepositActivity.class).setup();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    @Test
    public void tileAndPayRowAreSingleChoices() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        GridView grid = a.findViewById(R.id.gridlist);
        grid.getChildAt(2).performClick();
        // Runs the main looper's queued tasks so any redraw posted by the click is done before the
        // backgrounds are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.deposit_selected2x, background(grid.getChildAt(2)));
        assertEquals(R.drawable.deposit_item_shape, background(grid.getChildAt(1)));
        // Pay rows act as single choices: choosing WeChat clears the default Alipay mark.
        a.findViewById(R.id.wechat_layout).performClick();
        assertEquals(R.drawable.sure_press2x, image(a, R.id.select_wechat_image));
        assertEquals(R.drawable.sure_not2x, image(a, R.id.select_alipay_image));
    }

    @Test
    public void couponIsChosenInTheDialog() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        afterGuard();
        a.findViewById(R.id.coupon_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("优惠券", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        ListView list = d.findViewById(R.id.listview);
        // performItemClick at position 1 picks the second coupon. That coupon replaces the default
        // first one in the label and the dialog closes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("10元充值优惠券", text(a, R.id.select_coupon_tv));
        assertFalse(d.isShowing());
        // The account logged in with 888888 has no coupons, so tapping the coupon row must not
        // open the app's AlertDialog.
        DepositActivity none = open("13800000003", "888888");
        afterGuard();
        none.findViewById(R.id.coupon_layout).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void noTileNoPayment() throws Exception {
        // With entry 1 of depositPrices removed, no tile starts selected. Confirming then only
        // toasts and creates no pay order.
        api.state().list("depositPrices").remove(1);
        DepositActivity a = open("13800000001", "123456");
        afterGuard();
        a.findViewById(R.id.deposit_layout).performClick();
        assertEquals("请选择充值类型", lastToast());
        assertTrue(api.state().list("payOrders").isEmpty());
    }

    @Test
    public void redPacketsPayTheDeposit() throws Exception {
        DepositActivity poor = open("13800000001", "123456");
        // The first account's red-packet balance of 12.50 is below the 98 sale price, so payment
        // is refused with a toast.
        pay(poor, R.id.redpacket_layout);
        assertEquals("您的红包余额不足哦", lastToast());
        Intent success = payWithRedPackets();
        assertEquals(DepositSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("wallet", success.getStringExtra("type"));
        // The wallet goes from 100 (the value alipayAnswersCancelled expects unchanged) to 200.
        // The tile's face value of 100 is credited, not the 98 paid. The default coupon is marked
        // used.
        assertEquals(200, api.state().user("userId", "10001").getDoubleValue("wallet"), 0);
        assertEquals(true, api.state().list("depositCoupons").getJSONObject(0).getBooleanValue("used"));
    }

    Intent payWithRedPackets() throws Exception {
        // Raising redPacket to 150 covers the 98 price. The screen is opened after the change so
        // it reads the new balance. A successful payment finishes the deposit screen and starts
        // DepositSuccessActivity.
        api.state().user("userId", "10001").put("redPacket", 150);
        DepositActivity a = open("13800000001", "123456");
        Intent next = pay(a, R.id.redpacket_layout);
        assertTrue(a.isFinishing());
        return next;
    }

    @Test
    public void successScreenShowsTheDeposit() throws Exception {
        // The success screen is built from the intent that was really started. Its extras carry
        // the account, the 98 paid and the 100 credited.
        DepositSuccessActivity s = Robolectric.buildActivity(DepositSuccessActivity.class, payWithRedPackets()).setup().get();
        assertEquals("充值成功", text(s, R.id.center_title_tv));
        assertEquals("13800000001", text(s, R.id.deposit_account_tv));
        assertEquals("98元", text(s, R.id.real_deposit_tv));
        assertEquals("+100.0元", text(s, R.id.import_number_tv));
    }

    @Test
    public void wechatPayComesBackCancelled() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        Intent wx = pay(a, R.id.wechat_layout);
        // The intent pay() returned targets the WeChat entry screen. Without
        // WXAPIFactory.setPaid(true) it reports a cancel, the deposit screen stays open, and the
        // first pay order stays unpaid.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).create();
        settle();
        assertEquals("支付取消", lastToast());
        assertFalse(a.isFinishing());
        assertFalse(api.state().list("payOrders").getJSONObject(0).getBooleanValue("paid"));
    }

    @Test
    public void alipayAnswersCancelled() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        // Unless PayTask.setPaid(true) is called, the Alipay answer is a cancel. No activity
        // starts, only a toast appears, and the wallet stays at 100.
        assertNull(pay(a, R.id.alipay_layout));
        assertEquals("支付取消", lastToast());
        assertFalse(a.isFinishing());
        assertEquals(100, api.state().user("userId", "10001").getDoubleValue("wallet"), 0);
    }

    @Test
    public void alipayPaidOpensSuccess() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        PayTask.setPaid(true);
        Intent next = pay(a, R.id.alipay_layout);
        assertEquals(DepositSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanPaymentsOpenThePayPageInTheApp() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        // Both scan rows open the h5Pay page inside WebViewActivity with the order number in its
        // url. One screen can serve both rows because pay() consumes each started intent.
        for (int row : new int[]{R.id.wechat_scan_layout, R.id.ali_scan_layout}) {
            Intent web = pay(a, row);
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url").contains("/api/pay/h5Pay?orderNo="));
        }
    }

    @Test
    public void wapPaymentsOpenTheBrowser() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        // The wap rows hand the same h5Pay path to an outside browser with ACTION_VIEW instead.
        for (int row : new int[]{R.id.wechat_wap_layout, R.id.ali_wap_layout}) {
            Intent view = pay(a, row);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("/api/pay/h5Pay", view.getData().getPath());
        }
    }

    @Test
    public void serverPayPageIsPolledUntilPaid() throws Exception {
        // Listing "alipay" in h5PayFlags sends the Alipay row to the server pay page, PayActivity,
        // with payType 1 instead of the SDK.
        api.state().obj("payConfig").getJSONArray("h5PayFlags").add("alipay");
        DepositActivity a = open("13800000001", "123456");
        Intent page = pay(a, R.id.alipay_layout);
        assertEquals(PayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("payType", 0));
        // After 3000 ms with the order unpaid, the deposit screen is still open. Posting to h5Pay
        // with the order number taken from the page url marks the order paid. After the next 3000
        // ms the screen finishes and the wallet rises from 100 to 200.
        idle(3000);
        settle();
        assertFalse(a.isFinishing());
        post("/api/pay/h5Pay", "orderNo", Uri.parse(page.getStringExtra("url")).getQueryParameter("orderNo"));
        idle(3000);
        settle();
        assertTrue(a.isFinishing());
        assertEquals(200, api.state().user("userId", "10001").getDoubleValue("wallet"), 0);
    }

    @Test
    public void detailsOpenTheBill() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        // The title bar's right text opens the wallet bill and passes on requestCode 0.
        a.findViewById(R.id.right_title_tv).performClick();
        Intent bill = shadowOf(a).getNextStartedActivity();
        assertEquals(WalletBillActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(0, bill.getIntExtra("requestCode", -1));
    }

    @Test
    public void payStateBroadcastsAreShown() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(a);
        // State codes on wallet_deposit_state: -1 toasts a failure, -2 toasts a cancel, and 0
        // finishes the screen as paid.
        lbm.sendBroadcast(new Intent("com.wellanex.flow.wallet_deposit_state").putExtra("state", -1));
        settle();
        assertEquals("支付失败", lastToast());
        lbm.sendBroadcast(new Intent("com.wellanex.flow.wallet_deposit_state").putExtra("state", -2));
        settle();
        assertEquals("支付取消", lastToast());
        lbm.sendBroadcast(new Intent("com.wellanex.flow.wallet_deposit_state").putExtra("state", 0));
        settle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatPaidOpensSuccess() throws Exception {
        DepositActivity a = open("13800000001", "123456");
        // With setPaid(true), the WeChat entry screen itself starts DepositSuccessActivity with
        // type "wallet", then it and the deposit screen both finish.
        WXAPIFactory.setPaid(true);
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, pay(a, R.id.wechat_layout)).create().get();
        settle();
        Intent next = shadowOf(wx).getNextStartedActivity();
        assertEquals(DepositSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wallet", next.getStringExtra("type"));
        assertTrue(wx.isFinishing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void payPageShowsTheTipOncePaid() {
        // payType 1 (wallet deposit) waits for wallet_deposit_state with extra "state", and
        // payType 2 (device or card) waits for pay_device_or_card_state with extra "payState". A
        // value of 0 means success for both and opens PayTipActivity with the tip text for that
        // type.
        for (int payType = 1; payType <= 2; payType++) {
            PayActivity page = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("payType", payType)
                    .putExtra("url", "http://www.payserver.example/api/pay/h5Pay?orderNo=D1")).setup().get();
            LocalBroadcastManager.getInstance(page).sendBroadcast(payType == 1
                    ? new Intent("com.wellanex.flow.wallet_deposit_state").putExtra("state", 0)
                    : new Intent("com.wellanex.flow.pay_device_or_card_state").putExtra("payState", 0));
            settle();
            PayTipActivity tip = Robolectric.buildActivity(PayTipActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            assertEquals("操作成功", text(tip, R.id.center_title_tv));
            assertEquals(payType == 1 ? "预计10分钟内到账，您将会在小飞余额中查看。超过48小时请和客服联系。"
                    : "工作人员成功受理之后，将会在1-3个工作日进行发卡，请保持电话畅通!", text(tip, R.id.tip_tv));
        }
    }

    @Test
    public void phoneTopUpPaidShowsTheNumber() throws Exception {
        // The typed number and the first tile (face value 30) go through WeChat pay. The success
        // intent has type "phone" and shows the typed number and "+30元", with no decimal, unlike
        // the wallet's "+100.0元".
        login("13800000001", "123456");
        PhoneDepositActivity phone = Robolectric.buildActivity(PhoneDepositActivity.class).setup().get();
        settle();
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("13900000009");
        ((GridView) phone.findViewById(R.id.gridview)).getChildAt(0).performClick();
        WXAPIFactory.setPaid(true);
        phone.findViewById(R.id.pay_tv).performClick();
        settle();
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(phone).getNextStartedActivity()).create().get();
        Intent next = shadowOf(wx).getNextStartedActivity();
        assertEquals("phone", next.getStringExtra("type"));
        DepositSuccessActivity s = Robolectric.buildActivity(DepositSuccessActivity.class, next).setup().get();
        assertEquals("13900000009", text(s, R.id.deposit_account_tv));
        assertEquals("+30元", text(s, R.id.import_number_tv));
    }

    @Test
    public void phoneTilesShowTheirPriceAndTheTappedOneIsSelected() throws Exception {
        login("13800000001", "123456");
        PhoneDepositActivity phone = Robolectric.buildActivity(PhoneDepositActivity.class).setup().get();
        settle();
        GridView grid = phone.findViewById(R.id.gridview);
        assertEquals("30元话费", text(grid.getChildAt(0), R.id.specPrice));
        assertEquals("售价:29.9元", text(grid.getChildAt(0), R.id.discountPrice));
        grid.getChildAt(1).performClick();
        // The test waits 100 ms before reading backgrounds. Only the tapped tile keeps the
        // selected drawable.
        idle(100);
        assertEquals(R.drawable.deposit_selected2x, shadowOf(grid.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deposit_item_shape, shadowOf(grid.getChildAt(0).getBackground()).getCreatedFromResId());
    }
}
