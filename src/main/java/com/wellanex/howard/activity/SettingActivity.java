/*
 * Settings screen with a back button, rows opening the about and version pages, and a logout row
 * that is shown only when a saved LoginInfo object is found. Tapping logout posts the stored
 * userId and token to the app logout endpoint through requestParams and requestServer. A reply
 * with code 100 sends a local exit-login broadcast and closes the screen, while any other code
 * shows the server's msg. The phone-based logout code chains into the app logout once its reply
 * carries status 0, and every request shares and refills the single params map.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private static final String TAG = SettingActivity.class.getSimpleName();
    private ImageView image_back;
    private TextView center_title_tv;
    private RelativeLayout about_layout, help_layout, exit_layout;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * Shared by every request and cleared at the start of requestParams, so each call sends only
     * its own keys.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Reused for both navigation rows; setClass replaces the target each time before
     * startActivity.
     */
    private Intent intent;
    /**
     * These codes choose the URL and parameters in requestParams, and choose how onResponse reads
     * the reply.
     */
    private static final int DUOBAO_EXIT_LOGIN_CODE = 34; // 夺宝app退出登录
    private static final int APP_EXIT_LOGIN_CODE = 35; // app退出登录

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_setting_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // Stays null when nothing is stored under LOGIN_KEY, and initWidget checks for that null.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Hiding the row when no login is stored means the logout path, which reads fields of
        // loginInfo, cannot be started from this screen.
        if (loginInfo != null) {
            exit_layout.setVisibility(View.VISIBLE);
        } else {
            exit_layout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        about_layout = (RelativeLayout) findViewById(R.id.about_layout);
        help_layout = (RelativeLayout) findViewById(R.id.help_layout);
        exit_layout = (RelativeLayout) findViewById(R.id.exit_layout);

        image_back.setOnClickListener(this);

        about_layout.setOnClickListener(this);
        help_layout.setOnClickListener(this);
        exit_layout.setOnClickListener(this);

        center_title_tv.setText("设置");
    }

    @Override
    public String getPageTitle() {
        // Returns the text that initView sets on the title view.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            // 关于
            case R.id.about_layout:
                intent.setClass(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            // 新功能
            case R.id.help_layout:
                intent.setClass(SettingActivity.this, SoftVersionActivity.class);
                startActivity(intent);
                break;
            // 退出登录
            case R.id.exit_layout:
                requestParams(APP_EXIT_LOGIN_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求参数
     *
     * @param requestCode 请求code
     */
    private void requestParams(int requestCode) {
        // For example, after the phone logout sent vo.phone, clearing leaves only userId and token
        // for the chained app logout.
        params.clear();
        String url = "";
        switch (requestCode) {
            // 夺宝退出登录
            case DUOBAO_EXIT_LOGIN_CODE:
                params.put("vo.phone", loginInfo.getUserPhone());
                url = "https://www.service.example/hydbWS/json/hydb/user_loginOut.ws";
                break;
            // 退出登录
            case APP_EXIT_LOGIN_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                url = "https://www.service.example/app/appUser/chickLogout";
                break;
        }
        requestServer(url, params, requestCode);
    }

    private void requestServer(String url, final Map<String, String> params, final int requestCode) {
        // Both callbacks dismiss this dialog before they handle the outcome.
        showProgressDialog();
        // requestCode is captured by the callback, so onResponse knows which endpoint replied
        // without reading the URL.
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d(TAG, "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(SettingActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d(TAG, "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (requestCode == DUOBAO_EXIT_LOGIN_CODE) {
                            // A reply with no status field gets 6255, which is non-zero, so it
                            // shows the service error toast.
                            int status = jsonObject.optInt("status",6255);
                        if (status == 0) {
                            // Calls requestParams again, which clears params and sends a second
                            // POST while this screen stays open.
                            requestParams(APP_EXIT_LOGIN_CODE); // 退出夺宝之后，再退出app
                        } else {
                            ToastUtil.showToast(SettingActivity.this, "服务异常");
                        }
                    } else if (requestCode == APP_EXIT_LOGIN_CODE) {
                        String responseCode = jsonObject.optString("code");
                        String msg = jsonObject.optString("msg");
                        // Only code 100 counts as a successful logout, and the server's msg is
                        // shown for every other code.
                        if (Integer.parseInt(responseCode) == 100) {
                            refreshData();
                        } else {
                            ToastUtil.showToast(SettingActivity.this, msg);
                        }
                    }

                } catch (JSONException e) {
                    // Reached when the body is not a JSON object, such as an HTML error page.
                    ToastUtil.showToast(SettingActivity.this, "解析数据错误");
                }
            }
        });
    }

    private void refreshData() {
        Intent intentState = new Intent();
        // 发送退出登录广播
        intentState.setAction("com.wellanex.flow.exitlogin");
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // for this action get it. The screen then closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentState);
        finish();
    }
}
