/*
 * Mobile top-up purchase. On open, the screen loads top-up denominations into a grid; the user
 * then picks one and enters a phone number. Paying asks the server for a WeChat order and hands
 * the returned fields to the WeChat SDK. The payment outcome arrives as a local broadcast, and
 * mPayStateReceiver closes the screen on success. Before sending the request, wechatPay stores the
 * phone, price and face value in the static resultStrs and sets Constant.PAY_TYPE to
 * WXPayEntryActivity.PHONE_DEPOSIT. request serves both server calls, choosing the URL by request
 * code and sending the same parameters each time.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.PhoneDepositAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PhoneCostInfo;
import com.wellanex.howard.bean.PhoneType;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.IGridView;
import com.wellanex.howard.wxapi.WXPayEntryActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 话费充值：选择话费面额，微信支付，结果由 WXPayEntryActivity 返回
 */
public class PhoneDepositActivity extends BaseActivity {
    /** 充值结果：手机号，实付金额，到账金额 */
    public static List<String> resultStrs = new ArrayList<>();
    private ImageView image_back;
    private TextView center_title_tv, pay_tv;
    private EditText et_phone_number;
    private IGridView gridview;
    /**
     * Backing list for the grid, shared with the adapter; it must be changed in place and followed
     * by notifyDataSetChanged.
     */
    private List<PhoneType> mDatas = new ArrayList<>();
    private PhoneDepositAdapter adapter;
    /**
     * The chosen denomination; it stays null until a grid item is tapped, and payment is refused
     * while it is null.
     */
    private PhoneCostInfo.PhoneCost selected;
    private LoginInfo loginInfo;
    private LocalBroadcastManager mBroadcastManager;

    private BroadcastReceiver mPayStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of 100 matches no branch, so an intent without "state" is ignored; 0
            // closes the screen, and -1 and -2 show failure and cancel toasts.
            int state = intent.getIntExtra("state", 100);
            if (state == 0) {
                finish();
            } else if (state == -1) {
                ToastUtil.showToast(PhoneDepositActivity.this, "支付失败");
            } else if (state == -2) {
                ToastUtil.showToast(PhoneDepositActivity.this, "支付取消");
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.phone_deposit_activity);
    }

    @Override
    public void initData() {
        super.initData();
        loginInfo = (LoginInfo) new PreferenceUtils(this).readObject(Constant.ShareConstant.LOGIN_KEY);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy; the action string must match the one the
        // sender uses.
        mBroadcastManager.registerReceiver(mPayStateReceiver, new IntentFilter("com.wellanex.flow.phone_deposit_state"));
    }

    @Override
    public void initWidget() {
        super.initWidget();
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        gridview = (IGridView) findViewById(R.id.gridview);
        pay_tv = (TextView) findViewById(R.id.pay_tv);
        center_title_tv.setText("话费充值");
        image_back.setOnClickListener(this);
        pay_tv.setOnClickListener(this);
        adapter = new PhoneDepositAdapter(this, mDatas, R.layout.wallet_deposit_item, new PhoneDepositAdapter.OnPhoneDepositListener() {
            @Override
            public void onItemClick(PhoneType phoneType, int position) {
                // Single selection: only the tapped item (compared by reference) is marked, and
                // every other item is cleared.
                for (PhoneType type : mDatas) {
                    type.setSelected(type == phoneType);
                }
                // The cast relies on mDatas holding only PhoneCost objects, which is all the price
                // query adds.
                selected = (PhoneCostInfo.PhoneCost) phoneType;
                adapter.notifyDataSetChanged();
            }
        });
        gridview.setAdapter(adapter);
        // Prices are loaded only when a login exists, because request reads userId and token from
        // loginInfo.
        if (loginInfo != null && isNetwork(this)) {
            request(0);
        }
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
            case R.id.pay_tv:
                // Same rule as the other phone fields: the trimmed text must be exactly 11
                // characters.
                if (et_phone_number.getText().toString().trim().length() != 11) {
                    ToastUtil.showToast(this, "请输入正确的手机号");
                } else if (selected == null) {
                    ToastUtil.showToast(this, "请选择充值金额");
                } else if (isNetwork(this)) {
                    request(1);
                }
                break;
        }
    }

    /** 0 查询话费面额，1 微信下单 */
    private void request(final int requestCode) {
        showProgressDialog();
        // Code 0 calls the price lookup and any other code calls the order endpoint. Both calls
        // get the same parameters, and productId is "" until a denomination is selected.
        OkHttpUtils.post().url(requestCode == 0 ? "https://www.payserver.example/api/appStateful/findPhonePrice"
                : "https://www.payserver.example/api/pay/getPhoneOrderMessage")
                .addParams("userId", loginInfo.getUserId()).addParams("token", loginInfo.getToken())
                .addParams("productId", selected == null ? "" : selected.getProductId() + "")
                .addParams("userPhone", et_phone_number.getText().toString().trim())
                .addParams("payFlag", "weChat")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                cancelProgressDialog();
                ToastUtil.showToast(PhoneDepositActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") != 100) {
                        ToastUtil.showToast(PhoneDepositActivity.this, jsonObject.optString("msg"));
                    } else if (requestCode == 0) {
                        // Only the first group in returnInfo is read, and only entries with
                        // productSort 1 are kept; for example, a group with sorts 1, 2, 1 adds two
                        // items.
                        for (PhoneCostInfo.PhoneCost cost : JSON.parseObject(response, PhoneCostInfo.class).getReturnInfo().get(0)) {
                            if (cost.getProductSort() == 1) {
                                mDatas.add(cost);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // The first returnInfo object carries the payment fields that wechatPay
                        // copies into the PayReq.
                        wechatPay(jsonObject.optJSONArray("returnInfo").optJSONObject(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(PhoneDepositActivity.this, "解析数据错误");
                }
            }
        });
    }

    private void wechatPay(JSONObject wx) {
        // Cleared first so the list holds exactly three entries for the current order: the phone,
        // the selling price and the face value.
        resultStrs.clear();
        resultStrs.add(et_phone_number.getText().toString().trim());
        resultStrs.add(selected.getSellingPrice() + "");
        resultStrs.add(selected.getFaceValue() + "");
        // Set before sendReq, so the value is already in place when the payment flow begins.
        Constant.PAY_TYPE = WXPayEntryActivity.PHONE_DEPOSIT;
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        PayReq req = new PayReq();
        req.appId = Constant.APP_ID;
        req.partnerId = wx.optString("partnerId");
        req.prepayId = wx.optString("prepayId");
        req.nonceStr = wx.optString("nonceStr");
        req.timeStamp = wx.optString("timeStamp");
        req.packageValue = wx.optString("packageValue");
        // Every field comes from the server reply; optString yields "" for a missing key, so a
        // reply with missing fields still produces a request.
        req.sign = wx.optString("sign");
        api.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy to pair with the registration in initData.
        mBroadcastManager.unregisterReceiver(mPayStateReceiver);
        super.onDestroy();
    }
}
