/*
 * Shows the help page by writing a fixed "url" extra into its own intent, then running
 * WebViewActivity's initData.
 */
package com.wellanex.howard.activity;

/**
 * 帮助中心：与首页菜单"帮助中心"同一个网页
 */
public class HelpCenterActivity extends WebViewActivity {

    @Override
    public void initData() {
        getIntent().putExtra("url", "http://www.help-center.example/hydbWS/help.html?appflag=android");
        super.initData();
    }
}
