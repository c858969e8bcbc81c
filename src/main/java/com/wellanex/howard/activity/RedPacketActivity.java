/*
 * Shows the signed-in user's red-packet balance and opens related screens when rows are tapped.
 * initData loads the saved login info and the incoming requestCode, then registers a local
 * broadcast receiver. initWidget binds the views and fills the balance line from the cached
 * personal info. The receiver refreshes that line after a bank-card operation broadcast, and
 * onDestroy unregisters it. Several taps also report a named page event through SubmitService,
 * tagged with the user id or "0".
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.PreferenceUtils;

/**
 * @des:    红包界面
 */
public class RedPacketActivity extends BaseActivity {
    /**
     * View references filled by initView; the click handler and getPageTitle rely on these being
     * set first.
     */
    private TextView center_title_tv;
    private TextView right_title_tv;
    private TextView redpacket_info_tv;
    private ImageView image_back;

    private RelativeLayout import_bankcard_layout;
    private RelativeLayout import_wallet_layout;
    private RelativeLayout bank_card_layout;
    private RelativeLayout device_personalinfo_layout;
    private RelativeLayout device_deposit_layout;
    private PreferenceUtils preferenceUtils;
    private PersonalInfo personalInfo;
    private LoginInfo loginInfo;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Passed through unchanged to the bill screen; defaults to 100 when the launching intent
     * carries no extra.
     */
    private int requestCode;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_redpacket_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the page visit; if loginInfo has not been assigned by this point, the user id
        // sent is "0".
        SubmitService.startSubmitService("我的红包", loginInfo == null ? "0" : loginInfo.getUserId());
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // May be null when nothing is stored; every later use checks for null before reading the
        // user id.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        requestCode = getIntent().getIntExtra("requestCode", 100);
        // Registration happens once here, and the matching unregister is in onDestroy, which
        // relies on mBroadcastManager being set by this call.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        updateUI();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        redpacket_info_tv = (TextView) findViewById(R.id.redpacket_info_tv);
        import_bankcard_layout = (RelativeLayout) findViewById(R.id.import_bankcard_layout);
        import_wallet_layout = (RelativeLayout) findViewById(R.id.import_wallet_layout);
        bank_card_layout = (RelativeLayout) findViewById(R.id.bank_card_layout);
        device_personalinfo_layout = (RelativeLayout) findViewById(R.id.device_personalinfo_layout);
        device_deposit_layout = (RelativeLayout) findViewById(R.id.device_deposit_layout);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        import_bankcard_layout.setOnClickListener(this);
        import_wallet_layout.setOnClickListener(this);
        bank_card_layout.setOnClickListener(this);
        device_personalinfo_layout.setOnClickListener(this);
        device_deposit_layout.setOnClickListener(this);

        center_title_tv.setText("我的红包");
        right_title_tv.setText("红包明细");
        right_title_tv.setVisibility(View.VISIBLE);
    }

    private void updateUI() {
        //读取用户信息数据
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        // Only the first entry of the return list is shown. A null info object, null list or empty
        // list all fall back to the "暂无数据" (no data) text.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            redpacket_info_tv.setText("红包余额￥" + personalInfo.getReturnInfo().get(0).getRedPacket());
        } else {
            redpacket_info_tv.setText("暂无数据");
        }
    }

    /**
     * 注册广播
     */
    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.bankcard_operate");
        mBroadcastManager.registerReceiver(mBancardChangeReceiver, filter);
    }

    /**
     * Created as a field initializer, so it already exists when registerBroadcast hands it to the
     * manager.
     */
    private BroadcastReceiver mBancardChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matches the single action added to the filter, so only bank-card operation
            // broadcasts trigger a refresh.
            if (action.equals("com.wellanex.flow.bankcard_operate")) {
                updateUI();
            }
        }
    };


    @Override
    public String getPageTitle() {
        // Reads the title text set in initView, so this returns "我的红包" once the views are bound.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // One intent is shared by every branch; each case only sets its target class and extras
        // before the single startActivity at the end.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                // Returns instead of breaking so the back button closes the screen without
                // launching anything.
                return;
            case R.id.right_title_tv://查看红包明细
                intent.setClass(this, WalletBillActivity.class);
                intent.putExtra("requestCode", requestCode);
                break;
            case R.id.import_bankcard_layout://提现
                intent.setClass(this, ImportBankcardActivity.class);
                intent.putExtra("loginInfo", loginInfo);
                // Event names are prefixed with "我的红包-" so reports from this screen's rows can be
                // grouped together.
                SubmitService.startSubmitService("我的红包-提现", loginInfo == null ? "0" : loginInfo.getUserId());
                break;
            case R.id.import_wallet_layout:
                intent.setClass(this, ImportWalletActivity.class);
                intent.putExtra("loginInfo", loginInfo);
                break;
            case R.id.bank_card_layout://我的银行卡
                intent.setClass(this, BankCardActivity.class);
                SubmitService.startSubmitService("我的红包-我的银行卡", loginInfo == null ? "0" : loginInfo.getUserId());
                break;
            case R.id.device_personalinfo_layout://完善个人资料
                intent.setClass(this, InfoPerfectActivity.class);
                SubmitService.startSubmitService("我的红包-个人资料", loginInfo == null ? "0" : loginInfo.getUserId());
                break;
            case R.id.device_deposit_layout://保证金
                intent.setClass(this, DeviceDepositActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initData so the finished activity no longer receives
        // refresh broadcasts.
        mBroadcastManager.unregisterReceiver(mBancardChangeReceiver);
    }
}
