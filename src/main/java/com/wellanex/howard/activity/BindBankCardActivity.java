/*
 * Collects cardholder name, bank, branch and card number, validates them, and posts them with the
 * user's id and token to the bank-card binding endpoint. On code 100, refreshData copies the new
 * values into the first entry of the stored personal info. It then broadcasts the bankcard_operate
 * action so BankCardActivity redraws, returns RESULT_OK with the card number, and closes. Login
 * details come from the "loginInfo" intent extra rather than from preferences, so the caller must
 * supply them. checkData fills the input fields that requestServer and refreshData later read, so
 * it has to run first.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.CheckBankcardUtil;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 绑定银行卡
 */
public class BindBankCardActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private RelativeLayout save_layout;
    private EditText et_cardown_name;
    private EditText et_openbank_name;
    private EditText et_opensubbank_name;
    private EditText et_card_number;

    /**
     * A snapshot of the trimmed inputs taken at the last save tap; the request and refreshData use
     * these, not the live EditText contents.
     */
    private String cardown_name;
    private String openbank_name;
    private String opensubbank_name;
    private String card_number;

    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_bind_bankcard_activity);
    }

    @Override
    public void initData() {
        // Filled from the extra that BankCardActivity puts under the same key; requestServer
        // dereferences it.
        loginInfo = (LoginInfo)getIntent().getSerializableExtra("loginInfo");
        preferenceUtils = new PreferenceUtils(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView(){
        image_back = (ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);
        et_cardown_name = (EditText)findViewById(R.id.et_cardown_name);
        et_openbank_name = (EditText)findViewById(R.id.et_openbank_name);
        et_opensubbank_name = (EditText)findViewById(R.id.et_opensubbank_name);
        et_card_number = (EditText)findViewById(R.id.et_card_number);
        save_layout = (RelativeLayout)findViewById(R.id.save_layout);

        image_back.setOnClickListener(this);
        save_layout.setOnClickListener(this);
        center_title_tv.setText("添加银行卡");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.save_layout:
                // Validation and the request run only when ClickUtils does not report a fast
                // repeat for this view id with the 2000 value given.
                if(!ClickUtils.isFastDoubleClick(R.id.save_layout, 2000)) {
                    checkData();
                }
                break;
            default:
                break;
        }
    }

    private void refreshData() {
        //更新info的bankcard数据
        PersonalInfo info = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        // The stored info is updated and saved only when it has at least one returnInfo entry.
        // Otherwise the broadcast and the result are still sent, and BankCardActivity re-reads
        // unchanged data.
        if (info != null && info.getReturnInfo() != null && info.getReturnInfo().size() > 0) {
            // The branch is sent to the server but is not written into the stored entry.
            info.getReturnInfo().get(0).setCardholder(cardown_name);
            info.getReturnInfo().get(0).setDepositBank(openbank_name);
            info.getReturnInfo().get(0).setBankCard(card_number);
            preferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, info);
        }

        //发送银行卡状态改变广播
        Intent intentState = new Intent();
        intentState.setAction("com.wellanex.flow.bankcard_operate");
        LocalBroadcastManager.getInstance(BindBankCardActivity.this).sendBroadcast(intentState);

        Intent intent = new Intent();
        intent.putExtra("cardNumber", card_number);
        // BankCardActivity matches this RESULT_OK against request code 106 and passes the intent
        // on to its own caller.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void checkData(){
        cardown_name = et_cardown_name.getText().toString().trim();
        openbank_name = et_openbank_name.getText().toString().trim();
        opensubbank_name = et_opensubbank_name.getText().toString().trim();
        card_number = et_card_number.getText().toString().trim();

        // The checks run in field order and stop at the first failure, so each tap shows at most
        // one toast; with a blank name and a blank number, only the name prompt appears.
        if(TextUtils.isEmpty(cardown_name)){
            ToastUtil.showToast(this, "请输入持卡人姓名");
        }else if(TextUtils.isEmpty(openbank_name)){
            ToastUtil.showToast(this, "请输入开户银行");
        }else if(TextUtils.isEmpty(opensubbank_name)){
            ToastUtil.showToast(this, "请输入开户支行");
        }else if(TextUtils.isEmpty(card_number)){
            ToastUtil.showToast(this, "请输入银行卡号");
        }else if(!CheckBankcardUtil.checkBankCard(card_number)){
            ToastUtil.showToast(this, "请输入有效的银行卡号");
        }else{
            requestServer();
        }
    }

    private void requestServer(){
        // When isNetwork returns false nothing happens: no dialog, no request, no message.
        if (isNetwork(this)) {
            showProgressDialog();
            OkHttpUtils
                    .post()
                    .url("https://www.api.example/portal/appNewAccount/bindingUserbankCard")
                    .addParams("userId", loginInfo.getUserId())
                    .addParams("cardholder", cardown_name)
                    .addParams("depositBank", openbank_name)
                    .addParams("subBranch", opensubbank_name)
                    .addParams("bankCard", card_number)
                    .addParams("token", loginInfo.getToken())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            OLog.d(BindBankCardActivity.class.getSimpleName(), "onError:" + e.getMessage());
                            cancelProgressDialog();
                            ToastUtil.showToast(BindBankCardActivity.this, "加载数据失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            OLog.d(BindBankCardActivity.class.getSimpleName(), "onResponse:" + response);
                            cancelProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optInt also accepts the code as the string "100"; a missing or
                                // non-numeric code becomes 0 and takes the failure branch.
                                int responseCode = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                if (responseCode == 100) {
                                    refreshData();
                                } else {
                                    ToastUtil.showToast(BindBankCardActivity.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The progress dialog has already been cancelled above, so only
                                // this toast is left on screen.
                                ToastUtil.showToast(BindBankCardActivity.this, "解析数据错误");
                            }
                        }
                    });
        }
    }
}
