/*
 * Checks that the settings screen shows the logout row only for a logged-in user, and that logging
 * out with a session the server has ended shows the server's message and leaves the screen open.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingActivityTest extends AppTest {

    @Test
    public void settingsShowLogoutOnlyWhenLoggedIn() throws Exception {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("设置", ((TextView) setting.findViewById(R.id.center_title_tv)).getText().toString());
        // Before login, the exit row is GONE.
        assertEquals(View.GONE, setting.findViewById(R.id.exit_layout).getVisibility());
        login("13800000001", "123456");
        // A fresh SettingActivity is built after login, and only that one is checked for the
        // visible exit row.
        setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.exit_layout).getVisibility());
    }

    @Test
    public void logoutWithAnEndedSessionShowsTheServerMessage() throws Exception {
        login("13800000001", "123456");
        // Blanking the stored token ends the session on the server before the screen is built.
        api.state().user("userId", "10001").put("token", "");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.exit_layout).performClick();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
        assertFalse(setting.isFinishing());
    }
}
