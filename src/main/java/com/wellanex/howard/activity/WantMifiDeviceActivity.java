/*
 * Drives a device purchase screen. On start it loads the device's price and picture info from the
 * server. The user then picks a delivery address through an address screen and pays by Alipay or
 * WeChat. Network replies and the Alipay result come back through mHandler, which turns them into
 * toasts, a screen refresh or a move to the success screen. The steps share state through fields:
 * flowcardInfo from the price request, addressId from the chosen address, and isAlipay from the
 * payment-way popup. registerOk will not open payment until both the info and the address are in
 * place.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.alipay.PayResult;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.WechatPayInfo;
import com.wellanex.howard.bean.flow.FlowcardRegisterInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.RatioLayout;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class WantMifiDeviceActivity extends BaseActivity {
    /**
     * Set in initData and cleared in onDestroy, so it is non-null only while this screen exists;
     * being public static, any class can reach the live screen through it.
     */
    public static WantMifiDeviceActivity instance;
    /**
     * Read from preferences in initData and re-read by checkIsLogin; requestData dereferences it,
     * so it must be non-null before any request is made.
     */
    public LoginInfo loginInfo;
    private ImageView image_back;
    private TextView center_title_tv;
    private LinearLayout add_address_layout, show_address_layout, read_register_layout;
    private TextView tv_receiver_name, tv_receiver_phone, tv_area, tv_detail_address, tv_deposit;
    private View view_line;
    private RelativeLayout register_layout;
    private ImageView image_product, image_detail;
    private RatioLayout ratio_layout;
    private AddressInfo addressInfo;
    /**
     * Filled only by showAddress once an address comes back; registerOk treats an empty value as
     * no address chosen, and the cancel toast in onActivityResult also keys on it.
     */
    private String addressId;
    /**
     * One Intent is reused for every screen launch, so extras added earlier, such as isBuy or
     * specType, stay on it for later launches.
     */
    private Intent intent;
    private PopupWindow readPopupWindow, selectWayWindow;
    /**
     * Shared request parameter map; requestData clears and refills it before each call, so it
     * holds only the latest request's values.
     */
    private Map<String, String> params = new HashMap<>();
    private FlowcardRegisterInfo flowcardInfo;
    private IWXAPI api;
    /**
     * True selects Alipay, false WeChat; initPopView resets it to true each time the popup opens.
     */
    private boolean isAlipay;
    private WechatPayInfo wechatPayInfo;
    private LocalBroadcastManager mBroadcastManager;
    private PreferenceUtils mPreferenceUtils;

    /**
     * Static and read from the launching intent with a default of 0; it selects the title in
     * initView and is forwarded to the success screen.
     */
    public static int specType = 0;
    /**
     * These codes choose the URL and parameters in requestData and the reply handling in
     * requestServer; the Alipay code is also used as a handler message id, so it must not clash
     * with the handler's 1, 2 and 3.
     */
    private static final int PRICE_ITEM_REQUEST_CODE = 201;
    private static final int BUY_REQUEST_ALIPAY_CODE = 203;
    private static final int BUY_REQUEST_WECHAT_CODE = 204;

    /**
     * Created on the main thread and bound to it; it receives 1 for a network error, 2 for the
     * parsed price info, 3 for a reply that could not be parsed, and the Alipay code with the
     * SDK's result map from the payment thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(WantMifiDeviceActivity.this, "加载数据失败");
                    break;
                case 2:
                    flowcardInfo = (FlowcardRegisterInfo) msg.obj;
                    // A code of 100 is the only one treated as success; anything else shows the
                    // server's own message and leaves the screen unfilled, so registerOk will
                    // later refuse to continue.
                    if (flowcardInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(WantMifiDeviceActivity.this, flowcardInfo.getMsg());
                    }
                    break;
                case 3:
                    ToastUtil.showToast(WantMifiDeviceActivity.this, "解析数据错误");
                    break;
                case BUY_REQUEST_ALIPAY_CODE:
                    Map<String, String> payMap = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(payMap);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Intent payIntent = new Intent();
                    payIntent.setAction("com.wellanex.flow.pay_device_or_card_state");
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payIntent.putExtra("payState", 0);
                        // intoPerfectActivity calls finish, but the broadcast below is still sent
                        // in this same step.
                        intoPerfectActivity();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        payIntent.putExtra("payState", -2);
                        ToastUtil.showToast(WantMifiDeviceActivity.this, "支付取消");
                    } else {
                        payIntent.putExtra("payState", -1);
                        ToastUtil.showToast(WantMifiDeviceActivity.this, "支付失败");
                    }
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(payIntent);
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.want_mifi_device_activity);
    }

    @Override
    public String getPageTitle() {
        // Returns whatever the title view shows, so it only works after initView has bound
        // center_title_tv.
        return center_title_tv.getText().toString();
    }

    @Override
    public void initData() {
        instance = WantMifiDeviceActivity.this;
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(this);
        // A null result means nobody is logged in; initWidget then skips loading the price info.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        specType = getIntent().getIntExtra("specType", 0);
        initWechatApi();
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Without a login there is no user id or token to send, so nothing is loaded and
        // flowcardInfo stays null, which later makes registerOk show the load failure toast.
        if (loginInfo != null) {
            requestData(PRICE_ITEM_REQUEST_CODE);
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        add_address_layout = (LinearLayout) findViewById(R.id.add_address_layout);
        show_address_layout = (LinearLayout) findViewById(R.id.show_address_layout);
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_phone = (TextView) findViewById(R.id.tv_receiver_phone);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        view_line = findViewById(R.id.view_line);
        register_layout = (RelativeLayout) findViewById(R.id.register_layout);
        image_product = (ImageView) findViewById(R.id.image_product);
        image_detail = (ImageView) findViewById(R.id.image_detail);
        ratio_layout = (RatioLayout) findViewById(R.id.ratio_layout);
        read_register_layout = (LinearLayout) findViewById(R.id.read_register_layout);
        image_back.setOnClickListener(this);
        add_address_layout.setOnClickListener(this);
        show_address_layout.setOnClickListener(this);
        register_layout.setOnClickListener(this);
        read_register_layout.setOnClickListener(this);
        view_line.setVisibility(View.GONE);
        // Only a specType of 6 replaces the title; other values keep the layout's title text.
        if (specType == 6) {
            center_title_tv.setText("我要设备");
        }
    }

    // 数据显示
    public void refreshData() {
        // Everything shown comes from the first returnInfo entry, which must exist and carry
        // numeric width and height strings; for example, 750 by 1500 gives a ratio of 0.5 for the
        // detail image area.
        float width = Float.parseFloat(flowcardInfo.getReturnInfo().get(0).getDetailsWidth());
        float height = Float.parseFloat(flowcardInfo.getReturnInfo().get(0).getDetailsHeight());
        ratio_layout.setRatio(width / height);
        tv_deposit.setText(flowcardInfo.getReturnInfo().get(0).getListDesc());
        Glide.with(this).load(flowcardInfo.getReturnInfo().get(0).getProductUrl()).into(image_product);
        Glide.with(this).load(flowcardInfo.getReturnInfo().get(0).getDetailsUrl()).into(image_detail);
    }

    /**
     * Reuses the shared intent, passes specType along and finishes this screen so back navigation
     * skips it.
     */
    public void intoPerfectActivity() {
        intent.setClass(WantMifiDeviceActivity.this, InfoPerfectSuccessActivity.class);
        intent.putExtra("specType", specType);
        startActivity(intent);
        finish();
    }

    private void initWechatApi() {
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    }

    /**
     * 用于是否安装微信，也就是这个检查是在发起微信支付之前。
     */
    private boolean isWXAppInstalledAndSupported() {
        // Both must hold: the app is installed and its version supports the API; tv_ok uses this
        // to decide whether to start a WeChat order.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_layout:
                // A logged-out user is sent to login; a logged-in user falls through to the next
                // case and opens address management just as a tap on the shown address does.
                if (!checkIsLogin()) {
                    intent.setClass(WantMifiDeviceActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
            case R.id.show_address_layout:
                intent.setClass(WantMifiDeviceActivity.this, AddressManageActivity.class);
                intent.putExtra("isBuy", true);
                // Request code 0 is the one matched in onActivityResult, and isBuy is set to true
                // on the shared intent.
                startActivityForResult(intent, 0);
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.read_register_layout:
                readInfo();
                break;
            case R.id.register_layout:
                registerOk();
                break;
            default:
                break;
        }
    }

    // 判断是否已经登录
    public boolean checkIsLogin() {
        // Re-reads preferences rather than trusting the cached field, so a login finished on
        // another screen is picked up; it also refreshes loginInfo as a side effect.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // An OK result must carry an AddressInfo extra, because showAddress reads it without a
            // null check.
            addressInfo = (AddressInfo) data.getSerializableExtra("AddressInfo");
            showAddress();
        }
        if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            // The cancel toast only appears while no address has been chosen yet; cancelling after
            // a choice silently keeps the old address.
            if (TextUtils.isEmpty(addressId)) {
                ToastUtil.showToast(this, "添加地址取消了哦");
            }
        }
    }

    private void readInfo() {
        final View popView = LayoutInflater.from(this).inflate(R.layout.register_read_window, null);
        readPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        readPopupWindow.setTouchable(true);
        readPopupWindow.setOutsideTouchable(true);
        readPopupWindow.update();
        // A background drawable together with outside touchable lets taps outside the window
        // dismiss it.
        readPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout mainLy = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
        TextView close_tv = (TextView) popView.findViewById(R.id.close_tv);
        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        int height = DensityUtils.getDisplayMetrics(this).heightPixels;
        // The content area takes 90% of the screen width and 70% of its height; for example, a
        // 1080 by 1920 pixel screen gives 972 by 1344.
        int lywidth = (int) (width * 9 / 10.0f);
        int lyheight = (int) (height * 7 / 10.0f);
        mainLy.getLayoutParams().width = lywidth;
        mainLy.getLayoutParams().height = lyheight;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The activity window is dimmed to half opacity while the popup shows; the dismiss
        // listener restores full opacity, so every way of closing must go through dismiss.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        readPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPopupWindow.dismiss();
            }
        });
        readPopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);
    }

    private void registerOk() {
        // Checks run in order: an address must be chosen, then the price info must have loaded
        // with code 100; only then is the payment-way popup shown.
        if (TextUtils.isEmpty(addressId)) {
            ToastUtil.showToast(this, "请添加收货地址哦");
        } else if (flowcardInfo == null || flowcardInfo.getCode() != 100) {
            ToastUtil.showToast(this, "加载数据失败");
        } else {
            // 选择支付方式
            selectPayPopwindow();
        }
    }

    // 地址显示
    private void showAddress() {
        add_address_layout.setVisibility(View.GONE);
        show_address_layout.setVisibility(View.VISIBLE);
        // Stores the id later read by registerOk and sent with the order request; the area line
        // joins province, city and region with single spaces.
        addressId = addressInfo.getAddressId();
        tv_receiver_name.setText(addressInfo.getRecipient());
        tv_receiver_phone.setText(addressInfo.getRecipientPhone());
        tv_area.setText(addressInfo.getProvince() + " " + addressInfo.getCity() + " " + addressInfo.getRegion());
        tv_detail_address.setText(addressInfo.getDetailsAddress());
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.pay_device_or_card_state");
        // Listens only for the payment-state action, which this screen's own Alipay handling also
        // sends.
        mBroadcastManager.registerReceiver(mPayStateBroadCast, filter);
    }

    private void selectPayPopwindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.select_payway_window, null, true);
        // The listeners are wired before the window exists; they only reach selectWayWindow when
        // clicked, and by then it has been assigned below.
        initPopView(menuView);
        selectWayWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        selectWayWindow.setTouchable(true);
        selectWayWindow.setOutsideTouchable(true);
        selectWayWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout target_layout = (LinearLayout) menuView.findViewById(R.id.target_layout);
        target_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_pop));
        // Returning false passes every touch on to normal handling, so the interceptor consumes
        // nothing.
        selectWayWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        selectWayWindow.showAtLocation(register_layout, Gravity.BOTTOM, 0, 0);
    }

    private void initPopView(View view) {
        LinearLayout all_lyout = (LinearLayout) view.findViewById(R.id.all_lyout);
        RelativeLayout wechat_layout = (RelativeLayout) view.findViewById(R.id.wechat_layout);
        RelativeLayout alipay_layout = (RelativeLayout) view.findViewById(R.id.alipay_layout);
        final ImageView select_wechat_image = (ImageView) view.findViewById(R.id.select_wechat_image);
        final ImageView select_alipay_image = (ImageView) view.findViewById(R.id.select_alipay_image);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        // Every opening starts with Alipay selected, whatever was chosen the last time.
        isAlipay = true;
        select_wechat_image.setImageResource(R.drawable.sure_not2x);
        select_alipay_image.setImageResource(R.drawable.sure_press2x);
        all_lyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectWayWindow.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts true so the Alipay branch always dismisses; only a WeChat choice without
                // a usable WeChat app keeps the popup open so the user can switch to Alipay.
                boolean isWechatInstall = true;
                if (isAlipay) {// 支付宝
                    requestData(BUY_REQUEST_ALIPAY_CODE);
                } else {// 微信
                    isWechatInstall = isWXAppInstalledAndSupported();
                    if (isWechatInstall) {
                        requestData(BUY_REQUEST_WECHAT_CODE);
                    } else {
                        ToastUtil.showToast(WantMifiDeviceActivity.this, "请安装微信最新客户端哦");
                    }
                }
                if (isWechatInstall) {
                    selectWayWindow.dismiss();
                }
            }
        });
        wechat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes repeated taps on the option already selected do nothing; the
                // alipay listener below mirrors it.
                if (isAlipay) {
                    isAlipay = false;
                    select_wechat_image.setImageResource(R.drawable.sure_press2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });
        alipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAlipay) {
                    isAlipay = true;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_press2x);
                }
            }
        });
    }

    /**
     * 请求服务器
     */
    public void requestData(int requestCode) {
        // Defaults to the equipment info address for the price request; both payment codes switch
        // to the order address and differ only in payFlag, while an unknown code posts an empty
        // map to the default address.
        String url = "https://api.example/app/appEquipment/getEquipment";
        params.clear();
        switch (requestCode) {
            case PRICE_ITEM_REQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                break;
            case BUY_REQUEST_ALIPAY_CODE:
                url = "https://api.example/app/pay/getEquipmentOrderMsg";
                params.put("userId", loginInfo.getUserId());
                // addressId and flowcardInfo must already be set; registerOk checks both before
                // showing the popup that leads here.
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");
                params.put("payFlag", "alipay");
                break;
            case BUY_REQUEST_WECHAT_CODE:
                url = "https://api.example/app/pay/getEquipmentOrderMsg";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");
                params.put("payFlag", "weChat");
                break;
            default:
                break;
        }
        requestServer(url, params, requestCode);
    }

    private void requestServer(String url, final Map<String, String> params, final int requestCode) {
        // 通过OkHttpUtils去请求后台
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Any network failure becomes message 1, whichever request it was.
                OLog.d(WantMifiDeviceActivity.class.getSimpleName(), "onError:" + e.getMessage());
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(WantMifiDeviceActivity.class.getSimpleName(), "onResponse:" + response);
                try {
                    // The price reply is parsed into FlowcardRegisterInfo and handed to the
                    // handler as message 2, where its code is checked.
                    if (requestCode == PRICE_ITEM_REQUEST_CODE) {// 设备价格信息
                        FlowcardRegisterInfo flowcardRegisterInfo = JSON.parseObject(response, FlowcardRegisterInfo.class);
                        Message msg = mHandler.obtainMessage();
                        msg.obj = flowcardRegisterInfo;
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else if (requestCode == BUY_REQUEST_ALIPAY_CODE) {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.optString("code");
                        String msg = jsonObject.optString("msg");
                        // A code that is empty or not a number throws here; the catch below turns
                        // that, or any other JSON problem, into message 3.
                        if (Integer.parseInt(responseCode) == 100) {
                            parseAlipayOrder(jsonObject);
                        } else {
                            ToastUtil.showToast(WantMifiDeviceActivity.this, msg);
                        }
                    } else if (requestCode == BUY_REQUEST_WECHAT_CODE) {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.optString("code");
                        String msg = jsonObject.optString("msg");
                        if (Integer.parseInt(responseCode) == 100) {
                            parseWechatOrder(jsonObject);
                        } else {
                            ToastUtil.showToast(WantMifiDeviceActivity.this, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }
            }

            // payV2 blocks until the Alipay flow returns, so it runs on a new thread and posts its
            // result map to mHandler, where the status is interpreted.
            private void parseAlipayOrder(JSONObject jsonObject) {
                final String order = jsonObject.optString("payBody");
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(WantMifiDeviceActivity.this);
                        Map<String, String> result = alipay.payV2(order, true);
                        OLog.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = BUY_REQUEST_ALIPAY_CODE;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            public void parseWechatOrder(JSONObject jsonObject) {
                // A missing wxPayMsg object makes wechatObject null so the next line throws, which
                // the enclosing catch reports as message 3.
                JSONObject wechatObject = jsonObject.optJSONObject("wxPayMsg");
                String sign = wechatObject.optString("sign");
                String appId = wechatObject.optString("appId");
                String nonceStr = wechatObject.optString("nonceStr");
                String packageValue = wechatObject.optString("packageValue");
                String partnerId = wechatObject.optString("partnerId");
                String prepayId = wechatObject.optString("prepayId");
                String timeStamp = wechatObject.optString("timeStamp");
                // The request fields below come from this WechatPayInfo except appId, which is
                // taken straight from the reply.
                wechatPayInfo = new WechatPayInfo(0, partnerId, prepayId, nonceStr, timeStamp, "", packageValue, sign, "");
                Constant.PAY_TYPE = 2;
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = wechatPayInfo.getPartnerId();
                req.prepayId = wechatPayInfo.getPrepayId();
                req.nonceStr = wechatPayInfo.getNonceStr();
                req.timeStamp = wechatPayInfo.getTimestamp();
                req.packageValue = wechatPayInfo.getPackageValue();
                req.sign = wechatPayInfo.getSign();
                api.sendReq(req);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Matches the registration made in registerBroadcast from initData.
        mBroadcastManager.unregisterReceiver(mPayStateBroadCast);
        // After Glide releases each image, a bitmap that is still live is recycled and the view
        // field set to null; if no bitmap was recycled the field keeps its view.
        if (image_product != null) {
            Glide.clear(image_product);
            Drawable drawable = image_product.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    image_product = null;
                    bm.recycle();
                }
            }
        }
        if (image_detail != null) {
            Glide.clear(image_detail);
            Drawable drawable = image_detail.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    image_detail = null;
                    bm.recycle();
                }
            }
        }
        System.gc();
    }

    private BroadcastReceiver mPayStateBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
                // A missing payState reads as 100, which, like the success value 0, shows no toast
                // here; only -1 and -2 produce messages.
                int payState = intent.getIntExtra("payState", 100);
                if (payState == -1) {
                    ToastUtil.showToast(WantMifiDeviceActivity.this, "支付失败");
                } else if (payState == -2) {
                    ToastUtil.showToast(WantMifiDeviceActivity.this, "支付取消");
                }
            }
        }
    };
}
