/*
 * Shows the logged-in user's wallet balance, red packet amount and points, fetched from the server
 * with the stored user id and token, and opens the related wallet screens when their rows are
 * tapped. initData reads the saved login and registers a local broadcast receiver; initWidget
 * binds the views and then sends the request, so the fields exist before any response writes to
 * them. A successful response is parsed into an AccountInfo, saved to preferences and displayed. A
 * deposit broadcast with state 0 triggers the same request again, and onDestroy unregisters the
 * receiver.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AccountInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private TextView account_balance_tv;
    private LinearLayout deposit_layout;
    private RelativeLayout red_package_layout;
    private RelativeLayout integral_layout;
    private RelativeLayout bank_card_layout;
    private RelativeLayout device_deposit_layout;
    /**
     * Reused for every row tap, so extras persist: after a deposit tap puts requestCode 0, a later
     * bank card tap still carries requestCode 0.
     */
    private Intent intent;
    /**
     * Read once in initData; every request sends its userId and token.
     */
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    private TextView red_package_tv;
    private TextView integral_tv;
    private LocalBroadcastManager mBroadcastManager;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_account_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        intent = new Intent();
        // The receiver is registered here and unregistered in onDestroy.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Requested after initView because the response handler writes into the bound TextViews.
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        account_balance_tv = (TextView) findViewById(R.id.account_balance_tv);
        deposit_layout = (LinearLayout) findViewById(R.id.deposit_layout);
        red_package_layout = (RelativeLayout) findViewById(R.id.red_package_layout);
        integral_layout = (RelativeLayout) findViewById(R.id.integral_layout);
        bank_card_layout = (RelativeLayout) findViewById(R.id.bank_card_layout);
        device_deposit_layout = (RelativeLayout) findViewById(R.id.device_deposit_layout);
        red_package_tv = (TextView) findViewById(R.id.red_package_tv);
        integral_tv = (TextView) findViewById(R.id.integral_tv);
        View view_line = findViewById(R.id.view_line);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        deposit_layout.setOnClickListener(this);
        red_package_layout.setOnClickListener(this);
        integral_layout.setOnClickListener(this);
        bank_card_layout.setOnClickListener(this);
        device_deposit_layout.setOnClickListener(this);

        center_title_tv.setText("我的账户");
        right_title_tv.setText("钱包账单");
        right_title_tv.setVisibility(View.VISIBLE);
        view_line.setVisibility(View.GONE);
    }

    @Override
    public String getPageTitle() {
        // Returns the title text set in initView, so it is meaningful only after initView has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // Back finishes and returns early so it skips the shared startActivity below; every other
        // matched row falls through to it.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                return;
            case R.id.right_title_tv:
                intent.setClass(this, WalletBillActivity.class);
                intent.putExtra("requestCode", 0);
                break;
            case R.id.deposit_layout:
                intent.setClass(this, DepositActivity.class);
                intent.putExtra("requestCode", 0);
                break;
            case R.id.red_package_layout:
                intent.setClass(this, RedPacketActivity.class);
                intent.putExtra("requestCode", 1);
                break;
            case R.id.integral_layout:
                intent.setClass(this, IntegralActivity.class);
                intent.putExtra("requestCode", 2);
                break;
            case R.id.bank_card_layout:
                intent.setClass(this, BankCardActivity.class);
                break;
            case R.id.device_deposit_layout:
                intent.setClass(this, DeviceDepositActivity.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * Caches the account before showing it; money gets a "￥" prefix and points a "分" suffix, so
     * integral "120" shows as "120分".
     */
    public void setData(AccountInfo accountInfo) {
        preferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, accountInfo);
        account_balance_tv.setText("￥" + accountInfo.getWallet());
        red_package_tv.setText("￥" + accountInfo.getRedPacket());
        integral_tv.setText(accountInfo.getIntegral() + "分");
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach the receiver.
        intentFilter.addAction("com.wellanex.flow.wallet_deposit_state");
        mBroadcastManager.registerReceiver(mDepositReceiver, intentFilter);
    }

    private BroadcastReceiver mDepositReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra defaults to 100, so only an explicit state of 0 triggers a
            // refresh.
            if (intent.getIntExtra("state", 100) == 0) {
                requestServer();
            }
        }
    };

    /**
     * Redraws from the cached AccountInfo in the same format as setData and expects a cached
     * object to exist.
     */
    private void updateUI() {
        AccountInfo accountInfo = (AccountInfo) preferenceUtils.readObject(Constant.ShareConstant.ACCOUNT_KEY);
        account_balance_tv.setText("￥" + accountInfo.getWallet());
        red_package_tv.setText("￥" + accountInfo.getRedPacket());
        integral_tv.setText(accountInfo.getIntegral() + "分");
    }

    private void requestServer() {
        OkHttpUtils.post().url("https://www.app-server.example/app/appAccount/getUserAccount")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Failures are only logged; the fields keep whatever they showed before.
                OLog.d(AccountActivity.class.getSimpleName(), "onError:" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(AccountActivity.class.getSimpleName(), "onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    // Only code "100" counts as success; optString returns an empty string when
                    // code is missing, so that case shows the server msg instead.
                    if ("100".equals(responseCode)) {
                        parsePersonalData(jsonObject);
                    } else {
                        ToastUtil.showToast(AccountActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed, leaving the display
                    // unchanged.
                    e.printStackTrace();
                }
            }

            private void parsePersonalData(JSONObject jsonObject) {
                // Only the first element of returnInfo is used; a missing or empty array leaves
                // the display and the cache untouched.
                JSONArray array = jsonObject.optJSONArray("returnInfo");
                if (array != null && array.length() > 0) {
                    JSONObject object = array.optJSONObject(0);
                    // optString yields an empty string for absent fields, so a response without
                    // wallet displays just "￥".
                    String wallet = object.optString("wallet");
                    String redPacket = object.optString("redPacket");
                    String integral = object.optString("integral");
                    String cardholder = object.optString("cardholder");
                    String depositBank = object.optString("depositBank");
                    String bankCard = object.optString("bankCard");
                    String mifiDeposit = object.optString("mifiDeposit");
                    AccountInfo accountInfo = new AccountInfo(wallet, redPacket, integral, cardholder, depositBank,
                            bankCard, mifiDeposit);
                    setData(accountInfo);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with registerBroadcast so the receiver no longer fires requests for
        // a destroyed activity.
        mBroadcastManager.unregisterReceiver(mDepositReceiver);
    }
}
