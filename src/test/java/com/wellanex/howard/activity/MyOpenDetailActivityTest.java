/*
 * Tests of the draw-detail page. They cover its goods header, running versus drawn periods, the
 * detail, past-period and share-order tabs, pull to refresh, the buy and look-next buttons and
 * go-to-top. The page's list is the inner ListView of a PullToRefreshListView; its first two
 * adapter positions are the goods header and the tab bar. rows() reads one view id from every
 * position between the headers and the footers. detail() builds the intent as the launching
 * screens do, and the look-next check reads the same two Bundle ints.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.DrawDetailInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 抽奖详情: opened as LuckDrawActivity, NewAllWinnerActivity and the goods cards open it (Bundle activityId, commodityId). */
public class MyOpenDetailActivityTest extends AppTest {

    static Intent detail(int activityId, int commodityId) {
        Bundle b = new Bundle();
        b.putInt("activityId", activityId);
        b.putInt("commodityId", commodityId);
        // setClassName with the app's package gives the intent an explicit component.
        return new Intent().setClassName("com.wellanex.howard", MyOpenDetailActivity.class.getName()).putExtras(b);
    }

    MyOpenDetailActivity open(int activityId, int commodityId) {
        MyOpenDetailActivity a = Robolectric.buildActivity(MyOpenDetailActivity.class, detail(activityId, commodityId)).setup().get();
        settle();
        return a;
    }

    static ListView list(MyOpenDetailActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.post_pull_list)).getRefreshableView();
    }

    /** Header 0 (goods), header 1 (tab bar). */
    static View head(MyOpenDetailActivity a, int i) {
        // Builds the header view anew through the adapter, so it can be read whether or not it is
        // on screen.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    /** The texts of one view id in the rows below the headers. */
    static List<String> rows(MyOpenDetailActivity a, int id) {
        ListView lv = list(a);
        ListAdapter ad = lv.getAdapter();
        List<String> out = new ArrayList<>();
        // Header and footer counts are left out of the range. Positions without the id are
        // skipped, and matches that are not TextViews add an empty string, which lets the detail
        // tab count its images.
        for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            View v = ad.getView(i, null, lv).findViewById(id);
            if (v != null) out.add(v instanceof TextView ? ((TextView) v).getText().toString() : "");
        }
        return out;
    }

    void tab(MyOpenDetailActivity a, int id) {
        // The tab bar is header 1; tapping one of its tabs and settling loads that tab's rows.
        head(a, 1).findViewById(id).performClick();
        settle();
    }

    @Test
    public void runningAndDrawnPeriodsShowTheirStateAndBuyers() {
        MyOpenDetailActivity a = open(401, 201);
        assertEquals("抽奖详情", text(a, R.id.center_title_tv));
        View head = head(a, 0);
        assertEquals("iPhone X 64G", text(head, R.id.tv_commodity_name));
        assertEquals("期号:20180201", text(head, R.id.tv_show_name));
        assertEquals("总需5888人次/剩余830人次", text(head, R.id.tv_total_count));
        assertEquals(View.VISIBLE, a.findViewById(R.id.now_drwa_layout).getVisibility());
        assertEquals(List.of("小明", "会员小红"), rows(a, R.id.tv_user_phone));
        assertEquals(List.of("8人次", "12人次"), rows(a, R.id.tv_join_count));
        // Activity 301 is an already drawn period of the same commodity, so the winner fields show
        // and the draw-now bar is hidden.
        a = open(301, 201);
        head = head(a, 0);
        assertEquals("小明", text(head, R.id.tv_win_user));
        assertEquals("10000018", text(head, R.id.tv_win_number));
        assertEquals(View.GONE, a.findViewById(R.id.now_drwa_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.look_next_layout).getVisibility());
        // An unknown activity id gets the no-data toast.
        open(999, 201);
        assertEquals("暂无数据", lastToast());
    }

    @Test
    public void detailTabShowsTheDetailPictures() {
        MyOpenDetailActivity a = open(401, 201);
        tab(a, R.id.rlayout_red);
        assertEquals(3, rows(a, R.id.image).size());
        // On the detail tab the list can only be pulled from the start.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) a.findViewById(R.id.post_pull_list)).getMode());
    }

    @Test
    public void pastTabListsDrawnPeriods() {
        MyOpenDetailActivity a = open(401, 201);
        tab(a, R.id.rlayout_essence);
        assertEquals(List.of("20180101"), rows(a, R.id.tv_show_name));
        assertEquals(List.of("小明"), rows(a, R.id.tv_win_user));
        assertEquals(List.of("20人次"), rows(a, R.id.tv_current_join));
        assertEquals(List.of("10000018"), rows(a, R.id.tv_win_number));
    }

    @Test
    public void shareTabListsTheCommoditysShareOrders() {
        MyOpenDetailActivity a = open(401, 201);
        tab(a, R.id.rlayout_screen);
        assertEquals(List.of("第20180101期iPhone X 64G"), rows(a, R.id.tv_show_name));
        assertEquals(List.of("第一次中奖就是iPhone，太开心了！"), rows(a, R.id.tv_content));
    }

    @Test
    public void pullDownReloadsAndPullUpEndsTheList() throws Exception {
        MyOpenDetailActivity a = open(401, 201);
        // Another user orders 3 units of activity 401. The drag from 50 to 500 is a pull-down
        // reload, after which that buyer is listed first.
        post("/hydbWS/json/hydb/orders_createOrder.ws", "user", "13800000002", "token", "seedtoken10002", "vo.userId", "20002",
                "vo.activityId", "401", "vo.targetState", "1", "vo.buyNumber", "3");
        PullToRefreshListView pull = a.findViewById(R.id.post_pull_list);
        drag(pull, 50, 500);
        settle();
        assertEquals(List.of("3人次", "8人次", "12人次"), rows(a, R.id.tv_join_count));
        // Scrolls to the last row so the upward drag from 500 to 50 pulls from the end. The list
        // stays the same, and the mode is PULL_FROM_START afterwards, so pulling up is off.
        list(a).setSelection(list(a).getCount() - 1);
        idle(100);
        drag(pull, 500, 50);
        settle();
        assertEquals(List.of("3人次", "8人次", "12人次"), rows(a, R.id.tv_join_count));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
    }

    @Test
    public void drawNowOpensTheOrderPageOrLogin() throws Exception {
        MyOpenDetailActivity a = open(401, 201);
        a.findViewById(R.id.now_draw_tv).performClick();
        // Without a login, draw now opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login("13800000001", "123456");
        a.findViewById(R.id.now_draw_tv).performClick();
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(RightNowDrawActivity.class.getName(), order.getComponent().getClassName());
        // The order page receives the commodity bean, whose activity is the running period 401.
        assertEquals(401, ((DrawDetailInfo.DataBean.CommodityBean) order.getExtras().getSerializable("data")).getActivity().getId());
    }

    @Test
    public void lookNextOpensTheRunningPeriod() {
        MyOpenDetailActivity a = open(301, 201);
        a.findViewById(R.id.look_next_tv).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Look next passes the running period 401 and the same commodity, then the drawn-period
        // page finishes.
        assertEquals(401, next.getExtras().getInt("activityId"));
        assertEquals(201, next.getExtras().getInt("commodityId"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void goToTopHidesTheStickyTabs() {
        MyOpenDetailActivity a = open(401, 201);
        // Four upward drags of 240 px scroll the list far enough for the sticky tab bar to show.
        for (int i = 0; i < 4; i++) drag(a.findViewById(R.id.post_pull_list), 250, 10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.type_parent_layout).getVisibility());
        a.findViewById(R.id.go_to_top).performClick();
        // Idling runs the posted scroll-to-top, which brings position 0 back and hides the sticky
        // tab bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.type_parent_layout).getVisibility());
        assertEquals(0, list(a).getFirstVisiblePosition());
    }
}
