/*
 * Shows a two-page screen for choosing and buying a data-package type, with the package kind
 * (monthly, yearly or add-on) taken from the "specType" intent extra. initData builds the handle
 * and detail fragments around the mDatas list, and initWidget binds them to the pager and posts
 * the list request. The list response fills mDatas and both fragments. Tapping the handle button
 * checks for a stored login, asks for confirmation in a popup, then posts a purchase for the entry
 * at selectedPosition. Both requests go through requestParams and requestServer, and the request
 * code carried along decides whether a success response refreshes the pages or opens the success
 * screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.flow.FlowHandleInfo;
import com.wellanex.howard.fragment.BusinessDetailFragment;
import com.wellanex.howard.fragment.BusinessHandleFragment;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.ViewPagerLineIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * @Description:业务办理叠加
 */

public class MineOverlyingActivity extends BaseActivity{
    /**
     * Compared with the "flag" intent extra in refreshState; only when they match is the
     * purchase-success local broadcast sent.
     */
    public static final String FLAG="mine_center";
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * One form body is used by every request; requestParams clears and refills it before each post
     * so keys from an earlier request are not sent again.
     */
    private Map<String,String> params=new HashMap<String,String>();
    private ImageView image_back;
    private TextView center_title_tv;
    private Intent intent;
    private TextView tv_flow_title;
    private TextView tv_flow_des;
    private ViewPagerLineIndicator indicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    private TextView tv_now_handle;
    private PopupWindow confirmPopupWindow;

    /**
     * Two fixed titles for the indicator, in the same order as the fragments in mFragments (handle
     * first, detail second).
     */
    private List<String> mTitles= Arrays.asList("业务办理","业务详情");
    //业务流量类型
    private List<FlowHandleInfo.FlowTypeBean> mDatas=new ArrayList<>();
    /**
     * Index 0 must hold the BusinessHandleFragment and index 1 the BusinessDetailFragment, because
     * refreshData casts them by position.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    //选择办理的流量包类型
    private int selectedPosition=0;
    /**
     * Index into mDatas used by the confirm text and the purchase request; it starts at the first
     * entry and must stay below mDatas.size().
     */
    private int specType;
    /**
     * Request codes passed through requestServer so the one callback can tell a list response
     * (101) from a purchase response (102).
     */
    private static final int FLOW_TYLE_LIST_CODE=101;
    private static final int FLOW_TYLE_BUY_CODE=102;
    /**
     * Values of the "specType" extra; initView shows the add-on texts for any value other than 1
     * or 2.
     */
    public static final int MONTH_COMBO =1;
    public static final int YEAR_COMBO=2;
    public static final int OVERLYING =3;
    private String flag="";

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_flow_overlying_activity);
    }

    @Override
    public void initData() {
        intent=new Intent();
        preferenceUtils=new PreferenceUtils(this);
        // Without the extra the screen defaults to OVERLYING (3), which is also the value then
        // sent as "specType" in the list request.
        specType=getIntent().getIntExtra("specType",OVERLYING);
        // May be null when the extra is absent; refreshState compares it as FLAG.equals(flag), so
        // null simply means no broadcast.
        flag=getIntent().getStringExtra("flag");
        // Builds mAdapter here; setView later hands it to the pager, so it must exist before
        // initWidget runs setView.
        initFragment();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        setView();
        // List request for the current specType; both pages stay empty until its response reaches
        // refreshData.
        requestParams(FLOW_TYLE_LIST_CODE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv=(TextView)findViewById(R.id.center_title_tv);
        tv_flow_title = (TextView) findViewById(R.id.tv_flow_title);
        tv_flow_des = (TextView) findViewById(R.id.tv_flow_des);
        tv_now_handle=(TextView)findViewById(R.id.tv_now_handle);
        indicator = (ViewPagerLineIndicator) findViewById(R.id.viewPagerLineIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        image_back.setOnClickListener(this);
        tv_now_handle.setOnClickListener(this);
        String title="";
        // Each spec type sets the toolbar title and both header texts; getPageTitle later returns
        // whatever title ends up here.
        if(specType==MONTH_COMBO){
            title="4G月套餐";
            tv_flow_title.setText("月套餐");
            tv_flow_des.setText("流量套餐 全国通用");
        }else if(specType==YEAR_COMBO){
            title="4G年流量包";
            tv_flow_title.setText("年流量包");
            tv_flow_des.setText("流量套餐 全国通用");
        }else{
            title="流量叠加包";
            tv_flow_title.setText("流量叠加包");
            tv_flow_des.setText("流量叠加包 即买即用");
        }
        center_title_tv.setText(title);
    }

    private void initFragment(){
        // The fragment is given mDatas itself, the list object that refreshData later clears and
        // refills in place instead of replacing.
        BusinessHandleFragment handleFragment=BusinessHandleFragment.newInstance(mDatas);
        BusinessDetailFragment detailFragment=new BusinessDetailFragment();
        mFragments.add(handleFragment);
        mFragments.add(detailFragment);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mFragments.get(position);
            }
        };
    }

    //设置选择办理流量类型的位置
    public void setSelectedPosition(int position){
        this.selectedPosition=position;
    }

    private void setView() {
        indicator.setTabItemTitles(mTitles);
        viewPager.setAdapter(mAdapter);
        // Starts the indicator on page 0, the handle page.
        indicator.setViewPager(viewPager,0);
    }

    //跳转到业务详情
    public void setSelectedDetailPage(){
        indicator.setSelectedDetailPage();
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
            case R.id.tv_now_handle:
                // The purchase needs loginInfo, which checkLogin loads; without a stored login the
                // user is sent to LoginActivity with request code 100 instead.
                if(checkLogin()){
                    confirmInfo();
                }else{
                    intent.setClass(MineOverlyingActivity.this,LoginActivity.class);
                    startActivityForResult(intent,100);
                }
                break;
            default:
                break;
        }
    }

     /**
     * 弹出确认办理框
     */
    private void confirmInfo() {
        // With nothing loaded, or an empty list from the server, there is no entry to confirm and
        // mDatas.get would throw.
        if (mDatas.isEmpty()) {
            return;
        }
        View popView = LayoutInflater.from(this).inflate(R.layout.makesure_handle_window, null);
        confirmPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmPopupWindow.setFocusable(true);
        confirmPopupWindow.setOutsideTouchable(true);
        confirmPopupWindow.update();
        confirmPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout mainLy = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
        TextView tv_confirm_des= (TextView) popView.findViewById(R.id.tv_confirm_des);
        // The chosen level is turned into full-width characters by ToSBC before it goes into the
        // sentence.
        tv_confirm_des.setText("您当前已选择办理"+ToSBC(mDatas.get(selectedPosition).getSpecLevel())+"，是否确认办理？");
        //设置主体的长宽等比例
        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        //根据屏幕分辨率动态调整窗口大小
        int lywidth = (int) (width * 5.0f/7f);
        // The box is five sevenths of the screen width and three fifths of that high; on a
        // 1080-pixel-wide screen that is 771 by 462 pixels after truncation.
        int lyheight = (int) ((lywidth * 3.0f / 5.0f));
        mainLy.getLayoutParams().width = lywidth;//width
        mainLy.getLayoutParams().height = lyheight;//height
        TextView ok_tv = (TextView) popView.findViewById(R.id.ok_tv);
        TextView cancel_tv = (TextView) popView.findViewById(R.id.cancel_tv);
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase uses the entry at selectedPosition and the loginInfo read by the
                // checkLogin call that led to this popup.
                requestParams(FLOW_TYLE_BUY_CODE);
                confirmPopupWindow.dismiss();
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPopupWindow.dismiss();
            }
        });
        confirmPopupWindow.showAtLocation(mainLy, Gravity.CENTER,0,0);

    }


    /**
     * 半角转换为全角
     *
     * @param input
     * @return
     */
    public static String ToSBC(String input) {
        // 半角转全角：
        char[] c = input.toCharArray();
        // A space (32) becomes 12288, and every other char below 127 is raised by 65248, so "1G"
        // (49, 71) becomes 65297 and 65319; chars from 127 up are kept. A null input throws
        // NullPointerException at toCharArray.
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==100&&resultCode==RESULT_OK){
            if(checkLogin()){
            }
        }
    }

    public boolean checkLogin(){
        // Logged in means a LoginInfo object is stored under LOGIN_KEY; the result is also kept in
        // loginInfo for the purchase parameters.
        loginInfo= (LoginInfo)preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        if(loginInfo!=null){
            return true;
        }else{
            return false;
        }
    }

    //刷新状态 跳转到办理成功页面
    private void refreshState(){
        // The broadcast is sent only when the screen was started with flag "mine_center"; the
        // success screen opens either way.
        if(MineOverlyingActivity.FLAG.equals(flag)){
            Intent broIntent = new Intent();
            broIntent.setAction("com.wellanex.flow.flow_buy_success");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broIntent);
        }
        // Reuses the intent field, so setClass replaces the LoginActivity target an earlier login
        // click may have set, and the extras are added to that same object.
        intent.setClass(this, FlowBuySuccessActivity.class);
        intent.putExtra("specType",specType);
        startActivity(intent);
    }

    /*------------------------------------------网络请求--------------------------------------------*/
    private void refreshData(FlowHandleInfo flowHandleInfo){
        // Refills the list in place, keeping the same object that was handed to the fragment in
        // initFragment.
        mDatas.clear();
        List<FlowHandleInfo.FlowTypeBean> typeBeans=flowHandleInfo.getReturnInfo();
        // Marks the first type selected, matching setFSelectedFlowType(0) below; an empty list
        // leaves nothing selected.
        if (typeBeans.size()>0){
            typeBeans.get(0).setSelected(true);
        }
        mDatas.addAll(typeBeans);
        // These casts rely on the order the fragments were added in initFragment.
        BusinessHandleFragment handleFragment= (BusinessHandleFragment) mFragments.get(0);
        BusinessDetailFragment detailFragment= (BusinessDetailFragment) mFragments.get(1);
        handleFragment.adapter.notifyDataSetChanged();
        handleFragment.setFSelectedFlowType(0);
        detailFragment.setBusinessImageDetail(flowHandleInfo);
    }

    //请求参数
    private void requestParams(int requestCode){
        params.clear();
        // Defaults to the list endpoint; only the purchase code switches the URL, and any other
        // code would post an empty body here.
        String url= "https://www.service-host.example/flowapp/appFlow/findSpecDetails";
        if(requestCode==FLOW_TYLE_LIST_CODE){
            params.put("specType",""+specType);
        }else if(requestCode==FLOW_TYLE_BUY_CODE){
            // loginInfo was set by the checkLogin call in widgetClick before confirmInfo showed
            // the popup.
            params.put("userId",loginInfo.getUserId());
            params.put("token",loginInfo.getToken());
            params.put("specId",""+mDatas.get(selectedPosition).getSpecId());
            url="https://www.service-host.example/flowapp/appUserFlow/buyFlowByUserId";
        }
        requestServer(url,params,requestCode);
    }

    //请求网络
    private void requestServer(String url,final Map<String,String> params,final int requestCode){
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG","onError:"+e.getMessage());
                        // A network failure of either request only logs and shows a toast; nothing
                        // on screen changes.
                        ToastUtil.showToast(MineOverlyingActivity.this,"加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG","onResponse:"+response);
                        try{
                            FlowHandleInfo flowHandleInfo= JSON.parseObject(response,FlowHandleInfo.class);
                            // Only code 100 counts as success; any other code shows the server's
                            // msg.
                            if (flowHandleInfo.getCode()==100){
                                if (requestCode==FLOW_TYLE_LIST_CODE) {
                                    // Dispatches on the request code captured when the call was
                                    // made, not on anything in the response.
                                    refreshData(flowHandleInfo);
                                }else if(requestCode==FLOW_TYLE_BUY_CODE){
                                    refreshState();
                                }
                            }else{
                                ToastUtil.showToast(MineOverlyingActivity.this,flowHandleInfo.getMsg());
                            }
                        }catch (Exception e){
                            // Any exception thrown in the try, including one from refreshData or
                            // refreshState, ends here as a parse-error toast.
                            Log.d("TAG","数据解析错误");
                            ToastUtil.showToast(MineOverlyingActivity.this,"解析数据错误");
                        }

                    }
                });
    }
}
