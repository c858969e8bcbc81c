/*
 * Shows a recharge screen where the user picks a price option, an optional coupon and one of up to
 * seven payment methods, then submits an order to the pay server. At startup it fetches the price
 * list and the enabled payment methods. The price response fills the option grid, the coupon list,
 * the ad image and the red packet balance. The pay-type response is routed through mHandler, which
 * reveals payment rows and creates the WeChat API. Submitting runs checkData, then requestParams,
 * then requestServerData, which branches on the request code to run the Alipay SDK on a worker
 * thread, send a WeChat PayReq, open a QR or wap page, or call updateState. A local broadcast with
 * state 0 ends the flow by making the activity finish itself, while depositType, selectedPosition
 * and lotteryListBean carry the user's choices between these steps.
 */
package com.wellanex.howard.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.wellanex.howard.adapter.CouponSelectAdapter;
import com.wellanex.howard.adapter.DepositAdapter;
import com.wellanex.howard.alipay.PayResult;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DepositInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.WechatPayInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.dialog.AlertDialog;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PayResultTask;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.IGridView;
import com.wellanex.howard.view.RatioLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the base class lifecycle hooks: initData must run before initWidget, because
 * initWidget's first requests read loginInfo for userId and token.
 */
public class DepositActivity extends BaseActivity {
    private static final String TAG = DepositActivity.class.getSimpleName();
    /**
     * The request codes serve two purposes: requestParams and requestServerData branch on them,
     * and some are reused as Handler message codes (ALIPAY_REQUEST_CODE for the Alipay SDK result,
     * ALIPAY_WAP_SUCCESS for the polling result).
     */
    private static final int PRICELIST_RQUEST_CODE = 0;//价格列表的请求code
    private static final int REDPACKET_REQUEST_CODE = 1;//红包充值请求code
    private static final int WECHATPAY_REQUEST_CODE = 2;//微信充值请求code
    private static final int ALIPAY_REQUEST_CODE = 3;//支付宝充值请求code
    private static final int ALIPAY_WAP_SUCCESS = 4;//wap 支付成功
    private static final int WECHAT_SCAN_CODE = 5;//微信扫码充值
    private static final int QUERY_PAY_TYPE = 6;//查询当前支持的支付类型：微信扫码，微信wap，阿里扫码，阿里wap
    private static final int WCHAT_WAP_CODE = 7;//微信wap充值
    private static final int ALI_WAP_CODE = 8;//阿里wap充值
    private static final int ALI_SCAN_CODE = 9;//阿里扫码充值
	/**
	 * Refilled by checkData on every submit with three strings: the user's phone, the selected
	 * option's discount price and its spec price. The list is public and static, so it is shared
	 * by all instances; the shown code only writes it.
	 */
	public static List<String> resultStrs = new ArrayList<>();

    private TextView center_title_tv, right_title_tv;
    private ImageView image_back, image_ad;
    private RatioLayout ratio_layout;
    private IGridView gridView;
    private RelativeLayout redpacket_layout;
    private ImageView select_redpacket_image;
    private TextView tv_redpacket_balance;
    private RelativeLayout wechat_layout;
    private ImageView select_wechat_image;
    private RelativeLayout alipay_layout;
    private ImageView select_alipay_image;
    private RelativeLayout coupon_layout;
    private TextView select_coupon_tv;
    private RelativeLayout deposit_layout;
    private TextView tv_sure_deposit;

    private RelativeLayout wechat_scan_layout;
    private ImageView select_wechat_scan_image;

    private RelativeLayout wechat_wap_layout;
    private ImageView select_wechat_wap_img;

    private RelativeLayout ali_scan_laout;
    private ImageView select_ali_scan_img;

    private RelativeLayout ali_wap_layout;
    private ImageView select_ali_wap_img;

    private DepositAdapter adapter;

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * A single map reused by every request; requestParams clears it first, so keys from one
     * request (such as lotteryId) never carry into the next.
     */
    private Map<String, String> params = new HashMap<>();
    private List<DepositInfo.ReturnMsgBean> datas = new ArrayList<>();
    private List<DepositInfo.LotteryListBean> couponDatas = new ArrayList<>();
    private DepositInfo.LotteryListBean lotteryListBean;
    private DepositInfo depositInfo; //本地保存的充值信息
    /**
     * -1 means no option is chosen; checkData rejects any value outside 0..datas.size()-1.
     */
    private int selectedPosition = -1; //选中的充值类型
    private int depositType = 3; //默认支付宝支付 , 1:红包，2：微信，3：支付宝，4:微信扫码,5:wap微信,6:wap阿里,7:阿里扫码支付
    /**
     * Taken from the launching intent, defaulting to 100, and only forwarded to WalletBillActivity
     * when the bill link is tapped.
     */
    private int requestCode;
    private IWXAPI api;
    private WechatPayInfo wechatPayInfo = null;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Runs on the main thread and receives work from outside it: the Alipay result from the pay
     * thread (what 3), the polling success (what 4), and the pay-type query result (what 100).
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_REQUEST_CODE:
                    // msg.obj is the Map that payV2 returned on the pay thread; PayResult reads
                    // its status and result text.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // Only status "9000" counts as success and leads to updateState. "6001" shows
                    // a cancel toast, and every other status shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        updateState();
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.showToast(DepositActivity.this, "支付取消");
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            ToastUtil.showToast(DepositActivity.this, "支付失败");
                        }
                    }
                    break;
                case ALIPAY_WAP_SUCCESS://wap 支付宝支付二维码成功发送广播通知更改页面
                    Log.e("wg", "已经发送广播了。");
                    // Broadcasting state 0 reaches mDepositStateReceiver, which finishes this
                    // activity once the polled wap or QR payment reports success.
                    Intent intentState = new Intent();
                    intentState.setAction("com.wellanex.flow.wallet_deposit_state");
                    intentState.putExtra("state", 0);
                    LocalBroadcastManager.getInstance(DepositActivity.this).sendBroadcast(intentState);
                    break;
                case 100:
                    // The jsonObject comes from the QUERY_PAY_TYPE response. optString returns an
                    // empty string for missing keys, so payType, defaultPayType and wxAppId are
                    // never null here.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String payType = jsonObject.optString("payType");
                    String defaultPayType = jsonObject.optString("defaultPayType");
                    String wxAppId = jsonObject.optString("wxAppId");
                    // With no pay types listed, only the red packet row is usable, so it becomes
                    // the chosen method.
                    if (payType != null && !"".equals(payType)) {
                        initPayView(payType,defaultPayType);
                    } else {
                        depositType = 1;
                        select_redpacket_image.setImageResource(R.drawable.sure_press2x);
                    }

                    // Constant.APP_ID is overwritten globally before the API is created. If
                    // wxAppId is empty, api stays null, and the WeChat checks in checkData depend
                    // on it being set here.
                    if (wxAppId != null && !"".equals(wxAppId)) {
                        Constant.APP_ID = wxAppId;
                        initWechatApi();
                    }
                    break;
            }
        }
    };
    private void initPayView(String payType,String defaultPayType) {
        // payType is a comma-separated list. For example, "wechat,aliScan" makes only
        // wechat_layout and ali_scan_laout visible; unknown tokens are ignored.
        String[] split = payType.split(",");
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
                ali_scan_laout.setVisibility(View.VISIBLE);
            }
        }

        // Sets the checkmark and depositType for the server's default method. If defaultPayType
        // matches none of the six names, depositType keeps its field default of 3.
        if (defaultPayType.equals("wechat")) {
            select_wechat_image.setImageResource(R.drawable.sure_press2x);
            depositType = 2;
        } else if (defaultPayType.equals("aliPay")) {
            select_alipay_image.setImageResource(R.drawable.sure_press2x);
            depositType = 3;
        } else if (defaultPayType.equals("wechatScan")) {
            select_wechat_scan_image.setImageResource(R.drawable.sure_press2x);
            depositType = 4;
        } else if (defaultPayType.equals("wechatWap")) {
            select_wechat_wap_img.setImageResource(R.drawable.sure_press2x);
            depositType = 5;
        } else if (defaultPayType.equals("aliWap")) {
            select_ali_wap_img.setImageResource(R.drawable.sure_press2x);
            depositType = 6;
        } else if (defaultPayType.equals("aliScan")) {
            select_ali_scan_img.setImageResource(R.drawable.sure_press2x);
            depositType = 7;
        }

    }

    private BroadcastReceiver mDepositStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.wellanex.flow.wallet_deposit_state".equals(action))
            {
                // A missing extra defaults to 100, which matches none of the branches and is
                // ignored. State 0 closes the screen, while -1 and -2 only show a toast.
                int state = intent.getIntExtra("state", 100);
                if (state == 0) {
                    DepositActivity.this.finish();
                } else if (state == -1) {
                    //支付失败
                    ToastUtil.showToast(DepositActivity.this, "支付失败");
                } else if (state == -2) {
                    //支付取消
                    ToastUtil.showToast(DepositActivity.this, "支付取消");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a page visit; "0" is sent as the user id when loginInfo is null at this point.
        SubmitService.startSubmitService("充值页", loginInfo == null ? "0" : loginInfo.getUserId());
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_deposit_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Read here only so it can be passed on to WalletBillActivity from widgetClick.
        requestCode = getIntent().getIntExtra("requestCode", 100);

        // Registered before any request starts, so a success broadcast from this screen's own flow
        // is always caught; onDestroy unregisters it.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Both requests are asynchronous and can complete in either order. The price list fills
        // the grid and coupons, and the pay-type query reveals payment rows.
        requestParams(PRICELIST_RQUEST_CODE);
        requestParams(QUERY_PAY_TYPE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        image_ad = (ImageView) findViewById(R.id.image_ad);
        ratio_layout = (RatioLayout) findViewById(R.id.ratio_layout);
        gridView = (IGridView) findViewById(R.id.gridlist);
        redpacket_layout = (RelativeLayout) findViewById(R.id.redpacket_layout);
        select_redpacket_image = (ImageView) findViewById(R.id.select_redpacket_image);
        tv_redpacket_balance = (TextView) findViewById(R.id.tv_redpacket_balance);
        wechat_layout = (RelativeLayout) findViewById(R.id.wechat_layout);
        select_wechat_image = (ImageView) findViewById(R.id.select_wechat_image);
        alipay_layout = (RelativeLayout) findViewById(R.id.alipay_layout);
        select_alipay_image = (ImageView) findViewById(R.id.select_alipay_image);
        coupon_layout = (RelativeLayout) findViewById(R.id.coupon_layout);
        select_coupon_tv = (TextView) findViewById(R.id.select_coupon_tv);
        wechat_scan_layout = (RelativeLayout) findViewById(R.id.wechat_scan_layout);
        select_wechat_scan_image = (ImageView) findViewById(R.id.select_wechat_scan_image);
        wechat_wap_layout = (RelativeLayout) findViewById(R.id.wechat_wap_layout);
        select_wechat_wap_img = (ImageView) findViewById(R.id.select_wechat_wap_image);
        ali_scan_laout = (RelativeLayout) findViewById(R.id.ali_scan_layout);
        select_ali_scan_img = (ImageView) findViewById(R.id.select_ali_scan_image);
        ali_wap_layout = (RelativeLayout) findViewById(R.id.ali_wap_layout);
        select_ali_wap_img = (ImageView) findViewById(R.id.select_ali_wap_image);
        deposit_layout = (RelativeLayout) findViewById(R.id.deposit_layout);
        tv_sure_deposit = (TextView) findViewById(R.id.tv_sure_deposit);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        redpacket_layout.setOnClickListener(this);
        wechat_layout.setOnClickListener(this);
        alipay_layout.setOnClickListener(this);
        coupon_layout.setOnClickListener(this);
        wechat_wap_layout.setOnClickListener(this);
        deposit_layout.setOnClickListener(this);
        ali_wap_layout.setOnClickListener(this);
        wechat_scan_layout.setOnClickListener(this);
        ali_scan_laout.setOnClickListener(this);

        center_title_tv.setText("小飞充值");
        right_title_tv.setText("充值明细");
        right_title_tv.setVisibility(View.VISIBLE);

        // The adapter holds the same datas list that refreshPriceList refills, so
        // notifyDataSetChanged alone is enough to redraw it.
        adapter = new DepositAdapter(this, datas, new MyOnDepositListener());
        gridView.setAdapter(adapter);
    }

	/**
	 * Used after a red packet payment or an Alipay SDK success.
	 */
	public void updateState() {
		Intent intentState = new Intent();
		intentState.setAction("com.wellanex.flow.wallet_deposit_state");
		intentState.putExtra("state", 0);
		// LocalBroadcastManager delivers asynchronously, so the receiver's finish runs after this
		// method returns and after the success screen has been started.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentState);
		Intent intent2 = new Intent(this, DepositSuccessActivity.class);
		intent2.putExtra("type", "wallet");
		startActivity(intent2);
	}

    private void initWechatApi() {
        // Uses whatever Constant.APP_ID holds at the time of the call, which is why handleMessage
        // sets the app id first.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    }

    private boolean isWXAppInstalledAndSupported() {
        // Both checks must pass before a WeChat order is requested; a missing WeChat app or an
        // unsupported version leads to a toast in checkData.
        return api.isWXAppInstalled()
                && api.isWXAppSupportAPI();
    }

    protected void registerBroadcast()
    {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // Listens only for the wallet deposit state action, which both updateState and the
        // ALIPAY_WAP_SUCCESS message send.
        filter.addAction("com.wellanex.flow.wallet_deposit_state");
        mBroadcastManager.registerReceiver(mDepositStateReceiver, filter);
    }

    @Override
    public String getPageTitle() {
        // Returns the title that initView set, so it is only meaningful after initView has run.
        return center_title_tv.getText().toString();
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ali_scan_layout:
                // Each payment row follows the same pattern: tapping the row that is already
                // chosen does nothing; otherwise initImageView clears all seven checkmarks and
                // only the tapped row's icon is set.
                if (depositType != 7) {
                    depositType = 7;
                    initImageView();
                    select_ali_scan_img.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.ali_wap_layout:
                if (depositType != 6) {
                    depositType = 6;
                    initImageView();
                    select_ali_wap_img.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.alipay_layout:
                if (depositType != 3) {
                    depositType = 3;
                    initImageView();
                    select_alipay_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.coupon_layout:
                // The coupon dialog is skipped when isFastDoubleClick reports true for this id
                // within 1000; the submit button below uses 2000, so it guards repeated order
                // requests.
                if (!ClickUtils.isFastDoubleClick(R.id.coupon_layout, 1000)) {
                    showSelectCoupon();
                }
                break;
            case R.id.deposit_layout:
                if (!ClickUtils.isFastDoubleClick(R.id.deposit_layout, 2000)) {
                    checkData();
                }
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.redpacket_layout:
                if (depositType != 1) {
                    depositType = 1;
                    initImageView();
                    select_redpacket_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.right_title_tv:
                Intent intent = new Intent(this, WalletBillActivity.class);
                // Passes on the requestCode this screen was launched with.
                intent.putExtra("requestCode", requestCode);
                startActivity(intent);
                break;
            case R.id.wechat_layout:
                if (depositType != 2) {
                    depositType = 2;
                    initImageView();
                    select_wechat_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.wechat_scan_layout:
                if (depositType != 4) {
                    depositType = 4;
                    initImageView();
                    select_wechat_scan_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.wechat_wap_layout:
                if (depositType != 5) {
                    depositType = 5;
                    initImageView();
                    select_wechat_wap_img.setImageResource(R.drawable.sure_press2x);
                }
                break;
        }
    }

    /**
     * Resets every checkmark icon, including the ones on hidden rows, so exactly one row shows as
     * selected after the caller sets its own icon.
     */
    public void initImageView() {
        select_redpacket_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_image.setImageResource(R.drawable.sure_not2x);
        select_alipay_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_wap_img.setImageResource(R.drawable.sure_not2x);
        select_ali_wap_img.setImageResource(R.drawable.sure_not2x);
        select_ali_scan_img.setImageResource(R.drawable.sure_not2x);
    }

    private void showSelectCoupon() {
        // With no coupons, nothing is shown.
        int size = couponDatas.size();
        if (size > 0) {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setContentView(R.layout.deposit_select_coupon_dialog)
                    .setText(R.id.tv_title, "优惠券")
                    .fullWith()
                    .fromBottom(false)
                    .addDefaultAnimation()
                    .show();

            //关闭
            dialog.setOnClickListener(R.id.close_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            ListView listView = dialog.getView(R.id.listview);
            int itemHeight = UiUtils.dip2px(this, 50);
            int dvHeigh = UiUtils.dip2px(this, 1);
            // Caps the list height at four rows. For example, 3 coupons give 3×50dp + 2×1dp =
            // 152dp, and 6 coupons give 4×50dp + 3×1dp = 203dp, after which the list scrolls.
            if (size <= 4) {
                listView.getLayoutParams().height = itemHeight * size + (size - 1) * dvHeigh;
            } else {
                listView.getLayoutParams().height = itemHeight * 4 + dvHeigh * (4 - 1);
            }

            //显示dialog的高度 = 列表的高度 + 标题的高度和标题底部的间隔高度(65dip) + 列表的分隔线高度
            LinearLayout target_layout = dialog.getView(R.id.target_layout);
            target_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The dialog height adds one row height, one divider and 65dp to the list height. For
            // example, 152dp + 50dp + 1dp + 65dp = 268dp for three coupons.
            target_layout.getLayoutParams().height = listView.getLayoutParams().height + itemHeight + dvHeigh + UiUtils.dip2px(this, 65);

            // The adapter shares couponDatas, so changes to the selected flags below show up after
            // notifyDataSetChanged.
            final CouponSelectAdapter couponAdapter = new CouponSelectAdapter(this, couponDatas, R.layout.item_list, itemHeight);
            listView.setAdapter(couponAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DepositInfo.LotteryListBean bean = couponDatas.get(position);
                    bean.setSelected(true);
                    // lotteryListBean was set to the first coupon by refreshPriceList whenever
                    // couponDatas is non-empty. Picking the coupon that is already chosen skips
                    // the deselect loop and only closes the dialog.
                    if (bean.getLotteryId() != lotteryListBean.getLotteryId()) {
                        for (DepositInfo.LotteryListBean couponData : couponDatas) {
                            if (couponData.getLotteryId() != bean.getLotteryId()) {
                                couponData.setSelected(false);
                            }
                        }
                        lotteryListBean = bean;
                        couponAdapter.notifyDataSetChanged();
                        select_coupon_tv.setText(lotteryListBean.getProductName());
                    }
                    // The dialog closes on every pick, whether or not the coupon changed.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 检查输入的数据是否正确
     */
    private void checkData() {
        // Logged before validation, so every tap that gets past the double-click guard is
        // recorded, even a rejected one.
        SubmitService.startSubmitService("充值页-确定充值", loginInfo == null ? "0" : loginInfo.getUserId());
        // For example, with 5 options the only valid positions are 0 to 4. A screen whose price
        // list had no "100元" entry keeps -1 until the user taps an option.
        if (selectedPosition < 0 || selectedPosition > (datas.size() - 1)) {
            ToastUtil.showToast(this, "请选择充值类型");
            return;
        }
        // Must be filled before the payment request, since it records the phone and prices of this
        // particular submit.
        resultStrs.clear();
        resultStrs.add(loginInfo.getUserPhone());
        resultStrs.add(datas.get(selectedPosition).getDiscountPrice()+"");
        resultStrs.add(datas.get(selectedPosition).getSpecPrice()+"");
        switch (depositType) {
            case 1://红包充值
                // The red packet balance arrives as a string and is parsed to compare with the
                // option's spec price. For example, a balance of "50.00" against a spec price of
                // 100 shows the insufficient-balance toast and sends nothing.
                if (Float.parseFloat(depositInfo.getUsableRedPacket()) >= datas.get(selectedPosition).getSpecPrice()) {
                    requestParams(REDPACKET_REQUEST_CODE);
                } else {
                    ToastUtil.showToast(this, "您的红包余额不足哦");
                }
                break;
            case 2://微信支付
                // Only WeChat is checked on the device before the request; the other methods go
                // straight to the server.
                if (isWXAppInstalledAndSupported()) {
                    requestParams(WECHATPAY_REQUEST_CODE);
                } else {
                    ToastUtil.showToast(this, "请打开微信或者升级微信版本");
                }
                break;
            case 3://支付宝支付
                requestParams(ALIPAY_REQUEST_CODE);
                break;
            case 4://微信扫码充值
                requestParams(WECHAT_SCAN_CODE);
                break;
            case 5://微信wap 充值
                requestParams(WCHAT_WAP_CODE);
                break;
            case 6://阿里wap 充值
                requestParams(ALI_WAP_CODE);
                break;
            case 7://阿里扫码 充值
                requestParams(ALI_SCAN_CODE);
                break;
        }
    }

    /**
     * 刷新价格列表
     */
    private void refreshPriceList() {
        // Only a successful price response reaches here, after depositInfo has been parsed; the
        // else branch covers a null parse result.
        if (depositInfo != null) {
            if (depositInfo.getReturnMsg() != null && depositInfo.getReturnMsg().size() > 0) {
                datas.clear();
                datas.addAll(depositInfo.getReturnMsg());
            }
            //默认选择100元的选项
            for (int i = 0; i < datas.size(); i++) {
                // The first option named "100元" becomes selected by default. If there is none,
                // selectedPosition keeps its previous value.
                if ("100元".equals(datas.get(i).getSpecName())) {
                    datas.get(i).setSelected(true);
                    selectedPosition = i;
                    break;
                }
            }

            // Coupons are always cleared, so a response without a lottery list resets the choice
            // to null and no lotteryId is sent with later orders.
            couponDatas.clear();
            if (depositInfo.getLotteryList() != null && depositInfo.getLotteryList().size() > 0) {
                couponDatas.addAll(depositInfo.getLotteryList());
                // The first coupon is preselected, which gives showSelectCoupon a non-null
                // lotteryListBean to compare against.
                couponDatas.get(0).setSelected(true);
                lotteryListBean = couponDatas.get(0);
                select_coupon_tv.setText(couponDatas.get(0).getProductName());
            } else {
                lotteryListBean = null;
                select_coupon_tv.setText("暂无可用的优惠券");
            }

            // The server gives picture dimensions as strings; their ratio sizes the ad container.
            // For example, 720 and 240 give a ratio of 3.0.
            float width = Float.parseFloat(depositInfo.getPictureWidth());
            float height = Float.parseFloat(depositInfo.getPictureHeight());
            ratio_layout.setRatio(width / height);
            BitmapManager.get().display(image_ad, depositInfo.getPictureUrl());

            tv_redpacket_balance.setText("余额 " + depositInfo.getUsableRedPacket() + " 元");
            tv_sure_deposit.setText(depositInfo.getButtonName());
            // Both the price grid and its selected flags are redrawn from datas.
            adapter.notifyDataSetChanged();
        } else {
            ToastUtil.showToast(this, "加载数据失败");
        }
    }

    /**
     * 请求参数
     */
    private void requestParams(int requestCode) {
        // Every payment case reads datas.get(selectedPosition), which relies on checkData having
        // already validated the position.
        params.clear();
        String url = "";
        switch (requestCode) {
            case PRICELIST_RQUEST_CODE://请求充值信息
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                url = "https://www.payserver.example/api/appStateful/findPayPriceNew";
                break;
            case REDPACKET_REQUEST_CODE://红包充值
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("token", loginInfo.getToken());
                // Each order request adds lotteryId only when a coupon is chosen. All payment
                // requests share the same key set and differ only in payFlag and, for the red
                // packet request, the URL.
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.payserver.example/api/appNewAccount/updateRedpacketToWallet";
                break;
            case WECHATPAY_REQUEST_CODE://微信充值
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "weChat");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.payserver.example/api/pay/getOrderMessage";
                break;
            case ALIPAY_REQUEST_CODE://支付宝充值
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "alipay");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.payserver.example/api/pay/getOrderMessage";
                break;
            case WECHAT_SCAN_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "wechatScan");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.payserver.example/api/pay/getOrderMessage";
                break;
            // Sent without user id or token; only queryType is posted.
            case QUERY_PAY_TYPE:
                params.put("queryType", "yes");
                url = "https://www.payserver.example/api/appVisit/getPayType";
                break;
            case WCHAT_WAP_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "wechatWap");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.payserver.example/api/pay/getOrderMessage";
                break;
            case ALI_WAP_CODE: {
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "aliWap");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.payserver.example/api/pay/getOrderMessage";
                break;
            }
            case ALI_SCAN_CODE: {
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "aliScan");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.payserver.example/api/pay/getOrderMessage";
                break;
            }
        }

        // The same requestCode is passed on so the response handler can pick its branch.
        requestServerData(url, params, requestCode);
    }

    /**
     * 请求服务器端数据
     *
     * @param url
     * @param params
     * @param requestCode
     */
    private void requestServerData(String url, Map<String, String> params, final int requestCode) {
        // When there is no network, nothing is sent and no message is shown.
        if (isNetwork(this)) {
            showProgressDialog("正在加载数据...");
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            // The progress dialog is cancelled in both onError and onResponse, so it never
            // outlives the request.
            builder.params(params).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    OLog.d(TAG, "onError:" + e.getMessage());
                    cancelProgressDialog();
                    ToastUtil.showToast(DepositActivity.this, "加载数据失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    OLog.d(TAG, "onResponse:" + response);
                    cancelProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.optString("code");
                        String msg = jsonObject.optString("msg");
                        // A code of 100 means normal data and 110 means a wap order that needs
                        // polling; any other code shows the server's msg. A non-numeric code
                        // throws, and the catch below shows a parse error toast.
                        if (Integer.parseInt(responseCode) == 100) { //正常数据
                            if (requestCode == PRICELIST_RQUEST_CODE) {
                                depositInfo = JSON.parseObject(response, DepositInfo.class);
                                refreshPriceList();
                            } else if (requestCode == REDPACKET_REQUEST_CODE) {
                                updateState();
                            } else if (requestCode == ALIPAY_REQUEST_CODE) { //支付宝充值
                                parseAlipayOrder(jsonObject);
                            } else if (requestCode == WECHATPAY_REQUEST_CODE) { //微信充值
                                parseWeChatOrder(jsonObject);
                            } else if (requestCode == WECHAT_SCAN_CODE || requestCode == ALI_SCAN_CODE) {  //微信或阿里扫码二维码充值
                                // The scan flows read sendUrl from the first returnInfo entry and
                                // open it in this app's WebViewActivity.
                                String sendUrl = jsonObject.optJSONArray("returnInfo").getJSONObject(0).getString("sendUrl");
                                Intent intent = new Intent(DepositActivity.this, WebViewActivity.class);
                                intent.putExtra("url", sendUrl);
                                startActivity(intent);

                            } else if (requestCode == QUERY_PAY_TYPE) {
								// Passed through mHandler as what 100 so that initPayView and
								// initWechatApi run in handleMessage.
								Message m = new Message();
								m.what = 100;
								m.obj = jsonObject;
								mHandler.sendMessage(m);
                            } else if (requestCode == WCHAT_WAP_CODE || requestCode == ALI_WAP_CODE) {  //wap 充值，微信和阿里
								// The wap flows hand sendUrl to whatever app handles ACTION_VIEW
								// for that URI, instead of the in-app WebViewActivity.
								String sendUrl = jsonObject.optJSONArray("returnInfo").getJSONObject(0).getString("sendUrl");
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(sendUrl);
								intent.setData(content_url);
								startActivity(intent);
                            }
                        } else if (Integer.parseInt(responseCode) == 110) {
                            Intent intent = new Intent(DepositActivity.this, PayActivity.class);
                            // returnInfo[0] is a comma-separated pair. For example, "u,k" opens
                            // PayActivity with url "u" and passes "k" to PayResultTask, whose
                            // success posts ALIPAY_WAP_SUCCESS, and that broadcast finishes this
                            // screen.
                            String[] result = jsonObject.optJSONArray("returnInfo").getString(0).split(",");
                            intent.putExtra("url", result[0]);
                            intent.putExtra("payType", 1);
                            startActivity(intent);

                            // 开始轮询查询支付结果
                            new PayResultTask(new PayResultTask.PayResultListenner() {
                                @Override
                                public void success() {
                                    Message msg = new Message();
                                    msg.what = ALIPAY_WAP_SUCCESS;
                                    mHandler.sendMessage(msg);
                                }

                            }, result[1]);
                        } else {
                            ToastUtil.showToast(DepositActivity.this, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(DepositActivity.this, "解析数据错误");
                    }
                }

                //解析支付宝订单数据
                private void parseAlipayOrder(JSONObject jsonObject) {
                    // The first returnInfo entry is the order string given unchanged to the Alipay
                    // SDK.
                    final String order = jsonObject.optJSONArray("returnInfo").optString(0);
                    final Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(DepositActivity.this);
                            // payV2 blocks until the user leaves the Alipay flow, which is why it
                            // runs on the thread started below. Its result map goes back to the
                            // main thread as an ALIPAY_REQUEST_CODE message.
                            Map<String, String> result = alipay.payV2(order, true);
                            OLog.i("msp", result.toString());
                            Message msg = new Message();
                            msg.what = ALIPAY_REQUEST_CODE;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    // The thread is not kept; if the activity is destroyed first, onDestroy's
                    // removeCallbacksAndMessages drops any result that was already queued.
                    payThread.start();
                }

                // 解析微信支付订单信息
				private void parseWeChatOrder(JSONObject jsonObject) throws Exception {
					// Reset first, so an empty returnInfo array leaves it null and leads to the
					// parse failure toast. A missing array makes array.length() throw, and
					// onResponse's catch handles that.
					wechatPayInfo = null;

					String sign = "";
					String appId = "";
					String nonceStr= "";
					String packageValue = "";
					String partnerId = "";
					String prepayId = "";
					String timeStamp = "";

					JSONArray array = jsonObject.optJSONArray("returnInfo");
					if (array.length() > 0) {
						JSONObject object = array.optJSONObject(0);
						sign = object.optString("sign");
						appId = object.optString("appId");
						nonceStr = object.optString("nonceStr");
						packageValue = object.optString("packageValue");
						partnerId = object.optString("partnerId");
						prepayId = object.optString("prepayId");
						timeStamp  = object.optString("timeStamp");
						wechatPayInfo = new WechatPayInfo(0 , partnerId , prepayId , nonceStr , timeStamp , "" ,packageValue , sign ,"");
					}

					if (wechatPayInfo != null) {
						// Constant.PAY_TYPE is set in shared state before the request is sent.
						Constant.PAY_TYPE = 1;

						PayReq req = new PayReq();
						// The appId from the order is read but not used; the request carries the
						// app id saved from the pay-type query, which is the one the api was
						// created with.
						req.appId = Constant.APP_ID;
						Log.e("wg",req.appId);
						req.partnerId = wechatPayInfo.getPartnerId();
						req.prepayId = wechatPayInfo.getPrepayId();
						req.nonceStr = wechatPayInfo.getNonceStr();
						req.timeStamp = wechatPayInfo.getTimestamp();
						req.packageValue = wechatPayInfo.getPackageValue();
						req.sign = wechatPayInfo.getSign();
						api.sendReq(req);
					} else {
						ToastUtil.showToast(DepositActivity.this, "解析数据失败");
					}
				}
            });
        }
    }

    /**
     * Keeps single selection in the price grid: the tapped item is marked and, if it differs from
     * the current one, all others are unmarked and selectedPosition moves.
     */
    class MyOnDepositListener implements DepositAdapter.OnDepositListener {

        @Override
        public void onItemClick(int position, View view) {
            datas.get(position).setSelected(true);
            // Tapping the already selected item skips the loop and the redraw.
            if (position != selectedPosition) {
                for (int i = 0; i < datas.size(); i++) {
                    if (i != position) {
                        datas.get(i).setSelected(false);
                    }
                }
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops Alipay results and polling messages that arrive after destruction, so
        // handleMessage cannot touch the views of a finished screen.
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with registerBroadcast in initData.
        mBroadcastManager.unregisterReceiver(mDepositStateReceiver);

        if (image_ad != null) {
            // Cancels Glide's work on the ad view before its bitmap is recycled.
            Glide.clear(image_ad);

            Drawable drawable = image_ad.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    // The view field is cleared before recycling, and only when there is a live
                    // bitmap to recycle.
                    image_ad = null;
                    bm.recycle();
                }
            }
        }
        // Asks the runtime to collect now; the JVM may ignore the request.
        System.gc();
    }
}
