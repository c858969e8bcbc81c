/*
 * Displays the user's bound bank card, or a prompt to bind one, from the personal-info object kept
 * in preferences. updateUI reads that object and takes the cardholder, bank and card number from
 * the first returnInfo entry. It then switches between two layouts: the bound one shows an unbind
 * action in the title bar and a masked number, and the unbound one makes the card area clickable.
 * Tapping the card area opens BindBankCardActivity with request code 106, and tapping unbind opens
 * UnbindBankCardActivity. A local broadcast with the bankcard_operate action makes this screen
 * re-run updateUI; the receiver is registered in initData and removed in onDestroy.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.PreferenceUtils;

/**
 * @Description 我的银行卡
 */
public class BankCardActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private RelativeLayout bank_card_layout;
    private TextView title1;
    private TextView title2;
    private TextView name;
    private TextView tv_name;
    private TextView bank_name;
    private TextView tv_bank_name;
    private TextView card;
    private TextView tv_card;
    /**
     * These three fields keep their values across updateUI calls: when the stored info is null or
     * has no entries they are not cleared, so the previously read values still decide the layout.
     */
    private String cardholder;//持卡人
    private String bankCardName;//开户银行
    private String bankCard;//卡号

    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;

    private LocalBroadcastManager mBroadcastManager;

    /**
     * Re-reads preferences whenever a bank-card change is broadcast locally, so the display
     * follows binds and unbinds made on other screens.
     */
    private BroadcastReceiver mBancardChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wellanex.flow.bankcard_operate")) {
                updateUI();
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_bankcard_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo)preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        // Paired with the unregisterReceiver call in onDestroy; the receiver stays active for the
        // whole life of the screen.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Needs preferenceUtils from initData and the views from initView, so it must run after
        // both.
        updateUI();
    }

    private void initView(){
        image_back = (ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);
        right_title_tv = (TextView)findViewById(R.id.right_title_tv);
        title1 = (TextView)findViewById(R.id.title1);
        title2 = (TextView)findViewById(R.id.title2);
        name = (TextView)findViewById(R.id.name);
        tv_name = (TextView)findViewById(R.id.tv_name);
        bank_name = (TextView)findViewById(R.id.bank_name);
        tv_bank_name = (TextView)findViewById(R.id.tv_bank_name);
        card = (TextView)findViewById(R.id.card);
        tv_card = (TextView)findViewById(R.id.tv_card);
        bank_card_layout = (RelativeLayout)findViewById(R.id.bank_card_layout);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        bank_card_layout.setOnClickListener(this);
        center_title_tv.setText("我的银行卡");
    }

    private void updateUI(){
        PersonalInfo info = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        // Only the first returnInfo entry is used; null info, a null list or an empty list skip
        // the update.
        if (info != null && info.getReturnInfo() != null && info.getReturnInfo().size() > 0) {
            cardholder = info.getReturnInfo().get(0).getCardholder();
            bankCardName = info.getReturnInfo().get(0).getDepositBank();
            bankCard = info.getReturnInfo().get(0).getBankCard();
        }

        // A card counts as bound when both the holder and the number are non-empty; the bank name
        // may still be empty.
        if (!TextUtils.isEmpty(cardholder) && !TextUtils.isEmpty(bankCard)) {
            //已绑定银行卡
            right_title_tv.setVisibility(View.VISIBLE);
            right_title_tv.setText("解绑");
            name.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            bank_name.setVisibility(View.VISIBLE);
            tv_bank_name.setVisibility(View.VISIBLE);
            card.setVisibility(View.VISIBLE);
            tv_card.setVisibility(View.VISIBLE);
            title1.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);
            // In the bound state the card area ignores taps, so the bind screen can only be
            // reached again once the card data has been cleared.
            bank_card_layout.setClickable(false);

            tv_name.setText(cardholder);
            tv_bank_name.setText(bankCardName);
            // Shows only the last four characters: for "6222020200112233" the substring from 12 to
            // 16 is "2233", shown as "**** **** **** 2233". A number of four or fewer characters
            // leaves tv_card's text unchanged.
            if (bankCard.length() > 4) {
                tv_card.setText("**** **** **** " + bankCard.substring(bankCard.length() - 4, bankCard.length()));
            }
        } else {
            right_title_tv.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            tv_name.setVisibility(View.GONE);
            bank_name.setVisibility(View.GONE);
            tv_bank_name.setVisibility(View.GONE);
            card.setVisibility(View.GONE);
            tv_card.setVisibility(View.GONE);
            title1.setVisibility(View.VISIBLE);
            title2.setVisibility(View.VISIBLE);
            bank_card_layout.setClickable(true);
        }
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
            case R.id.right_title_tv:
                //解绑银行卡
                Intent intent = new Intent(this, UnbindBankCardActivity.class);
                // Passes on the LoginInfo that initData read from preferences, under the key the
                // target screens read.
                intent.putExtra("loginInfo", loginInfo);
                startActivity(intent);
                break;
            case R.id.bank_card_layout:
                //绑定银行卡
                Intent bindIntent = new Intent(this, BindBankCardActivity.class);
                bindIntent.putExtra("loginInfo", loginInfo);
                startActivityForResult(bindIntent, 106);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bind result, with its cardNumber extra, becomes this screen's own result for its
        // caller; the screen stays open, and its display is refreshed by the broadcast.
        if (resultCode == RESULT_OK && requestCode == 106) {
           setResult(RESULT_OK, data);
        }
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(BankCardActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellanex.flow.bankcard_operate");
        mBroadcastManager.registerReceiver(mBancardChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mBroadcastManager is assigned in registerBroadcast, so this relies on initData having
        // run.
        mBroadcastManager.unregisterReceiver(mBancardChangeReceiver);
    }
}
