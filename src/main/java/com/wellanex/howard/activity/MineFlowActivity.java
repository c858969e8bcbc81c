/*
 * Shows the logged-in user's data-plan usage. It reads the saved login, posts the userId and token
 * to the server, parses the JSON reply into FlowInfo, and fills a gauge, usage labels, a list of
 * bought add-on packs and a featured-pack card from the first returned entry. initData must run
 * before initWidget, because requestServer and the click handler both read loginInfo. A local
 * purchase-success broadcast runs the same request again, so the screen refreshes after a
 * purchase. The receiver is registered in initData and unregistered in onDestroy.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.ValueAnimator;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.BuyOverlyingAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.flow.BuyFlowListBean;
import com.wellanex.howard.bean.flow.FlowInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.IListView;
import com.wellanex.howard.view.QQStepView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * @功能描述：我的流量
 */
public class MineFlowActivity extends BaseActivity {


    private ImageView image_back;
    private TextView center_title_tv;

    private ScrollView scrollView;
    private TextView usable_flow_tv;//可用流量
    private TextView already_use_tv;//已用流量
    private TextView total_tv;//总流量
    private TextView set_meal__detail_tv;//套餐详情
    private TextView set_meal_date_tv;//套餐时间
    private IListView listview;
    /**
     * The adapter holds this same list object, so refreshData clears and refills it in place
     * rather than replacing it.
     */
    private List<BuyFlowListBean> datas = new ArrayList<>();
    private BuyOverlyingAdapter adapter;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    /**
     * One Intent is reused for every navigation click, so extras put on it for
     * MineOverlyingActivity stay on it for later clicks.
     */
    private Intent intent;

    private RelativeLayout overlying_layout;
    private ImageView image_overlying;//热销叠加包图片
    private TextView tv_overlying_title;//热销流量叠加包型号
    private TextView tv_overlying_des;//热销叠加包描述
    private TextView tv_overlying_price;//热销流量叠加包价格

    private LocalBroadcastManager mBroadcastManager;
    private QQStepView qqStepView;


    @Override
    public void setRootView() {
        setContentView(R.layout.mine_folw_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // loginInfo is dereferenced without null checks in requestServer and widgetClick, so a
        // login object must already be stored under this key.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Registering here, before the first request, means a purchase finishing while this screen
        // is open triggers a reload.
        registerBroadcast();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The request is sent only after initView, because the response handler writes into the
        // views bound there.
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        qqStepView = (QQStepView) findViewById(R.id.qqStepView);
        usable_flow_tv = (TextView) findViewById(R.id.usable_flow_tv);
        already_use_tv = (TextView) findViewById(R.id.already_use_tv);
        total_tv = (TextView) findViewById(R.id.total_tv);
        set_meal__detail_tv = (TextView) findViewById(R.id.set_meal__detail_tv);
        set_meal_date_tv = (TextView) findViewById(R.id.set_meal_date_tv);
        listview = (IListView) findViewById(R.id.buy_overlying_listview);
        overlying_layout = (RelativeLayout) findViewById(R.id.overlying_layout);
        image_overlying = (ImageView) findViewById(R.id.image_overlying);//热销叠加包图片
        tv_overlying_title = (TextView) findViewById(R.id.tv_overlying_title);//热销流量叠加包型号
        tv_overlying_des = (TextView) findViewById(R.id.tv_overlying_des);//热销叠加包描述
        tv_overlying_price = (TextView) findViewById(R.id.tv_overlying_price);//热销流量叠加包价格


        image_back.setOnClickListener(this);
        qqStepView.setOnClickListener(this);
        overlying_layout.setOnClickListener(this);
        center_title_tv.setText("我的流量");

        adapter = new BuyOverlyingAdapter(this, datas);
        listview.setAdapter(adapter);


    }


    /**
     * Only the first ReturnInfoBean is used. An empty list makes get(0) throw, and that exception
     * reaches the catch in onResponse, which shows the parse-error toast.
     */
    private void refreshData(FlowInfo flowInfo) {
        List<FlowInfo.ReturnInfoBean> infos = flowInfo.getReturnInfo();
        final FlowInfo.ReturnInfoBean returnInfo = infos.get(0);

        // With flow left, the gauge max becomes the total and the step animates from its current
        // value to the amount left. For example, total 1024 and left 300 moves the gauge 0→300 on
        // first load and 300→new value after a purchase. The label always counts up from 0.
        if (returnInfo.getFlowLeft()>0){

            qqStepView.setStepMax(returnInfo.getFlowTotal());

            setCurrentState(qqStepView.getCurrentStep(), returnInfo.getFlowLeft(), qqStepView);

            valueAnimator(0,returnInfo.getFlowLeft());
        }else {
            // With nothing left, the gauge only animates back to 0 if an earlier load raised it;
            // usable_flow_tv is not touched in this branch.
            if (qqStepView.getCurrentStep()>0){
                setCurrentState(qqStepView.getCurrentStep(),0,qqStepView);
            }
        }

        already_use_tv.setText("已用流量：" + returnInfo.getFlowAlready() + "M");
        total_tv.setText("总流量：" + returnInfo.getFlowTotal() + "M");
        set_meal__detail_tv.setText(returnInfo.getSpecName());
        set_meal_date_tv.setText("有效期: " + returnInfo.getStartDate() + " 至 " + returnInfo.getEndDate());

        datas.clear();
        datas.addAll(returnInfo.getBuyFlowList());
        adapter.notifyDataSetChanged();

        // Posting defers the scroll until after the layout work queued by notifyDataSetChanged, so
        // the page ends at the top even when the list grows.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);// 滚动到顶部
            }
        });

        // The featured card is filled from getSpecList, separate from the bought-pack list above.
        BitmapManager.get().display(image_overlying, returnInfo.getSpecList().getPortraitUrl());//品牌图标
        tv_overlying_title.setText(returnInfo.getSpecList().getSpecName());
        tv_overlying_des.setText(returnInfo.getSpecList().getListDesc());
        tv_overlying_price.setText("￥" + returnInfo.getSpecList().getDiscountPrice());


    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }


    /**
     * Only image_back returns early. Every other click id falls through to startActivity with
     * whatever class the intent last had.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                return;
            case R.id.qqStepView:
            case R.id.overlying_layout:
                // A non-empty card id opens the add-on screen with flag "mine_center" and specType
                // 3. Otherwise the card-application screen opens and this activity finishes after
                // launching it.
                if (!TextUtils.isEmpty(loginInfo.getCardId())) {
                    intent.setClass(this, MineOverlyingActivity.class);
                    intent.putExtra("flag", "mine_center");
                    intent.putExtra("specType", 3);
                } else {
                    intent.setClass(this, WantFlowcardActivity.class);
                }
                break;
        }
        startActivity(intent);
        if (TextUtils.isEmpty(loginInfo.getCardId())) {
            finish();
        }
    }


    /**
     * 以动画方式更新QQStepView的当前步数
     */
    private ValueAnimator viewAnimator;
    /**
     * Animates a float from startValue to endValue over 2 s with deceleration. Each frame is
     * truncated to int before it becomes the view's current step, so 299.7 shows as 299.
     * viewAnimator keeps only the most recently started animator.
     */
    public void setCurrentState(int startValue, int endValue, final QQStepView view) {
        viewAnimator = ValueAnimator.ofFloat(startValue, endValue);
        viewAnimator.setDuration(2000);
        viewAnimator.setInterpolator(new DecelerateInterpolator());
        viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentStep = (float) animation.getAnimatedValue();
                view.setmCurrentStep((int) currentStep);
            }
        });
        viewAnimator.start();
    }


    private ValueAnimator textAnimator;

    /**
     * The ofInt(1) animator serves only as a 2-second clock. The shown number comes from its
     * fraction passed through evaluate, so with start 0 and end 300, fraction 0.5 displays
     * "150MB".
     */
    private void valueAnimator(final int startValue,final int endValue) {
        textAnimator = ValueAnimator.ofInt(1);
        textAnimator.setDuration(2000);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator mAnim) {
                //得到动画进度
                float fraction = mAnim.getAnimatedFraction ();
                //通过估值器得到当前值
                Integer currentFlow = evaluate(fraction, startValue, endValue);
                //将当前值赋值给TextView
                usable_flow_tv.setText(currentFlow+"MB");
            }
        });
        textAnimator.start ();
    }



    /**
     * Linear interpolation truncated toward zero. For example, fraction 0.25, start 0 and end 300
     * gives 0 + 0.25 × 300 = 75. A null argument would throw when unboxed.
     */
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        return (int)(startInt + fraction * (endValue - startValue));
    }



    /**
     * 监听流量购买成功的内部广播
     */
    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.flow_buy_success");
        mBroadcastManager.registerReceiver(mFlowBuySuccessReceiver, filter);

    }

    /**
     * The action is checked again inside onReceive, although the filter registers only this one
     * action.
     */
    private BroadcastReceiver mFlowBuySuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wellanex.flow.flow_buy_success")) {
                requestServer();
            }
        }
    };

    /**
     * 流量详细信息
     */
    private void requestServer() {
        // When there is no network, nothing is sent and no progress dialog appears.
        if (isNetwork(this)) {
            showProgressDialog("正在加载数据...");
            OkHttpUtils.post().
                    url("https://www.flowapp.example/app/appNewUserFlow/findUserFlow").
                    addParams("userId", loginInfo.getUserId()).
                    addParams("token", loginInfo.getToken()).build().
                    execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            OLog.d(MineFlowActivity.class.getSimpleName(), "onError:" + e.getMessage());
                            cancelProgressDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            OLog.d(MineFlowActivity.class.getSimpleName(), "onResponse:" + response);
                            cancelProgressDialog();
                            try {
                                // A null parse result shows a load-failure toast. Code 100 is
                                // treated as success, and any other code shows the server's msg.
                                FlowInfo flowInfo = JSON.parseObject(response, FlowInfo.class);
                                if (flowInfo == null) {
                                    ToastUtil.showToast(MineFlowActivity.this, "加载数据失败");
                                } else if (flowInfo.getCode() == 100) {
                                    refreshData(flowInfo);
                                } else {
                                    ToastUtil.showToast(MineFlowActivity.this, flowInfo.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(MineFlowActivity.this, "解析数据错误");
                            }
                        }
                    });
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        mBroadcastManager.unregisterReceiver(mFlowBuySuccessReceiver);
        // Cancels the pending Glide load for the featured image, then recycles its bitmap if it is
        // still live, nulling the field first.
        if (image_overlying!=null){
            Glide.clear(image_overlying);

            Drawable drawable = image_overlying.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
                if (bm!=null&&!bm.isRecycled()){
                    image_overlying = null;
                    bm.recycle();
                }
            }
        }
        System.gc();


    }
}
