/*
 * Loads a payment page from the "url" extra into a WebView with JavaScript enabled, and listens
 * for a local broadcast reporting the outcome. initData reads the url and payType and registers
 * the receiver, initWidget loads the page, and onDestroy unregisters the receiver. When either of
 * the two actions arrives with a state of 0, the activity opens PayTipActivity with the pay type
 * and finishes. Any other state leaves the page open.
 */
package com.wellanex.howard.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

/**
 * H5支付页面：payType 1 钱包充值，2 购买流量卡；支付成功后显示支付结果
 */
public class PayActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private WebView webView;
    private String url;
    private int payType;
    private LocalBroadcastManager mBroadcastManager;

    private BroadcastReceiver mPayStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The default is 100, which is not 0, so a broadcast with no result extra, or with
            // neither action, changes nothing.
            int state = 100;
            // The two actions carry the result under different keys: "state" for a wallet deposit
            // and "payState" for a device or card payment.
            if ("com.wellanex.flow.wallet_deposit_state".equals(action)) {
                state = intent.getIntExtra("state", 100);
            } else if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
                state = intent.getIntExtra("payState", 100);
            }
            if (state == 0) {
                Intent tipIntent = new Intent(PayActivity.this, PayTipActivity.class);
                // PayTipActivity gets "wallet" for payType 1 and an empty string otherwise, plus
                // the raw payType.
                tipIntent.putExtra("type", payType == 1 ? "wallet" : "");
                tipIntent.putExtra("payType", payType);
                startActivity(tipIntent);
                // Finishing removes the payment page, so going back from the result screen does
                // not return to it.
                finish();
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.pay_activity);
    }

    @Override
    public void initData() {
        super.initData();
        url = getIntent().getStringExtra("url");
        // Falls back to 1 when the caller sends no payType.
        payType = getIntent().getIntExtra("payType", 1);
        registerBroadcast();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initWidget() {
        super.initWidget();
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        webView = (WebView) findViewById(R.id.webView);
        center_title_tv.setText("支付");
        image_back.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.wallet_deposit_state");
        filter.addAction("com.wellanex.flow.pay_device_or_card_state");
        mBroadcastManager.registerReceiver(mPayStateReceiver, filter);
    }

    @Override
    public String getPageTitle() {
        // Reads the title back from the view, so center_title_tv must already have been found in
        // initWidget.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initData, so no broadcast reaches this activity
        // once it is destroyed.
        mBroadcastManager.unregisterReceiver(mPayStateReceiver);
        super.onDestroy();
    }
}
