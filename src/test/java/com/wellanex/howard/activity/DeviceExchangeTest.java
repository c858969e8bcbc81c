/*
 * Tests the device exchange flow: a request with a problem description, the waybill screen it
 * leads to, the notice popup, and the progress screen. Each step is checked against the lists in
 * api.state(). Screens are chained by building the next activity from the intent the previous one
 * started. Progress steps are driven by editing the stored exchange record and opening the screen
 * again.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.LoginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设备换货：申请、快递单号、换货进度（DeviceExchangeActivity 没有界面启动它，测试直接启动） */
public class DeviceExchangeTest extends AppTest {

    @Test
    public void exchangeRequestOpensTheWaybillInput() throws Exception {
        login("13800000001", "123456");
        DeviceExchangeActivity exchange = Robolectric.setupActivity(DeviceExchangeActivity.class);
        assertEquals("MIFI设备换货", text(exchange, R.id.center_title_tv));
        assertEquals("换货记录", text(exchange, R.id.right_title_tv));
        // An empty description is refused with a toast before any request is sent.
        exchange.findViewById(R.id.tv_exchange).performClick();
        assertEquals("请输入您的问题描述", lastToast());
        ((EditText) exchange.findViewById(R.id.et_exchange_content)).setText("充不进电");
        exchange.findViewById(R.id.tv_exchange).performClick();
        settle();
        // On success the request screen finishes and opens ExpressNumberActivity, whose text says
        // an exchange was submitted. The description is stored on the newest equipmentSwops entry.
        assertTrue(exchange.isFinishing());
        Intent waybill = shadowOf(exchange).getNextStartedActivity();
        assertOpens(ExpressNumberActivity.class, waybill);
        assertEquals("您的换货申请已提交，麻烦您在十天内将货物寄回", text(Robolectric.buildActivity(ExpressNumberActivity.class, waybill).setup().get(), R.id.tv_des));
        JSONArray swops = api.state().list("equipmentSwops");
        assertEquals("充不进电", swops.getJSONObject(swops.size() - 1).getString("issueDesc"));
    }

    @Test
    public void exchangeNoticeOpensAndCloses() throws Exception {
        login("13800000001", "123456");
        Robolectric.setupActivity(DeviceExchangeActivity.class).findViewById(R.id.read_exchange_layout).performClick();
        // The latest popup on the application shadow is the one the notice row just opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.close_tv).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void exchangeWaybillThenProgress() throws Exception {
        LoginInfo me = login("13800000001", "123456");
        // The request is posted straight to the server so the waybill screen can be tested alone.
        // requestCode 2 makes ExpressNumberActivity treat the waybill as an exchange; the return
        // tests use 1.
        post("/app/appEquipment/begEquipmentSwop", "userId", me.getUserId(), "token", me.getToken(), "issueDesc", "屏幕坏了");
        ExpressNumberActivity express = Robolectric.buildActivity(ExpressNumberActivity.class,
                new Intent().putExtra("requestCode", 2)).setup().get();
        assertEquals("您的换货申请已提交，麻烦您在十天内将货物寄回", text(express, R.id.tv_des));
        ((EditText) express.findViewById(R.id.et_express_company)).setText("中通快递");
        ((EditText) express.findViewById(R.id.et_express_number)).setText("ZT77");
        express.findViewById(R.id.tv_submit).performClick();
        settle();

        // Submitting the courier and number opens the progress screen. It shows both values, and
        // the not-yet-received mark is visible.
        Intent progress = shadowOf(express).getNextStartedActivity();
        assertOpens(DeviceExchangeStateActivity.class, progress);
        DeviceExchangeStateActivity state = Robolectric.buildActivity(DeviceExchangeStateActivity.class, progress).setup().get();
        settle();
        assertEquals("MIFI设备换货中", text(state, R.id.center_title_tv));
        assertEquals("中通快递", text(state, R.id.tv_company_name));
        assertEquals("ZT77", text(state, R.id.tv_express_number));
        assertEquals(View.VISIBLE, state.findViewById(R.id.tv_receive_no).getVisibility());

        // Setting the newest record's status to 2 with an affirmDate changes a freshly opened
        // progress screen. It then shows that date and hides the not-received mark.
        api.state().list("equipmentSwops").getJSONObject(api.state().list("equipmentSwops").size() - 1).fluentPut("status", 2).put("affirmDate", "2017-08-01");
        state = Robolectric.setupActivity(DeviceExchangeStateActivity.class);
        settle();
        assertEquals("2017-08-01", text(state, R.id.tv_receive_date));
        assertEquals(View.GONE, state.findViewById(R.id.tv_receive_no).getVisibility());
    }

    @Test
    public void progressWithAnExpiredLoginShowsTheServersMessage() throws Exception {
        login("13800000001", "123456");
        api.state().user("userId", "10001").put("token", "expired");
        Robolectric.setupActivity(DeviceExchangeStateActivity.class);
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }
}
