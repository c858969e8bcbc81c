/*
 * Robolectric tests for the share-order (晒单) tab of the main screen. Each test first calls open(),
 * which builds a fresh MainActivity, taps the tab's bottom button and returns the RecyclerView of
 * the page that ends up last in main_content. That call also stores the activity in the shared
 * field main, which later assertions and clicks use. The tests check the rows built from the fake
 * API's data, the load-more footer, the message shown for each kind of load failure, and the login
 * gate on the title's right button.
 */
package com.wellanex.howard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.IOException;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier lets the list lay out every row and the footer at once, so getChildAt
 * can reach the last one.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ShareOrderListFragmentTest extends AppTest {

    MainActivity main;

    /** The 晒单 tab after a tap on its bottom button; returns the shown list's rows. */
    RecyclerView open() {
        // The cast picks the String overload of putExtra, so the intent carries a targetUrl key
        // whose value is null.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup().get();
        settle();
        main.findViewById(R.id.rg_shareorder).performClick();
        settle();
        idle(100);
        ViewGroup content = main.findViewById(R.id.main_content);
        // The tab's page is taken as the last child of main_content, and its list is read from the
        // AutoRefreshLayout inside it.
        return ((AutoRefreshLayout) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.autorefresh_layout)).getmRecyclerView();
    }

    @Test
    public void tabListsEveryonesShareOrdersAndLoadsMore() {
        RecyclerView rows = open();
        assertEquals("晒单分享", text(main.findViewById(R.id.main_content), R.id.center_title_tv));
        View row = rows.getChildAt(0);
        assertEquals("会员小红", text(row, R.id.tv_nike_name));
        assertEquals("2018-01-11 08:30:00", text(row, R.id.tv_time));
        assertEquals("第20180102期MacBook Air", text(row, R.id.tv_show_name));
        assertEquals("笔记本收到了，很轻薄", text(row, R.id.tv_content));
        assertEquals(1, ((GridView) row.findViewById(R.id.pic_gridview)).getAdapter().getCount());
        // The second share order carries two pictures, so its picture grid's adapter has two items
        // against one in the first row.
        assertEquals(2, ((GridView) rows.getChildAt(1).findViewById(R.id.pic_gridview)).getAdapter().getCount());
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        settle();
        // The adapter count includes the footer, so subtracting one leaves 2 share orders after
        // the footer tap asked for more.
        assertEquals(2, rows.getAdapter().getItemCount() - 1);
        View footer = ((android.view.ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0);
        assertEquals("没有更多内容了", ((android.widget.TextView) footer).getText().toString());
    }

    @Test
    public void tabTellsWhatWentWrong() {
        // Emptying the fake server's pastShareOrders list makes the first page come back with no
        // rows, which shows the empty-list text.
        api.state().list("pastShareOrders").clear();
        open();
        assertEquals("暂无更多晒单信息，快去晒单吧~", text(main.findViewById(R.id.main_content), R.id.tv_error));
        // Each interceptor below rewrites or breaks every request, and open() is run again so the
        // fresh activity hits it on its first load. Here the body is swapped for an empty form, so
        // the server reports a parameter error.
        network(chain -> chain.proceed(chain.request().newBuilder().post(new FormBody.Builder().build()).build()));
        open();
        assertEquals("参数错误", lastToast());
        // The request is redirected to an HTML page, so the response cannot be parsed as the
        // expected JSON.
        network(chain -> chain.proceed(chain.request().newBuilder().url(api.base() + "/portal.html").build()));
        open();
        assertEquals("解析数据失败", lastToast());
        network(chain -> { throw new IOException("offline"); });
        open();
        assertEquals("加载数据失败", lastToast());
    }

    @Test
    public void myShareOrderAsksForLoginThenOpensMyWinsAndReturnsHome() throws Exception {
        open();
        // While logged out, the title's right button opens the login screen instead of the user's
        // own records.
        main.findViewById(R.id.right_title_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login("13800000001", "123456");
        afterGuard();
        main.findViewById(R.id.right_title_tv).performClick();
        Intent wins = shadowOf(main).getNextStartedActivity();
        assertEquals(LuckDrawActivity.class.getName(), wins.getComponent().getClassName());
        // requestType 2 is the value the wins screen is opened with from this button.
        assertEquals(2, wins.getIntExtra("requestType", 0));
        // Sending RESULT_OK back from the wins screen makes the main screen switch to the home
        // tab.
        shadowOf(main).receiveResult(wins, Activity.RESULT_OK, null);
        idle(100);
        assertTrue(((RadioButton) main.findViewById(R.id.rg_home)).isChecked());
    }
}
