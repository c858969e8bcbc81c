/*
 * Tests the vest deposit screen: the package grid, the choice of pay method and the two payment
 * flows. open() logs in and builds DepositActivity_Vest, and grid() idles briefly before reading
 * the package grid. check() tells which drawable resource an ImageView was created from, which is
 * how the checked pay method is detected. lastOrder() reads the newest entry of the server's
 * payOrders list, so order assertions need a deposit tap that has already created an order.
 */
package com.test.vest.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.test.vest.VestTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositSuccessActivity;
import com.wellanex.howard.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opened from the vest account's 充值 with a plain Intent; the pay SDK stand-ins answer unpaid. */
public class DepositActivityVestTest extends VestTest {
    private DepositActivity_Vest a;

    private DepositActivity_Vest open() throws Exception {
        login("13800000001", "123456");
        a = Robolectric.buildActivity(DepositActivity_Vest.class, new Intent()).setup().get();
        settle();
        return a;
    }

    private ViewGroup grid() {
        // A short idle lets pending binding of the grid run before its children are read.
        idle(100);
        return a.findViewById(R.id.gridlist);
    }

    private int check(int id) {
        // Returns the resource id the drawable was created from. The tests compare it with
        // sure_press2x for the checked method and sure_not2x for the unchecked one.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private JSONObject lastOrder() {
        List<Object> orders = api.state().list("payOrders");
        // On an empty list, size() - 1 is -1 and get throws, so call this only after an order
        // exists.
        return (JSONObject) orders.get(orders.size() - 1);
    }

    @Test
    public void pricesOfTheFirstDepositWithAlipayPreselected() throws Exception {
        open();
        assertEquals("我要充值", text(a, R.id.center_title_tv));
        // The login name is shown grouped in blocks of three, four and four digits.
        assertEquals("138 0000 0001", text(a, R.id.current_account_tv));
        assertEquals(R.drawable.sure_press2x, check(R.id.select_alipay_image));
        assertEquals(List.of("50元", "100元", "200元"), rows(grid(), R.id.specPrice));
        // Row 1 is the 100-yuan package, sold for 98, and first_layout is visible for this user.
        assertEquals("售价98元", rows(grid(), R.id.discountPrice).get(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.first_layout).getVisibility());
    }

    @Test
    public void unknownUserGetsTheServersMessage() throws Exception {
        login("13800000001", "123456");
        // User 10001 is removed from the server after login, so the screen's request fails and the
        // server's own message is toasted when the screen opens.
        api.state().list("users").remove(api.state().user("userId", "10001"));
        a = Robolectric.buildActivity(DepositActivity_Vest.class, new Intent()).setup().get();
        settle();
        assertEquals("用户不存在", lastToast());
    }

    @Test
    public void tappingAPackageSelectsOnlyIt() throws Exception {
        open();
        grid().getChildAt(0).performClick();
        grid().getChildAt(2).performClick();
        // Only the last tapped package keeps the selected background; the earlier pick falls back
        // to the plain item shape.
        assertEquals(R.drawable.deposit_item_shape, shadowOf(grid().getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.deposit_selected2x, shadowOf(grid().getChildAt(2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void payMethodCheckMoves() throws Exception {
        open().findViewById(R.id.wechat_layout).performClick();
        assertEquals(R.drawable.sure_press2x, check(R.id.select_wechat_image));
        assertEquals(R.drawable.sure_not2x, check(R.id.select_alipay_image));
        a.findViewById(R.id.alipay_layout).performClick();
        assertEquals(R.drawable.sure_press2x, check(R.id.select_alipay_image));
    }

    @Test
    public void alipayCancelledOrPaid() throws Exception {
        open().findViewById(R.id.deposit_layout).performClick();
        assertEquals("请选择套餐", lastToast());
        // Child 1 is the 100-yuan package, and the first pay attempt answers unpaid.
        grid().getChildAt(1).performClick();
        a.findViewById(R.id.deposit_layout).performClick();
        settle();
        // The pay result may arrive after settle(), so await polls until the cancel toast shows.
        await(() -> "支付取消".equals(lastToast()));
        assertEquals("支付取消", lastToast());
        assertEquals("alipay", lastOrder().getString("payFlag"));
        // From here the pay call answers paid, so the screen finishes and starts
        // DepositSuccessActivity with type wallet.
        PayTask.setPaid(true);
        a.findViewById(R.id.deposit_layout).performClick();
        settle();
        await(() -> a.isFinishing());
        assertEquals("wallet", started(a, DepositSuccessActivity.class).getStringExtra("type"));
        // The wallet changes only once payNotify is posted for the newest order: 100 plus the 100
        // package gives 200.00.
        post("/api/pay/payNotify", "orderNo", lastOrder().getString("orderNo"));
        assertEquals(new BigDecimal("200.00"), api.state().user("userId", "10001").getBigDecimal("wallet"));
    }

    @Test
    public void wechatResultComesBackThroughWXPayEntry() throws Exception {
        open().findViewById(R.id.wechat_layout).performClick();
        grid().getChildAt(0).performClick();
        a.findViewById(R.id.deposit_layout).performClick();
        settle();
        // payFlag records the chosen method. The cancel toast for this method comes from
        // WXPayEntryActivity, built here from the Intent the deposit started.
        assertEquals("weChat", lastOrder().getString("payFlag"));
        Robolectric.buildActivity(WXPayEntryActivity.class, started(a, WXPayEntryActivity.class)).setup();
        idle(10);
        assertEquals("支付取消", lastToast());
    }
}
