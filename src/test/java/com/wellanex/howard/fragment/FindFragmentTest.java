/*
 * Robolectric tests for the Find tab of the main screen: each test opens a fresh MainActivity,
 * switches to the tab, and reads the rows of the tab's AutoRefreshLayout. The shared api state
 * supplies the entries, and network() hooks swap the responses to drive each error message. find()
 * locates the list among all the tab views, and tap() clicks a row and returns the screen it
 * started, or null.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.CommonTrobuleActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FindFragmentTest extends AppTest {

    MainActivity main;

    /** The Find tab's list (FindFragment), after a tap on the bottom tab 发现. */
    AutoRefreshLayout open() {
        // The explicit null targetUrl extra gives MainActivity an intent that carries the key but
        // no URL to open.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup().get();
        settle();
        main.findViewById(R.id.rg_find).performClick();
        settle();
        // Gives the tab's entry request time to answer and the list time to bind its rows before
        // they are read.
        idle(100);
        View content = main.findViewById(R.id.main_content);
        // main_content can hold other tabs' lists as well, so the Find list is picked out by
        // visibility rather than by id.
        return find(content);
    }

    /** The Find tab's list (the one shown). */
    static AutoRefreshLayout find(View v) {
        // Depth-first search that returns the first AutoRefreshLayout actually shown; hidden lists
        // of other tabs are skipped, and null comes back when none is shown.
        if (v instanceof AutoRefreshLayout && v.isShown()) return (AutoRefreshLayout) v;
        if (v instanceof android.view.ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                AutoRefreshLayout l = find(g.getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void tabListsTheFindEntries() {
        RecyclerView rows = open().getmRecyclerView();
        assertEquals("春季流量节", text(rows.getChildAt(0), R.id.tv_title));
        assertEquals("流量包限时五折", text(rows.getChildAt(0), R.id.tv_des));
        // Three entries are served; the first rows show their divider and the last (index 2) hides
        // it.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.line).getVisibility());
        assertEquals("常见问题", text(rows.getChildAt(2), R.id.tv_title));
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.line).getVisibility());
    }

    @Test
    public void tabTellsWhatWentWrong() {
        // Emptying the served entry list makes the tab show its empty-data text in the error view
        // instead of a toast.
        api.state().list("findEntries").clear();
        open();
        assertEquals("暂无数据~", text(main.findViewById(R.id.main_content), R.id.tv_error));
        // A JSON answer with a failing code surfaces the server's own msg as a toast; each open()
        // builds a new MainActivity under the new hook.
        network(chain -> answer(chain, "application/json", "{\"code\":101,\"msg\":\"系统维护中\"}"));
        open();
        assertEquals("系统维护中", lastToast());
        // An HTML page where JSON is expected gives the parse-failure toast, and a thrown
        // IOException below gives the load-failure toast.
        network(chain -> answer(chain, "text/html", "<html>请先登录WiFi</html>"));
        open();
        assertEquals("解析数据失败", lastToast());
        network(chain -> { throw new IOException("offline"); });
        open();
        assertEquals("加载数据失败", lastToast());
    }

    @Test
    public void pullingDownReloadsTheEntries() {
        AutoRefreshLayout list = open();
        // Added after the first load, so the fourth row at index 3 can only appear if the
        // pull-down really requested the list again.
        api.state().list("findEntries").add(new JSONObject().fluentPut("findId", 4).fluentPut("findType", 0).fluentPut("findTitle", "夏日特惠")
                .fluentPut("findDesc", "流量8折").fluentPut("findImg", "http://img.example/find/4.png").fluentPut("findUrl", "http://www.activity.example/summer.html"));
        // Drags the list down from y 50 to y 450, far enough to trigger its refresh.
        drag(list, 50, 450);
        settle();
        idle(100);
        assertEquals("夏日特惠", text(list.getmRecyclerView().getChildAt(3), R.id.tv_title));
    }

    Intent tap(RecyclerView rows, int i) {
        rows.getChildAt(i).findViewById(R.id.content_layout).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tappingAnEntryOpensItsPageOrScreen() throws Exception {
        RecyclerView rows = open().getmRecyclerView();
        Intent web = tap(rows, 0);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.activity.example/flow.html", web.getStringExtra("url"));
        // Entry 1 is gated by login: before login it opens the login screen, and after login() the
        // same tap opens the sign screen.
        assertEquals(LoginActivity.class.getName(), tap(rows, 1).getComponent().getClassName());
        assertEquals(CommonTrobuleActivity.class.getName(), tap(rows, 2).getComponent().getClassName());
        login("13800000001", "123456");
        assertEquals(SignActivity.class.getName(), tap(rows, 1).getComponent().getClassName());
    }
}
