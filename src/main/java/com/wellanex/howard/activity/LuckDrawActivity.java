/*
 * Shows a paged list of the user's draw records or winning records, picked by the "requestType"
 * intent extra, and lets a winning row open its details, sell the prize for cash or open a share
 * screen. Every server call goes through requestParams, which builds the POST parameters and
 * endpoint for a request code. It then passes them to requestServer, which posts them and routes
 * the reply by that same code. List replies go to refreshData, which fills mDatas (shared with the
 * adapter) and advances mPage, while a successful sell reply goes to updateState, which broadcasts
 * and moves to a deposit screen. initData must have set loginInfo and requestType before
 * initWidget sends the first request.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.LuckDrawAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.LuckInfo;
import com.wellanex.howard.callback.ListItemTypeClickListener;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class LuckDrawActivity extends BaseActivity {
    /**
     * Codes 1 and 2 double as the list mode read from the intent; code 3 is used only for the sell
     * request.
     */
    public static final int LUCK_DRAW_CODE = 1;
    public static final int WING_DRAW_CODE = 2;
    public static final int SALE_DRAW_CODE = 3;
    private ImageView image_back;
    private TextView center_title_tv;
    /**
     * One Intent is reused for every navigation from this screen, so extras added for one target
     * stay on it when it is later sent to another.
     */
    private Intent intent;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    private AutoRefreshLayout mAutoRefreshLayout;
    private TextView tv_error;
    /**
     * Backing list handed to the adapter; refreshData changes it in place and then asks the layout
     * to redraw.
     */
    private List<LuckInfo.LuckBean> mDatas = new ArrayList<>();
    private LuckDrawAdapter adapter;
    // 1、抽奖记录，2、中奖记录
    private int requestType = 1;
    /**
     * Shared parameter map, cleared at the start of every request before the new keys are put.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Next page to ask for: reset to 1 on pull-to-refresh and after sharing, and increased after
     * every list reply whose list is not null.
     */
    private int mPage = 1;
    /**
     * Both values are copied from the tapped row just before the sell request and sent as text.
     */
    private String activityIdSale;
    private String redPacket;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_luckdraw_activity);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Falls back to draw records when the extra is missing.
        requestType = getIntent().getIntExtra("requestType", LUCK_DRAW_CODE);
        intent = new Intent();
    }

    @Override
    public void initWidget() {
        initView();
        requestParams(requestType);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        tv_error = (TextView) findViewById(R.id.tv_error);
        image_back.setOnClickListener(this);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only codes 1 and 2 get a title; any other value leaves whatever the layout shows.
        if (requestType == LUCK_DRAW_CODE) {
            center_title_tv.setText("抽奖记录");
        } else if (requestType == WING_DRAW_CODE) {
            center_title_tv.setText("中奖记录");
        }
        // 设置刷新布局的刷新模式(下拉刷新 + 上拉加载)
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new LuckDrawAdapter(this, mDatas, requestType);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 8));
        // 设置适配器
        mAutoRefreshLayout.setAdapter(adapter);
        // 设置监听的回调
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes refreshData clear the old rows when a non-empty first
                // page arrives.
                mPage = 1;
                requestParams(requestType);
            }

            @Override
            public void onLoadMore() {
                // Uses the current mPage, which is already one past the last page loaded.
                requestParams(requestType);
            }
        });
        adapter.setItemClickListener(new ListItemTypeClickListener<LuckInfo.LuckBean>() {
            @Override
            public void onItemClick(LuckInfo.LuckBean bean, int type) {
                // 中奖的查看信息或者领取奖品
                if (type == 0) {
                    // 查看信息
                    intent.setClass(LuckDrawActivity.this, MyOpenDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("activityId", bean.getActivityId());
                    bundle.putInt("commodityId", bean.getCommodityId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (type == 1) {
                    // 卖了换钱
                    activityIdSale = "" + bean.getActivityId();
                    redPacket = "" + bean.getRedPacket();
                    // The sell request uses code 3 as an argument only, so the field requestType
                    // and the list mode stay as they were.
                    requestParams(SALE_DRAW_CODE);
                    // Sends a usage event with the user id, or "0" when no login is stored.
                    SubmitService.startSubmitService("卖了换钱", loginInfo == null ? "0" : loginInfo.getUserId());
                } else if (type == 2) {
                    // 晒单
                    intent.setClass(LuckDrawActivity.this, ShareOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("luckBean", bean);
                    intent.putExtras(bundle);
                    // Request code 6 is the one onActivityResult looks for.
                    startActivityForResult(intent, 6);
                    SubmitService.startSubmitService("我的奖品-我要晒单", loginInfo == null ? "0" : loginInfo.getUserId());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the share screen reloads the winning list, starting again from
        // page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:
                    mPage = 1;
                    requestParams(WING_DRAW_CODE);
                    break;
            }
        }
    }

    /**
     * The parameter hides the field of the same name; an unknown code leaves url as the empty
     * string and params empty.
     */
    private void requestParams(int requestType) {
        params.clear();
        String url = "";
        switch (requestType) {
            case LUCK_DRAW_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                // The page is sent as a decimal string, e.g. mPage 3 becomes "3".
                params.put("page", "" + mPage);
                url = "https://www.prizeapp.example/hydb/getUserLuckDrawList";
                break;
            case WING_DRAW_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                params.put("page", "" + mPage);
                url = "https://www.prizeapp.example/hydb/getUserWinningList";
                break;
            case SALE_DRAW_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                params.put("activityId", activityIdSale);
                params.put("redPacket", redPacket);
                url = "https://www.prizeapp.example/hydb/userExchange";
                break;
        }
        requestServer(url, params, requestType);
    }

    private void requestServer(String url, Map<String, String> params, final int requestType) {
        // Without a network nothing is posted, no dialog is shown and neither callback runs.
        if (isNetwork(this)) {
            showProgressDialog("正在加载数据...");
            // Both callbacks close the progress dialog and stop the pull-to-refresh animation
            // before doing anything else.
            OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    OLog.d(LuckDrawActivity.class.getSimpleName(), "onError:" + e.getMessage());
                    cancelProgressDialog();
                    mAutoRefreshLayout.onRefreshComplete();
                    mAutoRefreshLayout.onLoadMoreError();
                    ToastUtil.showToast(LuckDrawActivity.this, "加载数据失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    OLog.d(LuckDrawActivity.class.getSimpleName(), "onResponse:" + response);
                    cancelProgressDialog();
                    mAutoRefreshLayout.onRefreshComplete();
                    try {
                        // Routes by the final argument captured at call time, so a sell reply is
                        // never parsed as a list.
                        switch (requestType) {
                            case LUCK_DRAW_CODE:
                            case WING_DRAW_CODE:
                                LuckInfo luckInfo = JSON.parseObject(response, LuckInfo.class);
                                if (luckInfo == null) {
                                    ToastUtil.showToast(LuckDrawActivity.this, "加载数据失败");
                                } else {
                                    OLog.d(LuckDrawActivity.class.getSimpleName(), luckInfo.toString());
                                    // 100 is the server's success code; any other code shows the
                                    // server's message.
                                    if (luckInfo.getCode() == 100) {
                                        refreshData(luckInfo);
                                    } else {
                                        ToastUtil.showToast(LuckDrawActivity.this, luckInfo.getMsg());
                                    }
                                }
                                break;
                            case SALE_DRAW_CODE:
                                // The sell reply is read with org.json; optInt returns 0 for a
                                // missing code, so such a reply counts as failure and shows its
                                // msg.
                                JSONObject jsonObject = new JSONObject(response);
                                int responseCode = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                // 卖了换钱成功
                                if (responseCode == 100) {
                                    updateState();
                                } else {
                                    ToastUtil.showToast(LuckDrawActivity.this, msg);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(LuckDrawActivity.this, "解析数据错误");
                    }
                }
            });
        }
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers inside this app's
     * process get it; the screen then opens the deposit page with requestCode 0 and closes itself.
     */
    private void updateState() {
        Intent intentState = new Intent();
        intentState.setAction("com.wellanex.flow.prize_sale_success");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentState);
        intent.setClass(LuckDrawActivity.this, DepositActivity.class);
        intent.putExtra("requestCode", 0);
        startActivity(intent);
        finish();
    }


    /**
     * Merges one page of the list reply into mDatas and sets the layout's load-more state from how
     * many rows came back.
     */
    private void refreshData(LuckInfo luckInfo) {
        if (luckInfo.getReturnInfo() != null) {
            if (luckInfo.getReturnInfo().size() > 0) {
                // A first page replaces the old rows; later pages are added after them.
                if (mPage == 1) {
                    mDatas.clear();
                }
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {
                // An empty first page hides the list and shows a message, and in winning mode it
                // also opens the no-win popup.
                if (mPage == 1) {
                    tv_error.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.setVisibility(View.GONE);
                    if (requestType == LUCK_DRAW_CODE) {
                        tv_error.setText("你还没有抽过奖哦，赶快去抽奖吧~");
                    } else if (requestType == WING_DRAW_CODE) {
                        tv_error.setText("你还没有中奖哦，赶快去抽奖吧~");
                        noWinConfirm();
                    }
                } else {
                    // An empty later page means there is nothing more to load, so the list stays
                    // visible and load-more is marked finished.
                    tv_error.setVisibility(View.GONE);
                    mAutoRefreshLayout.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.onLoadMoreFinish();
                }
            }
            // mPage moves on even for an empty page, e.g. after page 1 it becomes 2; adding an
            // empty list changes nothing.
            mPage++;
            mDatas.addAll(luckInfo.getReturnInfo());
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {
            // A null list counts as a failed load and leaves mPage as it was.
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(this, "加载数据失败");
        }
    }

    private void noWinConfirm() {
        // The popup box is 90% of the screen width, and its height keeps a 595:511 ratio; e.g. a
        // 1080 px screen gives width 972 and height 972*511/595 = 834.77, cut to 834.
        int screenWidth = DensityUtils.getScreenW(this);
        // 窗口宽度
        int layoutWidth = screenWidth * 9 / 10;
        // 窗口高度
        int layoutHeight = (int) (layoutWidth * 511f / 595f);
        View popView = LayoutInflater.from(this).inflate(R.layout.jifen_not_enough_window, null);
        // The popup fills the window and takes focus; the background drawable set below is what
        // lets outside touches and the back key close it on platforms that need one.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout parent_layout = (RelativeLayout) popView.findViewById(R.id.parent_layout);
        ImageView img_get_jifen = (ImageView) popView.findViewById(R.id.img_get_jifen);
        ImageView img_close = (ImageView) popView.findViewById(R.id.img_close);
        // Only the inner box is resized to the computed size; the full-screen popup around it
        // stays as it is.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent_layout.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutParams.height = layoutHeight;
        parent_layout.setLayoutParams(layoutParams);
        parent_layout.setBackgroundResource(R.drawable.luck_no_win_record);
        img_get_jifen.setImageResource(R.drawable.jifen_continue);
        ((TextView) popView.findViewById(R.id.tv_get_jifen)).setText("继续");
        // A one-element array lets the anonymous listener record that "continue" was pressed,
        // since a captured local must be final.
        final boolean[] flag = {false};
        img_get_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag[0] = true;
                popupWindow.dismiss();
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The activity window is dimmed to half opacity while the popup shows; onDismiss restores
        // full opacity.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                // Every dismissal closes this screen; only the "continue" button also returns
                // RESULT_OK to the caller.
                if (flag[0]) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        popupWindow.setAnimationStyle(R.style.SignPopupAnimation);
        // parent_layout serves only as the anchor that supplies a window token; the popup is
        // centered with no offset.
        popupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Stops the adapter's timers so that they do not keep running after the activity is
            // gone.
            adapter.cancelAllTimers();
        }
    }
}
