/*
 * Tests of the my-flow page: the figures and packages shown to a card holder, the toast for a user
 * with no card, and the tap on the gauge. The activity is built with no extras, so the login done
 * in open() decides whose data loads. The two-second idle after settling lets delayed loading and
 * drawing finish before any check.
 */
package com.wellanex.howard.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFlowTest extends AppTest {

    /** As the Mine grid's "飞卡流量" starts it. */
    private MineFlowActivity open(String phone, String pwd) throws Exception {
        login(phone, pwd);
        MineFlowActivity a = Robolectric.buildActivity(MineFlowActivity.class).setup().get();
        settle();
        idle(2000);
        return a;
    }

    @Test
    public void showsFlowAndPackages() throws Exception {
        MineFlowActivity a = open("13800000001", "123456");
        assertEquals("我的流量", text(a, R.id.center_title_tv));
        assertEquals("7500MB", text(a, R.id.usable_flow_tv));
        assertEquals("已用流量：3240M", text(a, R.id.already_use_tv));
        // The total is used plus usable: 3240 + 7500 = 10740.
        assertEquals("总流量：10740M", text(a, R.id.total_tv));
        assertEquals("月套餐 10G", text(a, R.id.set_meal__detail_tv));
        assertEquals("有效期: 2017-06-01 至 2017-06-30", text(a, R.id.set_meal_date_tv));
        ListView bought = a.findViewById(R.id.buy_overlying_listview);
        // The first bought package is read by building its row through the adapter, since the
        // ListView may have no laid-out children.
        assertEquals("叠加包 500M", ((TextView) bought.getAdapter().getView(0, null, bought).findViewById(R.id.tv_spec_name)).getText().toString());
        assertEquals("叠加包 500M", text(a, R.id.tv_overlying_title));
        assertEquals("￥10", text(a, R.id.tv_overlying_price));
    }

    @Test
    public void noFlowCardIsToasted() throws Exception {
        open("13800000003", "888888");
        assertEquals("您还没有办理流量卡", lastToast());
    }

    @Test
    public void tappingTheGaugeOpensWantFlowcardAndClosesThePage() throws Exception {
        MineFlowActivity a = open("13800000001", "123456");
        a.findViewById(R.id.qqStepView).performClick();
        assertEquals(WantFlowcardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After starting WantFlowcardActivity the page finishes itself.
        assertTrue(a.isFinishing());
    }
}
