/*
 * Shows the user's earnings: a header summary of red-packet and gold totals above a paged list of
 * red-packet income records, inside an AutoRefreshLayout that supports pull-to-refresh and
 * load-more. Each request posts userId, token and the current page. A code-100 reply advances the
 * page and rebuilds the two-entry template list the adapter renders. Pull-to-refresh resets to
 * page 1 and drops accumulated records, while load-more appends the next page. initData must load
 * loginInfo before initWidget sends the first request.
 */
package com.wellanex.howard.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.IncomeMainAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.IncomeInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * @功能描述：我的收益
 */
public class MineIncomeActivity extends BaseActivity {


    private ImageView image_back;
    private TextView center_title_tv;

    private IncomeInfo incomeInfo;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;



    private IncomeMainAdapter adapter;
    private AutoRefreshLayout mAutoRefreshLayout;//下拉上拉刷新容器


    private TempletEntity headEntity;
    private TempletEntity bodyEntity;

    /**
     * Holds the header entity followed by the body entity. It is rebuilt on every successful
     * response and shared with the adapter by reference.
     */
    private List<TempletEntity> templetList =new ArrayList<>();
    private List<String> headDatas = new ArrayList<>();
    /**
     * Accumulates records across pages and is only cleared by pull-to-refresh.
     */
    private List<IncomeInfo.ReturnInfoBean.IncomeBean> mDatas =new ArrayList<>();//红包收支
    /**
     * The next page to request. Page 1 loads and sets it to 2; load-more then asks for page 2 and
     * sets it to 3; pull-to-refresh sets it back to 1.
     */
    private  int mPage=1;


    @Override
    public void setRootView() {
        setContentView(R.layout.mine_income_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        initView();
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);


        image_back.setOnClickListener(this);

        center_title_tv.setText("我的收益");

        mAutoRefreshLayout= (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        // BOTH enables pull-down refresh as well as load-more at the bottom.
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);

        adapter = new IncomeMainAdapter(this,templetList);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this,1));
        mAutoRefreshLayout.setAdapter(adapter);

        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Clearing before the request makes page 1 replace the list instead of being
                // appended to old rows.
                mDatas.clear();
                mPage = 1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                requestServer();
            }
        });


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

        }
    }

    private void requestServer() {

        OkHttpUtils.post().
                url("https://www.flowapp.example/app/appNewUser/userEarnings").
                addParams("userId", loginInfo.getUserId()).
                addParams("token", loginInfo.getToken()).
                addParams("page",""+mPage).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        // Both loading states are ended on a network error, and load-more is
                        // marked failed so it can be retried.
                        mAutoRefreshLayout.onRefreshComplete();
                        mAutoRefreshLayout.onLoadMoreError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        mAutoRefreshLayout.onRefreshComplete();
                        try {
                            incomeInfo = JSON.parseObject(response, IncomeInfo.class);
                            // The page advances before refreshData runs, so it moves forward even
                            // when the returned page holds no records.
                            if (incomeInfo.getCode() == 100) {
                                mPage++;
                                refreshData();
                            } else {
                                ToastUtil.showToast(MineIncomeActivity.this, incomeInfo.getMsg());
                            }
                        } catch (Exception e) {
                            mAutoRefreshLayout.onLoadMoreError();
                            ToastUtil.showToast(MineIncomeActivity.this, "解析数据失败");
                        }
                    }
                });
    }



    private void refreshData() {

        if (incomeInfo.getReturnInfo()!=null&&incomeInfo.getReturnInfo().size()>0){
            templetList.clear();
            headDatas.clear();

            // Six header values are added in a fixed order, all from the first ReturnInfoBean;
            // gold is turned into a string before it is added.
            headDatas.add(incomeInfo.getReturnInfo().get(0).getRedPacket());
            headDatas.add(incomeInfo.getReturnInfo().get(0).getDealSumS());
            headDatas.add(incomeInfo.getReturnInfo().get(0).getDealSumDay());
            headDatas.add(""+ incomeInfo.getReturnInfo().get(0).getGold());
            headDatas.add(incomeInfo.getReturnInfo().get(0).getGoldSum());
            headDatas.add(incomeInfo.getReturnInfo().get(0).getGoldSumDay());
            headEntity = new TempletEntity(1, 9, headDatas);

            // A non-empty page reports load-more success, an empty page reports that no more
            // records exist, and a null list is reported as an error.
            if (incomeInfo.getReturnInfo().get(0).getRedpacketList()!=null){
                if (incomeInfo.getReturnInfo().get(0).getRedpacketList().size()>0){
                    mAutoRefreshLayout.onLoadMoreSuccesse();
                }else {
                    mAutoRefreshLayout.onLoadMoreFinish();
                }
                mDatas.addAll(incomeInfo.getReturnInfo().get(0).getRedpacketList());
            }else {
                mAutoRefreshLayout.onLoadMoreError();
                ToastUtil.showToast(this, "解析数据失败");
            }
            // The body wraps the whole accumulated mDatas, not just the page that just arrived.
            bodyEntity = new TempletEntity(1, 6, mDatas);

            templetList.add(headEntity);
            templetList.add(bodyEntity);
            mAutoRefreshLayout.notifyDataSetChanged();


        }else {
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(this, "解析数据失败");
        }

    }





}
