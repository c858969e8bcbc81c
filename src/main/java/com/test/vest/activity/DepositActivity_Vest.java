/*
 * Shows a top-up screen for the logged-in user. It loads the price packages from the server, lets
 * the user pick one and choose Alipay or WeChat Pay, then asks the server for an order and passes
 * it to the chosen payment SDK. All three server calls go through requestParams, which fills the
 * shared params map, and requestServerData, whose callback picks a parser by request code. Alipay
 * runs on a worker thread and posts its result to mHandler. Local broadcasts on the wallet deposit
 * action are turned into failure or cancel toasts by mDepositStateReceiver. The price list has to
 * be loaded before a payment can start, because selectedPosition indexes datas.
 */
package com.test.vest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.test.vest.adapter.DepositAdapter_Vest;
import com.test.vest.bean.DepositInfo_Vest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.DepositSuccessActivity;
import com.wellanex.howard.alipay.PayResult;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.WechatPayInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.IGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity_Vest extends BaseActivity {

    /**
     * The request codes pick the URL and parameters in requestParams and the parser in onResponse;
     * ALIPAY_REQUEST_CODE is also reused as the Message.what for the Alipay result.
     */
    private final static int PRICELIST_RQUEST_CODE = 0;
    private final static int WECHATPAY_REQUEST_CODE = 1;
    private final static int ALIPAY_REQUEST_CODE = 2;

    private ImageView image_back;
    private TextView center_title_tv;
    private CircleImageView my_head_img;
    private TextView current_account_tv;
    private IGridView gridView;
    private RelativeLayout wechat_layout;
    private RelativeLayout alipay_layout;
    private RelativeLayout deposit_layout;
    private LinearLayout first_layout;
    private ImageView select_wechat_image;
    private ImageView select_alipay_image;

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;

    /**
     * Starts as true in initView, so Alipay is preselected; widgetClick flips it only when the
     * other method is tapped.
     */
    private boolean isAlipay;//false表示微信支付

    /**
     * Shared by every request and cleared at the start of requestParams, so values from the
     * previous request never carry over.
     */
    private Map<String, String> params = new HashMap<>();
    private List<DepositInfo_Vest> datas = new ArrayList<>();

    private DepositAdapter_Vest adapter;

    /**
     * -1 means no package is chosen; checkData rejects any value outside 0..datas.size()-1.
     */
    private int selectedPosition = -1;
    /**
     * Stays null until a WeChat order response has a non-empty returnInfo array; after that it
     * keeps the last parsed order.
     */
    private WechatPayInfo wechatPayInfo = null;
    /**
     * Reused as the broadcast intent after an Alipay payment succeeds.
     */
    private Intent intent;
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Overwritten by every server response, but only parsePriceData reads it.
     */
    private String firstFlag;

    private IWXAPI api;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_deposit_activity_vest);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // Read once here; every request takes the user id from it, and both payment requests also
        // take the token.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        initWechatApi();
        // The receiver registered here is removed in onDestroy.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Requested after initView, so the adapter already exists when parsePriceData calls
        // notifyDataSetChanged.
        requestParams(PRICELIST_RQUEST_CODE);
    }

    /**
     * 初始化当前界面的所有控件对象（组件）
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        current_account_tv = (TextView) findViewById(R.id.current_account_tv);
        my_head_img = (CircleImageView) findViewById(R.id.my_head_img);
        gridView = (IGridView) findViewById(R.id.gridlist);
        first_layout = (LinearLayout) findViewById(R.id.first_layout);
        wechat_layout = (RelativeLayout) findViewById(R.id.wechat_layout);
        alipay_layout = (RelativeLayout) findViewById(R.id.alipay_layout);
        deposit_layout = (RelativeLayout) findViewById(R.id.deposit_layout);
        select_wechat_image = (ImageView) findViewById(R.id.select_wechat_image);
        select_alipay_image = (ImageView) findViewById(R.id.select_alipay_image);

        image_back.setOnClickListener(this);
        wechat_layout.setOnClickListener(this);
        alipay_layout.setOnClickListener(this);
        deposit_layout.setOnClickListener(this);

        center_title_tv.setText("我要充值");

        if (loginInfo != null) {
            String account = loginInfo.getUserPhone();
            // An 11-character account is grouped 3-4-4, e.g. "12345678901" becomes "123 4567
            // 8901"; any other length is shown unchanged.
            if (account.length() == 11) {
                String one = account.substring(0, 3);
                String two = account.substring(3, 7);
                String three = account.substring(7, 11);
                current_account_tv.setText(one + " " + two + " " + three);
            } else {
                current_account_tv.setText(account);
            }
            BitmapManager.get().display(my_head_img, loginInfo.getPortraitUrl());
        }

        isAlipay = true;
        select_wechat_image.setImageResource(R.drawable.sure_not2x);
        select_alipay_image.setImageResource(R.drawable.sure_press2x);

        // The adapter is given the same datas list that parsePriceData fills, so it only needs
        // notifyDataSetChanged to show new items.
        adapter = new DepositAdapter_Vest(this, datas, new MyOnDepositListener());

        gridView.setAdapter(adapter);

    }

    private void initWechatApi() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    }

    private boolean isWXAppInstalledAndSupported() {
        // WeChat Pay is offered only when the WeChat app is installed and also supports the API.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // The Alipay success path in mHandler sends this same action, so this activity also
        // receives its own success broadcast.
        filter.addAction("com.wellanex.flow.wallet_deposit_state");

        mBroadcastManager.registerReceiver(mDepositStateReceiver, filter);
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
            case R.id.wechat_layout:
                // The check images are swapped only when the method actually changes; tapping the
                // current method does nothing.
                if (isAlipay) {
                    isAlipay = false;
                    select_wechat_image.setImageResource(R.drawable.sure_press2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                }
                break;
            case R.id.alipay_layout:
                if (!isAlipay) {
                    isAlipay = true;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.deposit_layout:
                checkData();
                break;
        }
    }

    private void checkData() {
        // For example, with 4 packages only positions 0 to 3 pass, so the -1 starting value gives
        // the "select a package" toast.
        if (selectedPosition >= 0 && selectedPosition <= datas.size() - 1) {
            // The shared list is filled with the phone, discount price and spec price, in that
            // order, before any order request is made.
            DepositActivity.resultStrs.clear();
            DepositActivity.resultStrs.add(loginInfo.getUserPhone());
            DepositActivity.resultStrs.add("" + datas.get(selectedPosition).getDiscountPrice());
            DepositActivity.resultStrs.add("" + datas.get(selectedPosition).getSpecPrice());
            if (isAlipay) {
                requestParams(ALIPAY_REQUEST_CODE);
            } else {
                // If WeChat is missing or too old, only a toast is shown and no order request is
                // sent.
                if (isWXAppInstalledAndSupported()) {
                    requestParams(WECHATPAY_REQUEST_CODE);
                } else {
                    ToastUtil.showToast(this, "请安装微信最新客户端哦");
                }
            }
        } else {
            ToastUtil.showToast(this, "请选择套餐");
        }
    }

    private void requestParams(int requestCode) {
        // The default URL serves both payment order requests; only the price list request replaces
        // it.
        String url = "https://www.payserver.example/app/pay/getOrderMessage";
        params.clear();
        switch (requestCode) {
            case PRICELIST_RQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                url = "https://www.payserver.example/app/appVisit/findPayPrice";
                break;
            case WECHATPAY_REQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                // checkData has already checked selectedPosition against datas, so this lookup
                // stays in range.
                params.put("priceId", datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "weChat");
                params.put("token",loginInfo.getToken());
                break;
            case ALIPAY_REQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "alipay");
                params.put("token",loginInfo.getToken());
                break;
        }
        requestServerData(url, params, requestCode);
    }

    /**
     * 请求服务器数据
     */
    private void requestServerData(String url, Map<String, String> params, final int requestCode) {
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Network errors are only logged, and the user sees no message.
                OLog.d(DepositActivity_Vest.class.getSimpleName(), "onError:" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(DepositActivity_Vest.class.getSimpleName(), "onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    firstFlag = jsonObject.optString("firstFlag");
                    // A code of 100 counts as success and picks a parser by request code; any
                    // other code shows the server's msg as a toast.
                    if (Integer.parseInt(responseCode) == 100) {
                        if (requestCode == PRICELIST_RQUEST_CODE) {
                            parsePriceData(jsonObject);
                        } else if (requestCode == ALIPAY_REQUEST_CODE) {// 支付宝充值
                            parseAlipayOrder(jsonObject);
                        } else if (requestCode == WECHATPAY_REQUEST_CODE) {// 微信充值
                            parseWeChatOrder(jsonObject);
                        }
                    } else {
                        ToastUtil.showToast(DepositActivity_Vest.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void parsePriceData(JSONObject jsonObject) {
                // Each entry becomes a DepositInfo_Vest that starts unselected and is appended to
                // datas; the list is not cleared first, so each successful price response adds to
                // it.
                JSONArray array = jsonObject.optJSONArray("returnInfo");
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        String priceId = object.optString("priceId");
                        String specName = object.optString("specName");
                        String specPrice = object.optString("specPrice");
                        String discountPrice = object.optString("discountPrice");
                        String firstActivity = object.optString("firstActivity");

                        DepositInfo_Vest depositInfo = new DepositInfo_Vest(priceId, specName, specPrice, discountPrice, firstActivity, false);

                        datas.add(depositInfo);
                    }
                    adapter.notifyDataSetChanged();
                    // Only the exact value "Y" shows the first-time layout; any other value,
                    // including a missing one, hides it.
                    if ("Y".equals(firstFlag)) {
                        first_layout.setVisibility(View.VISIBLE);
                    } else {
                        first_layout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(DepositActivity_Vest.this, "解析数据失败");
                }
            }

            private void parseAlipayOrder(JSONObject jsonObject) {
                // The signed order string is taken from the first element of returnInfo.
                final String order = jsonObject.optJSONArray("returnInfo").optString(0);
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 waits until the payment screen returns, which is why it runs on
                        // its own thread instead of the main thread.
                        PayTask alipay = new PayTask(DepositActivity_Vest.this);
                        Map<String, String> result = alipay.payV2(order, true);
                        OLog.i("msp", result.toString());

                        // The result map goes to mHandler, so the success screen and toasts are
                        // handled outside this worker thread.
                        Message msg = new Message();
                        msg.what = ALIPAY_REQUEST_CODE;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            private void parseWeChatOrder(JSONObject jsonObject) {
                JSONArray array = jsonObject.optJSONArray("returnInfo");
                // Only the first element is used; with an empty array, wechatPayInfo keeps any
                // earlier value.
                if (array.length() > 0) {
                    JSONObject object = array.optJSONObject(0);
                    String sign = object.optString("sign");
                    String nonceStr = object.optString("nonceStr");
                    String packageValue = object.optString("packageValue");
                    String partnerId = object.optString("partnerId");
                    String prepayId = object.optString("prepayId");
                    String timeStamp = object.optString("timeStamp");

                    wechatPayInfo = new WechatPayInfo(0, partnerId, prepayId, nonceStr, timeStamp, "", packageValue, sign, "");
                }
                if (wechatPayInfo != null) {
                    Constant.PAY_TYPE = 1;
                    PayReq req = new PayReq();
                    req.appId = Constant.APP_ID;
                    req.partnerId = wechatPayInfo.getPartnerId();
                    req.prepayId = wechatPayInfo.getPrepayId();
                    req.nonceStr = wechatPayInfo.getNonceStr();
                    req.timeStamp = wechatPayInfo.getTimestamp();
                    req.packageValue = wechatPayInfo.getPackageValue();
                    req.sign = wechatPayInfo.getSign();

                    // sendReq only hands the request to WeChat; the payment outcome does not come
                    // back through this callback.
                    api.sendReq(req);
                } else {
                    ToastUtil.showToast(DepositActivity_Vest.this, "解析数据失败");
                }
            }
        });
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ALIPAY_REQUEST_CODE: {
                    // The raw map from payV2 is wrapped so that its status field can be compared.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	//支付成功后发送广播通知充值状态
                        intent.setAction("com.wellanex.flow.wallet_deposit_state");
                        // State 0 marks success; the receiver in this class reacts only to -1 and
                        // -2, so it shows no toast for this broadcast.
                        intent.putExtra("state", 0);
                        LocalBroadcastManager.getInstance(DepositActivity_Vest.this).sendBroadcast(intent);

                        // After a successful payment, the success screen is opened with type
                        // "wallet" and this screen is closed.
                        Intent intent2 = new Intent(DepositActivity_Vest.this, DepositSuccessActivity.class);
                        intent2.putExtra("type", "wallet");
                        startActivity(intent2);
                        finish();
                    } else {
                        // 6001 is shown as a cancelled payment; every other non-9000 status is
                        // shown as a failure.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.showToast(DepositActivity_Vest.this, "支付取消");
                        } else {
                            ToastUtil.showToast(DepositActivity_Vest.this, "支付失败");
                        }
                    }
                    break;
                }
            }
        }
    };

    private BroadcastReceiver mDepositStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wellanex.flow.wallet_deposit_state".equals(action)) {
                // A missing extra defaults to 100, which, like 0 or any other value besides -1 and
                // -2, shows nothing.
                int state = intent.getIntExtra("state", 100);
                if (state == -1) {
                    ToastUtil.showToast(DepositActivity_Vest.this, "支付失败");
                } else if (state == -2) {
                    ToastUtil.showToast(DepositActivity_Vest.this, "支付取消");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in registerBroadcast, so the receiver does not outlive the
        // activity.
        mBroadcastManager.unregisterReceiver(mDepositStateReceiver);
    }

    /**
     * Keeps at most one package selected. For example, with 1 selected, tapping 3 marks 3, clears
     * 0, 1 and 2, and sets selectedPosition to 3. Tapping the item that is already selected just
     * marks it again and skips the clearing loop.
     */
    class MyOnDepositListener implements DepositAdapter_Vest.OnDepositListener {
        @Override
        public void onItemClick(int position, View view) {
            datas.get(position).setSelected(true);
            if (position != selectedPosition) {
                for (int i = 0; i < datas.size(); i++) {
                    if (i != position) {
                        datas.get(i).setSelected(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            selectedPosition = position;
        }
    }
}
