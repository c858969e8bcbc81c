/*
 * Shows home-page pieces inside a running MainActivity and checks what they display and which
 * screens their taps open. show() starts the main screen, wraps one TempletEntity row of the given
 * type in an AutoRefreshLayout backed by HomeFragmentAdapter, attaches it to main_content and
 * returns the row's view. tap() clicks a child view and returns the Intent it started on main. The
 * banner test builds a ViewPager with HomeAdsPagerAdapter, and tapAd() finds the page for a given
 * ad through the view tag the adapter sets. The field main is reassigned each time a screen is
 * opened, so tap() and tapAd() always read the screen opened last.
 */
package com.wellanex.howard.adapter;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AccountActivity;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.bean.home.AdCarouselBean;
import com.wellanex.howard.bean.home.HomeInfo;
import com.wellanex.howard.bean.home.UserBean;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home pieces no screen feeds (row types 6 and 3 of HomeFragmentAdapter, HomeAdsPagerAdapter), shown in the main screen. */
public class HomeDormantPartsTest extends AppTest {

    MainActivity main;

    /**
     * Replaces main with a fresh MainActivity, so every call starts from a new main screen.
     */
    View show(int rowType, Object data) {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup().get();
        settle();
        List<TempletEntity> rows = new ArrayList<>();
        rows.add(new TempletEntity(1, rowType, data));
        AutoRefreshLayout layout = new AutoRefreshLayout(main);
        layout.setAdapter(new HomeFragmentAdapter(main, rows, null));
        ((ViewGroup) main.findViewById(R.id.main_content)).addView(layout);
        // Idles the main looper long enough for the RecyclerView to lay out and bind its single
        // row before getChildAt(0) is read.
        idle(2100);
        return layout.getmRecyclerView().getChildAt(0);
    }

    Intent tap(View v, int id) {
        v.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void headCardShowsBalanceAndFlowAndOpensItsScreens() {
        // The wallet 12.5 is shown as "￥ 12.5", and flowLeft, not flowTotal, is shown with an "MB"
        // suffix.
        View card = show(6, JSON.parseObject("{\"wallet\":12.5,\"flowTotal\":\"1024\",\"flowLeft\":\"512\"}", UserBean.ReturnInfoBean.class));
        assertEquals("￥ 12.5", text(card, R.id.account_balance_tv));
        assertEquals("512MB", text(card, R.id.usable_flow_tv));
        Intent deposit = tap(card, R.id.deposit_account_layout);
        assertEquals(DepositActivity.class.getName(), deposit.getComponent().getClassName());
        // The deposit screen gets a "requestCode" extra of 0.
        assertEquals(0, deposit.getIntExtra("requestCode", -1));
        assertEquals(MineOverlyingActivity.class.getName(), tap(card, R.id.deposit_flow_layout).getComponent().getClassName());
        assertEquals(AccountActivity.class.getName(), tap(card, R.id.account_layout).getComponent().getClassName());
    }

    @Test
    public void flowListRowsOpenTheirPages() {
        List<HomeInfo.AdActivityListBean> ads = JSON.parseArray("[{\"adTitle\":\"流量翻倍\",\"adDesc\":\"充100送100\","
                + "\"adUrl\":\"http://img.example/ad/f1.png\",\"adHref\":\"http://www.activity.example/double.html\"}]", HomeInfo.AdActivityListBean.class);
        ListView list = show(3, ads).findViewById(R.id.ilistview);
        // The first ad appears as the list's second child; index 0 holds a different view.
        View row = list.getChildAt(1);
        assertEquals("流量翻倍", text(row, R.id.tv_flowtitle));
        assertEquals("充100送100", text(row, R.id.tv_flow_des));
        row.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // A tapped row opens WebViewActivity with the ad's adHref as "url"; adUrl is not what
        // opens.
        assertEquals("http://www.activity.example/double.html", web.getStringExtra("url"));
    }

    @Test
    public void rowsOfAnUnknownTypeStayEmpty() {
        // For a row type the adapter does not know, the row is an empty ViewGroup;
        // MessageMainAdapter is checked the same way below.
        assertEquals(0, ((ViewGroup) show(99, null)).getChildCount());
        AutoRefreshLayout layout = new AutoRefreshLayout(main);
        layout.setAdapter(new MessageMainAdapter(main, List.of(new TempletEntity(1, 99, null))));
        ((ViewGroup) main.findViewById(R.id.main_content)).addView(layout);
        idle(100);
        assertEquals(0, ((ViewGroup) layout.getmRecyclerView().getChildAt(0)).getChildCount());
    }

    /** Taps the page of the ad at this index in a HomeAdsPagerAdapter banner. */
    Intent tapAd(ViewPager pager, int index) {
        // Jumps without animation; the ViewPager keeps only pages near the current one as
        // children, and not in ad order, so the page is found by identity of its selected_view tag
        // rather than by child index.
        pager.setCurrentItem(index, false);
        idle(100);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getTag(R.id.selected_view) == ads.get(index)) pager.getChildAt(i).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Read by tapAd(), so a test must assign it before the first call.
     */
    List<AdCarouselBean> ads;

    @Test
    public void adsPagerOpensTargetsAndAsksForLoginFirst() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup().get();
        settle();
        ads = JSON.parseArray("[{\"adType\":1},{\"adType\":2},{\"adType\":0,\"adHref\":\"http://www.activity.example/a.html\","
                + "\"adUrl\":\"http://img.example/ad/a.png\"}]", AdCarouselBean.class);
        ViewPager pager = new ViewPager(main);
        pager.setAdapter(new HomeAdsPagerAdapter(ads, main, pager));
        ((ViewGroup) main.findViewById(R.id.main_content)).addView(pager, new ViewGroup.LayoutParams(-1, 300));
        // Before login, ads of type 1 and 2 send the user to LoginActivity, while type 0 opens its
        // adHref whether logged in or not.
        assertEquals(LoginActivity.class.getName(), tapAd(pager, 0).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tapAd(pager, 1).getComponent().getClassName());
        assertEquals("http://www.activity.example/a.html", tapAd(pager, 2).getStringExtra("url"));
        login("13800000001", "123456");
        // After login, type 2 opens MineFlowActivity with the logged-in user's LoginInfo.
        Intent flow = tapAd(pager, 1);
        assertEquals(MineFlowActivity.class.getName(), flow.getComponent().getClassName());
        assertEquals("10001", ((com.wellanex.howard.bean.LoginInfo) flow.getSerializableExtra("loginInfo")).getUserId());
        // After login, type 1 starts no screen and instead checks the bottom tab of all goods.
        tapAd(pager, 0);
        assertTrue(((RadioButton) main.findViewById(R.id.rg_alltype)).isChecked());
    }
}
