/*
 * Tests binding a flow card by its last eight digits, and the page shown after a purchase. A
 * successful bind must both send the bind_card_success local broadcast and finish the page.
 * Refusals keep the page open with a toast. The success page's description depends only on the
 * specType extra.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 绑定流量卡（没有界面启动它，测试直接启动）和办理成功页 */
public class FlowCardTest extends AppTest {

    @Test
    public void bindingACardTellsHomeAndCloses() throws Exception {
        login("13800000001", "123456");
        // Collects every action the receiver hears. Comparing it with a one-item list proves the
        // broadcast is sent exactly once.
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.wellanex.flow.bind_card_success"));
        BindFlowCardActivity bind = Robolectric.setupActivity(BindFlowCardActivity.class);
        assertEquals("绑定", text(bind, R.id.center_title_tv));
        ((EditText) bind.findViewById(R.id.et_card_number)).setText("12345678");
        bind.findViewById(R.id.tv_ok).performClick();
        settle();
        assertTrue(bind.isFinishing());
        assertEquals(List.of("com.wellanex.flow.bind_card_success"), heard);
        // Only eight digits are typed, but the server stores the full card number, ending in those
        // digits, on user 10001.
        assertEquals("89860117750012345678", api.state().user("userId", "10001").getString("cardId"));
    }

    @Test
    public void emptyUnknownOrTakenCardsAreRefused() throws Exception {
        login("13800000001", "123456");
        BindFlowCardActivity bind = Robolectric.setupActivity(BindFlowCardActivity.class);
        // With the field empty the tap is refused before any request, so the toast is read without
        // settle().
        bind.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入卡号后8位", lastToast());
        ((EditText) bind.findViewById(R.id.et_card_number)).setText("00000000");
        bind.findViewById(R.id.tv_ok).performClick();
        settle();
        assertEquals("卡号不存在", lastToast());
        ((EditText) bind.findViewById(R.id.et_card_number)).setText("87654321");
        bind.findViewById(R.id.tv_ok).performClick();
        settle();
        assertEquals("该卡已被其他用户绑定", lastToast());
        // The field still holds "87654321", but the reply now carries only a msg, and that text is
        // shown instead of the taken-card message.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统维护中\"}"));
        bind.findViewById(R.id.tv_ok).performClick();
        settle();
        assertEquals("系统维护中", lastToast());
        assertFalse(bind.isFinishing());
    }

    @Test // MineOverlyingActivity starts it with "specType" after a purchase
    public void successPageTellsWhenThePackageStarts() {
        FlowBuySuccessActivity topUp = Robolectric.buildActivity(FlowBuySuccessActivity.class,
                new Intent().putExtra("specType", 3)).setup().get();
        assertEquals("办理成功", text(topUp, R.id.center_title_tv));
        // specType 3 takes effect at once for the current month, while specType 1 starts on the
        // first of the next month.
        assertEquals("立即生效，当月有效", text(topUp, R.id.tv_des));
        FlowBuySuccessActivity month = Robolectric.buildActivity(FlowBuySuccessActivity.class,
                new Intent().putExtra("specType", 1)).setup().get();
        assertEquals("预计会在次月1号生效", text(month, R.id.tv_des));
    }
}
