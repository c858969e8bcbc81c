/*
 * Shows one prize-draw round: a header with rotating product images, the name and issue number,
 * and either the join progress with a countdown or the winner's details, above a paged list with
 * four tabs (latest orders, detail images, past issues, shared win posts). Picking a tab goes
 * through setSelectType, then requestParams, then requestServer. Each response is parsed into
 * drawDetailInfo, oldDrawInfo or shareOrderInfo, and refreshData redraws the header and fills
 * parentLists, the list the adapter draws from. The tab row exists twice, once as a list header
 * and once pinned in the layout, and setVisibile keeps both in step. A local broadcast marks the
 * page for reload on the next resume, and a drawn round triggers a lookup of the next round for
 * the "look next" button.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.WillOpenDetailAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DrawDetailInfo;
import com.wellanex.howard.bean.ImgBean;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.OldDrawInfo;
import com.wellanex.howard.bean.ParentBean;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.bean.flow.NewDrawInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.DrawDetailMenuShowListener;
import com.wellanex.howard.callback.DrawDetailMoveTopListener;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DateUtils;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.StringUtils;
import com.wellanex.howard.utils.TimeTools;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.SaleProgeress;
import com.wellanex.howard.view.myviewpager.DrawImgScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 抽奖详情
 */
public class MyOpenDetailActivity extends BaseActivity {

    /**
     * Title text set in initView; getPageTitle reads it back from here.
     */
    private TextView center_title_tv;
    private ImageView image_back;
    private PreferenceUtils mPreferenceUtils;
    /**
     * One Intent reused by the "draw now" click, which fills either the draw screen or the login
     * screen into it before starting it.
     */
    private Intent intent;
    private LocalBroadcastManager mBroadcastManager;
    private WillOpenDetailAdapter mAdapter;
    private DrawDetailInfo drawDetailInfo;
    private OldDrawInfo oldDrawInfo;
    private ShareOrderInfo shareOrderInfo;
    private LoginInfo loginInfo;
    /**
     * Second list header holding the scrollable copy of the tab row; the fields that follow, with
     * camelCase names, are that copy's views.
     */
    private View headView2;
    private View view1, view2, view3, view4;
    private TextView forumNewestTv;
    private TextView forumRedTv;
    private TextView forumEssenceTv;
    private TextView forumScreenTv;
    private RelativeLayout rlayoutNewest;
    private RelativeLayout rlayoutRed;
    private RelativeLayout rlayoutEssence;
    private RelativeLayout rlayoutScreen;
    private PullToRefreshListView postPullListView;
    private ImageView go_to_top;
    private LinearLayout parentTypeLayout;
    private LinearLayout postTypeLayout;
    private ListView mPullLv;
    public DrawImgScroll viewPager;
    private LinearLayout ovalLayout;
    private TextView tv_commodity_name, tv_show_name, tv_total_count, tv_join_count, tv_win_user,
            tv_current_join, tv_win_number, tv_open_time;
    private SaleProgeress start_progressbar;
    /**
     * Views of the pinned copy of the tab row in the activity layout, looked up in initView; names
     * with underscores belong to this copy.
     */
    private TextView forum_newest_tv;
    private TextView forum_red_tv;
    private TextView forum_essence_tv;
    private TextView forum_screen_tv;
    private RelativeLayout rlayout_newest;
    private RelativeLayout rlayout_red;
    private RelativeLayout rlayout_essence;
    private RelativeLayout rlayout_screen;
    private View view_1, view_2, view_3, view_4;
    private TextView tv_count_hourse, tv_count_minute, tv_count_second;
    private TextView now_draw_tv;
    private RelativeLayout now_drwa_layout;
    private RelativeLayout look_next_layout;
    private TextView look_next_tv;
    private LinearLayout winner_layout;
    private CircleImageView img_winner;

    /**
     * Tab whose data is requested and rendered: 1 latest orders, 2 detail images, 3 past issues, 4
     * shared win posts; only setSelectType changes it.
     */
    private int orderType = 1; //默认最新订单tab
    /**
     * Tab the user last picked; the click handlers compare against it so that tapping the active
     * tab sends no new request.
     */
    private int currentType = orderType;
    /**
     * Round and product ids read from the launch extras; every request for tabs 1 to 3 sends both,
     * tab 4 sends only the product id.
     */
    private int activityId = -1;
    private int commodityId = -1;
    /**
     * Ids of the newer round found by requestNewActivity; they stay -1 until a lookup succeeds,
     * and the "look next" click refuses to navigate while either is not positive.
     */
    private int newActivityId = -1;
    private int newCommodityId = -1;
    /**
     * Request parameters, cleared and refilled by requestParams on every request.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Carousel image URLs, filled only once, on the first page-1 response that finds the list
     * empty.
     */
    private List<String> topImgUrls = new ArrayList<String>();
    /**
     * Rows shared with the adapter; page 1 clears it, and later pages and the tab-2 images append
     * to it.
     */
    private List<ParentBean> parentLists = new ArrayList<ParentBean>();
    private CountDownTimer countDownTimer;
    private int mPage = 1;
    /**
     * Stays empty until the first page-1 response, so the countdown is started only once per
     * screen.
     */
    private String finishTimeStr = "";
    /**
     * Set in onDestroy; network callbacks check it and drop late responses instead of touching
     * views.
     */
    private boolean isDestroy; //是否销毁
    /**
     * Raised by the payment-success broadcast; onResume then reloads tab 1, and the next page-1
     * refresh clears it.
     */
    private boolean isNeedRefresh = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.my_open_detail_activity);
    }

    @Override
    public String getPageTitle() {
        // Returns whatever the title view shows, which is the fixed text set in initView.
        return center_title_tv.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports a product view to SubmitService, sending the user id, or "0" when loginInfo is
        // null at this point.
        super.onCreate(savedInstanceState);
        //（提交服务到后台） /提交浏览商品
        SubmitService.startSubmitService("点击商品-前往查看", loginInfo == null ? "0" : loginInfo.getUserId());
    }

    @Override
    public void initData() {
        // Both ids come from the launch bundle, which the "look next" click also builds; a missing
        // key gives 0 from getInt.
        Bundle bundle = getIntent().getExtras();
        activityId = bundle.getInt("activityId");
        commodityId = bundle.getInt("commodityId");
        mPreferenceUtils = new PreferenceUtils(this);
        // The login object stored in preferences; null means nobody is logged in.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        intent = new Intent();
        // Registered here and unregistered in onDestroy.
        registerBroadcast();
        OLog.e(MyOpenDetailActivity.class.getSimpleName(), "activityId=" + activityId + "---commodityId=" + commodityId);
    }

    @Override
    public void initWidget() {
        // initView must run before initHeader: the pinned tab row is looked up activity-wide
        // before header views with the same ids are inflated, so these lookups resolve to the
        // pinned copy.
        initView();
        initHeader();
        initPost();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        center_title_tv.setText("抽奖详情");
        postPullListView = (PullToRefreshListView) findViewById(R.id.post_pull_list);
        go_to_top = (ImageView) findViewById(R.id.go_to_top);
        parentTypeLayout = (LinearLayout) findViewById(R.id.type_parent_layout);
        postTypeLayout = (LinearLayout) findViewById(R.id.llayout_post_type);
        forum_newest_tv = (TextView) findViewById(R.id.forum_newest_tv);
        forum_red_tv = (TextView) findViewById(R.id.forum_red_tv);
        forum_essence_tv = (TextView) findViewById(R.id.forum_essence_tv);
        forum_screen_tv = (TextView) findViewById(R.id.forum_screen_tv);
        rlayout_newest = (RelativeLayout) findViewById(R.id.rlayout_newest);
        rlayout_red = (RelativeLayout) findViewById(R.id.rlayout_red);
        rlayout_essence = (RelativeLayout) findViewById(R.id.rlayout_essence);
        rlayout_screen = (RelativeLayout) findViewById(R.id.rlayout_screen);
        view_1 = findViewById(R.id.view_1);
        view_2 = findViewById(R.id.view_2);
        view_3 = findViewById(R.id.view_3);
        view_4 = findViewById(R.id.view_4);
        now_drwa_layout = (RelativeLayout) findViewById(R.id.now_drwa_layout);
        tv_count_hourse = (TextView) findViewById(R.id.tv_count_hourse);
        tv_count_minute = (TextView) findViewById(R.id.tv_count_minute);
        tv_count_second = (TextView) findViewById(R.id.tv_count_second);
        now_draw_tv = (TextView) findViewById(R.id.now_draw_tv);
        look_next_layout = (RelativeLayout) findViewById(R.id.look_next_layout);
        look_next_tv = (TextView) findViewById(R.id.look_next_tv);

        // The pinned tab row and the buttons use the activity as their listener and are handled in
        // widgetClick; the header copy of the tabs uses TypeClickListener instead.
        image_back.setOnClickListener(this);
        go_to_top.setOnClickListener(this);
        rlayout_newest.setOnClickListener(this);
        rlayout_red.setOnClickListener(this);
        rlayout_essence.setOnClickListener(this);
        rlayout_screen.setOnClickListener(this);
        now_draw_tv.setOnClickListener(this);
        look_next_tv.setOnClickListener(this);
    }

    private void initHeader() {
        mPullLv = postPullListView.getRefreshableView();
        // BOTH allows pull-down to reload page 1 and pull-up to load the next page; refreshData
        // narrows this to PULL_FROM_START when a tab has no more data.
        postPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The headers are added in order: images and round details, then the tab row, with a
        // footer after the rows.
        View headView1 = LayoutInflater.from(this).inflate(R.layout.draw_detail_head, null);
        headView2 = LayoutInflater.from(this).inflate(R.layout.draw_detail_head_bottom, null);
        View footView = LayoutInflater.from(this).inflate(R.layout.draw_detail_foot, null);
        mPullLv.addHeaderView(headView1);
        mPullLv.addHeaderView(headView2);
        mPullLv.addFooterView(footView);
        viewPager = (DrawImgScroll) headView1.findViewById(R.id.myvp);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // The carousel is half the screen width tall, because 400/800 is 0.5; for example, a width
        // of 1080 gives a height of 540.
        int width = DensityUtils.getScreenW(this);
        float height = 400 * width / 800f;
        lp.width = width;
        lp.height = (int) height;
        viewPager.setLayoutParams(lp);
        ovalLayout = (LinearLayout) headView1.findViewById(R.id.vb);
        tv_commodity_name = (TextView) headView1.findViewById(R.id.tv_commodity_name);
        tv_show_name = (TextView) headView1.findViewById(R.id.tv_show_name);
        tv_total_count = (TextView) headView1.findViewById(R.id.tv_total_count);
        start_progressbar = (SaleProgeress) headView1.findViewById(R.id.start_progressbar);
        tv_join_count = (TextView) headView1.findViewById(R.id.tv_join_count);
        winner_layout = (LinearLayout) headView1.findViewById(R.id.winner_layout);
        img_winner = (CircleImageView) headView1.findViewById(R.id.img_winner);
        tv_win_user = (TextView) headView1.findViewById(R.id.tv_win_user);
        tv_current_join = (TextView) headView1.findViewById(R.id.tv_current_join);
        tv_win_number = (TextView) headView1.findViewById(R.id.tv_win_number);
        tv_open_time = (TextView) headView1.findViewById(R.id.tv_open_time);

        forumNewestTv = (TextView) headView2.findViewById(R.id.forum_newest_tv);
        forumRedTv = (TextView) headView2.findViewById(R.id.forum_red_tv);
        forumEssenceTv = (TextView) headView2.findViewById(R.id.forum_essence_tv);
        forumScreenTv = (TextView) headView2.findViewById(R.id.forum_screen_tv);
        rlayoutNewest = (RelativeLayout) headView2.findViewById(R.id.rlayout_newest);
        rlayoutRed = (RelativeLayout) headView2.findViewById(R.id.rlayout_red);
        rlayoutEssence = (RelativeLayout) headView2.findViewById(R.id.rlayout_essence);
        rlayoutScreen = (RelativeLayout) headView2.findViewById(R.id.rlayout_screen);
        view1 = headView2.findViewById(R.id.view_1);
        view2 = headView2.findViewById(R.id.view_2);
        view3 = headView2.findViewById(R.id.view_3);
        view4 = headView2.findViewById(R.id.view_4);

        // After the listeners are set, setSelectType(1) marks the first tab and sends the first
        // request, so data loading starts from widget setup.
        rlayoutNewest.setOnClickListener(new TypeClickListener());
        rlayoutRed.setOnClickListener(new TypeClickListener());
        rlayoutEssence.setOnClickListener(new TypeClickListener());
        rlayoutScreen.setOnClickListener(new TypeClickListener());
        //默认最新
        setSelectType(1);
    }

    private void initPost() {
        // The adapter gets the same parentLists instance, so refreshData only has to change that
        // list and call notifyDataSetChanged.
        mAdapter = new WillOpenDetailAdapter(this, parentLists, postPullListView);
        mPullLv.setAdapter(mAdapter);
        // The adapter decides when the pinned tab row should show; this callback only applies the
        // visibility value it passes to both pinned layouts.
        mAdapter.setMenuShowListener(new DrawDetailMenuShowListener() {

            @Override
            public void isVisible(int mode) {
                postTypeLayout.setVisibility(mode);
                parentTypeLayout.setVisibility(mode);
            }
        });

        // Same pattern for the go-to-top button: the adapter supplies the visibility value.
        mAdapter.setMoveToListener(new DrawDetailMoveTopListener() {

            @Override
            public void isVisible(int value) {
                go_to_top.setVisibility(value);
            }
        });

        postPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.getPullToTimeLable(MyOpenDetailActivity.this));
                // Pull-down restarts at page 1, which makes refreshData clear the rows; pull-up
                // reuses the current mPage, which refreshData has already moved past the last page
                // that arrived.
                mPage = 1;
                requestParams(orderType);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                requestParams(orderType);
            }

        });
    }

    @Override
    public void widgetClick(View v) {
        // Handles clicks on the pinned tab row, back, go-to-top and the two round buttons; the tab
        // cases mirror TypeClickListener.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            case R.id.rlayout_newest: // 最新订单
                if (currentType != 1) {
                    currentType = 1;
                    setSelectType(currentType);
                }
                break;

            case R.id.rlayout_red: // 提示晒图
                if (currentType != 2) {
                    currentType = 2;
                    setSelectType(currentType);
                }
                break;

            case R.id.rlayout_essence: // 往期
                if (currentType != 3) {
                    currentType = 3;
                    setSelectType(currentType);
                }
                break;

            case R.id.rlayout_screen: // 中奖晒单
                if (currentType != 4) {
                    currentType = 4;
                    setSelectType(currentType);
                }
                break;

            case R.id.go_to_top: //回到顶部
                // Position 0 is the first header, so the in-list tab row is visible again and the
                // pinned copies are hidden.
                mPullLv.setSelection(0);
                postTypeLayout.setVisibility(View.GONE);
                parentTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.now_draw_tv://立即抽奖
                // checkLogin re-reads preferences, so a login finished elsewhere is seen here.
                // This branch reads drawDetailInfo, so it depends on a tab 1 or 2 response having
                // arrived.
                if (checkLogin()) {
                    intent.setClass(this, RightNowDrawActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", drawDetailInfo.getData().getCommodity());
                    intent.putExtras(bundle);
                } else {
                    intent.setClass(this, LoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.look_next_tv: //看下一期
                // Both ids are set only by parseNewActivityId after a successful lookup.
                if (newActivityId > 0 && newCommodityId > 0) {
                    Intent intent = new Intent(this, MyOpenDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("activityId", newActivityId);
                    bundle.putInt("commodityId", newCommodityId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Opens a new instance of this screen for the newer round and closes the
                    // current one, so Back does not return to the old round.
                    finish();
                } else {
                    ToastUtil.showToast(this, "该商品暂无最新活动，敬请期待~");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the carousel paused in onPause.
        startTime();
        // After a payment broadcast, switches to tab 1 even if another tab was active and reloads
        // from page 1, so the header counts and order list show the new purchase.
        if (isNeedRefresh) {
            currentType = 1;
            setSelectType(currentType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTime();
    }

    /**
     * 注册广播
     */
    protected void registerBroadcast() {
        // A local broadcast only reaches receivers in this app process.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.draw_pay_success");
        mBroadcastManager.registerReceiver(mBroadCast, filter);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only raises the flag; the reload waits for onResume so it happens while the screen
            // is visible.
            if ("com.wellanex.flow.draw_pay_success".equals(action)) {
                isNeedRefresh = true;
            }
        }
    };

    public boolean checkLogin() {
        // Also refreshes loginInfo, which the statistics calls read.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    /**
     * 开始轮播
     */
    public void startTime() {
        // viewPager is null until initHeader runs.
        if (viewPager != null) {
            viewPager.stopTimer();
            viewPager.startTimer();
        }
    }

    /**
     * 关闭轮播
     */
    public void stopTime() {
        if (viewPager != null) {
            viewPager.stopTimer();
        }
    }

    private class TypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Handles the tab row inside the list header; it uses the same ids and state as the
            // pinned-row cases in widgetClick.
            switch (v.getId()) {
                case R.id.rlayout_newest: // 最新订单
                    if (currentType != 1) {
                        currentType = 1;
                        setSelectType(currentType);
                    }
                    break;

                case R.id.rlayout_red: // 提示晒图
                    if (currentType != 2) {
                        currentType = 2;
                        setSelectType(currentType);
                    }
                    break;

                case R.id.rlayout_essence: // 往期
                    if (currentType != 3) {
                        currentType = 3;
                        setSelectType(currentType);
                    }
                    break;

                case R.id.rlayout_screen: // 中奖晒单
                    if (currentType != 4) {
                        currentType = 4;
                        setSelectType(currentType);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * The single entry point for changing tabs: it updates both tab rows, sets orderType, and
     * always reloads from page 1.
     */
    private void setSelectType(int type) {
        switch (type) {
            case 1:
                setVisibile(true, false, false, false);
                orderType = 1;
                break;
            case 2:
                setVisibile(false, true, false, false);
                orderType = 2;
                break;
            case 3:
                setVisibile(false, false, true, false);
                orderType = 3;
                break;
            case 4:
                setVisibile(false, false, false, true);
                orderType = 4;
                //（提交服务到后台） 晒单分享统计
                SubmitService.startSubmitService("奖品页-晒单分享", loginInfo == null ? "0" : loginInfo.getUserId());
                // Tab 4 also reports a share-statistics event with the user id, or "0" when logged
                // out.
                break;

            // An unknown type leaves orderType unchanged but still resets the page and sends a
            // request for it.
            default:
                break;
        }
        mPage = 1;
        requestParams(orderType);
    }

    private void setVisibile(boolean isTrue1, boolean isTrue2, boolean isTrue3, boolean isTrue4) {
        // First the in-list header row: selected text plus an underline; INVISIBLE keeps the
        // underline's space, so the row does not shift when the tab changes.
        forumNewestTv.setSelected(isTrue1);
        forumRedTv.setSelected(isTrue2);
        forumEssenceTv.setSelected(isTrue3);
        forumScreenTv.setSelected(isTrue4);
        if (isTrue1)
            view1.setVisibility(View.VISIBLE);
        else
            view1.setVisibility(View.INVISIBLE);
        if (isTrue2)
            view2.setVisibility(View.VISIBLE);
        else
            view2.setVisibility(View.INVISIBLE);
        if (isTrue3)
            view3.setVisibility(View.VISIBLE);
        else
            view3.setVisibility(View.INVISIBLE);
        if (isTrue4)
            view4.setVisibility(View.VISIBLE);
        else
            view4.setVisibility(View.INVISIBLE);
        // Then the same state on the pinned row, so both copies always show the same tab.
        forum_newest_tv.setSelected(isTrue1);
        forum_red_tv.setSelected(isTrue2);
        forum_essence_tv.setSelected(isTrue3);
        forum_screen_tv.setSelected(isTrue4);
        if (isTrue1)
            view_1.setVisibility(View.VISIBLE);
        else
            view_1.setVisibility(View.INVISIBLE);
        if (isTrue2)
            view_2.setVisibility(View.VISIBLE);
        else
            view_2.setVisibility(View.INVISIBLE);
        if (isTrue3)
            view_3.setVisibility(View.VISIBLE);
        else
            view_3.setVisibility(View.INVISIBLE);
        if (isTrue4)
            view_4.setVisibility(View.VISIBLE);
        else
            view_4.setVisibility(View.INVISIBLE);

    }

    /**
     * 刷新数据
     *
     * @param orderType
     */
    private void refreshData(int orderType) {
        // Every tab reads the commodity from drawDetailInfo, so tabs 3 and 4 rely on the last tab
        // 1 or 2 response already being stored.
        DrawDetailInfo.DataBean.CommodityBean commodity = drawDetailInfo.getData().getCommodity();
        String baseUrl = commodity.getUrlPrefix();
        // Page 1 means a new tab or a pull-down: the rows are cleared and paging starts over.
        if (mPage == 1) {
            // Re-enables pull-up, which a previous empty page may have turned off.
            postPullListView.setMode(PullToRefreshBase.Mode.BOTH);
            parentTypeLayout.setVisibility(View.GONE);
            parentLists.clear();
            mAdapter.setLineShow(true);
            // Any page-1 load satisfies a pending payment refresh.
            isNeedRefresh = false;
            if (TextUtils.isEmpty(finishTimeStr)) {
                finishTimeStr = commodity.getActivity().getFinishTime();
                // Remaining time is the finish time minus now; for example, a round ending 90 s
                // from now gives 90000 ms, or 90 ticks of one second.
                long longTime = TimeTools.strToMillis(finishTimeStr) - System.currentTimeMillis();
                setCountdownTime(longTime);
            }

            // Adds up to three intro images, skipping blank names, each prefixed with the
            // commodity's URL prefix, and starts the carousel with a 7000 interval and dot
            // indicators in ovalLayout.
            if (topImgUrls.size() < 1) {
                if (!StringUtils.isNullWithTrim(commodity.getIntroduceImg1())) {
                    topImgUrls.add(baseUrl + commodity.getIntroduceImg1());
                }

                if (!StringUtils.isNullWithTrim(commodity.getIntroduceImg2())) {
                    topImgUrls.add(baseUrl + commodity.getIntroduceImg2());
                }

                if (!StringUtils.isNullWithTrim(commodity.getIntroduceImg3())) {
                    topImgUrls.add(baseUrl + commodity.getIntroduceImg3());
                }
                viewPager.start(this, topImgUrls, 7000, ovalLayout, R.layout.csl_ad_bottom_item,
                        R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
            }
        }

        // The round details are rewritten on every response, whatever the tab or page, from the
        // last stored drawDetailInfo.
        DrawDetailInfo.DataBean.CommodityBean.ActivityBean activityBean = drawDetailInfo.getData().getCommodity().getActivity();
        tv_commodity_name.setText(activityBean.getCommodityName());
        tv_show_name.setText("期号:" + activityBean.getShowName());
        // A winning order means the round is drawn: the progress and draw button give way to the
        // winner's avatar, name, purchase count, winning number and update time.
        if (drawDetailInfo.getData().getWinOrd() != null) {
            DrawDetailInfo.DataBean.WinOrdBean winOrdBean = drawDetailInfo.getData().getWinOrd();
            tv_total_count.setVisibility(View.GONE);
            start_progressbar.setVisibility(View.GONE);
            tv_join_count.setVisibility(View.VISIBLE);
            winner_layout.setVisibility(View.VISIBLE);
            tv_join_count.setText("参与抽奖:" + activityBean.getMaxJoinPeople() + "人次");
            BitmapManager.get().display(img_winner, winOrdBean.getUser().getImg());
            tv_win_user.setText(winOrdBean.getUser().getNiceName());
            tv_current_join.setText(winOrdBean.getBuyNumber() + "人次");
            tv_win_number.setText(activityBean.getWishingNo());
            tv_open_time.setText(activityBean.getUpdateTime());
            now_drwa_layout.setVisibility(View.GONE);
            // Runs on each refresh while a winner is present; the callback decides whether the
            // "look next" layout shows.
            requestNewActivity(activityBean.getCommodityId());//请求新一期活动详情
        } else {
            tv_join_count.setVisibility(View.GONE);
            winner_layout.setVisibility(View.GONE);
            tv_total_count.setVisibility(View.VISIBLE);
            start_progressbar.setVisibility(View.VISIBLE);
            tv_total_count.setText("总需" + activityBean.getMaxJoinPeople() + "人次/剩余" + activityBean.getRemaineWishingNo() + "人次");
            start_progressbar.setMax(activityBean.getMaxJoinPeople());
            // Progress is the number already joined: for example, 100 needed with 30 remaining
            // gives a bar at 70 of 100.
            start_progressbar.setProgress(activityBean.getMaxJoinPeople() - activityBean.getRemaineWishingNo());
            now_drwa_layout.setVisibility(View.VISIBLE);
            // An open round has no next round to show, so "look next" is hidden here; in the drawn
            // branch it is left to requestNewActivity.
            look_next_layout.setVisibility(View.GONE);

        }

        // Each tab stamps its items with its tab number before adding them to the shared
        // ParentBean list; a non-empty page advances mPage, and an empty one turns off pull-up.
        if (orderType == 1) {
            List<DrawDetailInfo.DataBean.ListBean> list = drawDetailInfo.getData().getList();
            if (list != null && list.size() > 0) {
                for (DrawDetailInfo.DataBean.ListBean listBean : list) {
                    listBean.setType(1);
                }
                // For example, the first tab-1 response with rows moves mPage from 1 to 2, so the
                // next pull-up asks for page 2.
                mPage++;
                parentLists.addAll(list);
            } else {
                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else if (orderType == 2) {
            // Tab 2 ignores the order list in the response and shows up to five detail images from
            // the commodity, skipping blank names.
            if (!StringUtils.isNullWithTrim(commodity.getDetailImg1())) {
                parentLists.add(new ImgBean(baseUrl + commodity.getDetailImg1(), 2));
            }

            if (!StringUtils.isNullWithTrim(commodity.getDetailImg2())) {
                parentLists.add(new ImgBean(baseUrl + commodity.getDetailImg2(), 2));
            }

            if (!StringUtils.isNullWithTrim(commodity.getDetailImg3())) {
                parentLists.add(new ImgBean(baseUrl + commodity.getDetailImg3(), 2));
            }

            if (!StringUtils.isNullWithTrim(commodity.getDetailImg4())) {
                parentLists.add(new ImgBean(baseUrl + commodity.getDetailImg4(), 2));
            }

            if (!StringUtils.isNullWithTrim(commodity.getDetailImg5())) {
                parentLists.add(new ImgBean(baseUrl + commodity.getDetailImg5(), 2));
            }
            // The images are a single fixed set, so pull-up is turned off and mPage is not
            // advanced.
            postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mAdapter.setLineShow(false);
        } else if (orderType == 3) {
            // Past issues come from oldDrawInfo, which is set by parseTypeData for tab 3.
            List<OldDrawInfo.DataBean> list = oldDrawInfo.getData();
            if (list != null && list.size() > 0) {
                for (OldDrawInfo.DataBean dataBean : list) {
                    dataBean.setType(3);
                }
                mPage++;
                parentLists.addAll(list);
            } else {
                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else if (orderType == 4) {
            // Shared win posts come from shareOrderInfo, which is set directly in onResponse for
            // tab 4.
            List<ShareOrderInfo.ReturnInfoBean> list = shareOrderInfo.getReturnInfo();
            if (list != null && list.size() > 0) {
                for (ShareOrderInfo.ReturnInfoBean dataBean : list) {
                    dataBean.setType(4);
                }
                mPage++;
                parentLists.addAll(list);
            } else {
                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        // One notify covers both the cleared and the appended rows.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置倒计时
     */
    private void setCountdownTime(long longTime) {
        // Cancels any earlier timer first, so two timers never write to the same views.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // A finish time already in the past, or 0 ms, skips the timer and shows 00:00:00 at once.
        if (longTime > 0) {
            countDownTimer = new CountDownTimer(longTime, 1000) {
                public void onTick(long millisUntilFinished) {
                    TimeTools.setCountTime(millisUntilFinished, tv_count_hourse, tv_count_minute, tv_count_second);
                }

                public void onFinish() {
                    tv_count_hourse.setText("00");
                    tv_count_minute.setText("00");
                    tv_count_second.setText("00");
                }
            }.start();
        } else {
            tv_count_hourse.setText("00");
            tv_count_minute.setText("00");
            tv_count_second.setText("00");
        }
    }

    /**
     * 请求参数 orderType 1最新、2提示、3往期、4晒单
     */
    private void requestParams(final int orderType) {
        String url = "";
        // The shared map is emptied first, so keys from the previous tab are not sent.
        params.clear();
        switch (orderType) {
            // Tabs 1 and 2 use the same endpoint and paging; the two differ only in how
            // refreshData renders the result.
            case 1://最新订单
            case 2://提示晒图
                url = "https://www.draw-server.example/hydbWS/json/hydb/orders_searchDetailList.ws";
                params.put("vo.activityId", "" + activityId);
                params.put("vo.commodityId", "" + commodityId);
                params.put("page", "" + mPage);
                // Ten rows per page for tabs 1 to 3; tab 4 sends only the page and product id.
                params.put("pageSize", "10");
                break;
            case 3: //往期
                url = "https://www.draw-server.example/hydbWS/json/hydb/activity_searchOne.ws";
                params.put("vo.activityId", "" + activityId);
                params.put("vo.commodityId", "" + commodityId);
                params.put("page", "" + mPage);
                params.put("pageSize", "10");
                break;
            case 4: //中奖晒单
                url = "https://www.draw-server.example/portal/hydbVisit/getUserLuckDrawList";
                params.put("page", "" + mPage);
                params.put("commodityId", "" + commodityId);
                break;
        }
        // For a type outside 1 to 4, url stays empty.
        requestServer(url, params, orderType);
    }

    /**
     * 请求服务器数据
     *
     * @param url
     * @param params
     */
    private void requestServer(String url, Map<String, String> params, final int orderType) {
        // Without a network the request is skipped and nothing is shown.
        if (!isNetwork(this)) {
            return;
        }
        showProgressDialog("正在加载数据...");
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors dismiss the dialog and end the pull animation, so the list can be
                        // pulled again.
                        OLog.d(MyOpenDetailActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        cancelProgressDialog();
                        postPullListView.onRefreshComplete();
                        ToastUtil.showToast(MyOpenDetailActivity.this, "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(MyOpenDetailActivity.class.getSimpleName(), "onResponse:" + response);
                        // Responses that arrive after onDestroy are dropped.
                        if (isDestroy) {
                            return;
                        }
                        cancelProgressDialog();
                        postPullListView.onRefreshComplete();
                        try {
                            // The two formats differ: tab 4 has a numeric code where 100 means
                            // success, while the other tabs have a status where 0 means success
                            // and 100 means a service error.
                            if (orderType == 4) { //晒单解析方式
                                shareOrderInfo = JSON.parseObject(response, ShareOrderInfo.class);
                                if (shareOrderInfo == null) {
                                    ToastUtil.showToast(MyOpenDetailActivity.this, "加载数据失败");
                                } else if (shareOrderInfo.getCode() == 100) {
                                    refreshData(orderType);
                                } else {
                                    ToastUtil.showToast(MyOpenDetailActivity.this, shareOrderInfo.getMsg());
                                }
                            } else {
                                // optString returns "" when status is missing, and
                                // Integer.parseInt("") then throws, which the catch below turns
                                // into the parse-failure toast.
                                final JSONObject obj = new JSONObject(response);
                                String status = obj.optString("status");
                                // Statuses other than 0, 97, 99 and 100 fall through without any
                                // message.
                                if (Integer.parseInt(status) == 0) { //成功
                                    parseTypeData(response);
                                } else if (Integer.parseInt(status) == 97) { //参数异常
                                    ToastUtil.showToast(MyOpenDetailActivity.this, "参数异常");
                                } else if (Integer.parseInt(status) == 99) { //无数据
                                    ToastUtil.showToast(MyOpenDetailActivity.this, "暂无数据");
                                } else if (Integer.parseInt(status) == 100) { //服务异常
                                    ToastUtil.showToast(MyOpenDetailActivity.this, "服务异常");
                                }

                            }
                        } catch (Exception e) {
                            // Also catches failures inside parseTypeData and refreshData.
                            e.printStackTrace();
                            ToastUtil.showToast(MyOpenDetailActivity.this, "解析数据失败");
                        }
                    }

                    /**
                     * 解析不同类型的数据
                     * @param json
                     */
                    private void parseTypeData(String json) {
                        // Tabs 1 and 2 replace drawDetailInfo and tab 3 replaces oldDrawInfo; a
                        // null parse result shows a toast and keeps the screen as it was.
                        if (orderType == 1 || orderType == 2 ) //解析最新订单 提示晒图
                        {

                                drawDetailInfo = JSON.parseObject(json, DrawDetailInfo.class);
                                if (drawDetailInfo == null) {
                                    ToastUtil.showToast(MyOpenDetailActivity.this, "加载数据失败");
                                    return;
                                }

                        } else if(orderType == 3){ //解析往期
                               oldDrawInfo = JSON.parseObject(json, OldDrawInfo.class);
                                if (oldDrawInfo == null) {
                                    ToastUtil.showToast(MyOpenDetailActivity.this, "加载数据失败");
                                    return;
                                }
                        }
                        // Runs only after the matching model is stored, because refreshData reads
                        // it.
                        refreshData(orderType);
                    }
                });
    }

    /**
     * 请求新活动
     *
     * @param commodityId
     */
    private void requestNewActivity(int commodityId) {
        // A page size of 1 asks only for the newest round of this product; its id and product id
        // feed the "look next" button.
        OkHttpUtils
                .post()
                .url("https://www.draw-server.example/hydbWS/json/hydb/activity_searchNewActivity.ws")
                .addParams("vo.commodityId", "" + commodityId)
                .addParams("page", "1")
                .addParams("pageSize", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(MyOpenDetailActivity.class.getSimpleName(), "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(MyOpenDetailActivity.class.getSimpleName(), "onResponse:" + response);
                        // Failures here are only logged, so a failed lookup leaves "look next" as
                        // it was.
                        if (isDestroy) {
                            return;
                        }
                        try {
                            final JSONObject obj = new JSONObject(response);
                            String status = obj.optString("status");
                            // Status 0 with data shows the button; 99, meaning no newer round,
                            // hides it.
                            if (Integer.parseInt(status) == 0) { //成功
                                parseNewActivityId(response);
                            } else if (Integer.parseInt(status) == 99) { //无数据
                                look_next_layout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            OLog.d(MyOpenDetailActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        }

                    }

                    private void parseNewActivityId(String json) {
                        // Only the first item is used; an empty or missing data list leaves the
                        // ids and the button unchanged.
                        NewDrawInfo newDrawInfo = JSON.parseObject(json, NewDrawInfo.class);
                        if (newDrawInfo != null && newDrawInfo.getData() != null && newDrawInfo.getData().size() > 0) { //新活动解析处理
                            // Stored for the "look next" click, which needs both ids to be
                            // positive.
                            newCommodityId = newDrawInfo.getData().get(0).getCommodityId();
                            newActivityId = newDrawInfo.getData().get(0).getId();
                            look_next_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops countdown ticks from writing to views after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Set before unregistering and releasing images, so network callbacks from here on return
        // early.
        isDestroy = true;
        mBroadcastManager.unregisterReceiver(mBroadCast);
        desroryResourse(true);
        mAdapter = null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Images are released without the destroy flag when isLevelRelease accepts the trim level.
        if (isLevelRelease(level))
            desroryResourse(false);
    }

    /**
     * 销毁图片资源
     */
    public void desroryResourse(boolean isdestroy) {
        // Walks only the row views currently attached to the list, the headers included, and
        // clears each image view found in them by id.
        if (mPullLv != null) {
            for (int i = 0; i < mPullLv.getChildCount(); i++) {
                View convertView = mPullLv.getChildAt(i);
                CircleImageView iv = (CircleImageView) convertView.findViewById(R.id.img_winner);
                if (iv != null) {
                    // The winner avatar gets the imgview_cancel tag only on destroy, while the
                    // other image views get it on both destroy and memory trim.
                    if(isdestroy) iv.setTag(R.id.imgview_cancel, true);
                    iv.setImageBitmap(null);
                }
                CircleImageView iv_1 = (CircleImageView) convertView.findViewById(R.id.img_user);
                if (iv_1 != null) {
                    iv_1.setTag(R.id.imgview_cancel, true);
                    iv_1.setImageBitmap(null);
                }
                ImageView level_img_1 = (ImageView) convertView.findViewById(R.id.image);
                if (level_img_1 != null) {
                    level_img_1.setTag(R.id.imgview_cancel, true);
                    level_img_1.setImageBitmap(null);
                }
                ImageView medic_img_1 = (ImageView) convertView.findViewById(R.id.img_commodity);
                if (medic_img_1 != null) {
                    medic_img_1.setTag(R.id.imgview_cancel, true);
                    medic_img_1.setImageBitmap(null);
                }
            }
        }
    }
}
