/*
 * Shows the user's points balance, with a back button and a details link in the title bar and
 * three menu rows below. initData reads a cached PersonalInfo through PreferenceUtils and takes
 * the caller's requestCode. initWidget binds the views and writes the balance from that info, so
 * it needs initData to have run first. widgetClick handles clicks on the bound views by view id.
 * Back closes the screen, the details link opens WalletBillActivity and forwards requestCode, and
 * each of the three rows only shows a toast.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

public class IntegralActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    /**-------自定义组件-------*/
    private TextView integral_info_tv;
    private RelativeLayout integral_use_layout;
    private RelativeLayout task_get_integral;
    private RelativeLayout integral_exchange_layout;
    /**
     * One Intent is reused for navigation, and setClass retargets it on each click.
     */
    private Intent intent;
    private PersonalInfo personalInfo;
    private PreferenceUtils preferenceUtils;
    /**
     * Taken from the launching intent and passed on unchanged to WalletBillActivity, or 100 when
     * the caller sent none.
     */
    private int requestCode;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_integral_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // Can be null when nothing was stored under the key, and initWidget handles that case.
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        requestCode=getIntent().getIntExtra("requestCode",100);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Only the first returnInfo entry's integral is shown. A null info, a null list or an
        // empty list falls back to the no-data text.
        if(personalInfo!=null&&personalInfo.getReturnInfo()!=null&&personalInfo.getReturnInfo().size()>0){
            integral_info_tv.setText("我的积分"+personalInfo.getReturnInfo().get(0).getIntegral()+"分");
        }else{
            integral_info_tv.setText("暂无数据");
        }
    }

    private void initView() {
        image_back =(ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);
        right_title_tv = (TextView)findViewById(R.id.right_title_tv);
        /**------自定义组件的监听事件-----*/
        integral_info_tv = (TextView)findViewById(R.id.integral_info_tv);
        integral_use_layout = (RelativeLayout)findViewById(R.id.integral_use_layout);
        task_get_integral = (RelativeLayout)findViewById(R.id.task_get_integral);
        integral_exchange_layout = (RelativeLayout)findViewById(R.id.integral_exchange_layout);
        // The activity is the listener for all five clickable views, and each has a matching case
        // in widgetClick.
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        integral_use_layout.setOnClickListener(this);
        task_get_integral.setOnClickListener(this);
        integral_exchange_layout.setOnClickListener(this);

        center_title_tv.setText("我的积分");
        right_title_tv.setText("积分明细");
        right_title_tv.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPageTitle() {
        // Reads the title text set in initView, so this depends on initView having run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv://积分明细
                intent.setClass(this,WalletBillActivity.class);
                intent.putExtra("requestCode",requestCode);
                startActivity(intent);
                break;
            case R.id.integral_use_layout://使用说明
                // All three menu rows show the same placeholder toast and open no screen.
                ToastUtil.showToast(this,"该功能正在开通,敬请期待");
                break;
            case R.id.task_get_integral://获取积分
                ToastUtil.showToast(this,"该功能正在开通,敬请期待");
                break;
            case R.id.integral_exchange_layout://我要兑换
                ToastUtil.showToast(this,"该功能正在开通,敬请期待");
                break;
            default:
                break;
        }
    }


}
