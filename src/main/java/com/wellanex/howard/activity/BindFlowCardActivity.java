/*
 * Binds a device to the user's account. The user enters a card number and a device number, and a
 * tap on the OK view posts them with the stored user id and token to the equipment-binding
 * endpoint. Request outcomes become Handler messages: 1 for a network failure, 2 for success and 3
 * for a reply that cannot be parsed. A parsed reply with any other code shows its msg directly. On
 * success the handler sends a local broadcast with the bind_card_success action and closes the
 * screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindFlowCardActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private EditText et_card_number;//绑定卡号
    private EditText et_device_number;//设备号
    private TextView tv_ok;

    private PreferenceUtils mPreferenceUtils;
    private LoginInfo loginInfo;
    private String cardNumber;
    private String deviceNumber;

    /**
     * Created along with the activity, so its messages are handled on the main thread, where the
     * toasts, the broadcast and finish() run.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(BindFlowCardActivity.this, "加载数据失败");
                    break;
                case 2:
                    //绑定成功
                    Intent stateIntent = new Intent();
                    stateIntent.setAction("com.wellanex.flow.bind_card_success");
                    // Receivers registered elsewhere in the app for this action are told about the
                    // bind before the screen closes.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);
                    finish();
                    break;
                case 3:
                    ToastUtil.showToast(BindFlowCardActivity.this, "解析数据错误, 请稍后再试~");
                    break;
            }

        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.large_canal_activity);
    }

    @Override
    public void initData() {
        mPreferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo)mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView(){
        image_back = (ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);
        center_title_tv.setText("绑定");

        et_card_number = (EditText)findViewById(R.id.et_card_number);
        et_device_number = (EditText)findViewById(R.id.et_device_number);

        tv_ok = (TextView)findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);

        // The back arrow has its own listener, so widgetClick only has to handle tv_ok.
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.tv_ok:
                checkInputData();
                break;
        }
    }

    //数据的合理性验证
    private void checkInputData() {
        cardNumber = et_card_number.getText().toString().trim();
        deviceNumber = et_device_number.getText().toString().trim();

        // Only an empty card number is rejected; the length named in the prompt is not checked,
        // and an empty device number is sent as it is.
        if (TextUtils.isEmpty(cardNumber)) {
            ToastUtil.showToast(this, "请输入卡号后8位");
        } else {
            requestServer();
        }
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    private void requestServer() {
        // Both callbacks cancel this dialog before they do anything else, so it closes on every
        // outcome.
        showProgressDialog("正在加载数据...");
        OkHttpUtils
                .post()
                .url("https://www.api.example/portal/appEquipment/bindingEquipment")
                .addParams("userId",loginInfo.getUserId())
                .addParams("cardIccid", cardNumber)
                .addParams("mifiSn", deviceNumber)
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:"+e.getMessage());
                        cancelProgressDialog();
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:"+response);
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString turns a numeric 100 into "100", so the code matches
                            // whether the server sends it as a string or a number.
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            if ("100".equals(responseCode)) {
                                mHandler.sendEmptyMessage(2);
                            } else {
                                // Other codes bypass the handler and toast the server's msg, and
                                // the screen stays open so the user can try again.
                                ToastUtil.showToast(BindFlowCardActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            // The exception itself is not logged; message 3 only shows a generic
                            // parse-error toast.
                            mHandler.sendEmptyMessage(3);
                        }

                    }
                });
    }
}
