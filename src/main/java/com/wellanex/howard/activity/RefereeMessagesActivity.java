/*
 * Shows a paged list of referee messages (msgType "5") loaded by form POST, with pull-to-refresh,
 * load-more, a one-tap delete of all of them and a tap-through to a detail screen. initData reads
 * the saved login and registers a local broadcast receiver, then initWidget builds the views and
 * sends the first query. requestData fills the shared params map and URL for a request code, and
 * requestServer posts it and routes the reply by that same code. mPage and mDatas are shared by
 * refresh, load-more, the receiver and the response handler, and mPage moves forward only after a
 * list reply that parses.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.RefereeMessageAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.jsonparse.ParseAccountUtil;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des:    推荐人消息
 */
public class RefereeMessagesActivity extends BaseActivity {
    private TextView center_title_tv;
    private TextView right_title_tv;
    private ImageView image_back;

    private AutoRefreshLayout mAutoRefreshLayout;
    /**
     * One map is reused for every request; requestData clears it first, so no field from an
     * earlier request is carried into the next one.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Each request code picks both the URL and fields in requestData and the branch taken in
     * onResponse.
     */
    private static final int DELETE_ALL_REFEREE_MESSAGE_CODE = 0;//一键删除的请求码
    private static final int FIND_REFEREE_MESSAGE_LIST_CODE = 1;//查询数据的请求码

    private List<MessageInfo> mDatas = new ArrayList<>();
    /**
     * Next page to ask the server for; 1 means a fresh load whose rows replace mDatas. Refresh and
     * the delete receiver reset it, and updateState advances it.
     */
    private int mPage = 1;
    //适配器
    private RefereeMessageAdapter adapter;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * A single Intent is reused for every item click; its target class and extra are overwritten
     * on each click.
     */
    private Intent intent;
    private TextView tv_error;
    private LocalBroadcastManager mBroadcastManager;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_referee_message_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // Every request reads userId and token from this object, so a saved login must exist
        // before initWidget sends the first query.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // mPage is still 1 here, so the first reply fills an empty list.
        requestData(FIND_REFEREE_MESSAGE_LIST_CODE);
    }

    /**
     * 初始化
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        tv_error = (TextView) findViewById(R.id.tv_error);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        center_title_tv.setText("推荐人消息");
        right_title_tv.setText("一键清除");

        right_title_tv.setVisibility(View.VISIBLE);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new RefereeMessageAdapter(this, mDatas);
        // Gives a one-pixel-scale gap between rows; on a screen with density 2.0, 1dp becomes 2px.
        mAutoRefreshLayout.setItemSpacing(dip2px(this, 1f));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes updateState clear old rows once data arrives;
                // load-more keeps mPage, which already points past the last page loaded.
                mPage = 1;
                requestData(FIND_REFEREE_MESSAGE_LIST_CODE);
            }

            @Override
            public void onLoadMore() {
                requestData(FIND_REFEREE_MESSAGE_LIST_CODE);
            }
        });

        adapter.setOnMyItemClickListener(new RefereeMessageAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                intent.setClass(RefereeMessagesActivity.this, SystemMsgDetailActivity.class);
                // position indexes mDatas directly, so the adapter must show mDatas in the same
                // order.
                intent.putExtra("messageInfo", mDatas.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 注册广播
     */
    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.message_deleted");
        mBroadcastManager.registerReceiver(mMessageDeletedReceiver, filter);
    }

    private BroadcastReceiver mMessageDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String flag = intent.getStringExtra("flag");
            // "mine" marks the broadcast this screen sends after its own delete, so it does not
            // reload a list it has just emptied; "mine".equals(flag) also copes with a null flag.
            if (action.equals("com.wellanex.flow.message_deleted") && !"mine".equals(flag)) {
                mDatas.clear();
                mPage = 1;
                requestData(FIND_REFEREE_MESSAGE_LIST_CODE);
            }
        }
    };

    /**
     * dip转为PX
     */
    public static int dip2px(Context context, float dipValue) {
        // applyDimension scales by display density and the cast drops the fraction, so 1.5px
        // becomes 1.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    @Override
    public String getPageTitle() {
        // The title is the text set in initView, so this is only valid once initWidget has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv://一键清除信息
                // A delete is sent only when rows are loaded; with an empty list the user gets a
                // toast and no request is made.
                if (mDatas.size() > 0) {
                    requestData(DELETE_ALL_REFEREE_MESSAGE_CODE);
                } else {
                    ToastUtil.showToast(RefereeMessagesActivity.this, "暂无消息");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据一键删除和查询数据两种请求 分别请求服务器
     *
     * @param requestCode
     */
    public void requestData(int requestCode) {
        params.clear();
        // The list URL is the default and only the delete case replaces it; an unknown code would
        // post to the list URL with an empty map.
        String url = "https://api.example/service/appAccount/findUserMsg";
        switch (requestCode) {
            case DELETE_ALL_REFEREE_MESSAGE_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                // The delete carries no page number, so it is not tied to what has been paged in.
                params.put("onekeyFlag", "Y");
                params.put("msgType", "5");
                url = "https://api.example/service/appAccount/deleteUserMsg";
                break;
            case FIND_REFEREE_MESSAGE_LIST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                // The page number is sent as a decimal string, e.g. "2" for the second load.
                params.put("page", mPage + "");
                params.put("msgType", "5");
                break;
            default:
                break;
        }
        requestServer(url, params, requestCode);
    }

    /**
     * 根据一键删除和查询数据两种请求 url分别请求
     *
     * @param url
     */
    public void requestServer(String url, Map<String, String> params, final int requestCode) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
        postFormBuilder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(RefereeMessagesActivity.class.getSimpleName(), "onError:" + e.getMessage());
                // Both indicators are stopped because the same callback serves refresh, load-more
                // and delete.
                mAutoRefreshLayout.onRefreshComplete();
                mAutoRefreshLayout.onLoadMoreError();
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(RefereeMessagesActivity.class.getSimpleName(), "onResponse:" + response);
                // Stopped before parsing, so the refresh spinner ends even when the body fails to
                // parse.
                mAutoRefreshLayout.onRefreshComplete();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");

                    // Only code 100 counts as success; any other code shows the server's msg as a
                    // toast and leaves the list as it was.
                    if (Integer.parseInt(responseCode) == 100) {
                        if (requestCode == FIND_REFEREE_MESSAGE_LIST_CODE) {
                            //查询的消息
                            List<MessageInfo> list = ParseAccountUtil.parseUserMessage(jsonObject);
                            updateState(list);
                        } else if (requestCode == DELETE_ALL_REFEREE_MESSAGE_CODE) {
                            //一键清除所有的推荐人的消息
                            Intent intent = new Intent();
                            // This flag lets this activity's own receiver skip the broadcast while
                            // other receivers of the action still get it.
                            intent.putExtra("flag", "mine");
                            intent.setAction("com.wellanex.flow.message_deleted");
                            LocalBroadcastManager.getInstance(RefereeMessagesActivity.this).sendBroadcast(intent);
                            // The list is emptied locally instead of queried again, and the
                            // empty-state text replaces the list view.
                            mDatas.clear();
                            mAutoRefreshLayout.notifyDataSetChanged();
                            mAutoRefreshLayout.setVisibility(View.GONE);
                            tv_error.setVisibility(View.VISIBLE);
                            tv_error.setText("暂无推荐人消息");
                        }

                    } else {
                        ToastUtil.showToast(RefereeMessagesActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(RefereeMessagesActivity.this, "解析数据失败");
                }
            }

            /**
             * 更改UI
             * @param targetList  服务器返回的数据集合
             */
            private void updateState(List<MessageInfo> targetList) {
                // A null list is treated as a parse failure; an empty list is a valid answer
                // meaning no more data.
                if (targetList != null) {
                    if (targetList.size() > 0) {//有数据
                        // Page 1 replaces the loaded rows, and later pages are appended after
                        // them.
                        if (mPage == 1) {//刷新时清空数据
                            mDatas.clear();
                        }
                        mAutoRefreshLayout.onLoadMoreSuccesse();
                    } else {//暂无更多数据
                        // An empty first page shows the empty-state text, while an empty later
                        // page only marks the end of loading.
                        if (mPage == 1) {//刷新的时候
                            tv_error.setVisibility(View.VISIBLE);
                            mAutoRefreshLayout.setVisibility(View.GONE);
                            tv_error.setText("暂无推荐人消息");
                        } else {//加载更多的时候
                            tv_error.setVisibility(View.GONE);
                            mAutoRefreshLayout.setVisibility(View.VISIBLE);
                            mAutoRefreshLayout.onLoadMoreFinish();
                        }
                    }
                    // Example: a refresh returning 10 rows at mPage 1 clears the list, adds 10
                    // rows and sets mPage to 2, so the next load-more asks for page 2.
                    mPage++;
                    mDatas.addAll(targetList);
                    mAutoRefreshLayout.notifyDataSetChanged();
                } else {//数据解析失败
                    mAutoRefreshLayout.onLoadMoreError();
                    ToastUtil.showToast(RefereeMessagesActivity.this, "解析数据失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the receiver stops getting broadcasts after
        // this activity is gone.
        mBroadcastManager.unregisterReceiver(mMessageDeletedReceiver);
    }
}
