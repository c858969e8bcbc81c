/*
 * Shows the signed-in user's device deposit. initData loads the saved LoginInfo from preferences.
 * initWidget then binds the views and posts the user id and token to the account endpoint. The
 * asynchronous reply is parsed into an AccountInfo, and its mifiDeposit is written into the
 * deposit text view. loginInfo is shared between loading and the request, so initData must have
 * run before requestServer. A non-success code shows the server's message as a toast; network
 * errors are only logged.
 */
package com.wellanex.howard.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AccountInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDepositActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView device_deposit_tv;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.device_deposit_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // The cast assumes the object stored under LOGIN_KEY is a LoginInfo; any other type throws
        // ClassCastException here.
        loginInfo =(LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The request is started after initView so that device_deposit_tv is already bound when
        // the callback reaches setData.
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        device_deposit_tv = (TextView) findViewById(R.id.device_deposit_tv);

        center_title_tv.setText("设备押金");

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public String getPageTitle() {
        // Returns whatever initView wrote into the title view, so it reflects the title only after
        // initView has run.
        return center_title_tv.getText().toString();
    }

    public void setData(AccountInfo info){
        // Only the deposit value is displayed; the other AccountInfo fields are carried but unused
        // here. For a mifiDeposit of 20 the view reads ￥20.
        device_deposit_tv.setText("￥" + info.getMifiDeposit());

    }
    private void requestServer(){
        OkHttpUtils.post()
                .url("https://www.app-host.example/app/appAccount/getUserAccount")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // The code arrives as a string and 100 marks success. A missing code
                            // gives an empty string, which parseInt rejects with
                            // NumberFormatException.
                            int code = Integer.parseInt(responseCode);
                            if (code == 100) {
                                parsePersonalData(jsonObject);
                            }else {
                                ToastUtil.showToast(DeviceDepositActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    private void parsePersonalData(JSONObject jsonObject) {
                        JSONArray personalArray = jsonObject.optJSONArray("returnInfo");
                        // Only the first entry of returnInfo is read. An empty array leaves the
                        // view showing its layout default.
                        if (personalArray.length() > 0) {
                            JSONObject infoObject = personalArray.optJSONObject(0);
                            String wallet = infoObject.optString("wallet");
                            String redPacket = infoObject.optString("redPacket");
                            String integral = infoObject.optString("integral");
                            String cardholder = infoObject.optString("cardholder");
                            String depositBank = infoObject.optString("depositBank");
                            String bankCard = infoObject.optString("bankCard");
                            // optString returns an empty string for absent keys rather than null,
                            // so a missing mifiDeposit shows as a bare ￥.
                            String mifiDeposit = infoObject.optString("mifiDeposit");
                            AccountInfo accountInfo =
                                    new AccountInfo(wallet, redPacket, integral, cardholder, depositBank,
                                            bankCard, mifiDeposit);
                            setData(accountInfo);
                        }
                    }
                });
    }
}
