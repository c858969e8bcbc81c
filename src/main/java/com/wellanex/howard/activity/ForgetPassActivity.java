/*
 * Lets a user reset a password by phone: one button requests an SMS code, and another submits the
 * phone, the code and the new password. Both actions go through request, which posts to the same
 * endpoint base with a path and a request code. The callback uses that code to pick the success
 * message. Input checks run in the click handler before any network call, and only a server "code"
 * of 100 counts as success.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 忘记密码：短信验证码验证手机号后重设密码
 */
public class ForgetPassActivity extends BaseActivity {
    /**
     * Request codes passed to request and captured by the callback so it can tell the two
     * successful replies apart.
     */
    private static final int SEND_CODE = 1, RESET_CODE = 2;
    private ImageView image_back;
    private TextView center_title_tv, get_code_tv, sure_tv;
    private EditText et_phone_number, et_sms_code, et_new_pass;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_forget_pass_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_sms_code = (EditText) findViewById(R.id.et_sms_code);
        et_new_pass = (EditText) findViewById(R.id.et_new_pass);
        get_code_tv = (TextView) findViewById(R.id.get_code_tv);
        sure_tv = (TextView) findViewById(R.id.sure_tv);
        center_title_tv.setText("忘记密码");
        image_back.setOnClickListener(this);
        get_code_tv.setOnClickListener(this);
        sure_tv.setOnClickListener(this);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // Read once up front because both buttons validate and send the phone.
        String phone = et_phone_number.getText().toString().trim();
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.get_code_tv:
                // Only the length is checked, so any 11-character trimmed string passes, for
                // example "13800000000".
                if (phone.length() != 11) {
                    ToastUtil.showToast(this, "请输入正确的手机号");
                } else if (isNetwork(this)) {
                    // Code and password go out as empty strings here because request always adds
                    // all three parameters.
                    request(SEND_CODE, "sendSmsCode", phone, "", "");
                }
                break;
            case R.id.sure_tv:
                String code = et_sms_code.getText().toString().trim();
                String pass = et_new_pass.getText().toString().trim();
                if (phone.length() != 11) {
                    ToastUtil.showToast(this, "请输入正确的手机号");
                } else if (code.length() == 0) {
                    ToastUtil.showToast(this, "请输入验证码");
                } else if (pass.length() < 6) {
                    ToastUtil.showToast(this, "密码不能少于6位");
                } else if (isNetwork(this)) {
                    request(RESET_CODE, "resetPwd", phone, code, pass);
                }
                break;
        }
    }

    private void request(final int requestCode, String path, String phone, String code, String pass) {
        // The dialog is dismissed in both onError and onResponse, so it does not stay up once the
        // call completes.
        showProgressDialog();
        OkHttpUtils.post().url("https://www.appserver.example/appserver/appStateless/" + path)
                .addParams("userPhone", phone).addParams("smsCode", code).addParams("userPwd", pass)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                cancelProgressDialog();
                ToastUtil.showToast(ForgetPassActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any code other than 100, including a missing field (optInt returns 0), shows
                    // the server's msg.
                    if (jsonObject.optInt("code") != 100) {
                        ToastUtil.showToast(ForgetPassActivity.this, jsonObject.optString("msg"));
                    } else if (requestCode == SEND_CODE) {
                        ToastUtil.showToast(ForgetPassActivity.this, "验证码已发送");
                    } else {
                        ToastUtil.showToast(ForgetPassActivity.this, "密码修改成功，请重新登录");
                        // The screen closes only after a successful reset; a sent code keeps the
                        // user here to type it in.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ForgetPassActivity.this, "解析数据错误");
                }
            }
        });
    }
}
