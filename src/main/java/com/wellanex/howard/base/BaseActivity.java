/*
 * Base screen that fixes the startup order. onCreate adds the activity to the static mActivitys
 * list, then calls setRootView, initData and initWidget in turn. Clicks on any view that uses the
 * activity as its listener are routed to widgetClick. onResume and onPause report getPageTitle to
 * the analytics agent, and onDestroy dismisses the loading dialog and removes the activity from
 * the list. Helpers cover a network check, one reusable loading dialog, finishing every open
 * screen and opening the customer-service chat.
 */
package com.wellanex.howard.base;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.umeng.analytics.MobclickAgent;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.core.I_OActivity;
import com.wellanex.howard.utils.DialogUtils;
import com.wellanex.howard.utils.SystemTool;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有Activity的基类：setRootView -> initData -> initWidget
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, I_OActivity {

    /** 打开的Activity栈，最后一个在最上面 */
    public static List<BaseActivity> mActivitys = new ArrayList<BaseActivity>();

    protected Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivitys.add(this);
        // Because initData runs before initWidget, fields read from the intent or preferences are
        // already set when views are built.
        setRootView();
        initData();
        initWidget();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void initDataFromThread() {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getPageTitle is first called here, after onCreate, so subclasses can take it from views
        // built in initWidget.
        MobclickAgent.onPageStart(getPageTitle());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageTitle());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy avoids a dialog outliving its activity's window, which
        // Android reports as a leaked window.
        cancelProgressDialog();
        mActivitys.remove(this);
        super.onDestroy();
    }

    /** 网络是否可用，不可用时提示 */
    public boolean isNetwork(Context context) {
        if (SystemTool.checkNet(context)) {
            return true;
        }
        ToastUtil.showToast(context, "网络不可用，请检查网络设置");
        return false;
    }

    public void showProgressDialog() {
        showProgressDialog("正在加载数据...");
    }

    public void showProgressDialog(String msg) {
        // A dialog that is already visible is reused and only its text changes, so repeated calls
        // never stack dialogs.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            DialogUtils.CustomProgressDialog.updateMessage(mLoadingDialog, msg);
            return;
        }
        mLoadingDialog = DialogUtils.CustomProgressDialog.show(this, msg);
    }

    public void cancelProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show builds a fresh one.
        mLoadingDialog = null;
    }

    /** 结束所有Activity */
    public void killAll() {
        // Loops over a copy so that removals from mActivitys during the loop cannot break the
        // iteration. The clear below empties the list at once instead of waiting for each
        // onDestroy.
        for (BaseActivity activity : new ArrayList<BaseActivity>(mActivitys)) {
            activity.finish();
        }
        mActivitys.clear();
    }

    /** 内存紧张到需要释放图片 */
    public boolean isLevelRelease(int level) {
        // The running-low level and every higher trim level count. For example,
        // TRIM_MEMORY_COMPLETE returns true and TRIM_MEMORY_RUNNING_MODERATE returns false.
        return level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW;
    }

    /** 美洽智能客服：没有存储权限时先申请(requestCode 1)，有则打开对话 */
    public void conversationWrapper(LoginInfo loginInfo) {
        // On API 23 and above, a missing storage permission ends the call right after the request
        // with code 1. Nothing here retries, so the chat opens only if this method is called again
        // once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        MQIntentBuilder builder = new MQIntentBuilder(this);
        // With no login, the chat intent is built without a customized id or client info.
        if (loginInfo != null) {
            HashMap<String, String> clientInfo = new HashMap<String, String>();
            clientInfo.put("name", loginInfo.getUserName());
            clientInfo.put("tel", loginInfo.getUserPhone());
            builder.setCustomizedId(loginInfo.getUserId()).setClientInfo(clientInfo);
        }
        startActivity(builder.build());
    }
}
