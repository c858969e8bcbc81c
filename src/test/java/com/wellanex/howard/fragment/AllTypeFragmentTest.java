/*
 * Drives the all-goods tab of MainActivity: the category menu, the goods list, its paging by pull
 * gestures, its error toasts and the back-to-top button. open() starts the main screen, taps the
 * tab and keeps references to the menu ListView and the ListView inside the pull-to-refresh view;
 * pick() and pull() act on those lists and then settle and idle, so the next assertion sees the
 * finished request and layout. Assertions read rows through getChildAt, so they depend on rows
 * being laid out on screen.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.IOException;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets the ListViews lay out every row the tests read through getChildAt.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class AllTypeFragmentTest extends AppTest {

    MainActivity main;
    ListView menu, goods;

    /** The main screen as LauncherActivity starts it, then a tap on the bottom tab 全部商品. */
    void open() {
        // Starting with a null targetUrl matches how the launcher opens the main screen.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup().get();
        settle();
        main.findViewById(R.id.rg_alltype).performClick();
        settle();
        idle(100);
        menu = main.findViewById(R.id.type_menu_lv);
        PullToRefreshListView pull = main.findViewById(R.id.post_pull_list);
        // Left null when the pull-to-refresh view is absent, for example when loading failed.
        goods = pull == null ? null : pull.getRefreshableView();
    }

    void pick(int category) {
        // Position and id are both the category index; the menu's rows are its categories in
        // order.
        menu.performItemClick(menu.getChildAt(category), category, category);
        settle();
        idle(100);
    }

    /** Drags the goods list down (or up) a few times: it scrolls to its end, then refreshes (or loads the next page). */
    void pull(boolean down) {
        View list = main.findViewById(R.id.post_pull_list);
        for (int i = 0; i < 6; i++) {
            // Dragging down moves from near the top to near the bottom of the list; dragging up
            // does the reverse.
            drag(list, down ? 10 : list.getHeight() - 10, down ? list.getHeight() - 10 : 10);
            idle(1000);
        }
        settle();
        idle(100);
    }

    @Test
    public void tabListsCategoriesAndTheGoodsDrawnSoonest() {
        open();
        assertEquals("全部分类", text(main.findViewById(R.id.main_content), R.id.center_title_tv));
        String[] names = {"即将开奖", "精选", "手机数码", "电脑办公", "流量卡券", "家居生活"};
        assertEquals(names.length, menu.getCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], text(menu.getChildAt(i), R.id.tv_title));
        // The first page holds 10 goods.
        assertEquals(10, goods.getCount());
        View row = goods.getChildAt(0);
        assertEquals("全国流量10G", text(row, R.id.tv_commodity_name));
        assertEquals("期号:20180212", text(row, R.id.tv_show_name));
        assertEquals("总需50", text(row, R.id.tv_total_count));
        assertEquals("剩余5", text(row, R.id.tv_remain_count));
    }

    @Test
    public void tabTellsWhatWentWrong() {
        network(chain -> { throw new IOException("offline"); });
        open();
        // The toasts tell failures apart: an IOException means loading failed, an HTML page means
        // parsing failed, and a POST with an empty form body means bad parameters.
        assertEquals("加载数据失败", lastToast());
        network(chain -> chain.proceed(chain.request().newBuilder().url(api.base() + "/portal.html").build()));
        open();
        assertEquals("解析数据失败", lastToast());
        network(chain -> chain.proceed(chain.request().newBuilder().post(new FormBody.Builder().build()).build()));
        open();
        assertEquals("参数异常", lastToast());
        // Resets the network replacement before the cases that change the server's data.
        resetStandIns();
        // Removing the commodity at index 11 is expected to make the server report a service
        // error; clearing the categories makes it report no data.
        api.state().list("commodities").remove(11);
        open();
        assertEquals("服务异常", lastToast());
        api.state().list("commodityTypes").clear();
        open();
        assertEquals("暂无数据", lastToast());
    }

    @Test
    public void pickingACategoryListsItsGoods() {
        open();
        pick(4);
        // Category 4 has 4 goods and category 1 has 10; category 5 has none, so its list is
        // emptied and the no-data toast shows.
        assertEquals(4, goods.getCount());
        assertEquals("三网通用全国流量10G", text(goods.getChildAt(0), R.id.tv_commodity_name));
        pick(1);
        assertEquals(10, goods.getCount());
        assertEquals("苹果iPhone X 全面屏手机", text(goods.getChildAt(0), R.id.tv_commodity_name));
        pick(5);
        assertEquals("暂无数据", lastToast());
        assertEquals(0, goods.getCount());
        pick(0);
        assertEquals("全国流量10G", text(goods.getChildAt(0), R.id.tv_commodity_name));
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownStartsAgain() {
        open();
        pull(false);
        // Pulling up adds a second page of 5 to the first 10.
        assertEquals(15, goods.getCount());
        pull(false);
        // Once a page comes back short, pulling up is turned off and only pull-down remains.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((PullToRefreshListView) main.findViewById(R.id.post_pull_list)).getMode());
        pull(true);
        // Pulling down reloads the first page of 10 and turns pulling up back on.
        assertEquals(10, goods.getCount());
        assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshListView) main.findViewById(R.id.post_pull_list)).getMode());
    }

    @Test
    public void tappingGoodsOpensTheirDraw() {
        open();
        pick(2);
        goods.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOpenDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent carries the ids of the draw and the commodity as int extras.
        assertEquals(402, detail.getExtras().getInt("activityId"));
        assertEquals(202, detail.getExtras().getInt("commodityId"));
    }

    @Test
    public void backToTopAppearsFarDownTheListAndScrollsUp() {
        open();
        View top = main.findViewById(R.id.go_to_top);
        pull(false);
        // Four more upward drags scroll far enough down the 15 loaded rows for the button to show.
        for (int i = 0; i < 4; i++) drag(goods, goods.getHeight() - 10, 10);
        idle(2000);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        idle(100);
        assertEquals(0, goods.getFirstVisiblePosition());
        // Tapping the button scrolls to the first row and hides it again.
        assertEquals(View.GONE, top.getVisibility());
    }
}
