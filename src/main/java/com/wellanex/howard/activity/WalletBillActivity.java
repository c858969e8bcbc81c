/*
 * Shows one paged list of bill records, with the kind picked by the integer "requestCode" intent
 * extra (default 0). BaseActivity calls setRootView, initData and initWidget in that order, so the
 * login info and kind are read before initView builds the title and list and requestServer fetches
 * page 1. Pull-to-refresh resets mPage to 1, while load-more requests mPage as it stands. Each
 * successful response is parsed by the kind's ParseAccountUtil method and passed to updateState,
 * which merges it into mDatas and advances mPage. mDatas is the same list instance the adapter was
 * built with, and it is only cleared and appended to.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.BurseBillAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.BillInterface;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.jsonparse.ParseAccountUtil;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des:    账单明细：requestCode 0钱包账单，1红包明细，2积分明细，3金币明细
 */
public class WalletBillActivity extends BaseActivity {
    private TextView center_title_tv;
    private TextView tv_error;
    private ImageView image_back;

    private AutoRefreshLayout mAutoRefreshLayout;
    private BurseBillAdapter adapter;
    private List<BillInterface> mDatas = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It only advances after a parsed page arrives, so a
     * failed load-more asks for the same page again.
     */
    private int mPage = 1;
    /**
     * Values 1, 2 and 3 get their own title; any other value gets the default title. Every value
     * is sent unchanged as billType. A value outside 0-3 matches no parser, so updateState
     * receives null and shows the parse-failure toast.
     */
    private int requestCode;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_wallet_bill_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // requestServer calls getUserId and getToken on this object directly, so a stored login is
        // a precondition for this screen.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        requestCode = getIntent().getIntExtra("requestCode", 0);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // initView must run before requestServer, because the response callbacks use
        // mAutoRefreshLayout and tv_error.
        initView();
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_error = (TextView) findViewById(R.id.tv_error);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);

        image_back.setOnClickListener(this);
        switch (requestCode) {
            case 1:
                center_title_tv.setText("红包明细");
                break;
            case 2:
                center_title_tv.setText("积分明细");
                break;
            case 3:
                center_title_tv.setText("金币明细");
                break;
            default:
                center_title_tv.setText("钱包账单");
                break;
        }
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new BurseBillAdapter(this, mDatas, requestCode);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 1));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes updateState clear the old rows before it adds the new
                // ones.
                mPage = 1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                // mPage was already advanced by the last successful page, so this asks for the
                // next one.
                requestServer();
            }
        });
    }

    @Override
    public String getPageTitle() {
        // BaseActivity reports this title to analytics in onResume and onPause, after initWidget
        // has set it from requestCode.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void requestServer() {
        OkHttpUtils.post()
                .url("https://www.appserver.example/app/appAccount/findUserBill")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .addParams("billType", "" + requestCode)
                .addParams("page", "" + mPage)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(WalletBillActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        // Both indicators are stopped because either gesture could have started
                        // this request.
                        mAutoRefreshLayout.onRefreshComplete();
                        mAutoRefreshLayout.onLoadMoreError();
                        ToastUtil.showToast(WalletBillActivity.this, "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(WalletBillActivity.class.getSimpleName(), "onResponse:" + response);
                        // Only the refresh indicator is stopped here. The load-more state is
                        // settled by updateState or by the error branches below.
                        mAutoRefreshLayout.onRefreshComplete();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // Only code "100" is parsed. Any other code shows the server's msg and
                            // marks load-more as failed, leaving mPage and the list unchanged.
                            if ("100".equals(responseCode)) {
                                List<BillInterface> list = null;
                                // A kind outside 0-3 leaves list null, which updateState reports
                                // as a parse failure.
                                if (requestCode == 0) {
                                    list = ParseAccountUtil.parseWalletBill(jsonObject);
                                } else if (requestCode == 1) {
                                    list = ParseAccountUtil.parseRedPacketBill(jsonObject);
                                } else if (requestCode == 2) {
                                    list = ParseAccountUtil.parseIntegralBill(jsonObject);
                                } else if (requestCode == 3) {
                                    list = ParseAccountUtil.parseGoldBill(jsonObject);
                                }
                                updateState(list);
                            } else {
                                mAutoRefreshLayout.onLoadMoreError();
                                ToastUtil.showToast(WalletBillActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mAutoRefreshLayout.onLoadMoreError();
                            ToastUtil.showToast(WalletBillActivity.this, "解析数据失败");
                        }
                    }
                });
    }

    /**
     * 更改UI
     * @param targetList  服务器返回的账单
     */
    private void updateState(List<BillInterface> targetList) {
        if (targetList != null) {
            if (mPage == 1) {//刷新时清空数据
                mDatas.clear();
            }
            // An empty page tells the layout there is nothing more to load, but mPage still
            // advances. For example, if page 3 returns 0 rows, onLoadMoreFinish runs, mPage
            // becomes 4 and the list is unchanged.
            if (targetList.size() > 0) {
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {
                mAutoRefreshLayout.onLoadMoreFinish();
            }
            mPage++;
            mDatas.addAll(targetList);
            // The empty-state text shows only when no rows remain after the merge, for example
            // when a refresh returns an empty page.
            tv_error.setVisibility(mDatas.size() > 0 ? View.GONE : View.VISIBLE);
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {//数据解析失败
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(WalletBillActivity.this, "解析数据失败");
        }
    }
}
