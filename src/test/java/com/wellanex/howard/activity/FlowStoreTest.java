/*
 * Tests the flow store catalogue in two forms: FlowStoreActivity, and FlowStoreFragment hosted in
 * FlowBuySuccessActivity. Every test loops over both forms. store() records the activity in host
 * so the started intent can be read from it. list() waits before reading the RecyclerView.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.fragment.FlowStoreFragment;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** FlowStoreActivity and FlowStoreFragment are started by no screen: the activity is started directly, the fragment in a small host. */
public class FlowStoreTest extends AppTest {

    /**
     * Set by each store() call. rowOpensItsPackageType reads the next started activity from it.
     */
    private Activity host;

    /** The store's page: the activity's own, or the fragment's in the smallest screen (FlowBuySuccessActivity). */
    private View store(boolean fragment) {
        if (!fragment) {
            host = Robolectric.buildActivity(FlowStoreActivity.class).setup().get();
            settle();
            return host.getWindow().getDecorView();
        }
        host = Robolectric.buildActivity(FlowBuySuccessActivity.class).setup().get();
        FlowStoreFragment f = new FlowStoreFragment();
        ((FragmentActivity) host).getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        settle();
        return f.getView();
    }

    private static RecyclerView list(View page) {
        // Lets pending work run for 100 ms before the RecyclerView's children are read.
        idle(100);
        return ((AutoRefreshLayout) page.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
    }

    @Test
    public void listsTheCatalogueAndReloadsOnPull() {
        for (boolean fragment : new boolean[]{false, true}) {
            // Reset on every pass because the first pass removes a catalogue entry. Without it,
            // the second pass would start at "月套餐 20G".
            api.reset();
            View a = store(fragment);
            assertEquals("流量超市", text(a, R.id.center_title_tv));
            View row = list(a).getChildAt(0);
            assertEquals("月套餐 10G", text(row, R.id.tv_flowtitle));
            assertEquals("10G全国流量 月月享", text(row, R.id.tv_flow_des));
            assertEquals("￥49", text(row, R.id.tv_flow_price));
            // The first spec is removed on the server and the list is pulled down. The former
            // second row, "月套餐 20G", becoming first shows the catalogue was fetched again.
            api.state().list("flowSpecs").remove(0);
            pullDown(a.findViewById(R.id.autorefresh_layout));
            settle();
            assertEquals("月套餐 20G", text(list(a).getChildAt(0), R.id.tv_flowtitle));
        }
    }

    @Test
    public void rowOpensItsPackageType() {
        for (boolean fragment : new boolean[]{false, true}) {
            View a = store(fragment);
            list(a).getChildAt(2).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(MineOverlyingActivity.class.getName(), next.getComponent().getClassName());
            // The third row (index 2) passes specType 2 to MineOverlyingActivity.
            assertEquals(2, next.getIntExtra("specType", 0));
        }
    }
}
