/*
 * Shows the user's bound bank card and unbinds it on request. The login comes from the launching
 * intent, and the card details come from the PersonalInfo cached in preferences. Both are read in
 * initData and must be present before initView formats the card line. A tap on the unbind row
 * posts the unbind call, at most once per 2000 ms. On code 100, refreshData blanks the card fields
 * in the cached info, saves it back, sends a local bank-card broadcast and closes the screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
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
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 解绑银行卡
 */
public class UnbindBankCardActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView tv_card;
    private RelativeLayout unbind_layout;

    private LoginInfo loginInfo;
    private PersonalInfo info;
    private PreferenceUtils preferenceUtils;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_unbind_bankcard_activity);
    }

    @Override
    public void initData() {
        // Taken from the launching intent; requestServer reads userId and token from it.
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        preferenceUtils = new PreferenceUtils(this);
        // Card data always comes from the first returnInfo entry, both here and in refreshData.
        info = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_card = (TextView) findViewById(R.id.tv_card);
        unbind_layout = (RelativeLayout) findViewById(R.id.unbind_layout);

        image_back.setOnClickListener(this);
        unbind_layout.setOnClickListener(this);
        center_title_tv.setText("解绑银行卡");
        String bankCard = info.getReturnInfo().get(0).getBankCard();
        // Shows the bank name and the last four digits; for example, card "6222000012345678"
        // displays "(尾号5678)".
        tv_card.setText(info.getReturnInfo().get(0).getDepositBank() + " 储蓄卡 (尾号" + bankCard.substring(bankCard.length() - 4) + ")");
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
            case R.id.unbind_layout:
                // A second tap on the same id within 2000 ms is ignored, so repeated taps do not
                // send duplicate unbind requests.
                if (!ClickUtils.isFastDoubleClick(R.id.unbind_layout, 2000)) {
                    requestServer();
                }
                break;
            default:
                break;
        }
    }

    private void refreshData() {
        //清除info的bankcard数据
        info.getReturnInfo().get(0).setCardholder("");
        info.getReturnInfo().get(0).setDepositBank("");
        info.getReturnInfo().get(0).setBankCard("");
        // Saving back under PERSONAL_KEY means later reads of the cache see blank card fields.
        preferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, info);

        //发送银行卡状态改变广播
        Intent intentState = new Intent();
        // Lets listeners filtering on this action refresh their bank card state.
        intentState.setAction("com.wellanex.flow.bankcard_operate");
        LocalBroadcastManager.getInstance(UnbindBankCardActivity.this).sendBroadcast(intentState);
        finish();
    }

    private void requestServer() {
        // When offline, no request is made and no dialog is shown.
        if (isNetwork(this)) {
            showProgressDialog();
            OkHttpUtils
                    .post()
                    .url("https://www.api.example/portal/appNewAccount/unbindingUserbankCard")
                    .addParams("userId", loginInfo.getUserId())
                    .addParams("token", loginInfo.getToken())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Logs the failure message before telling the user.
                            OLog.d(UnbindBankCardActivity.class.getSimpleName(), "onError:" + e.getMessage());
                            cancelProgressDialog();
                            ToastUtil.showToast(UnbindBankCardActivity.this, "加载数据失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            OLog.d(UnbindBankCardActivity.class.getSimpleName(), "onResponse:" + response);
                            cancelProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only code 100 changes local data; any other code leaves the
                                // cached card in place and shows the server's msg.
                                if (jsonObject.optInt("code") == 100) {
                                    refreshData();
                                } else {
                                    ToastUtil.showToast(UnbindBankCardActivity.this, jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showToast(UnbindBankCardActivity.this, "解析数据错误");
                            }
                        }
                    });
        }
    }
}
