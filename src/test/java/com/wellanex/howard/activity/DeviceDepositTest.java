/*
 * Checks that the device deposit screen shows its title and the 199.00 deposit for a logged-in
 * user. It also checks that a token changed on the server after login makes the screen's request
 * fail with the login-expired toast.
 */
package com.wellanex.howard.activity;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class DeviceDepositTest extends AppTest {

    @Test
    public void showsTheDeviceDeposit() throws Exception {
        login("13800000001", "123456");
        DeviceDepositActivity a = Robolectric.setupActivity(DeviceDepositActivity.class);
        settle();
        assertEquals("设备押金", text(a, R.id.center_title_tv));
        assertEquals("￥199.00", text(a, R.id.device_deposit_tv));
    }

    @Test
    public void refusalIsToasted() throws Exception {
        login("13800000001", "123456");
        api.state().user("userId", "10001").put("token", "loggedInElsewhere");
        Robolectric.setupActivity(DeviceDepositActivity.class);
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }
}
