/*
 * Tests the device return flow in the same way as the exchange tests: a request with a problem
 * description, the waybill screen, and the progress screen. It covers validation toasts, server
 * messages and the rule popups. next() moves from one screen to the one it started. Progress steps
 * are driven by editing or adding equipmentReturns records before the state screen is opened.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设备退货：申请、快递单号、退货进度（DeviceReturnActivity 没有界面启动它，测试直接启动） */
public class DeviceReturnTest extends AppTest {

    /**
     * Removes the last started intent, checks that it targets cls, and sets up that activity from
     * it, so extras passed between screens reach the next one. A NullPointerException results if
     * nothing was started.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen's popup by a click, then closes it with close_tv. */
    static void popupOpensAndCloses(View opener) {
        opener.performClick();
        // The popup is looked up on the application shadow, so the helper works for any screen's
        // opener view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.close_tv).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void returnRequestThenWaybillThenProgress() throws Exception {
        login("13800000001", "123456");
        DeviceReturnActivity ret = Robolectric.setupActivity(DeviceReturnActivity.class);
        assertEquals("MIFI设备退货", text(ret, R.id.center_title_tv));
        ((EditText) ret.findViewById(R.id.et_return_content)).setText("设备无法开机");
        ret.findViewById(R.id.tv_return).performClick();
        settle();
        assertTrue(ret.isFinishing());

        // The waybill screen's text names a return, not an exchange.
        ExpressNumberActivity express = next(ret, ExpressNumberActivity.class);
        assertEquals("您的退货申请已提交，麻烦您在十天内将货物寄回", text(express, R.id.tv_des));
        ((EditText) express.findViewById(R.id.et_express_company)).setText("顺丰速运");
        ((EditText) express.findViewById(R.id.et_express_number)).setText("SF1000");
        express.findViewById(R.id.tv_submit).performClick();
        settle();
        // Submitting finishes the waybill screen. The progress screen then shows the courier and
        // number with the not-received mark visible.
        assertTrue(express.isFinishing());

        DeviceReturnStateActivity state = next(express, DeviceReturnStateActivity.class);
        settle();
        assertEquals("MIFI设备退货中", text(state, R.id.center_title_tv));
        assertEquals("顺丰速运", text(state, R.id.tv_company_name));
        assertEquals("SF1000", text(state, R.id.tv_express_number));
        assertEquals(View.VISIBLE, state.findViewById(R.id.tv_receive_no).getVisibility());
        // The description sits at index 0 because the account starts with no returns.
        assertEquals("设备无法开机", api.state().list("equipmentReturns").getJSONObject(0).getString("issueDesc"));
    }

    @Test
    public void rulePopupsOpenAndClose() throws Exception {
        login("13800000001", "123456");
        popupOpensAndCloses(Robolectric.setupActivity(DeviceReturnActivity.class).findViewById(R.id.read_return_layout));
        popupOpensAndCloses(Robolectric.setupActivity(DeviceReturnStateActivity.class).findViewById(R.id.tv_express_look_rule));
    }

    @Test
    public void emptyInputsAreRefusedAndServerMessagesShown() throws Exception {
        login("13800000001", "123456");
        DeviceReturnActivity ret = Robolectric.setupActivity(DeviceReturnActivity.class);
        // Checks run in order: description, then courier company, then waybill number. Each is
        // refused with its own toast before anything is sent.
        ret.findViewById(R.id.tv_return).performClick();
        assertEquals("请填写您的问题描述", lastToast());

        ExpressNumberActivity express = Robolectric.buildActivity(ExpressNumberActivity.class,
                new Intent().putExtra("requestCode", 1)).setup().get();
        express.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入快递公司", lastToast());
        ((EditText) express.findViewById(R.id.et_express_company)).setText("顺丰速运");
        express.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入快递单号", lastToast());
        ((EditText) express.findViewById(R.id.et_express_number)).setText("SF1000");
        express.findViewById(R.id.tv_submit).performClick();
        // With every field set the request goes out. There is no open return, so the server's
        // message is toasted and nothing starts.
        settle();
        assertEquals("没有找到您的申请", lastToast());   // no return was opened
        assertNull(shadowOf(express).getNextStartedActivity());
    }

    @Test
    public void progressFollowsTheOperatorSteps() throws Exception {
        login("13800000001", "123456");
        // A record with status 1 and affirmFlag "Y" makes the screen show its affirmDate, hide the
        // not-received mark, and show the third step image.
        api.state().list("equipmentReturns").add(new JSONObject().fluentPut("userId", "10001").fluentPut("status", 1)
                .fluentPut("affirmFlag", "Y").fluentPut("affirmDate", "2017-07-02").fluentPut("expressFirm", "圆通").fluentPut("expressNo", "YT9"));
        DeviceReturnStateActivity state = Robolectric.setupActivity(DeviceReturnStateActivity.class);
        settle();
        assertEquals("2017-07-02", text(state, R.id.tv_receive_date));
        assertEquals(View.GONE, state.findViewById(R.id.tv_receive_no).getVisibility());
        assertEquals(View.VISIBLE, state.findViewById(R.id.image_finishing_three).getVisibility());

        // Status 3 shows the received mark. The waybill number still comes from the record.
        api.state().list("equipmentReturns").getJSONObject(0).put("status", 3);
        state = Robolectric.setupActivity(DeviceReturnStateActivity.class);
        settle();
        assertEquals(View.VISIBLE, state.findViewById(R.id.tv_receive_ok).getVisibility());
        assertEquals("YT9", text(state, R.id.tv_express_number));
    }
}
