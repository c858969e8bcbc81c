/*
 * Registers a user by phone and password, with an optional share code, then stores the returned
 * account as the logged-in user. On a code 100 reply, the first returnInfo object becomes a
 * LoginInfo and is passed to saveData. saveData writes it to preferences and sets
 * Constant.ShareConstant.USER_FLAG. The registerType extra decides where the screen goes next: 18
 * opens MainActivity and forwards any targetUrl, while any other value (a missing extra defaults
 * to -1) sends a local registration broadcast.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.SystemTool;
import com.wellanex.howard.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 用户注册：registerType 18 来自引导页(注册后进入首页)，其他注册后通知首页和我的刷新
 */
public class RegisterActivity extends BaseActivity {
    /**
     * registerType value that sends a successful registration to MainActivity instead of
     * broadcasting.
     */
    public static final int APP_USER_GUIDE_REGISTER = 18;
    private ImageView image_back;
    private TextView center_title_tv, register_view;
    private EditText et_phone_number, et_login_pass, et_share_code;
    private int registerType;
    private PreferenceUtils preferenceUtils;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_user_register);
    }

    @Override
    public void initData() {
        super.initData();
        // Becomes -1 when the extra is absent, which takes the broadcast branch in saveData.
        registerType = getIntent().getIntExtra("registerType", -1);
        preferenceUtils = new PreferenceUtils(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_login_pass = (EditText) findViewById(R.id.et_login_pass);
        et_share_code = (EditText) findViewById(R.id.et_share_code);
        register_view = (TextView) findViewById(R.id.register_view);
        center_title_tv.setText("注册");
        image_back.setOnClickListener(this);
        register_view.setOnClickListener(this);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.register_view:
                String phone = et_phone_number.getText().toString().trim();
                String pass = et_login_pass.getText().toString().trim();
                // Validation requires an 11-character phone and a password of at least 6
                // characters after trimming.
                if (phone.length() != 11) {
                    ToastUtil.showToast(this, "请输入正确的手机号");
                } else if (pass.length() < 6) {
                    ToastUtil.showToast(this, "密码不能少于6位");
                } else if (isNetwork(this)) {
                    register(phone, pass);
                    // Reported as soon as the request is sent, before the server answers, so it
                    // counts attempts rather than successes.
                    SubmitService.startSubmitService("注册页-注册", "0");
                }
                break;
        }
    }

    private void register(String phone, String pass) {
        showProgressDialog();
        OkHttpUtils.post().url("https://www.appserver.example/appserver/appStateless/userRegister")
                .addParams("userPhone", phone).addParams("userPwd", pass)
                .addParams("shareCode", et_share_code.getText().toString().trim())
                .addParams("clientId", preferenceUtils.readString("user_client_id"))
                .addParams("version", String.valueOf(SystemTool.getAppVersionCode(this)))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                cancelProgressDialog();
                ToastUtil.showToast(RegisterActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 100) {
                        // Only the first element of returnInfo is used; any missing field becomes
                        // "" through optString.
                        JSONObject user = jsonObject.optJSONArray("returnInfo").optJSONObject(0);
                        // Argument order must match the LoginInfo constructor exactly; all eleven
                        // values are strings, so a swap would still compile.
                        saveData(new LoginInfo(user.optString("userId"), user.optString("userPhone"), user.optString("userPwd"),
                                user.optString("userName"), user.optString("compellation"), user.optString("specType"),
                                user.optString("createDate"), user.optString("shareCode"), user.optString("portraitUrl"),
                                user.optString("token"), user.optString("hydbUserId")));
                    } else {
                        ToastUtil.showToast(RegisterActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(RegisterActivity.this, "解析数据错误");
                }
            }
        });
    }

    private void saveData(LoginInfo loginInfo) {
        // USER_FLAG is static, so it stays set for the rest of the process.
        Constant.ShareConstant.USER_FLAG = loginInfo.getUserPhone();
        preferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, loginInfo);
        ToastUtil.showToast(this, "注册成功");
        if (registerType == APP_USER_GUIDE_REGISTER) {
            Intent intent = new Intent(this, MainActivity.class);
            String targetUrl = getIntent().getStringExtra("targetUrl");
            // targetUrl is forwarded only when it is non-empty, so MainActivity gets either a real
            // value or no extra at all.
            if (!TextUtils.isEmpty(targetUrl)) {
                intent.putExtra("targetUrl", targetUrl);
            }
            startActivity(intent);
        } else {
            // The action string must match the filters of whatever receivers refresh after a
            // registration.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.wellanex.flow.userregister"));
        }
        // Finishes in both branches, so pressing back from MainActivity does not return to this
        // screen.
        finish();
    }
}
