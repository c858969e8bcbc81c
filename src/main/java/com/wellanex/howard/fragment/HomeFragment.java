/*
 * Builds the home screen from four server data sets: home ads, recent-winner notices, soon-to-draw
 * items and a paged list of all items. requestParams picks a URL and form parameters for a flag,
 * and requestServer posts them with OkHttpUtils. Each reply is parsed with fastjson into a bean,
 * which refreshData copies into one of the fixed template entities before rebuilding the adapter's
 * list. Pull-to-refresh reloads all four from page 1, while load-more asks only for the next page
 * of the all-items list. Local broadcasts about login, logout, registration, payment and card
 * binding set isRefesh, so the home info is reloaded the next time the fragment is resumed or its
 * visibility changes.
 */
package com.wellanex.howard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.HomeFragmentAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.AllShopInfo;
import com.wellanex.howard.bean.DrawInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bean.home.HomeAdInfo;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;
import com.wellanex.howard.view.dialog.UpdateVersionsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment {
    /**
     * These flags travel from requestParams through requestServer into refreshData, where they
     * choose the URL, the parameters, the parser and the entity that gets updated.
     */
    private static final int HOME_INFO_FLAG = 1;
    private static final int DRAW_NOTICE_FLAG = 2;
    private static final int WILL_OPEN_FLAG = 5;
    private static final int ALL_SHOP_FLAG = 6;
    /**
     * 刷新首页顶部数据
     */
    public static int refreshFlag = 0;
    /**
     * Set by mLoginChangeBroadCast and cleared by every network answer, success or error, so one
     * broadcast triggers at most one extra home-info reload.
     */
    private boolean isRefesh = false;
    private AutoRefreshLayout mAutoRefreshLayout;

    private HomeFragmentAdapter homeFragmentAdapter;
    /**
     * The adapter holds this same list instance, so refreshData clears and refills it in place
     * instead of replacing it.
     */
    private List<TempletEntity> templetList = new ArrayList<>();
    /**
     * Shared by every request; requestParams clears it before filling it for the flag being sent.
     */
    private Map<String, String> params = new HashMap<>();
    private TempletEntity adEntity;
    private TempletEntity menuEntity;
    private TempletEntity textEntity;
    private TempletEntity willHeadEntity;
    private TempletEntity willOpenEntity;
    private TempletEntity allHeadEntity;
    private TempletEntity allTypeEntity;
    private List<MenuInfo> menuList = new ArrayList<>();
    private List<String> textList = new ArrayList<>();
    private List<AllShopInfo.DataBean> allShopList = new ArrayList<>();
    private LocalBroadcastManager mBroadcastManager;
    /**
     * isHasResume and isHidden together decide whether the fragment is really on screen, which
     * gates both flagged reloads and the update dialog.
     */
    private boolean isHasResume;
    private boolean isHidden;
    private PreferenceUtils mPreferenceUtils;
    private LoginInfo loginInfo;
    private WillOpenInfo willOpenInfo;
    private HomeAdInfo homeAdInfo;
    private DrawInfo drawInfo;
    private AllShopInfo allSHopInfo;
    /**
     * Next page of the all-items list: starts at 1, is reset to 1 by pull-to-refresh, and is
     * advanced after each list page whose data is not null, empty pages included, and on status
     * 99.
     */
    private int mPage = 1;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.home_main_fragment, null);
        mAutoRefreshLayout = (AutoRefreshLayout) view.findViewById(R.id.autorefresh_layout);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);

        // The adapter is given templetList and this fragment; its timer is started and stopped
        // from onResume and onPause.
        homeFragmentAdapter = new HomeFragmentAdapter(getActivity(), templetList, this);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(0));
        mAutoRefreshLayout.setAdapter(homeFragmentAdapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Resetting the page first makes the ALL_SHOP request ask for page 1, and makes
                // refreshData replace the old list instead of appending to it.
                mPage = 1;
                // The four requests run asynchronously and can answer in any order; each answer
                // rebuilds the full list on its own.
                requestParams(HOME_INFO_FLAG);
                requestParams(WILL_OPEN_FLAG);
                requestParams(ALL_SHOP_FLAG);
                requestParams(DRAW_NOTICE_FLAG);
            }

            @Override
            public void onLoadMore() {
                // Asks for mPage, which the previous list answer already advanced.
                requestParams(ALL_SHOP_FLAG);
            }
        });
        mAutoRefreshLayout.scrollToPosition(1);
    }

    @Override
    protected void initData() {
        super.initData();
        mPreferenceUtils = new PreferenceUtils(getActivity());
        // Cached login, used to add userId and token to the home-info request.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(ShareConstant.LOGIN_KEY);
        // Registered before the first requests so login changes during loading still set the
        // reload flag.
        registerBroadcast();
        // Must run before any request, because refreshData writes into the entities created there.
        initMenuData();
        requestParams(HOME_INFO_FLAG);
        requestParams(WILL_OPEN_FLAG);
        requestParams(ALL_SHOP_FLAG);
        requestParams(DRAW_NOTICE_FLAG);
        String targetUrl = ((MainActivity) getActivity()).getTargetUrl();
        if (!TextUtils.isEmpty(targetUrl)) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", "http://" + targetUrl);
            startActivity(intent);
        }
    }

    @Override
    public String getPageTitle() {
        return "首页";
    }

    private void initMenuData() {
        menuList.add(new MenuInfo(R.drawable.shai_order_share2x, "晒单分享"));
        menuList.add(new MenuInfo(R.drawable.share_youli2x, "邀请有礼"));
        menuList.add(new MenuInfo(R.drawable.xiaofei_deposit_2x, "小飞充值"));
        menuList.add(new MenuInfo(R.drawable.new_publish2x, "开奖公告"));
        menuList.add(new MenuInfo(R.drawable.customer_2x, "帮助中心"));

        // Only the menu entity starts with data, the five items above; ad, text, will-open and
        // all-items receive data from replies, and the two head entities keep null.
        menuEntity = new TempletEntity(1, 2, menuList);
        adEntity = new TempletEntity(1, 1, null);
        textEntity = new TempletEntity(1, 9, null);
        willHeadEntity = new TempletEntity(1, 10, null);
        willOpenEntity = new TempletEntity(1, 12, null);
        allHeadEntity = new TempletEntity(1, 15, null);
        allTypeEntity = new TempletEntity(1, 16, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both hide and show; a flagged reload fires whenever the fragment is resumed,
        // whatever the new hidden state.
        isHidden = hidden;
        if (isHasResume && isRefesh) {
            requestParams(HOME_INFO_FLAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isHasResume = true;
        // Reloads only when visible; otherwise the flag waits for onHiddenChanged.
        if (!isHidden && isRefesh) {
            requestParams(HOME_INFO_FLAG);
        }
        homeFragmentAdapter.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        isHasResume = false;
        // Stops the adapter timer that onResume started, so it runs only while the fragment is
        // resumed.
        homeFragmentAdapter.stopTimer();
    }

    /**
     * 退出登录清除用户数据
     */
    private void recycleUserData() {
        // Logout clears the global user flag and the three stored objects, then drops the
        // in-memory login so the next home-info request is sent without userId and token.
        ShareConstant.USER_FLAG = "";
        mPreferenceUtils.saveObject(ShareConstant.LOGIN_KEY, null);
        mPreferenceUtils.saveObject(ShareConstant.PERSONAL_KEY, null);
        mPreferenceUtils.saveObject(ShareConstant.ACCOUNT_KEY, null);
        loginInfo = null;
    }

    /**
     * 刷新首页数据
     */
    private void refreshTopData(int requestFlag) {
        // Ends the load-more state before the result check, so the spinner stops even when the
        // reply failed.
        mAutoRefreshLayout.onLoadMoreSuccesse();
        if (homeAdInfo == null) {
            ToastUtil.showToast(getActivity(), "加载数据失败");
            return;
        }
        // Home info reports success through its own code field, 100, unlike the status field that
        // parseTypeData reads for the other replies.
        if (homeAdInfo.getCode() == 100) {
            refreshData(requestFlag);
        } else {
            ToastUtil.showToast(getActivity(), homeAdInfo.getMsg());
        }
    }


    /**
     * Synchronized because replies from several requests call it; whichever flag arrived, only
     * that entity changes, and the list is then rebuilt with all seven entities.
     */
    private synchronized void refreshData(int flag) {
        templetList.clear();
        if (flag == HOME_INFO_FLAG) {
            adEntity.setTempletData(homeAdInfo.getReturnMsg());
        } else {
            if (flag == DRAW_NOTICE_FLAG) {
                if (drawInfo.getData() != null && drawInfo.getData().size() > 0) {
                    mAutoRefreshLayout.onLoadMoreSuccesse();
                    textList.clear();
                    for (DrawInfo.DataBean bean : drawInfo.getData()) {
                        // Each winner becomes one ticker line, e.g. a user A winning item B gives
                        // "恭喜A获得B".
                        textList.add("恭喜" + bean.getWinUserName() + "获得" + bean.getCommodityName());
                    }
                    textEntity.setTempletData(textList);
                }
            } else if (flag == WILL_OPEN_FLAG) {
                if (willOpenInfo.getData() != null && willOpenInfo.getData().size() > 0) {
                    mAutoRefreshLayout.onLoadMoreSuccesse();
                    willOpenEntity.setTempletData(willOpenInfo.getData());
                }

                // The update check runs after each will-open reply, but only while the fragment is
                // on screen, so no dialog appears over another page.
                if (isHasResume && !isHidden) {
                    checkVersion();
                }

            } else if (flag == ALL_SHOP_FLAG) {
                if (allSHopInfo.getData() != null) {
                    if(allSHopInfo.getData().size()>0) {
                        mAutoRefreshLayout.onLoadMoreSuccesse();
                        // Worked example: a load-more on page 3 returning 4 items appends them to
                        // the 8 already shown, giving 12, and mPage becomes 4; on page 1 the old
                        // items are dropped first.
                        if (mPage == 1) {
                            allShopList.clear();
                        }
                        allShopList.addAll(allSHopInfo.getData());
                        allTypeEntity.setTempletData(allShopList);
                    }else {//上拉加载更多无数据的情况处理下
                        // An empty page ends load-more, but mPage is still advanced below.
                        mAutoRefreshLayout.onLoadMoreFinish();
                    }
                    mPage++;
                }
            }
        }

        // Fixed order: ads, menu, ticker, will-open header, will-open items, all-items header, all
        // items.
        templetList.add(adEntity);
        templetList.add(menuEntity);
        templetList.add(textEntity);
        templetList.add(willHeadEntity);
        templetList.add(willOpenEntity);
        templetList.add(allHeadEntity);
        templetList.add(allTypeEntity);


        // ALL_SHOP replies advance mPage, so MainActivity is refreshed only for replies handled
        // while mPage is still 1, e.g. those arriving before the first list page after start or
        // pull-refresh.
        if (mPage == 1) {
            MainActivity activity = (MainActivity) getActivity();
            activity.refreshAllData();
        }
        // Static, so it is shared by all instances; it counts rebuilds and is reset to 0 in
        // onDestroy.
        refreshFlag++;
        mAutoRefreshLayout.notifyDataSetChanged();
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // Uses the first entry of the cached update info; e.g. a stored version code "12" against
        // an installed 11 shows the dialog, while 11 or lower shows nothing.
        UpdateInfo updateInfo = (UpdateInfo) mPreferenceUtils.readObject(ShareConstant.UPDATE_KEY);
        if (updateInfo != null) {
            UpdateInfo.ReturnInfoBean returnInfoBean = updateInfo.getReturnInfo().get(0);
            if (Integer.parseInt(returnInfoBean.getVersionCode()) > BaseApplication.getApplication().getAppVersionCode()) {
                UpdateVersionsDialog versionsDialog = new UpdateVersionsDialog(mContext, (BaseActivity) getActivity(), returnInfoBean);
                versionsDialog.show();
                versionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }
    }

    public boolean checkIsLogin() {
        // Rereads preferences on each call, so logins and logouts made elsewhere are seen, and
        // refreshes the loginInfo field that requestParams reads.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    /**
     * 注册监听事件
     */
    protected void registerBroadcast() {
        // A local broadcast manager delivers only intents sent within this app.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.userregister");
        filter.addAction("com.wellanex.flow.userlogin");
        filter.addAction("com.wellanex.flow.pay_device_or_card_state");
        filter.addAction("com.wellanex.flow.bind_card_success");
        filter.addAction("com.wellanex.flow.exitlogin");
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, filter);
    }

    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wellanex.flow.userregister".equals(action)
                    || "com.wellanex.flow.userlogin".equals(action)) {
                isRefesh = true;
            } else if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
                // payState defaults to 100 when the extra is missing, so only an explicit 0 flags
                // a reload.
                int payState = intent.getIntExtra("payState", 100);
                if (payState == 0) {
                    isRefesh = true;
                }
            } else if ("com.wellanex.flow.bind_card_success".equals(action)) {
                isRefesh = true;
            } else if ("com.wellanex.flow.exitlogin".equals(action)) {
                // User data is cleared before flagging, so the reload runs as logged out.
                recycleUserData();
                isRefesh = true;
            }
        }
    };


    public void requestParams(int requestFlag) {
        params.clear();
        String url = "";
        switch (requestFlag) {
            case HOME_INFO_FLAG:
                // userId and token are sent only when a stored login exists; otherwise the home
                // info is requested without them.
                if (checkIsLogin()) {
                    params.put("userId", loginInfo.getUserId());
                    params.put("token", loginInfo.getToken());
                }
                url = "https://www.appserver.example/appserver/appAd/getHomeMsg";
                break;
            case DRAW_NOTICE_FLAG:
                url = "https://www.appserver.example/hydbWS/json/hydb/activity_searchRecentWin.ws";
                break;
            case WILL_OPEN_FLAG:
                // The will-open list always asks for page 1 with 4 items; only the all-items list
                // pages.
                params.put("page", "1");
                params.put("pageSize", "4");
                url = "https://www.appserver.example/hydbWS/json/hydb/commodity_searchOneWillTheLottery.ws";
                break;
            case ALL_SHOP_FLAG:
                // Pages through the all-items list 4 at a time, using mPage.
                params.put("page", mPage + "");
                params.put("pageSize", "4");
                url = "https://www.appserver.example/hydbWS/json/hydb/commodity_searchAllList.ws";
                break;
        }

        requestServer(url, params, requestFlag);

    }

    /**
     * 网络请求
     */
    private void requestServer(String url, Map<String, String> params, final int requestFlag) {
        // Without network only the refresh spinner is stopped; isRefesh stays set, so a flagged
        // reload is retried later.
        if (!isNetwork(getActivity())) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Replies that arrive after the fragment is detached are ignored, since
                        // the toasts and the MainActivity cast need an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        OLog.d(HomeFragment.class.getSimpleName(), "onError:" + e.getMessage());
                        // The flag is cleared on errors too, so a failed reload is not repeated
                        // automatically.
                        isRefesh = false;
                        mAutoRefreshLayout.onRefreshComplete();
                        mAutoRefreshLayout.onLoadMoreError();
                        ToastUtil.showToast(getActivity(), "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) {
                            return;
                        }
                        OLog.d(HomeFragment.class.getSimpleName(), "onResponse:" + response);
                        isRefesh = false;
                        mAutoRefreshLayout.onRefreshComplete();
                        try {
                            // Home info goes through refreshTopData; every other flag is checked
                            // by status in parseTypeData.
                            if (requestFlag == HOME_INFO_FLAG) {
                                homeAdInfo = JSON.parseObject(response, HomeAdInfo.class);

                                refreshTopData(requestFlag);
                                return;
                            }

                            parseTypeData(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(getActivity(), "解析数据错误");
                        }

                    }

                    /**
                     * 解析状态
                     */
                    private void parseTypeData(String response) throws Exception {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt yields 0 when status is absent, so a reply without status is
                        // handled as normal.
                        int requestState = jsonObject.optInt("status");
                        if (requestState == 0) {//正常
                            if (requestFlag == WILL_OPEN_FLAG) {
                                willOpenInfo = JSON.parseObject(response, WillOpenInfo.class);

                            } else if (requestFlag == DRAW_NOTICE_FLAG) {
                                drawInfo = JSON.parseObject(response, DrawInfo.class);

                            } else if (requestFlag == ALL_SHOP_FLAG) {
                                allSHopInfo = JSON.parseObject(response, AllShopInfo.class);
                            }
                            refreshData(requestFlag);
                        } else if (requestState == 97) {
                            ToastUtil.showToast(getActivity(), "参数异常");
                        } else if (requestState == 99) {
                            // Status 99 ends load-more and still advances the page, like an empty
                            // page.
                            mAutoRefreshLayout.onLoadMoreFinish();
                            mPage++;
                        } else if (requestState == 100) {
                            ToastUtil.showToast(getActivity(), "服务异常");
                        }
                    }
                });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared counter and unregisters the receiver that initData registered.
        refreshFlag = 0;
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }

}
