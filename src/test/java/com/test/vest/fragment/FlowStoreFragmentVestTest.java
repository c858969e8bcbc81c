/*
 * Tests the vest flow-store tab: the package list from the server, pull-to-refresh, opening a
 * package, and toasts for load and parse failures. store() builds the vest app and shows the tab.
 * list() reaches the RecyclerView inside AutoRefreshLayout so rows() can read it.
 */
package com.test.vest.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.test.vest.VestTest;
import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/** The vest tab 流量超市. */
public class FlowStoreFragmentVestTest extends VestTest {
    private MainActivity_Vest a;

    private View store() {
        a = vest();
        return tab(a, R.id.rg_flowstore);
    }

    private static RecyclerView list(View page) {
        return ((AutoRefreshLayout) page.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
    }

    @Test
    public void storeListsThePackages() {
        View page = store();
        assertEquals("流量超市", text(page, R.id.center_title_tv));
        assertEquals(View.GONE, page.findViewById(R.id.image_back).getVisibility());
        assertEquals(List.of("月包10G", "年包120G", "加油包2G"), rows(list(page), R.id.tv_flowtitle));
        assertEquals("12个月每月10G", rows(list(page), R.id.tv_flow_des).get(1));
        assertEquals("￥30", rows(list(page), R.id.tv_flow_price).get(0));
    }

    @Test
    public void pullingDownReloads() {
        View page = store();
        // Removing the third package from the server's vestSpecs leaves two rows once the
        // pull-down reload settles.
        api.state().list("vestSpecs").remove(2);
        pullDown(page.findViewById(R.id.autorefresh_layout));
        settle();
        assertEquals(List.of("月包10G", "年包120G"), rows(list(page), R.id.tv_flowtitle));
    }

    @Test
    public void tappingAPackageOpensItsDetailsWithoutLogin() {
        View page = store();
        // The idle lets the rows bind before a child is tapped.
        idle(100);
        list(page).getChildAt(1).performClick();
        // Row 1 passes specType 2, and the tap goes straight to the details with no login screen.
        assertEquals(2, started(a, MineOverlyingActivity.class).getIntExtra("specType", 0));
    }

    @Test
    public void loadAndParseErrorsAreToasted() {
        a = vest();
        // An empty JSON body is reported as a parse error. Each case builds a new activity so the
        // tab is opened fresh under the new network rule.
        network(chain -> answer(chain, "application/json", ""));
        tab(a, R.id.rg_flowstore);
        assertEquals("解析数据错误", lastToast());
        a = vest();
        // An IOException from brokenServer(false) is a load failure, while the HTML page from
        // brokenServer(true) is again a parse error.
        brokenServer(false);
        tab(a, R.id.rg_flowstore);
        assertEquals("加载数据失败", lastToast());
        a = vest();
        brokenServer(true);
        tab(a, R.id.rg_flowstore);
        assertEquals("解析数据错误", lastToast());
    }
}
