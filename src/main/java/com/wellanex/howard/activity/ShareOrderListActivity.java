/*
 * Shows a paged list of shared orders that the user can pull to refresh or scroll to extend, plus
 * a button for sharing one's own order. requestServer posts the current mPage, and its callback
 * parses the reply. A successful result goes to refreshData, which clears mDatas on page 1,
 * appends the new rows, advances mPage and tells the refresh layout whether more pages remain.
 * mPage is the shared cursor: a refresh resets it to 1 and each reply carrying a list moves it
 * forward, so load-more asks for the next page. Login is read from preferences at start and read
 * again on each share-button tap.
 */
package com.wellanex.howard.activity;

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
import com.wellanex.howard.adapter.ShareOrderAdapter;
import com.wellanex.howard.base.BaseActivity;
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
 * 晒单分享
 */
public class ShareOrderListActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv, right_title_tv;
    private AutoRefreshLayout mAutoRefreshLayout;
    /**
     * Backing list handed to the adapter; refreshData changes it in place, and the adapter sees
     * the change once notifyDataSetChanged is called.
     */
    private List<ShareOrderInfo.ReturnInfoBean> mDatas = new ArrayList<>();

    /**
     * Next page to request, starting at 1; a pull-to-refresh resets it, and every reply that
     * carries a list increments it, even when that list is empty.
     */
    private int mPage = 1;
    private ShareOrderAdapter adapter;
    /**
     * Stored login, null when no user is saved; checkIsLogin reads it again.
     */
    private LoginInfo loginInfo;
    private TextView tv_error;

    @Override
    public void setRootView() {
        setContentView(R.layout.home_share_order_list_activity);
    }

    @Override
    public String getPageTitle() {
        // Returns whatever the title view shows, so it needs initView to have run first.
        return center_title_tv.getText().toString();
    }

    @Override
    public void initData() {
        // Read once at start and may be null; the share button reads it again before deciding
        // where to go.
        loginInfo = (LoginInfo) new PreferenceUtils(this).readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        initView();
        // The first page is fetched only after initView has built the views and the adapter,
        // because the request callbacks use mAutoRefreshLayout.
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        tv_error = (TextView) findViewById(R.id.tv_error);

        center_title_tv.setText("晒单分享");

        // setCompoundDrawables draws nothing without bounds, so the icon gets its own minimum size
        // before being placed above the button text.
        Drawable drawable = getResources().getDrawable(R.drawable.shareorder_top);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right_title_tv.setCompoundDrawables(null, drawable, null, null);
        right_title_tv.setPadding(UiUtils.dip2px(10), UiUtils.dip2px(5), UiUtils.dip2px(10), 0);
        right_title_tv.setText("我要晒单");
        right_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        right_title_tv.setVisibility(View.VISIBLE);

        image_back.setOnClickListener(this);
        // This second listener replaces the one registered just above, so a back tap calls finish
        // directly.
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // BOTH turns on pull-to-refresh and load-more; the listener below maps these onto a page
        // reset and a next-page request.
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new ShareOrderAdapter(this, mDatas);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 5));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes refreshData clear the old rows once the new first page
                // arrives.
                mPage = 1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                // Uses mPage as left by the last load; after pages 1 and 2 have loaded, for
                // example, it asks for page 3.
                requestServer();
            }
        });
        right_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap acts only when ClickUtils does not report a fast double click for this
                // view id, with 2000 passed as the interval.
                if (!ClickUtils.isFastDoubleClick(view.getId(), 2000)) {
                    Intent intent = new Intent();
                    // Logged-in users go to the draw screen with the WING_DRAW_CODE request type
                    // under result code 108, which onActivityResult watches; other users are sent
                    // to login.
                    if (checkIsLogin()) {
                        intent.setClass(ShareOrderListActivity.this, LuckDrawActivity.class);
                        intent.putExtra("requestType", LuckDrawActivity.WING_DRAW_CODE);
                        startActivityForResult(intent, 108);
                    } else {
                        intent.setClass(ShareOrderListActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // The tap is reported with the user id, or "0" when no login is stored;
                    // checkIsLogin has just refreshed loginInfo.
                    SubmitService.startSubmitService("我要晒单",loginInfo == null ? "0" : loginInfo.getUserId());
                }
            }
        });
    }

    private boolean checkIsLogin() {
        PreferenceUtils preferenceUtils = new PreferenceUtils(ShareOrderListActivity.this);
        // Reads the stored login again, so a user who logged in after this screen opened is seen
        // on the next tap.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null ? true : false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen started with code 108 returns OK, this list closes too; any other code,
        // or a non-OK result, does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 108:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void requestServer() {
        // Without a network no request is made, only the refresh indicator is stopped, and mPage
        // stays as it was.
        if (!isNetwork(this)) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        showProgressDialog("正在加载数据...");
        OkHttpUtils.post().url("https://www.orderapp.example/app/hydbVisit/getUserLuckDrawList")
                .addParams("page", mPage + "").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(ShareOrderListActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                // A failed request ends both the refresh state and the load-more state, so neither
                // indicator is left running.
                mAutoRefreshLayout.onRefreshComplete();
                mAutoRefreshLayout.onLoadMoreError();
                ToastUtil.showToast(ShareOrderListActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(ShareOrderListActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                mAutoRefreshLayout.onRefreshComplete();
                try {
                    ShareOrderInfo shareOrderInfo = JSON.parseObject(response, ShareOrderInfo.class);
                    if (shareOrderInfo == null) {
                        ToastUtil.showToast(ShareOrderListActivity.this, "加载数据失败");
                    } else {
                        // Only code 100 leads to refreshData; any other code shows the server's
                        // msg and leaves the rows and mPage unchanged.
                        if (shareOrderInfo.getCode() == 100) {
                            refreshData(shareOrderInfo);
                        } else {
                            ToastUtil.showToast(ShareOrderListActivity.this, shareOrderInfo.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is caught here and only produces a toast.
                    e.printStackTrace();
                    ToastUtil.showToast(ShareOrderListActivity.this, "解析数据失败");
                }
            }
        });
    }

    private void refreshData(ShareOrderInfo shareOrderInfo) {
        // A reply with no list counts as a failed load-more, and mPage is not advanced.
        if (shareOrderInfo.getReturnInfo() == null) {
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(ShareOrderListActivity.this, "加载数据失败");
            return;
        }
        if (shareOrderInfo.getReturnInfo().size() > 0) {
            // Old rows are dropped only when page 1 brings data, so during a refresh the previous
            // rows stay visible until the reply arrives.
            if (mPage == 1) {
                mDatas.clear();
            }
            mAutoRefreshLayout.onLoadMoreSuccesse();
        } else {
            // An empty first page hides the list and shows the placeholder text instead; an empty
            // later page keeps the list and signals that no more pages exist.
            if (mPage == 1) {
                tv_error.setVisibility(View.VISIBLE);
                mAutoRefreshLayout.setVisibility(View.GONE);
                tv_error.setText("暂无更多晒单信息，快去晒单吧~");
            } else {
                tv_error.setVisibility(View.GONE);
                mAutoRefreshLayout.setVisibility(View.VISIBLE);
                mAutoRefreshLayout.onLoadMoreFinish();
            }
        }
        // Advances even for an empty page; an empty reply to page 3, for example, leaves mPage at
        // 4.
        mPage++;
        mDatas.addAll(shareOrderInfo.getReturnInfo());
        mAutoRefreshLayout.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls reloadBitmapResours on the adapter and then drops the reference, after the base
        // class teardown.
        adapter.reloadBitmapResours();
        adapter = null;
    }
}
