/*
 * Moves an amount from the user's red packet balance into their wallet balance. initData loads
 * LoginInfo from the launching intent and a cached PersonalInfo from preferences; initView reads
 * that PersonalInfo, so initData must run before initWidget. While the user types, the entered
 * amount is checked against the red packet balance. On confirm, checkData validates the input,
 * requestServer posts it, and a success code makes refreshData update the cached balances locally,
 * broadcast the change and close the screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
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
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *      红包充值
 */
public class ImportWalletActivity extends BaseActivity {

    private TextView center_title_tv;
    private ImageView image_back;
    private EditText et_input_money;
    private RelativeLayout ok_layout;
    private TextView available_balance_tv;
    private PersonalInfo personalInfo;
    private PreferenceUtils preferenceUtils;
    /**
     * Created empty in initData; refreshData uses it only as the carrier for the local broadcast.
     */
    private Intent intent;
    private LoginInfo loginInfo;
    /**
     * Trimmed input captured by checkData; requestServer sends it and refreshData applies it.
     */
    private String money;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_import_wallet_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(ImportWalletActivity.this);
        // Supplies the userId and token that requestServer posts with the amount.
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        // Cached object under PERSONAL_KEY; it may be null, which initView checks before reading
        // balances.
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_input_money = (EditText) findViewById(R.id.et_input_money);
        available_balance_tv = (TextView) findViewById(R.id.available_balance_tv);
        ok_layout = (RelativeLayout) findViewById(R.id.ok_layout);

        image_back.setOnClickListener(this);
        ok_layout.setOnClickListener(this);

        center_title_tv.setText("红包充值飞币获取积分");
        setEditHitSize(et_input_money, 16);
        // The watcher is attached only when a first ReturnInfo entry exists, because it reads
        // get(0) on every change; otherwise the label shows the no-data text.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            available_balance_tv.setText("可用余额￥" + personalInfo.getReturnInfo().get(0).getRedPacket());
            et_input_money.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A lone "." is treated like empty input and is never parsed.
                    if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
                        // With a red packet balance of 50.0, typing "60" turns the label into the
                        // over-limit warning in red, while "50" is not greater and keeps the
                        // normal grey balance text.
                        if (Double.parseDouble(s.toString()) > personalInfo.getReturnInfo().get(0).getRedPacket()) {
                            available_balance_tv.setText("提现金额超限");
                            available_balance_tv.setTextColor(Color.parseColor("#ffff4444"));
                        } else {
                            available_balance_tv.setText("可用余额￥" + personalInfo.getReturnInfo().get(0).getRedPacket());
                            available_balance_tv.setTextColor(Color.parseColor("#4a4a4a"));
                        }
                    } else {
                        available_balance_tv.setText("可用余额￥" + personalInfo.getReturnInfo().get(0).getRedPacket());
                        available_balance_tv.setTextColor(Color.parseColor("#4a4a4a"));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            available_balance_tv.setText("暂无数据");
        }
    }

    /**
     * Returns the title text set in initView, so it must not be called before initWidget.
     */
    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // Both ids were registered with this activity as their click listener in initView.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.ok_layout:
                checkData();
                break;
        }
    }

    /**
     * 充值成功后更新余额
     */
    private void refreshData() {
        // Mirrors the server transfer locally without refetching; with red packet 50, wallet 10
        // and money "20", the result is red packet 30 and wallet 30.
        double redpacketBalance = personalInfo.getReturnInfo().get(0).getRedPacket() - Double.parseDouble(money);
        double walletBalance = personalInfo.getReturnInfo().get(0).getWallet() + Double.parseDouble(money);
        personalInfo.getReturnInfo().get(0).setRedPacket(redpacketBalance);
        personalInfo.getReturnInfo().get(0).setWallet(walletBalance);
        // Persisting under the same key means later reads of PERSONAL_KEY see the new balances.
        preferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, personalInfo);
        intent.setAction("com.wellanex.flow.bankcard_operate");
        // In-app receivers registered for this action can refresh their balance views; the screen
        // then closes.
        LocalBroadcastManager.getInstance(ImportWalletActivity.this).sendBroadcast(intent);
        finish();
    }

    private void checkData() {
        money = et_input_money.getText().toString().trim();
        // Empty input or a lone "." gets the enter-amount toast and no request.
        if (TextUtils.isEmpty(money) || ".".equals(money)) {
            ToastUtil.showToast(ImportWalletActivity.this, "请输入金额");
        } else {
            // Only amounts strictly above the balance are rejected, so an amount equal to the
            // balance (50 against 50) goes through.
            if (Double.parseDouble(money) > personalInfo.getReturnInfo().get(0).getRedPacket()) {
                ToastUtil.showToast(ImportWalletActivity.this, "余额不足");
            } else {
                requestServer();
            }
        }
    }

    /**
     * 设置提示信息大小
     */
    private void setEditHitSize(EditText editText, int dipSize) {
        SpannableString ss = new SpannableString("请输入金额");
        // The true flag makes the 16 a dip size rather than pixels.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(dipSize, true);
        // The span covers the whole hint so that all of it uses the smaller size.
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Wrapping the hint in a SpannedString keeps the size span when it is set as the hint.
        editText.setHint(new SpannedString(ss));
    }

    private void requestServer() {
        // Both callbacks below cancel this dialog before showing any toast.
        showProgressDialog();
        // The amount is sent as the "wallet" form parameter together with the user's id and token.
        OkHttpUtils.post()
                .url("https://server.example/api/appAccount/userRedpacketToWallet")
                .addParams("userId", loginInfo.getUserId())
                .addParams("wallet", money)
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(ImportWalletActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        cancelProgressDialog();
                        // A network failure leaves the balances and cache unchanged.
                        ToastUtil.showToast(ImportWalletActivity.this, "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(ImportWalletActivity.class.getSimpleName(), "onResponse:" + response);
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString returns an empty string for a missing key, so a response
                            // without "code" falls to the else branch.
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // Only code "100" counts as success; any other code shows the server's
                            // msg text.
                            if ("100".equals(responseCode)) {
                                refreshData();
                            } else {
                                ToastUtil.showToast(ImportWalletActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ImportWalletActivity.this, "解析数据错误");
                        }
                    }
                });
    }

}
