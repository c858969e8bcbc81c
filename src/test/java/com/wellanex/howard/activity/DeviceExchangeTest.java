package com.wellanex.howard.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.LoginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.wellanex.howard.activity.DeviceReturnTest.next;
import static com.wellanex.howard.activity.DeviceReturnTest.text;
import static org.junit.Assert.assertEquals;

/** 设备换货：快递单号、换货进度 */
public class DeviceExchangeTest extends AppTest {

    @Test // J-EXP-1 (exchange), J-EXP-2, J-EXC-5
    public void exchangeWaybillThenProgress() throws Exception {
        LoginInfo me = login("13800000001", "123456");
        post("/app/appEquipment/begEquipmentSwop", "userId", me.getUserId(), "token", me.getToken(), "issueDesc", "屏幕坏了");
        ExpressNumberActivity express = Robolectric.buildActivity(ExpressNumberActivity.class,
                new Intent().putExtra("requestCode", 2)).setup().get();
        assertEquals("您的换货申请已提交，麻烦您在十天内将货物寄回", text(express, R.id.tv_des));
        ((EditText) express.findViewById(R.id.et_express_company)).setText("中通快递");
        ((EditText) express.findViewById(R.id.et_express_number)).setText("ZT77");
        express.findViewById(R.id.tv_submit).performClick();
        settle();

        DeviceExchangeStateActivity state = next(express, DeviceExchangeStateActivity.class);
        settle();
        assertEquals("MIFI设备换货中", text(state, R.id.center_title_tv));
        assertEquals("中通快递", text(state, R.id.tv_company_name));
        assertEquals("ZT77", text(state, R.id.tv_express_number));
        assertEquals(View.VISIBLE, state.findViewById(R.id.tv_receive_no).getVisibility());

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
