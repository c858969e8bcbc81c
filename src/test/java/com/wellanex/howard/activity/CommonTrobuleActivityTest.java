/*
 * Checks the FAQ list: titles load from the server's faqs list into an auto-refreshing
 * RecyclerView, and pulling down reloads it. Tapping a title expands or collapses its answer, with
 * a matching arrow drawable.
 */
package com.wellanex.howard.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opened as the Find tab's FAQ entry (findType 2) opens it: a plain Intent. */
public class CommonTrobuleActivityTest extends AppTest {

    /** Lets the list lay out its rows and returns its RecyclerView. */
    static RecyclerView rows(AutoRefreshLayout layout) {
        idle(100);
        return layout.getmRecyclerView();
    }

    private static int arrow(View row) {
        // Reads the resource id the arrow image was created from, so right and down arrows can be
        // told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.image_right)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void faqTitlesAreListedAndPullingDownReloads() {
        CommonTrobuleActivity page = Robolectric.setupActivity(CommonTrobuleActivity.class);
        settle();
        assertEquals("常见问题", ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        AutoRefreshLayout layout = page.findViewById(R.id.autorefresh_layout);
        assertEquals("如何激活流量卡？", text(rows(layout).getChildAt(0), R.id.tv_title));
        assertEquals("忘记登录密码怎么办？", text(rows(layout).getChildAt(2), R.id.tv_title));
        // A fourth entry added on the server before pulling down shows that the reload reads fresh
        // data; it lands at index 3, after the three listed titles.
        api.state().list("faqs").add(new JSONObject().fluentPut("faqId", 4).fluentPut("faqTitle", "如何开发票？").fluentPut("faqText", "联系客服。"));
        pullDown(layout);
        settle();
        assertEquals("如何开发票？", text(rows(layout).getChildAt(3), R.id.tv_title));
        // A code-100 answer with an empty returnInfo array must leave no titles at all, rather
        // than keep the old ones.
        network(chain -> answer(chain, "application/json", "{\"code\":100,\"returnInfo\":[]}"));
        pullDown(layout);
        settle();
        assertEquals(List.of(), rows(rows(layout), R.id.tv_title));
    }

    @Test
    public void tappingATitleOpensAndClosesItsAnswer() {
        CommonTrobuleActivity page = Robolectric.setupActivity(CommonTrobuleActivity.class);
        settle();
        AutoRefreshLayout layout = page.findViewById(R.id.autorefresh_layout);
        View row = rows(layout).getChildAt(1);
        assertEquals(View.GONE, row.findViewById(R.id.layout_content).getVisibility());
        assertEquals(R.drawable.arrow_right2x, arrow(row));
        row.findViewById(R.id.layout_title).performClick();
        // The row is fetched again after each tap because the RecyclerView may rebind or replace
        // its child views when the item changes.
        row = rows(layout).getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_content).getVisibility());
        assertEquals("归还设备并确认无损后，押金原路退回。", text(row, R.id.tv_content));
        assertEquals(R.drawable.arrow_down2x, arrow(row));
        // A second tap on the same title collapses it again, hiding the answer and restoring the
        // right arrow.
        row.findViewById(R.id.layout_title).performClick();
        row = rows(layout).getChildAt(1);
        assertEquals(View.GONE, row.findViewById(R.id.layout_content).getVisibility());
        assertEquals(R.drawable.arrow_right2x, arrow(row));
    }
}
