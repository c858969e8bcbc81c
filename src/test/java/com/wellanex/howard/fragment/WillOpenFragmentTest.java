/*
 * Robolectric tests for WillOpenFragment's list of periods that are about to be drawn. open()
 * builds MainActivity and adds a new fragment straight into main_content. It keeps the fragment's
 * view in page and returns its RecyclerView, and the tests read titles, rows and the error text
 * from those. The tests cover the first row's fields and the empty state, paging by a footer tap
 * and by pulling down, and the detail screen a row opens.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** WillOpenFragment is created by no screen: shown here in the main screen's tab container. */
@Config(qualifiers = "w360dp-h2000dp")
public class WillOpenFragmentTest extends AppTest {

    MainActivity main;
    View page;

    RecyclerView open() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup().get();
        settle();
        WillOpenFragment fragment = new WillOpenFragment();
        // The fragment is added on top of whatever tab MainActivity already shows in main_content.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commitAllowingStateLoss();
        settle();
        idle(100);
        page = fragment.getView();
        return ((AutoRefreshLayout) page.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
    }

    @Test
    public void listsThePeriodsDrawnSoonest() {
        RecyclerView rows = open();
        assertEquals("即将开奖", text(page, R.id.center_title_tv));
        assertEquals("全国流量10G", text(rows.getChildAt(0), R.id.tv_commodity_name));
        assertEquals("期号：20180212", text(rows.getChildAt(0), R.id.tv_show_name));
        assertEquals("总需50人次/剩余5人次", text(rows.getChildAt(0), R.id.tv_total_count));

        // Setting remaineWishingNo to 0 on every activity in the fake server's data leaves nothing
        // to list, so the next open() shows the empty-list message.
        for (Object a : api.state().list("activities")) ((JSONObject) a).put("remaineWishingNo", 0);
        open();
        assertEquals("暂无开奖信息，敬请期待~", text(page, R.id.tv_error));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_error).getVisibility());
    }

    @Test
    public void loadMoreAddsTheNextPageAndPullingDownStartsAgain() {
        RecyclerView rows = open();
        // The first page holds 10 periods; the minus one drops the footer row from the adapter
        // count.
        assertEquals(10, rows.getAdapter().getItemCount() - 1);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        settle();
        idle(100);
        // A tap on the footer loads the next page, which adds 5 more rows for 15 in total.
        assertEquals(15, rows.getAdapter().getItemCount() - 1);
        // Dragging down from y 50 to y 450 triggers a refresh, which reloads from the first page,
        // so the count drops back to 10.
        drag(page.findViewById(R.id.autorefresh_layout), 50, 450);
        settle();
        idle(100);
        assertEquals(10, rows.getAdapter().getItemCount() - 1);
    }

    @Test
    public void tappingARowOpensItsDraw() {
        RecyclerView rows = open();
        // The click is sent to the row's parent_layout. The extras checked below, 406 and 206, are
        // the ids of the third period in the fake data.
        rows.getChildAt(2).findViewById(R.id.parent_layout).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOpenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(406, detail.getExtras().getInt("activityId"));
        assertEquals(206, detail.getExtras().getInt("commodityId"));
    }
}
