/*
 * Checks the draw-announcement screen opened with a plain Intent: its title, the periods listed
 * newest first with the first row's details, the "no more" footer after the last period, and the
 * detail screen a row tap opens. Each test builds the screen through open() and reads rows
 * straight from the RecyclerView inside the AutoRefreshLayout.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 开奖公告: opened by the home menu (HomeMenuAdapter position 3, a plain Intent). */
public class NewAllWinnerActivityTest extends AppTest {

    /**
     * setup() runs create, start and resume, and settle() follows it before any test reads the
     * list.
     */
    NewAllWinnerActivity open() {
        NewAllWinnerActivity a = Robolectric.buildActivity(NewAllWinnerActivity.class, new Intent(app, NewAllWinnerActivity.class)).setup().get();
        settle();
        return a;
    }

    /**
     * getChildAt counts the RecyclerView's attached child views, so i is a child index; the footer
     * is the child after the last period.
     */
    private static View row(Activity a, int i) {
        return ((AutoRefreshLayout) a.findViewById(R.id.autorefresh_layout)).getmRecyclerView().getChildAt(i);
    }

    @Test
    public void listsDrawnPeriodsNewestFirstWithWinners() {
        NewAllWinnerActivity a = open();
        assertEquals("开奖公告", text(a, R.id.center_title_tv));
        assertEquals(List.of("小米 8", "全国流量10G", "MacBook Air", "iPhone X 64G"), rows(a, R.id.tv_commodity_name));
        assertEquals("期号：20180104", rows(a, R.id.tv_show_name).get(0));
        assertEquals("共2699人次参与夺宝", rows(a, R.id.tv_total_count).get(0));
        assertEquals("10000120", rows(a, R.id.tv_win_number).get(0));
        assertEquals("已开奖", rows(a, R.id.tv_statu).get(0));
        assertEquals("会员小红", rows(a, R.id.tv_winuser_nickname).get(0));
        // Child 4 sits after the four listed periods; tapping it and settling is expected to leave
        // its first child reading "没有更多内容了".
        row(a, 4).performClick();
        settle();
        assertEquals("没有更多内容了", ((TextView) ((ViewGroup) row(a, 4)).getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingAWinnerOpensThatPeriod() {
        NewAllWinnerActivity a = open();
        // Child 1 is the second period, 全国流量10G; its parent_layout click must start
        // MyOpenDetailActivity with activityId 303 and commodityId 212.
        row(a, 1).findViewById(R.id.parent_layout).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOpenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(303, detail.getExtras().getInt("activityId"));
        assertEquals(212, detail.getExtras().getInt("commodityId"));
    }
}
