/*
 * Tests the list footer's error-and-retry behaviour in LuckDrawActivity opened with requestType 1.
 * After login and the first page, every request is made to fail and the footer is tapped. The
 * footer must then offer a retry. Once the normal client is back, a second tap loads successfully
 * and the footer reports the end of the list.
 */
package com.wellanex.howard.view.autorefresh;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

/** The list footer's load error, in 抽奖记录 (LuckDrawActivity as the Mine grid opens it). */
public class AutoRefreshLayoutTest extends AppTest {

    /**
     * The footer is the last laid-out row, and its text is the first child of that row.
     */
    private static String footer(RecyclerView rows) {
        return ((TextView) ((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void aNextPageThatFailsIsLoadedAgainByATapOnTheFooter() throws Exception {
        login("13800000001", "123456");
        LuckDrawActivity a = Robolectric.buildActivity(LuckDrawActivity.class,
                new Intent(app, LuckDrawActivity.class).putExtra("requestType", 1)).setup().get();
        settle();
        RecyclerView rows = ((AutoRefreshLayout) a.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
        // The interceptor throws for every request, so the next-page load fails with an
        // IOException.
        network(chain -> { throw new IOException("offline"); });
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        settle();
        assertEquals("加载失败，点击重新加载", footer(rows));
        // Putting the test client back into OkHttpUtils drops the failing interceptor, so the
        // retry reaches the fake server.
        OkHttpUtils.initClient(client);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        settle();
        assertEquals("没有更多内容了", footer(rows));
    }
}
