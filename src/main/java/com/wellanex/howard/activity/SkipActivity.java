/*
 * Opens the system Wi-Fi settings screen and finishes at once, so it has no layout of its own and
 * the user ends up in Settings.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.provider.Settings;

import com.wellanex.howard.base.BaseActivity;

/**
 * 跳转到系统WiFi设置去连接设备WiFi
 */
public class SkipActivity extends BaseActivity {

    @Override
    public void setRootView() {
    }

    @Override
    public void initData() {
        super.initData();
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        finish();
    }

    @Override
    public String getPageTitle() {
        return "去连接WiFi";
    }
}
