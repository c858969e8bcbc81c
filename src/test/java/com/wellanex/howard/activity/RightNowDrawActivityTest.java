/*
 * Checks the draw-confirmation screen, reached the way a user reaches it. open() logs in, opens
 * the period's detail screen, taps "立即抽奖" and builds the screen from the intent that tap started.
 * The detail controller is kept so a test can pause it while drawing and resume it to see its list
 * reload. Popup results are told apart by the drawable resource their parent_layout background
 * came from.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.AddressInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 确认抽奖: opened by the detail page's "立即抽奖" (Bundle "data" = the period's commodity). */
public class RightNowDrawActivityTest extends AppTest {
    /**
     * This holds the detail screen built by the latest open() call; list() and the pause/resume
     * steps use it.
     */
    ActivityController<MyOpenDetailActivity> detail;

    /**
     * The steps must run in this order: the detail screen needs the login, and it must settle with
     * the period loaded before now_draw_tv can start the draw screen.
     */
    RightNowDrawActivity open(String phone, String pwd, int activityId, int commodityId) throws Exception {
        login(phone, pwd);
        detail = Robolectric.buildActivity(MyOpenDetailActivity.class, new Intent().putExtra("activityId", activityId).putExtra("commodityId", commodityId)).setup();
        settle();
        detail.get().findViewById(R.id.now_draw_tv).performClick();
        return Robolectric.buildActivity(RightNowDrawActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup().get();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The detail page's list: header 0 (goods), header 1 (tab bar), then the rows of the tab. */
    ListView list() {
        return ((PullToRefreshListView) detail.get().findViewById(R.id.post_pull_list)).getRefreshableView();
    }

    /**
     * The result is the drawable resource id the popup's parent_layout background was created
     * from, such as draw_success_continu, draw_success_get or draw_failed_get.
     */
    static int background(PopupWindow p) {
        return shadowOf(p.getContentView().findViewById(R.id.parent_layout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsThePeriodToJoinWithOneTicket() throws Exception {
        RightNowDrawActivity a = open("13800000001", "123456", 401, 201);
        assertEquals("确认抽奖", text(a, R.id.center_title_tv));
        assertEquals("iPhone X 64G", text(a, R.id.tv_commodity_name));
        assertEquals("期号:20180201", text(a, R.id.tv_show_name));
        assertEquals("总需5888人次/剩余830人次", text(a, R.id.tv_total_count));
        assertEquals("1", text(a, R.id.et_add_count));
        assertEquals("1积分", text(a, R.id.tv_pay_jifen));
    }

    @Test
    public void countFollowsButtonsAndTypingWithinTheRemaining() throws Exception {
        RightNowDrawActivity a = open("13800000001", "123456", 412, 212);
        // At 1 the minus button leaves the count at 1; nothing lower is allowed.
        a.findViewById(R.id.img_reduce).performClick();
        assertEquals("1", text(a, R.id.et_add_count));
        a.findViewById(R.id.img_add).performClick();
        assertEquals("2", text(a, R.id.et_add_count));
        // One ticket costs one point here, so 2 tickets show 2积分.
        assertEquals("2积分", text(a, R.id.tv_pay_jifen));
        EditText count = a.findViewById(R.id.et_add_count);
        // Period 412 has 5 places left, so typing 99 is expected to clamp to 5. Typing "03" is
        // expected to become 1.
        count.setText("99");
        assertEquals("5", count.getText().toString());
        assertEquals("5积分", text(a, R.id.tv_pay_jifen));
        count.setText("03");
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void addressPickedShowsItsDetails() throws Exception {
        RightNowDrawActivity a = open("13800000001", "123456", 401, 201);
        a.findViewById(R.id.add_address_layout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("isBuy", false));
        // A cancelled address pick with no data gives the "添加地址取消了哦" toast and leaves the address
        // unchanged.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("添加地址取消了哦", lastToast());
        AddressInfo address = new AddressInfo();
        address.setDetailsAddress("北京市朝阳区建国路1号");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("AddressInfo", address));
        assertEquals("北京市朝阳区建国路1号", text(a, R.id.tv_address));
    }

    @Test
    public void drawingPaysPointsThenTheDetailReloadsItsBuyers() throws Exception {
        RightNowDrawActivity a = open("13800000001", "123456", 401, 201);
        // Header 1 is the tab bar; tapping rlayout_essence in it switches the detail list's tab
        // before the draw.
        list().getAdapter().getView(1, null, list()).findViewById(R.id.rlayout_essence).performClick();
        settle();
        // Pausing the detail screen stands for it being behind the draw screen; resuming it later
        // lets it reload.
        detail.pause();
        a.findViewById(R.id.tv_sure_draw).performClick();
        settle();
        assertEquals(R.drawable.draw_success_continu, background(popup()));
        // The one ticket costs one point, so the user is left with 299 points.
        assertEquals(299, api.state().user("userId", "10001").getIntValue("integral"));
        popup().getContentView().findViewById(R.id.img_get_jifen).performClick();
        // The test idles 500 ms after the popup's button is tapped, then checks that the draw
        // screen is finishing.
        idle(500);
        assertTrue(a.isFinishing());
        detail.resume();
        settle();
        assertEquals("1人次", text(list().getAdapter().getView(2, null, list()), R.id.tv_join_count));
        // Period 401 had 830 places left; the one ticket just bought leaves 829, and the first
        // buyer row shows "1人次".
        assertEquals("总需5888人次/剩余829人次", text(list().getAdapter().getView(0, null, list()), R.id.tv_total_count));
        // Tapping the tab bar's rlayout_essence again brings back rows that show a period number,
        // with 20180101 first.
        list().getAdapter().getView(1, null, list()).findViewById(R.id.rlayout_essence).performClick();
        settle();
        assertEquals("20180101", text(list().getAdapter().getView(2, null, list()), R.id.tv_show_name));
    }

    @Test // the answers from the period's count and the user's points
    public void lastPointsFewPointsAndAFullPeriod() throws Exception {
        RightNowDrawActivity a = open("13800000001", "123456", 412, 212);
        // Another user buys 3 of period 412's 5 places, leaving 2, so asking for 5 must give
        // "本期仅剩2人次，请减少参与人次".
        post("/hydbWS/json/hydb/orders_createOrder.ws", "user", "13800000002", "token", "seedtoken10002", "vo.userId", "20002",
                "vo.activityId", "412", "vo.targetState", "1", "vo.buyNumber", "3");
        ((EditText) a.findViewById(R.id.et_add_count)).setText("5");
        a.findViewById(R.id.tv_sure_draw).performClick();
        settle();
        assertEquals("本期仅剩2人次，请减少参与人次", lastToast());
        // With the points set to 2, buying 2 tickets uses the last points and shows the
        // draw_success_get popup.
        api.state().user("userId", "10001").put("integral", 2);
        ((EditText) a.findViewById(R.id.et_add_count)).setText("2");
        a.findViewById(R.id.tv_sure_draw).performClick();
        settle();
        assertEquals(R.drawable.draw_success_get, background(popup()));
        // The user 13800000003 drawing on period 401 gets draw_failed_get, the popup the next test
        // uses to reach the deposit screen.
        a = open("13800000003", "888888", 401, 201);
        a.findViewById(R.id.tv_sure_draw).performClick();
        settle();
        assertEquals(R.drawable.draw_failed_get, background(popup()));
    }

    @Test
    public void getPointsInTheNotEnoughPopupOpensDeposit() throws Exception {
        RightNowDrawActivity a = open("13800000003", "888888", 401, 201);
        a.findViewById(R.id.tv_sure_draw).performClick();
        settle();
        PopupWindow p = popup();
        p.getContentView().findViewById(R.id.img_get_jifen).performClick();
        Intent deposit = shadowOf(a).getNextStartedActivity();
        assertEquals(DepositActivity.class.getName(), deposit.getComponent().getClassName());
        // The deposit screen must get requestCode 0, and the popup must close once its button is
        // tapped.
        assertEquals(0, deposit.getIntExtra("requestCode", -1));
        assertFalse(p.isShowing());
    }
}
