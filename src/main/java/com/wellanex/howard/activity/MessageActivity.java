/*
 * Shows the signed-in user's messages in a paged pull-to-refresh layout and lets the user delete
 * all of them at once. requestData fills the shared params map for either the list query or the
 * delete-all call, and requestServer posts it. The response callback advances mPage, accumulates
 * messages in datas and rebuilds templetList, the adapter's section list, before notifying the
 * layout. A local broadcast keeps screens in sync: a delete here sends the message_deleted action
 * flagged mine, and the receiver reloads from page 1 only for broadcasts not flagged mine.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.MessageMainAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.jsonparse.ParseAccountUtil;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MessageActivity extends BaseActivity {

    private TextView center_title_tv, right_title_tv;
    private ImageView image_back;
    private Map<String, String> params = new HashMap<>();
    /**
     * Sections handed to MessageMainAdapter; rebuilt on every successful list response.
     */
    private List<TempletEntity> templetList = new ArrayList<>();//存储返回的数据
    /**
     * Messages accumulated across loaded pages; cleared on refresh, on a delete broadcast from
     * elsewhere and after a successful delete-all.
     */
    private List<MessageInfo> datas = new ArrayList<>();
    private LoginInfo loginInfo;
    /**
     * Next page to request; starts at 1 and is incremented only after a successful list response.
     */
    private int mPage = 1;
    private static final int DELETE_ALL_MESSAGE_CODE = 0;//删除所有消息
    private static final int FIND_MESSAGE_LIST_CODE = 1;//查询我的消息列表
    private LocalBroadcastManager mBroadcastManager;
    private AutoRefreshLayout mAutoRefreshLayout;
    private MessageMainAdapter adapter;


    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_message_activity);
    }

    @Override
    public void initData() {
        // Every request dereferences loginInfo, so the activity needs the loginInfo serializable
        // extra.
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Initial load of page 1, made after the layout and adapter exist so the callback can
        // update them.
        requestData(FIND_MESSAGE_LIST_CODE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);

        center_title_tv.setText("我的消息");
        right_title_tv.setText("一键清除");
        right_title_tv.setVisibility(View.VISIBLE);

        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new MessageMainAdapter(this, templetList);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 1));//设置item间距
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                //下拉刷新从第一页重新加载
                datas.clear();
                mPage = 1;
                requestData(FIND_MESSAGE_LIST_CODE);
            }

            @Override
            public void onLoadMore() {
                // Load more requests mPage, which is already one past the last loaded page.
                requestData(FIND_MESSAGE_LIST_CODE);
            }
        });
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellanex.flow.message_deleted");
        mBroadcastManager.registerReceiver(mMessageDeletedReceiver, intentFilter);
    }

    private BroadcastReceiver mMessageDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String flag = intent.getStringExtra("flag");
            // Broadcasts flagged mine come from this activity's own delete-all, which already
            // cleared datas, so only deletions from other screens trigger a reload from page 1.
            if (action.equals("com.wellanex.flow.message_deleted") && !"mine".equals(flag)) {
                datas.clear();
                mPage = 1;
                requestData(FIND_MESSAGE_LIST_CODE);
            }
        }
    };

    @Override
    public String getPageTitle() {
        // Returns the title text set in initView, so initView must have run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv://一键删除
                // Delete-all is sent only when loaded messages exist; with none loaded the user
                // just gets a toast.
                if (datas.size() > 0) {
                    requestData(DELETE_ALL_MESSAGE_CODE);
                } else {
                    ToastUtil.showToast(MessageActivity.this, "暂无消息");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求服务器
     */
    public void requestData(int requestCode) {
        // The same params map is reused for every request, so it is cleared first; the list
        // endpoint is the default and the delete case swaps in the delete endpoint. An unknown
        // code posts to the list endpoint with empty params.
        params.clear();
        String url = "https://www.service.example/api/appAccount/findUserMsg";
        switch (requestCode) {
            case DELETE_ALL_MESSAGE_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("onekeyFlag", "Y");
                params.put("token", loginInfo.getToken());
                url = "https://www.service.example/api/appAccount/deleteUserMsg";
                break;
            case FIND_MESSAGE_LIST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("page", mPage + "");
                params.put("token", loginInfo.getToken());
                break;
            default:
                break;
        }
        requestServer(url, params, requestCode);
    }

    public void requestServer(String url, Map<String, String> params, final int requestCode) {
        OkHttpUtils.post().
                url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure ends both refresh and load-more indicators; mPage is
                        // unchanged, so the next load retries the same page.
                        Log.d("TAG", "onError:" + e.getMessage());
                        mAutoRefreshLayout.onRefreshComplete();
                        mAutoRefreshLayout.onLoadMoreError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        // The refresh indicator is ended on every response before parsing;
                        // load-more state is set later by outcome.
                        mAutoRefreshLayout.onRefreshComplete();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");

                            String unreadReferrerCount = jsonObject.optString("unreadReferrerCount");

                            // "100" is the server's success code; any other code shows the
                            // server's msg text.
                            if ("100".equals(responseCode)) {
                                if (requestCode == FIND_MESSAGE_LIST_CODE) {//查询我的消息列表
                                    // Page 2 is requested next after page 1 succeeds, and so on.
                                    // templetList is rebuilt from scratch: an optional header
                                    // section when unreadReferrerCount is present and not
                                    // negative, then the message section. E.g. a response with
                                    // unreadReferrerCount 3 gives two sections, while one without
                                    // that key gets optInt's default of -1 and only the message
                                    // section.
                                    mPage++;
                                    templetList.clear();
                                    if (jsonObject.optInt("unreadReferrerCount", -1) >= 0){
                                        TempletEntity entity = new TempletEntity(1, 9, unreadReferrerCount);
                                        templetList.add(entity);
                                    }
                                    List<MessageInfo> list = ParseAccountUtil.parseUserMessage(jsonObject);
                                    updateState(list);
                                } else  if (requestCode == DELETE_ALL_MESSAGE_CODE) {
                                    //发送广播
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "mine");//标识谁发的广播，不是自己发的，自己接收到广播后需要刷新界面
                                    intent.setAction("com.wellanex.flow.message_deleted");
                                    LocalBroadcastManager.getInstance(MessageActivity.this).sendBroadcast(intent);

                                    // Local messages are cleared after notifying other screens;
                                    // this activity's own receiver ignores the broadcast because
                                    // of the mine flag.
                                    datas.clear();
                                    mAutoRefreshLayout.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showToast(MessageActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            // Unparseable response text ends load-more as an error and toasts a
                            // parse failure.
                            mAutoRefreshLayout.onLoadMoreError();
                            ToastUtil.showToast(MessageActivity.this, "解析数据失败");
                        }
                    }

                    // A non-null list is appended to datas and the message section is added; an
                    // empty page tells the layout there is nothing more to load. E.g. pages of 10
                    // and 5 and then 0 messages leave 15 in datas and end loading. A null list is
                    // treated as a parse failure.
                    private void updateState(List<MessageInfo> targetList) {
                        if (targetList != null) {
                            if (targetList.size() > 0) {
                                mAutoRefreshLayout.onLoadMoreSuccesse();
                            } else {
                                mAutoRefreshLayout.onLoadMoreFinish();
                            }
                            datas.addAll(targetList);

                            TempletEntity messageEntity = new TempletEntity(1, 6, MessageActivity.this.datas);
                            templetList.add(messageEntity);
                            mAutoRefreshLayout.notifyDataSetChanged();
                        } else {
                            mAutoRefreshLayout.onLoadMoreError();
                            ToastUtil.showToast(MessageActivity.this, "解析数据失败");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in registerBroadcast so it stops reloading after the
        // activity is gone.
        mBroadcastManager.unregisterReceiver(mMessageDeletedReceiver);
    }
}
