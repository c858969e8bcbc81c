/*
 * Shows a paged, pull-to-refresh list of shared-order entries fetched from the server, with a
 * title-bar button that starts the share flow. initView builds the title bar. initData wires the
 * list, the refresh listener and the button, then loads the first page. Both refresh and load-more
 * go through requestServer, which passes a successfully parsed result to refreshData. mPage and
 * mDatas are shared state: a refresh resets mPage to 1, each handled page advances it, and the
 * adapter renders mDatas directly. A share screen that returns RESULT_OK for request code 106
 * switches the host activity to its home tab.
 */
package com.wellanex.howard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.ShareOrderListActivity;
import com.wellanex.howard.adapter.ShareOrderAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 晒单分享列表页面
 */
public class ShareOrderListFragment extends BaseFragment {

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;

    private AutoRefreshLayout mAutoRefreshLayout;
    private TextView tv_error;

    /**
     * Backing list handed to the adapter in initData; refreshData changes it in place and then
     * notifies the layout, so it must not be reassigned.
     */
    private List<ShareOrderInfo.ReturnInfoBean> mDatas = new ArrayList<>();
    private ShareOrderAdapter adapter;
    /**
     * Page number the next request sends; it is 1 after a refresh and grows by one per handled
     * page, but stays unchanged on failure, so load-more retries the same page.
     */
    private int mPage = 1;
    /**
     * Logged-in user read from preferences, null when not logged in; behaviour records then report
     * user id "0".
     */
    private LoginInfo loginInfo;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.home_share_order_list_activity, null);

        image_back = (ImageView) viewById(view, R.id.image_back);
        center_title_tv = (TextView) viewById(view, R.id.center_title_tv);
        right_title_tv = (TextView) viewById(view, R.id.right_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) viewById(view,R.id.autorefresh_layout);
        tv_error = (TextView) viewById(view,R.id.tv_error);

        // The back controls are hidden, and the right title text becomes the share button with its
        // icon drawn above the text.
        image_back.setVisibility(View.GONE);
        view.findViewById(R.id.tv_back).setVisibility(View.GONE);
        center_title_tv.setText("晒单分享");
        Drawable drawable = getResources().getDrawable(R.drawable.shareorder_top);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        right_title_tv.setCompoundDrawables(null,drawable,null,null);
        right_title_tv.setPadding(UiUtils.dip2px(10),UiUtils.dip2px(5),UiUtils.dip2px(10),0);
        right_title_tv.setText("我要晒单");
        right_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        right_title_tv.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    protected void initData() {

        loginInfo = (LoginInfo) new PreferenceUtils(getActivity()).readObject(Constant.ShareConstant.LOGIN_KEY);
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new ShareOrderAdapter(getActivity(),mDatas);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(getActivity(), 5.0F));

        mAutoRefreshLayout.setAdapter(adapter); // 设置适配器

        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 so refreshData clears the old items; load-more
                // keeps mPage as the last handled page left it.
                mPage = 1;
                requestServer();
            }
            @Override
            public void onLoadMore() {
                requestServer();
            }
        });

        right_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click on the same view id within 2000 ms is ignored, so the target
                // screen is not opened twice.
                if (ClickUtils.isFastDoubleClick(v.getId(),2000L)) {
                    return;
                }
                Intent intent = new Intent();
                // Login is checked again on each click, because the stored login can change after
                // initData ran.
                if (checkIsLogin()) {
                    intent.setClass(getActivity(), LuckDrawActivity.class);
                    // 我要晒单请求
                    intent.putExtra("requestType",LuckDrawActivity.WING_DRAW_CODE);
                    // Request code 106 is matched in onActivityResult.
                    startActivityForResult(intent, 106);

                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                //服务器用户行行为记录接口
                SubmitService.startSubmitService("我要晒单", loginInfo == null?"0":loginInfo.getUserId());
            }
        });

        requestServer();

        //服务器用户行行为记录接口
        SubmitService.startSubmitService("晒单栏目", loginInfo == null?"0":loginInfo.getUserId());

    }

    /**
     * 检查用户是否已登录
     *
     * @return 是否登录
     */
    private boolean checkIsLogin() {
        // Also refreshes the loginInfo field, so the behaviour record sent after the check uses
        // the current user id.
        loginInfo = (LoginInfo) new PreferenceUtils(getActivity()).readObject(Constant.ShareConstant.LOGIN_KEY);
        return (loginInfo != null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Assumes the host is MainActivity; under any other host this cast throws
        // ClassCastException.
        if (resultCode == Activity.RESULT_OK && requestCode == 106) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setSelectedHome();
        }
    }

    /**
     * 加载数据
     */
    private void requestServer() {
        // When offline this only stops the refresh indicator: no toast is shown and mPage is not
        // changed.
        if (!isNetwork(getActivity())) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        showProgressDialog("正在加载数据...");
        // Posts the current mPage as the page parameter; the list changes only when the response
        // parses and its code is 100.
        OkHttpUtils.post().url("https://www.prizeshop.example/prizeshop/hydbVisit/getUserLuckDrawList").addParams("page",mPage+"").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(ShareOrderListActivity.class.getSimpleName(),"onError:"+e.getMessage());
                cancelProgressDialog();
                mAutoRefreshLayout.onRefreshComplete();
                // Marks load-more as failed while mPage stays put, so the next load-more asks for
                // the same page.
                mAutoRefreshLayout.onLoadMoreError();
                ToastUtil.showToast(getActivity(),"加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(ShareOrderListActivity.class.getSimpleName(),"onResponse:"+response);
                cancelProgressDialog();
                mAutoRefreshLayout.onRefreshComplete();

                try {
                    ShareOrderInfo info = JSON.parseObject(response,ShareOrderInfo.class);
                    // A null parse result or any code other than 100 shows a toast and leaves the
                    // list untouched; for other codes the server's msg is the toast text.
                    if (info == null) {
                        ToastUtil.showToast(getActivity(),"加载数据失败");
                    }else {
                        if (info.getCode() == 100) {
                            refreshData(info);
                        }else {
                            ToastUtil.showToast(getActivity(),info.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getActivity(),"解析数据失败");
                }

            }
        });
    }

    /**
     * 刷新数据源
     * @param shareOrderInfo
     */
    private void refreshData(ShareOrderInfo shareOrderInfo) {
        List<ShareOrderInfo.ReturnInfoBean> returnInfo = shareOrderInfo.getReturnInfo();
        if (returnInfo == null) {
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(getActivity(),"加载数据失败");
            return;
        }
        // Three cases: items present (page 1 clears old items first), an empty first page (the
        // list is hidden behind the empty message), or an empty later page (load-more is marked
        // finished). Example: mPage 1 with 10 items clears the list, adds 10 and moves mPage to 2;
        // an empty page 2 then finishes loading and moves mPage to 3.
        if (returnInfo.size() > 0) {
            if (mPage == 1) {
                mDatas.clear();
            }
            mAutoRefreshLayout.onLoadMoreSuccesse();
        }else if (mPage == 1){
            tv_error.setVisibility(View.VISIBLE);
            mAutoRefreshLayout.setVisibility(View.GONE);
            tv_error.setText("暂无更多晒单信息，快去晒单吧~");
        }else {
            tv_error.setVisibility(View.GONE);
            mAutoRefreshLayout.setVisibility(View.VISIBLE);
            mAutoRefreshLayout.onLoadMoreFinish();
        }
        // mPage advances even after an empty page; adding an empty list changes nothing.
        mPage++;
        mDatas.addAll(returnInfo);
        mAutoRefreshLayout.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // reloadBitmapResours is called on the adapter before the reference is dropped.
        adapter.reloadBitmapResours();
        adapter = null;
    }
}
