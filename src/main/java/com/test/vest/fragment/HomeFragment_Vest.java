/*
 * Builds the home screen from a list of templates. requestData(HOME_INFO_CODE) fetches the home
 * info; on code 100, showTopView either fetches the user info, when login data is stored, or goes
 * straight to refreshData, which rebuilds templetList for the logged-in or logged-out layout. Both
 * HTTP callbacks pass their parsed result to mHandler through what (1 error, 2 parsed, 3 null or
 * parse failure) and arg1 (which request). The local broadcast receiver only sets isRefesh; the
 * reload itself waits for onResume or onHiddenChanged. isHasResume and isHidden together decide
 * whether a rebuild also checks for a newer version.
 */
package com.test.vest.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.test.vest.adapter.HomeFragmentAdapter_Vest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.home.HomeInfo;
import com.wellanex.howard.bean.home.UserBean;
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

public class HomeFragment_Vest extends BaseFragment {
    private AutoRefreshLayout mAutoRefreshLayout;
    /**
     * These two values go in msg.arg1 so mHandler can tell which request a parsed result came
     * from.
     */
    private static final int HOME_INFO_CODE = 101;
    private static final int HOME_USER_INFO_CODE = 102;

    // RecycleView相关
    private HomeFragmentAdapter_Vest homeFragmentAdapter;
    private Intent intent;
    private RelativeLayout home_titlebar_layout;
    private ImageView image_sign;
    private TextView tv_nikename;
    private ImageView image_msg;
    private Button btn_msg_num;
    private BroadcastReceiver mLoginChangeBroadCast;  //监听登录广播
    /**
     * Set by the broadcast receiver and cleared when any response or error comes back. While it is
     * true, the next onResume or onHiddenChanged reloads the home info.
     */
    private boolean isRefesh = false;
    private PreferenceUtils mPreferenceUtils;
    private LoginInfo loginInfo;
    /**
     * A single map shared by every request; requestData clears it first, so keys from one request
     * do not leak into the next.
     */
    private Map<String, String> params = new HashMap<>();
    private HomeInfo homeInfo; //服务器首页广告信息
    private UserBean userBean; //服务器用户信息
    private List<TempletEntity> templetList = new ArrayList<>(); //由模版item组成的数据集合
    private List<MenuInfo> menuList = new ArrayList<>();
    /**
     * These flags are static, so every instance shares them and they stay set after this fragment
     * goes away; refreshData rewrites isOpenCardType and isHasDevice on each rebuild.
     */
    public static boolean isOpenCardType = false; //是否开启购卡模式
    public static boolean isHasCard = false; //是否有流量卡
    public static boolean isHasDevice = false; //是否有流量盒
    private LocalBroadcastManager mBroadcastManager;
    /**
     * True between onResume and onPause.
     */
    private boolean isHasResume;
    /**
     * Last value passed to onHiddenChanged; it starts false, so a fragment that was never hidden
     * counts as visible.
     */
    private boolean isHidden;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.home_main_fragment_vest, null);
        mAutoRefreshLayout = (AutoRefreshLayout) view.findViewById(R.id.autorefresh_layout);
        home_titlebar_layout = (RelativeLayout) view.findViewById(R.id.home_titlebar_layout);
        btn_msg_num = (Button) view.findViewById(R.id.btn_msg_num);
        tv_nikename = (TextView) view.findViewById(R.id.tv_nikename);
        image_sign = (ImageView) view.findViewById(R.id.image_sign);
        image_msg = (ImageView) view.findViewById(R.id.image_msg);
        // Both views route clicks to this fragment; widgetClick then picks the target screen by
        // view id.
        image_sign.setOnClickListener(this);
        image_msg.setOnClickListener(this);
        initRecyclerView();

        return view;
    }


    private void initRecyclerView() {
        // 设置是否需要下拉刷新
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        homeFragmentAdapter = new HomeFragmentAdapter_Vest(getActivity(), templetList);
        // Zero spacing, so the template rows sit flush against one another.
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(0));
        mAutoRefreshLayout.setAdapter(homeFragmentAdapter);
        // 设置下拉刷新接口
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Both pull-down and load-more reload the same home info instead of paging.
                requestData(HOME_INFO_CODE);
            }

            @Override
            public void onLoadMore() {
                requestData(HOME_INFO_CODE);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(getActivity());
        // Caches the stored login, but checkIsLogin re-reads it before each use.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Registered here and removed in onDestroy; the two calls must stay paired.
        registerBroadcast();
        requestData(HOME_INFO_CODE);
    }

    @Override
    public String getPageTitle() {
        return "首页";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        this.isHidden = hidden;
        // Reloads only when the fragment is resumed and a broadcast has flagged a change. This
        // covers switching back to an already-running tab.
        if (isHasResume) {
            if (isRefesh) {
                requestData(HOME_INFO_CODE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isHasResume = true;
        if (!isHidden) {
            if (isRefesh) {
                requestData(HOME_INFO_CODE);
            }
        }
        // The adapter timer runs only while the fragment is resumed; onPause stops it.
        homeFragmentAdapter.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        isHasResume = false;
        homeFragmentAdapter.stopTimer();
    }

    private void showTopView() {
        // When logged in, refreshData runs only after the user info returns, so the header
        // template can be built; otherwise the screen is rebuilt at once.
        if (checkIsLogin()) {
            requestData(HOME_USER_INFO_CODE);
        } else {
            refreshData();
        }
    }

    private void recycleUserData() {
        // Clears the stored login, personal and account objects, so checkIsLogin returns false
        // from now on.
        mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, null);
    }

    /**
     * Precondition: homeInfo is set, since every caller runs after a home info response. The
     * method rebuilds templetList from scratch each time, so calling it again never duplicates
     * rows.
     */
    private void refreshData() {
        templetList.clear();
        menuList.clear();

        // Only the exact string "Y" turns card mode on; null or any other value turns it off.
        if ("Y".equals(homeInfo.getBuyCardType())) {
            isOpenCardType = true;
        } else {
            isOpenCardType = false;
        }

        // The four menu entries are fixed locally and do not come from the server.
        menuList.add(new MenuInfo(R.drawable.share_youli2x, "邀请有礼"));
        menuList.add(new MenuInfo(R.drawable.wantto_simcard2x, "我要流量卡"));
        menuList.add(new MenuInfo(R.drawable.help_center2x, "帮助中心"));
        menuList.add(new MenuInfo(R.drawable.jifen_duihuan2x, "积分兑换"));

        // 模版类型：1 广告轮播，2 菜单按钮，3 活动列表，6 用户信息头部
        if (!checkIsLogin()) {
            // Logged-out order: carousel (not-logged-in list), menu, activity list. The title bar
            // is hidden.
            TempletEntity adEntity = new TempletEntity(1, 1, homeInfo.getNotLoginTurnList());
            TempletEntity menuEntity = new TempletEntity(1, 2, menuList);
            TempletEntity flowlistEntity = new TempletEntity(1, 3, homeInfo.getAdActivityList());
            templetList.add(adEntity);
            templetList.add(menuEntity);
            templetList.add(flowlistEntity);

            home_titlebar_layout.setVisibility(View.GONE);
        } else {
            // The message badge shows only when the first user record has an unread count above 0.
            if (userBean != null && userBean.getReturnInfo().size() > 0
                    && userBean.getReturnInfo().get(0).getUnMsgCount() > 0) {
                btn_msg_num.setVisibility(View.VISIBLE);
            } else {
                btn_msg_num.setVisibility(View.GONE);
            }

            // A non-empty mifiId in the first user record marks the user as having a device.
            if (userBean != null && userBean.getReturnInfo().size() > 0 && !TextUtils.isEmpty(userBean.getReturnInfo().get(0).getMifiId())) {
                isHasDevice = true;
            } else {
                isHasDevice = false;
            }

            // The header is left out when there is no userBean or it has no records. For example,
            // an empty returnInfo gives menu, carousel (logged-in list) and activity list only.
            TempletEntity headEntity = userBean != null && userBean.getReturnInfo().size() > 0 ? new TempletEntity(1, 6, userBean.getReturnInfo().get(0)) : null;
            TempletEntity menuEntity = new TempletEntity(1, 2, menuList);
            TempletEntity adEntity = new TempletEntity(1, 1, homeInfo.getLoginTurnList());
            TempletEntity flowlistEntity = new TempletEntity(1, 3, homeInfo.getAdActivityList());
            if (headEntity != null) {
                templetList.add(headEntity);
            }
            templetList.add(menuEntity);
            templetList.add(adEntity);
            templetList.add(flowlistEntity);

            home_titlebar_layout.setVisibility(View.VISIBLE);
            tv_nikename.setText(getActivity().getString(com.wu.mylibrary.R.string.app_name));
        }

        // One redraw after the whole list is rebuilt.
        mAutoRefreshLayout.notifyDataSetChanged();

        // The version check runs only while the fragment is resumed and not hidden, so no dialog
        // opens over another screen.
        if (isHasResume && !isHidden) {
            checkVersion();
        }
    }

    /**
     * Compares the cached update info against the installed version; for example, a cached
     * versionCode "12" against an installed 11 shows the dialog. versionCode must parse as an
     * integer, and returnInfo must have at least one entry.
     */
    private void checkVersion() {
        // 检查是否有新版本
        UpdateInfo updateInfo = (UpdateInfo) mPreferenceUtils.readObject(Constant.ShareConstant.UPDATE_KEY);
        if (updateInfo != null) {
            UpdateInfo.ReturnInfoBean returnInfoBean = updateInfo.getReturnInfo().get(0);
            if (Integer.parseInt(returnInfoBean.getVersionCode()) > BaseApplication.getApplication().getAppVersionCode()) {
                // Casts the host activity to BaseActivity, so this only works when the fragment
                // sits in one.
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

    // 判断是否登录
    public boolean checkIsLogin() {
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Logged in means a LoginInfo object is stored under LOGIN_KEY; the method also refreshes
        // the loginInfo field as a side effect.
        return (loginInfo == null) ? false : true;
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.userregister"); // 注册
        filter.addAction("com.wellanex.flow.userlogin"); // 登录
        filter.addAction("com.wellanex.flow.pay_device_or_card_state");  //支付成功
        filter.addAction("com.wellanex.flow.bind_card_success"); // 绑定成功
        filter.addAction("com.wellanex.flow.exitlogin");
        mLoginChangeBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Register, login and binding always flag a reload; a payment flags one only when
                // payState is 0. A missing extra defaults to 100, which does not flag a reload.
                if ("com.wellanex.flow.userregister".equals(action)) {
                    isRefesh = true;
                } else if ("com.wellanex.flow.userlogin".equals(action)) {
                    isRefesh = true;
                } else if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
                    int payState = intent.getIntExtra("payState", 100);
                    //0表示为支付成功
                    if (payState == 0) {
                        isRefesh = true;
                    }
                } else if ("com.wellanex.flow.bind_card_success".equals(action)) {
                    isRefesh = true;
                } else if ("com.wellanex.flow.exitlogin".equals(action)) {
                    // On logout, the stored login and the cached field are cleared together, so
                    // the next reload sends no userId or token.
                    mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
                    loginInfo = null;
                    isRefesh = true;
                }
            }
        };
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, filter);
    }

    /**
     * 发送请求
     *
     * @param requestCode 请求码，用来区分不同的请求页面
     */
    public void requestData(int requestCode) {
        // An unknown requestCode leaves url empty and params empty.
        params.clear();
        String url = "";
        switch (requestCode) {
            case HOME_INFO_CODE:
                url = "https://www.flowshop.example/flowapi/appAd/getHomeInfo";
                // The home info request works both ways: it adds userId and token only when a
                // login is stored.
                if (checkIsLogin()) {
                    params.put("userId", loginInfo.getUserId());
                    params.put("token", loginInfo.getToken());
                }
                break;
            // Precondition: a login is stored, because loginInfo is read without a check;
            // showTopView only sends this code after checkIsLogin returns true.
            case HOME_USER_INFO_CODE:
                url = "https://www.flowshop.example/flowapi/appStateful/findHomeUserInfo";
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                break;
            default:
                break;
        }
        requestServer(url, params, requestCode);
    }

    private void requestServer(String url, Map<String, String> params, final int requestCode) {
        // With no network, only the spinner is stopped; isRefesh stays set, so the next resume
        // tries again.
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
                        OLog.d("TAG", "onError:" + e.getMessage());
                        // isRefesh is cleared on both error and success, so a flagged change
                        // triggers only one reload attempt.
                        isRefesh = false;
                        mAutoRefreshLayout.onRefreshComplete();
                        mAutoRefreshLayout.onLoadMoreError();
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d("TAG", "onResponse:" + response);
                        isRefesh = false;
                        mAutoRefreshLayout.onRefreshComplete();
                        // requestCode is captured as final so each callback knows which bean type
                        // to parse and which arg1 to tag.
                        if (requestCode == HOME_INFO_CODE) {
                            try {
                                HomeInfo homeInfo = JSON.parseObject(response, HomeInfo.class);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = homeInfo;
                                msg.arg1 = HOME_INFO_CODE;
                                // A null result and a thrown parse error both reach the handler as
                                // what 3; in the exception case, arg1 is not set.
                                msg.what = homeInfo == null ? 3 : 2;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                OLog.d("TAG", "数据解析错误");
                                mHandler.sendEmptyMessage(3);
                            }
                        } else if (requestCode == HOME_USER_INFO_CODE) {
                            try {
                                UserBean userBean = JSON.parseObject(response, UserBean.class);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = userBean;
                                msg.arg1 = HOME_USER_INFO_CODE;
                                msg.what = userBean == null ? 3 : 2;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                OLog.d("TAG", "数据解析错误");
                                mHandler.sendEmptyMessage(3);
                            }
                        }
                    }
                });
    }

    /**
     * Default constructor, so messages are handled on the looper of the thread that built the
     * fragment. All template and view changes happen here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(getActivity(), "加载数据失败");
                    break;
                case 2:
                    // Runs for each parsed response, whatever its code.
                    mAutoRefreshLayout.onLoadMoreSuccesse();
                    switch (msg.arg1) {
                        case HOME_INFO_CODE:
                            homeInfo = (HomeInfo) msg.obj;
                            if (homeInfo.getCode() == 100) {
                                showTopView();
                            } else if (homeInfo.getCode() == 400) {
                                recycleUserData();
                                refreshData();
                                Intent intent = new Intent();
                                intent.setAction("com.wellanex.flow.exitlogin");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            } else {
                                ToastUtil.showToast(getActivity(), homeInfo.getMsg());
                            }
                            break;
                        case HOME_USER_INFO_CODE:
                            userBean = (UserBean) msg.obj;
                            // On code 400 for user info, the session is cleared and the layout
                            // rebuilt as logged-out, but no logout broadcast is sent.
                            if (userBean.getCode() == 100) {
                                refreshData();
                            } else if (userBean.getCode() == 400) {
                                recycleUserData();
                                refreshData();
                            } else {
                                ToastUtil.showToast(getActivity(), userBean.getMsg());
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    ToastUtil.showToast(getActivity(), "解析数据错误");
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_sign:
                // Without a stored login, both icons open the login screen instead.
                if (checkIsLogin()) {
                    intent.setClass(getActivity(), SignActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.image_msg:
                if (checkIsLogin()) {
                    intent.setClass(getActivity(), MessageActivity.class);
                    // Passes the freshly re-read login object to the message screen.
                    intent.putExtra("loginInfo", loginInfo);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;
        }
        // The shared Intent keeps extras from earlier taps, since it is reused and never reset.
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that registerBroadcast added in initData.
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }
}
