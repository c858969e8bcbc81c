/*
 * Runs the flow-card order screen. It loads a catalogue of combos, price items and an optional
 * device from a server, along with the list of allowed pay channels. It then lets the user choose
 * one combo, one price item, the device and a delivery address, and starts payment through one of
 * six channels. Replies arrive in the OkHttp callbacks built in requestServer. Catalogue data,
 * errors and Alipay SDK results are passed to mHandler, while the other replies act directly
 * inside the callback. Selection state is held in the flags inside datas and depositDatas, the two
 * position fields, isBuyDevice, addressId and payType. makeSureBuy checks this state before the
 * pay sheet opens, and requestParams reads it to build the order form. Pay outcomes go out as a
 * local broadcast on a fixed action, which this same screen receives to show toasts.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.FlowComboAdapter;
import com.wellanex.howard.adapter.RegisterDepositAdapter;
import com.wellanex.howard.alipay.PayResult;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.WechatPayInfo;
import com.wellanex.howard.bean.flow.FlowcardRegisterInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PayResultTask;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.IGridView;
import com.wellanex.howard.view.RatioLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * The public static instance is set in initData and cleared again in onDestroy, so it only points
 * at a screen that has not yet been destroyed.
 */
public class WantFlowcardActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private ScrollView scrollView;
    public static WantFlowcardActivity instance;
    /**
     * Sent as the specType form field of the catalogue request, and put on the intent for
     * InfoPerfectSuccessActivity after an Alipay success. It is public, static and mutable, so a
     * change made anywhere affects every later request from any instance.
     */
    public  static int specType = 5;
    /**
     * The single Intent reused by widgetClick and intoPerfectActivity. Extras put on it for one
     * target, such as isBuy or specType, stay set when it is reused for the next target.
     */
    private Intent intent;

    private PreferenceUtils mPreferenceUtils;
    private LayoutInflater mLayoutInflater;
    private View popView;
    /**
     * Loaded from preferences in initData and again in each checkIsLogin. The six purchase
     * requests read the user id and token from it.
     */
    public LoginInfo loginInfo;
    private LinearLayout add_address_layout, show_address_layout;
    private AddressInfo addressInfo;
    private TextView tv_receiver_name, tv_receiver_phone, tv_area, tv_detail_address, tv_device_desc;

    private LinearLayout device_layout;
    private TextView tv_device_name;
    private ImageView image_device_selected;

    private TextView tv_total_money;
    private IGridView gridview, cardgridview;
    private FlowComboAdapter adapter;
    private RegisterDepositAdapter cardAdapter;

    private View view_line;
    private RelativeLayout register_layout;

    /**
     * Combo list shown by FlowComboAdapter. refreshData clears and refills this same list object
     * instead of assigning a new one.
     */
    private List<FlowcardRegisterInfo.ReturnInfoBean.SpecListBean> datas = new ArrayList<>();
    /**
     * Price list shown by RegisterDepositAdapter, refilled in place by refreshData in the same way
     * as datas.
     */
    private List<FlowcardRegisterInfo.ReturnInfoBean.PriceListBean> depositDatas = new ArrayList<>();

    /**
     * Toggled by taps on device_layout. When true, the spec price is added to the total and
     * getSelectedDeviceId sends the spec id with the order.
     */
    private boolean isBuyDevice = false;
    /**
     * Index of the chosen combo; -1 means none. refreshData sets it to 0 when the catalogue has
     * combos, and makeSureBuy refuses to continue while it is negative.
     */
    private int selectedPosition = -1;
    /**
     * Index of the chosen price item; -1 means none. refreshData preselects the last item, and
     * requestParams indexes depositDatas with it.
     */
    private int selectedDepositPosition = -1;

    private ImageView image_product, image_detail;
    private RatioLayout ratio_layout;
    private LinearLayout read_protocol_layout;
    private FlowcardRegisterInfo flowcardInfo;
    private PopupWindow readPopupWindow;
    private PopupWindow selectWayWindow;
    private PopupWindow notifyPopupWindow;
    /**
     * Form fields for the next POST. requestParams clears the map on every call before filling it,
     * so no field from an earlier request carries over.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Set only by showAddress. While it is empty, makeSureBuy blocks the purchase, and a cancelled
     * address pick shows a toast.
     */
    private String addressId;
    /**
     * The value 0 is set when no pay channel list has arrived; tv_ok then sends no request and
     * only closes the sheet.
     */
    private int payType = 1;  // 1 支付宝  2 微信  3微信二维码支付 4微信发送链接  5支付宝发送链接  6aliScan支付宝二维码支付
    /**
     * Both pay-type fields are filled from the QUERY_PAY_TYPE reply. showPayType is a
     * comma-separated list of keys such as "wechat,aliPay", and defaultPayType holds a single key.
     */
    public String defaultPayType;   // 默认支付类型  aliPay 支付宝  wechat 微信
    public String showPayType; // 展示支付类型  aliPay 支付宝  wechat 微信
    private IWXAPI api;
    /**
     * Each request code selects the endpoint and form fields in requestParams and the reply branch
     * in requestServer. Two of the codes also serve as message ids for mHandler, next to the plain
     * ids 1, 2 and 3.
     */
    private static final int BUY_REQUEST_ALIPAY_CODE = 103;
    private static final int BUY_REQUEST_WECHAT_CODE = 104;
    private static final int BUY_REQUEST_WECHAT_SCAN_CODE = 105;
    private static final int BUY_RESULT_ALIPAY_WAP_CODE = 105;
    private static final int BUY_WECHAT_WAP_PAY_CODE = 107;
    private static final int BUY_ALI_WAP_PAY_CODE = 108;
    private static final int BUY_ALI_SCAN_CODE = 109;
    private static final int PRICE_ITEM_REQUEST_CODE = 101;
    private static final int QUERY_PAY_TYPE = 106;
    /**
     * Built from the wxPayMsg object of a WeChat order reply in parseWechatOrder.
     */
    private WechatPayInfo wechatPayInfo;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. That lets the Alipay pay thread and the network callbacks post
     * results here for view work. Message 1 marks a network error, 2 a parsed catalogue, 3 an
     * exception while handling a reply, and the two payment codes carry Alipay outcomes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(WantFlowcardActivity.this, "加载数据失败");
                    break;
                case 2:
                    flowcardInfo = (FlowcardRegisterInfo) msg.obj;
                    // A code of 100 is the only one that updates the views. Any other code shows
                    // the server's msg text and leaves the old selections in place.
                    if (flowcardInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(WantFlowcardActivity.this, flowcardInfo.getMsg());
                    }
                    break;
                case 3:
                    ToastUtil.showToast(WantFlowcardActivity.this, "解析数据错误");
                    break;
                case BUY_REQUEST_ALIPAY_CODE:
                    // Wraps the result map returned by PayTask.payV2 on the pay thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Intent stateIntent = new Intent();
                    // Same action string that registerBroadcast filters on, so mPayStateBroadCast
                    // receives this intent.
                    stateIntent.setAction("com.wellanex.flow.pay_device_or_card_state");
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A payState of 0 makes the receiver show nothing. On success the only
                        // visible step is moving on to InfoPerfectSuccessActivity, which also
                        // finishes this screen.
                        stateIntent.putExtra("payState", 0);
                        intoPerfectActivity();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // The status "6001" is treated as a cancellation and sent as payState -2.
                        // Every other status that is not "9000" counts as a failure and is sent as
                        // -1.
                        stateIntent.putExtra("payState", -2);
                        ToastUtil.showToast(WantFlowcardActivity.this, "支付取消");
                    } else {
                        stateIntent.putExtra("payState", -1);
                        ToastUtil.showToast(WantFlowcardActivity.this, "支付失败");
                    }
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent);

                    break;
                // Posted by the PayResultTask success callback after a code-110 Alipay reply. It
                // only broadcasts payState 0 and does not open InfoPerfectSuccessActivity.
                case BUY_RESULT_ALIPAY_WAP_CODE:
                    Intent stateIntent2 = new Intent();
                    stateIntent2.setAction("com.wellanex.flow.pay_device_or_card_state");
                    stateIntent2.putExtra("payState", 0);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stateIntent2);
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.want_flowcard_activity);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void initData() {
        instance = this;
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(this);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        initWechatApi();
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        requestParams(PRICE_ITEM_REQUEST_CODE);
        requestParams(QUERY_PAY_TYPE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        add_address_layout = (LinearLayout) findViewById(R.id.add_address_layout);
        show_address_layout = (LinearLayout) findViewById(R.id.show_address_layout);
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_phone = (TextView) findViewById(R.id.tv_receiver_phone);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
        tv_device_desc = (TextView) findViewById(R.id.tv_device_desc);
        device_layout = (LinearLayout) findViewById(R.id.device_layout);
        image_device_selected = (ImageView) findViewById(R.id.image_device_selected);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        gridview = (IGridView) findViewById(R.id.gridlist);
        cardgridview = (IGridView) findViewById(R.id.card_gridlist);
        view_line = findViewById(R.id.view_line);
        register_layout = (RelativeLayout) findViewById(R.id.register_layout);
        image_product = (ImageView) findViewById(R.id.image_product);
        image_detail = (ImageView) findViewById(R.id.image_detail);
        ratio_layout = (RatioLayout) findViewById(R.id.ratio_layout);
        read_protocol_layout = (LinearLayout) findViewById(R.id.read_protocol_layout);
        image_back.setOnClickListener(this);
        add_address_layout.setOnClickListener(this);
        show_address_layout.setOnClickListener(this);
        device_layout.setOnClickListener(this);
        register_layout.setOnClickListener(this);
        read_protocol_layout.setOnClickListener(this);
        view_line.setVisibility(View.GONE);
        center_title_tv.setText("我要流量卡");
        // Both adapters receive the shared lists and a selection listener. The listeners keep the
        // selected flags and the two position fields in step.
        adapter = new FlowComboAdapter(WantFlowcardActivity.this, datas, new MyFlowComboListener());
        gridview.setAdapter(adapter);
        cardAdapter = new RegisterDepositAdapter(WantFlowcardActivity.this, depositDatas, new MyDepositListener());
        cardgridview.setAdapter(cardAdapter);
    }

    /**
     * Uses only the first entry of getReturnInfo for combos, prices, device text, images and
     * aspect ratio. Each call replaces the earlier lists and resets both selections.
     */
    public void refreshData() {
        List<FlowcardRegisterInfo.ReturnInfoBean.SpecListBean> list = flowcardInfo.getReturnInfo().get(0).getSpecList();
        datas.clear();
        datas.addAll(list);
        if (datas.size() > 0) {
            // The first combo is preselected, so a non-empty catalogue never leaves
            // selectedPosition at -1.
            datas.get(0).setSelected(true);
            selectedPosition = 0;
            if (datas.size() == 1) {
                // One item fills a single column; two or more items use two columns. With 3
                // combos, for example, the grid shows two rows of two cells, the last one empty.
                gridview.setNumColumns(1);
            } else {
                gridview.setNumColumns(2);
            }
        }
        adapter.notifyDataSetChanged();

        List<FlowcardRegisterInfo.ReturnInfoBean.PriceListBean> depositList = flowcardInfo.getReturnInfo().get(0).getPriceList();
        depositDatas.clear();
        depositDatas.addAll(depositList);
        if (depositDatas.size() > 0) {
            // The last price item is preselected. With 3 prices, item 2 is flagged and
            // selectedDepositPosition becomes 2.
            depositDatas.get(depositDatas.size() - 1).setSelected(true);
            selectedDepositPosition = depositDatas.size() - 1;
            // The total is only written when at least one price exists. With no prices the
            // previous total text stays on screen.
            tv_total_money.setText("合计总付：" + getPayTotlaMoney() + "元");
            if (depositDatas.size() == 1) {
                cardgridview.setNumColumns(1);
            } else {
                cardgridview.setNumColumns(2);
            }
        }
        cardAdapter.notifyDataSetChanged();
        tv_device_desc.setText(flowcardInfo.getReturnInfo().get(0).getSpecVO().getListDesc());
        tv_device_name.setText(flowcardInfo.getReturnInfo().get(0).getSpecVO().getSpecName());

        // Width and height come as strings; a non-numeric value throws NumberFormatException. A
        // width of "750" and a height of "1500" give a ratio of 0.5.
        float width = Float.parseFloat(flowcardInfo.getReturnInfo().get(0).getDetailsWidth());
        float height = Float.parseFloat(flowcardInfo.getReturnInfo().get(0).getDetailsHeight());
        ratio_layout.setRatio(width / height);
        BitmapManager.get().display(image_product, flowcardInfo.getReturnInfo().get(0).getProductUrl());
        BitmapManager.get().display(image_detail, flowcardInfo.getReturnInfo().get(0).getDetailsUrl());
    }

    /**
     * Reuses the shared intent, so earlier extras ride along with specType. finish removes this
     * screen, so Back from the success page does not return to the order form.
     */
    public void intoPerfectActivity() {
        intent.setClass(this, InfoPerfectSuccessActivity.class);
        intent.putExtra("specType", specType);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces api using the current Constant.APP_ID. It is called again after the pay-type reply
     * supplies a wxAppId, and later WeChat calls use the new instance.
     */
    private void initWechatApi() {
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    }

    /**
     * Both checks must pass: the WeChat app must be installed and its API version must be
     * supported.
     */
    private boolean isWXAppInstalledAndSupported() {
        //检测是否安装
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            return true;
        }
        return false;
    }

    /**
     * Adds the chosen price's discount price and, if isBuyDevice is set, the spec's discount
     * price. For example, 50.0 plus 99.0 gives 149.0, which the callers show as "149.0" through
     * double-to-string concatenation.
     */
    private double getPayTotlaMoney() {
        double total = 0;
        if (selectedDepositPosition >= 0) {
            total += depositDatas.get(selectedDepositPosition).getDiscountPrice();
        }
        if (isBuyDevice) {
            total += flowcardInfo.getReturnInfo().get(0).getSpecVO().getDiscountPrice();
        }
        return total;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.add_address_layout:
                // A logged-out user goes to LoginActivity and stops here. A logged-in user has no
                // break, so the case falls through to the show_address_layout case and opens the
                // address manager.
                if (!checkIsLogin()) {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    break;
                }
            case R.id.show_address_layout:
                intent.setClass(this, AddressManageActivity.class);
                intent.putExtra("isBuy", true);
                // Request code 0 is the only one that onActivityResult handles.
                startActivityForResult(intent, 0);
                break;
            case R.id.device_layout:
                // Updates the visuals from the old value first, then flips the flag, then
                // recomputes the total with the new value.
                if (isBuyDevice) {
                    image_device_selected.setVisibility(View.GONE);
                    device_layout.setBackgroundResource(R.drawable.flow_deposit_noselect_shape);
                    tv_device_name.setTextColor(getResources().getColor(R.color.box_border));
                } else {
                    image_device_selected.setVisibility(View.VISIBLE);
                    device_layout.setBackgroundResource(R.drawable.flow_deposit_select_shape);
                    tv_device_name.setTextColor(getResources().getColor(R.color.top_title_color));
                }
                isBuyDevice = !isBuyDevice;
                tv_total_money.setText("合计总付：" + getPayTotlaMoney() + "元");
                break;
            case R.id.read_protocol_layout:
                readInfo();
                break;
            case R.id.register_layout:
                makeSureBuy();
                break;
        }
    }

    /**
     * Re-reads preferences on every call, so a login finished in LoginActivity is seen without
     * reopening this screen.
     */
    public boolean checkIsLogin() {
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            addressInfo = (AddressInfo) data.getSerializableExtra("AddressInfo");
            showAddress();
        }
        if (requestCode == 0 && resultCode == RESULT_CANCELED && TextUtils.isEmpty(addressId)) {
            ToastUtil.showToast(this, "添加地址取消了哦");
        }
    }

    /**
     * Swaps the empty-address row for the filled row. Setting addressId here is what lets
     * makeSureBuy get past its address check.
     */
    private void showAddress() {
        add_address_layout.setVisibility(View.GONE);
        show_address_layout.setVisibility(View.VISIBLE);
        addressId = addressInfo.getAddressId();
        tv_receiver_name.setText(addressInfo.getRecipient());
        tv_receiver_phone.setText(addressInfo.getRecipientPhone());
        tv_area.setText(addressInfo.getProvince() + " " + addressInfo.getCity()
                + " " + addressInfo.getRegion());
        tv_detail_address.setText(addressInfo.getDetailsAddress());
    }


    /**
     * Set in registerBroadcast and used again in onDestroy to unregister the receiver.
     */
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Shows toasts for the payState values -1 and -2 only. A missing extra defaults to 100, which,
     * like the success value 0, shows nothing.
     */
    private BroadcastReceiver mPayStateBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
                int payState = intent.getIntExtra("payState", 100);
                if (payState == -1) {
                    ToastUtil.showToast(WantFlowcardActivity.this, "支付失败");
                } else if (payState == -2) {
                    ToastUtil.showToast(WantFlowcardActivity.this, "支付取消");
                }
            }
        }
    };

    /**
     * LocalBroadcastManager only delivers intents sent within this app's process, such as the ones
     * sent from mHandler.
     */
    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.pay_device_or_card_state");
        mBroadcastManager.registerReceiver(mPayStateBroadCast, filter);
    }

    /**
     * Builds a fresh full-screen popup on each call, with its panel sized to 90% by 70% of the
     * display. A 1080×1920 display, for example, gives a 972×1344 panel. The activity window is
     * dimmed to alpha 0.5 while the popup is open, and the dismiss listener restores 1.
     */
    private void readInfo() {
        View popView = LayoutInflater.from(this).inflate(R.layout.register_read_window, null);
        readPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        readPopupWindow.setTouchable(true);
        readPopupWindow.setOutsideTouchable(true);
        readPopupWindow.update();
        // A background drawable is needed on older platform versions for the outside-touch setting
        // to dismiss the popup.
        readPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout mainLy = (RelativeLayout) popView
                .findViewById(R.id.coupon_popwindow_success_ly);
        TextView close_tv = (TextView) popView
                .findViewById(R.id.close_tv);
        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        int height = DensityUtils.getDisplayMetrics(this).heightPixels;
        int lywidth = (int) (width * 9f / 10f);
        int lyheight = (int) (height * 7f / 10f);
        mainLy.getLayoutParams().width = lywidth;
        mainLy.getLayoutParams().height = lyheight;

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        readPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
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

    /**
     * Checks run in order: combo, then price, then address. Only the first failing check shows its
     * toast. A missing address also scrolls the page to the top after 300 ms. Only when all three
     * pass does the pay sheet open, which keeps requestParams from indexing with -1.
     */
    private void makeSureBuy() {
        if (selectedPosition < 0) {
            ToastUtil.showToast(this, "请选择流量套餐");
        } else if (selectedDepositPosition < 0) {
            ToastUtil.showToast(this, "请选择充值类型");
        } else if (TextUtils.isEmpty(addressId)) {
            ToastUtil.showToast(this, "请添加收货地址哦");
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }, 300);
        } else {
            selectPayPopwindow();
        }
    }

    private void notifyInputShareCode() {
        View popView = LayoutInflater.from(this).inflate(R.layout.notify_input_sharecode_window, null);
        notifyPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        notifyPopupWindow.setFocusable(true);
        notifyPopupWindow.setOutsideTouchable(true);
        notifyPopupWindow.update();
        notifyPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout mainLy = (RelativeLayout) popView
                .findViewById(R.id.coupon_popwindow_success_ly);
        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        int lywidth = (int) (width * 4f / 5f);
        int lyheight = (int) (lywidth * 3f / 5f);
        mainLy.getLayoutParams().width = lywidth;
        mainLy.getLayoutParams().height = lyheight;

        RelativeLayout root_layout = (RelativeLayout) popView.findViewById(R.id.root_layout);
        TextView write_sharecode_tv = (TextView) popView.findViewById(R.id.write_sharecode_tv);
        TextView no_write_sharecode_tv = (TextView) popView.findViewById(R.id.no_write_sharecode_tv);

        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        write_sharecode_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyPopupWindow.dismiss();
            }
        });
        no_write_sharecode_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayPopwindow();
                notifyPopupWindow.dismiss();
            }
        });

        notifyPopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);
    }

    /**
     * The view and the PopupWindow are created once and reused. initPopView runs on every show, so
     * the checked channel is reset to the server default each time the sheet opens.
     */
    private void selectPayPopwindow() {
        if (popView == null) {
            popView = mLayoutInflater.inflate(R.layout.select_payway_window, null, true);
        }
        if (selectWayWindow == null) {
            selectWayWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        selectWayWindow.setTouchable(true);
        selectWayWindow.setOutsideTouchable(true);
        selectWayWindow.setBackgroundDrawable(new BitmapDrawable());
        initPopView(popView);
        LinearLayout target_layout = (LinearLayout) popView
                .findViewById(R.id.target_layout);
        // Attaching the animation to target_layout before showing the window makes the panel slide
        // in from the bottom.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_pop);
        target_layout.setAnimation(animation);
        // Returning false lets every touch go on to the popup's normal handling.
        selectWayWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        selectWayWindow
                .showAtLocation(register_layout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Resets all six check marks and sets payType to 1. It then makes visible each row named in
     * showPayType and checks the default channel. Rows are only ever made visible here, never
     * hidden. The listeners are bound again on each call, replacing the earlier ones.
     */
    private void initPopView(View view) {
        LinearLayout all_lyout = (LinearLayout) view
                .findViewById(R.id.all_lyout);
        RelativeLayout wechat_layout, alipay_layout, wechat_scan_layout, wechat_wap_layout,
                ali_wap_layout, ali_scan_layout;
        wechat_layout = (RelativeLayout) view.findViewById(R.id.wechat_layout);
        alipay_layout = (RelativeLayout) view.findViewById(R.id.alipay_layout);
        wechat_scan_layout = (RelativeLayout) view.findViewById(R.id.wechat_scan_layout);
        wechat_wap_layout = (RelativeLayout) view.findViewById(R.id.wechat_wap_layout);
        ali_wap_layout = (RelativeLayout) view.findViewById(R.id.ali_wap_layout);
        ali_scan_layout = (RelativeLayout) view.findViewById(R.id.ali_scan_layout);

        final ImageView select_wechat_scan_image, select_wechat_image, select_alipay_image,
                select_wechat_wap_image, select_ali_wap_image, select_ali_scan_image;
        select_wechat_scan_image = (ImageView) view.findViewById(R.id.select_wechat_scan_image);
        select_wechat_image = (ImageView) view.findViewById(R.id.select_wechat_image);
        select_alipay_image = (ImageView) view.findViewById(R.id.select_alipay_image);
        select_wechat_wap_image = (ImageView) view.findViewById(R.id.select_wechat_wap_image);
        select_ali_wap_image = (ImageView) view.findViewById(R.id.select_ali_wap_image);
        select_ali_scan_image = (ImageView) view.findViewById(R.id.select_ali_scan_image);

        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        select_wechat_image.setImageResource(R.drawable.sure_not2x);
        select_alipay_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
        select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
        select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
        payType = 1;


        if (showPayType != null && !"".equals(showPayType)) {
            // For "wechat,aliScan", the wechat and aliScan rows become visible. Keys not listed
            // below are skipped.
            String[] split = showPayType.split(",");
            for (String s : split) {
                if ("wechat".equals(s)) {
                    wechat_layout.setVisibility(View.VISIBLE);
                } else if ("aliPay".equals(s)) {
                    alipay_layout.setVisibility(View.VISIBLE);
                } else if ("wechatScan".equals(s)) {
                    wechat_scan_layout.setVisibility(View.VISIBLE);
                } else if ("wechatWap".equals(s)) {
                    wechat_wap_layout.setVisibility(View.VISIBLE);
                } else if ("aliWap".equals(s)) {
                    ali_wap_layout.setVisibility(View.VISIBLE);
                } else if ("aliScan".equals(s)) {
                    ali_scan_layout.setVisibility(View.VISIBLE);
                }
            }

            // When defaultPayType matches none of these keys, payType stays at 1 from the reset
            // above and no mark is shown as checked.
            if (defaultPayType.equals("wechat")) {
                select_wechat_image.setImageResource(R.drawable.sure_press2x);
                payType = 2;
            } else if (defaultPayType.equals("aliPay")) {
                select_alipay_image.setImageResource(R.drawable.sure_press2x);
                payType = 1;
            } else if (defaultPayType.equals("wechatScan")) {
                select_wechat_scan_image.setImageResource(R.drawable.sure_press2x);
                payType = 3;
            } else if (defaultPayType.equals("wechatWap")) {
                select_wechat_wap_image.setImageResource(R.drawable.sure_press2x);
                payType = 4;
            } else if (defaultPayType.equals("aliWap")) {
                payType = 5;
                select_ali_wap_image.setImageResource(R.drawable.sure_press2x);
            } else if (defaultPayType.equals("aliScan")) {
                payType = 6;
                select_ali_scan_image.setImageResource(R.drawable.sure_press2x);
            }
        } else {
            // With no channel list at all, payType 0 makes tv_ok send nothing.
            payType = 0;
        }

        // A tap on all_lyout closes the sheet without ordering.
        all_lyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectWayWindow.dismiss();
            }
        });

        // Sends the purchase request for the chosen channel and closes the sheet at once, before
        // any reply. The only exception is WeChat app pay when the app is missing or unsupported:
        // a toast is shown and the sheet stays open.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isWechatInstall = true;
                if (payType == 1) {
                    requestParams(BUY_REQUEST_ALIPAY_CODE);
                } else if (payType == 2) {
                    isWechatInstall = isWXAppInstalledAndSupported();
                    if (isWechatInstall) {
                        requestParams(BUY_REQUEST_WECHAT_CODE);
                    } else {
                        ToastUtil.showToast(WantFlowcardActivity.this, "请安装微信最新客户端哦");
                    }
                } else if (payType == 3) {
                    requestParams(BUY_REQUEST_WECHAT_SCAN_CODE);
                } else if (payType == 4) {
                    requestParams(BUY_WECHAT_WAP_PAY_CODE);
                } else if (payType == 5) {
                    requestParams(BUY_ALI_WAP_PAY_CODE);
                } else if (payType == 6) {
                    requestParams(BUY_ALI_SCAN_CODE);
                }
                if (isWechatInstall) {
                    selectWayWindow.dismiss();
                }
            }
        });

        // Each row listener makes its own mark the only checked one and sets payType to its
        // channel number. Tapping the row that is already chosen changes nothing.
        wechat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payType != 2) {
                    payType = 2;
                    select_wechat_image.setImageResource(R.drawable.sure_press2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

        alipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payType != 1) {
                    payType = 1;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_press2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

        wechat_scan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payType != 3) {
                    payType = 3;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_press2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

        wechat_wap_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payType != 4) {
                    payType = 4;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_press2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });
        ali_wap_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payType != 5) {
                    payType = 5;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_press2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });
        ali_scan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payType != 6) {
                    payType = 6;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_press2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

    }

    /**
     * Returns "" when no device is chosen. Otherwise it returns the spec id as text, so a spec id
     * of 12 gives "12". Any exception while reading it also gives "".
     */
    private String getSelectedDeviceId() {
        String deviceId = "";
        try {
            if (isBuyDevice) {
                deviceId = deviceId + flowcardInfo.getReturnInfo().get(0).getSpecVO()
                        .getSpecId();
            }
        } catch (Exception ex) {
        }
        return deviceId;
    }

    /**
     * The catalogue URL is the default; other codes replace it. All six purchase codes send the
     * same fields and differ only in payFlag. They read selectedPosition and
     * selectedDepositPosition, so they must only run after makeSureBuy's checks have passed.
     */
    public void requestParams(int requestCode) {
        String url = "https://www.flowcard.example/api/appNewVisit/getEquipment";
        params.clear();
        switch (requestCode) {
            case PRICE_ITEM_REQUEST_CODE:
                params.put("specType", specType + "");
                break;
            case QUERY_PAY_TYPE:
                url = "https://www.flowcard.example/api/appVisit/getPayType";
                params.put("queryPayType", "yes");
                break;
            case BUY_REQUEST_ALIPAY_CODE:
                url = "https://www.flowcard.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                // Appending "" turns numeric ids into strings for the form map.
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getSelectedDeviceId());
                params.put("payFlag", "alipay");
                break;
            case BUY_REQUEST_WECHAT_CODE:
                url = "https://www.flowcard.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getSelectedDeviceId());
                params.put("payFlag", "weChat");
                break;
            case BUY_REQUEST_WECHAT_SCAN_CODE:
                url = "https://www.flowcard.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getSelectedDeviceId());
                params.put("payFlag", "wechatScan");
                break;
            case BUY_WECHAT_WAP_PAY_CODE:
                url = "https://www.flowcard.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getSelectedDeviceId());
                params.put("payFlag", "wechatWap");
                break;
            case BUY_ALI_WAP_PAY_CODE:
                url = "https://www.flowcard.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getSelectedDeviceId());
                params.put("payFlag", "aliWap");
                break;
            case BUY_ALI_SCAN_CODE:
                url = "https://www.flowcard.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getSelectedDeviceId());
                params.put("payFlag", "aliScan");
                break;
        }
        requestServer(url, params, requestCode);
    }

    /**
     * Posts params as a form. onError always sends message 1, whatever the request. onResponse
     * branches on the final requestCode captured by the callback.
     */
    private void requestServer(String url, Map<String, String> params, final int requestCode) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(params);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(WantFlowcardActivity.class.getSimpleName(), "onError:" + e.getMessage());
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(WantFlowcardActivity.class.getSimpleName(), "onResponse:" + response);
                try {
                    // The catalogue is parsed with fastjson and handed to mHandler, where
                    // refreshData applies it if the code is 100.
                    if (requestCode == PRICE_ITEM_REQUEST_CODE) {
                        FlowcardRegisterInfo flowcardRegisterInfo = JSON.parseObject(response, FlowcardRegisterInfo.class);
                        Message msg = mHandler.obtainMessage();
                        msg.obj = flowcardRegisterInfo;
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else if (requestCode == BUY_REQUEST_ALIPAY_CODE) {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.optString("code");
                        String msg = jsonObject.optString("msg");
                        // optString returns "" for a missing code, and Integer.parseInt("")
                        // throws. The catch below then turns that into message 3.
                        if (Integer.parseInt(responseCode) == 100) {
                            parseAlipayOrder(jsonObject);
                        }else if (Integer.parseInt(responseCode) == 110) {
                            Intent intent = new Intent(WantFlowcardActivity.this, PayActivity.class);
                            intent.putExtra("payType", 2);
                            String[] result = jsonObject.optJSONArray("returnInfo").getString(0).split(",");
                            intent.putExtra("url", result[0]);
                            startActivity(intent);
                            new PayResultTask(new PayResultTask.PayResultListenner() {
                                @Override
                                public void success() {
                                    Message m = new Message();
                                    m.what = BUY_RESULT_ALIPAY_WAP_CODE;
                                    mHandler.sendMessage(m);
                                }
                            }, result[1]);
                        } else {
                            ToastUtil.showToast(WantFlowcardActivity.this, msg);
                        }
                    } else if (requestCode == BUY_REQUEST_WECHAT_CODE) {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.optString("code");
                        String msg = jsonObject.optString("msg");
                        if (Integer.parseInt(responseCode) == 100) {
                            parseWechatOrder(jsonObject);
                        } else {
                            ToastUtil.showToast(WantFlowcardActivity.this, msg);
                        }
                    } else if (requestCode == BUY_REQUEST_WECHAT_SCAN_CODE || requestCode == BUY_ALI_SCAN_CODE) {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.optString("code");
                        if (Integer.parseInt(responseCode) == 100) {
                            String sendUrl = jsonObject.optJSONArray("returnInfo").getJSONObject(0).getString("sendUrl");
                            Intent intent = new Intent(WantFlowcardActivity.this, WebViewActivity.class);
                            intent.putExtra("url", sendUrl);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(WantFlowcardActivity.this, jsonObject.optString("msg"));
                        }
                    } else if (requestCode == BUY_WECHAT_WAP_PAY_CODE || requestCode == BUY_ALI_WAP_PAY_CODE) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (Integer.parseInt(jsonObject.optString("code")) == 100) {
                            String sendUrl = jsonObject.optJSONArray("returnInfo").getJSONObject(0).getString("sendUrl");
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(sendUrl);
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(WantFlowcardActivity.this, jsonObject.optString("msg"));
                        }
                    } else if (requestCode == QUERY_PAY_TYPE) {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                        defaultPayType = jsonObject.getString("defaultPayType");
                        showPayType = jsonObject.getString("payType");
                        String wxAppId = jsonObject.getString("wxAppId");
                        if (wxAppId != null && !"".equals(wxAppId)) {
                            Constant.APP_ID = wxAppId;
                            WantFlowcardActivity.this.initWechatApi();
                        }
                        Log.e("wg", showPayType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }
            }

            // payV2 blocks until Alipay returns, so it runs on a new thread. Its result map is
            // posted to mHandler as BUY_REQUEST_ALIPAY_CODE.
            private void parseAlipayOrder(JSONObject jsonObject) {
                final String order = jsonObject.optString("payBody");
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(WantFlowcardActivity.this);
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

            // Copies the wxPayMsg fields into a PayReq and sends it through api. optString gives
            // "" for any missing field, and a missing wxPayMsg object makes optString throw, which
            // leads to message 3. The appId comes from the reply, not from WechatPayInfo.
            // Constant.PAY_TYPE is set to 2 before the request is sent.
            public void parseWechatOrder(JSONObject jsonObject) {
                wechatPayInfo = null;
                JSONObject wechatObject = jsonObject.optJSONObject("wxPayMsg");
                String sign = wechatObject.optString("sign");
                String appId = wechatObject.optString("appId");
                String nonceStr = wechatObject.optString("nonceStr");
                String packageValue = wechatObject.optString("packageValue");
                String partnerId = wechatObject.optString("partnerId");
                String prepayId = wechatObject.optString("prepayId");
                String timeStamp = wechatObject.optString("timeStamp");
                wechatPayInfo = new WechatPayInfo(0, partnerId, prepayId, nonceStr, timeStamp, "", packageValue, sign, "");
                if (wechatPayInfo != null) {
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
                } else {
                    ToastUtil.showToast(WantFlowcardActivity.this, "解析数据失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        mBroadcastManager.unregisterReceiver(mPayStateBroadCast);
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

    /**
     * Keeps exactly one combo flagged. Tapping item 2 while item 0 is chosen flags item 2, clears
     * the others, redraws the grid and sets selectedPosition to 2. The combo choice does not
     * change the total.
     */
    class MyFlowComboListener implements FlowComboAdapter.OnSelectComboListener {
        @Override
        public void onItemClick(int position, View view) {
            // The flag is set before the comparison, so tapping the current item again keeps it
            // selected and skips the redraw.
            datas.get(position).setSelected(true);
            if (position != selectedPosition) {
                for (int i = 0; i < datas.size(); i++) {
                    if (i != position) {
                        datas.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                selectedPosition = position;
            }
        }
    }

    /**
     * Works like MyFlowComboListener, but also recomputes the total, since the chosen price is
     * part of it.
     */
    class MyDepositListener implements RegisterDepositAdapter.OnSelectDepositListener {
        @Override
        public void onItemClick(int position, View view) {
            depositDatas.get(position).setSelected(true);
            if (position != selectedDepositPosition) {
                for (int i = 0; i < depositDatas.size(); i++) {
                    if (i != position) {
                        depositDatas.get(i).setSelected(false);
                    }
                }
                cardAdapter.notifyDataSetChanged();
                selectedDepositPosition = position;
                tv_total_money.setText("合计总付：" + getPayTotlaMoney() + "元");
            }
        }
    }
}
