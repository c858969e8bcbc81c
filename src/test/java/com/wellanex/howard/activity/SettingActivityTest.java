package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTest {

    @Test
    public void settingsShowLogoutOnlyWhenLoggedIn() throws Exception {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("设置", ((TextView) setting.findViewById(R.id.center_title_tv)).getText().toString());
        assertEquals(View.GONE, setting.findViewById(R.id.exit_layout).getVisibility());
        login("13800000001", "123456");
        setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.exit_layout).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheApp() throws Exception {
        login("13800000001", "123456");
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.wellanex.flow.exitlogin"));
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.exit_layout).performClick();
        settle();
        assertEquals("[com.wellanex.flow.exitlogin]", heard.toString());
        assertTrue(setting.isFinishing());
        assertEquals("", api.state().user("userId", "10001").getString("token"));
    }

    @Test
    public void logoutWithAnEndedSessionShowsTheServerMessage() throws Exception {
        login("13800000001", "123456");
        api.state().user("userId", "10001").put("token", "");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.exit_layout).performClick();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
        assertFalse(setting.isFinishing());
    }
}
