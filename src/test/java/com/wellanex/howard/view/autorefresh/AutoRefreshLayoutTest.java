package com.wellanex.howard.view.autorefresh;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AutoRefreshLayoutTest extends AppTest {

    private final List<String> calls = new ArrayList<>();

    private AutoRefreshLayout showList(int rows, AutoRefreshLayout.RefreshMode mode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoRefreshLayout layout = new AutoRefreshLayout(activity);
        layout.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(tv) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("第" + position + "行");
            }

            public int getItemCount() {
                return rows;
            }
        });
        layout.setRefreshMode(mode);
        layout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("loadMore"); }
        });
        activity.setContentView(layout);
        settle();
        return layout;
    }

    private static View footer(AutoRefreshLayout layout) {
        RecyclerView rv = layout.getmRecyclerView();
        return rv.getChildAt(rv.getChildCount() - 1);
    }

    private static String footerText(AutoRefreshLayout layout) {
        return ((TextView) ((LinearLayout) footer(layout)).getChildAt(0)).getText().toString();
    }

    @Test
    public void pullDownRefreshesAndReachingTheEndOrTappingTheFooterLoadsMore() {
        calls.clear();
        AutoRefreshLayout layout = showList(20, AutoRefreshLayout.RefreshMode.BOTH);
        drag(layout, 50, 350);
        assertEquals("[refresh]", calls.toString());
        layout.onRefreshComplete();

        for (int i = 0; i < 8; i++) drag(layout, 400, 50);
        assertEquals("[refresh, loadMore]", calls.toString());
        assertEquals("加载中...", footerText(layout));
        layout.onLoadMoreError();
        assertEquals("加载失败，点击重新加载", footerText(layout));
        footer(layout).performClick();
        assertEquals("[refresh, loadMore, loadMore]", calls.toString());
        layout.onLoadMoreSuccesse();
        assertEquals("点击加载更多", footerText(layout));
        layout.onLoadMoreFinish();
        assertEquals("没有更多内容了", footerText(layout));
        footer(layout).performClick();
        assertEquals(3, calls.size());
    }

    @Test
    public void noFooterOnAnEmptyListNorInModePullFromStart() {
        assertEquals(View.GONE, footer(showList(0, AutoRefreshLayout.RefreshMode.BOTH)).getVisibility());
        AutoRefreshLayout layout = showList(20, AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        for (int i = 0; i < 8; i++) drag(layout, 400, 50);
        assertEquals(View.GONE, footer(layout).getVisibility());
        assertEquals(0, calls.size());
    }
}
