/*
 * Lists data plan specifications from the server in a pull-to-refresh list and opens a detail
 * screen for the item the user taps. initWidget builds the views and then requests the list, and
 * pulling down from the top calls requestServer again. The HTTP callback ends the refresh
 * indicator, parses the body with fastjson and posts the result to mHandler. The success branch of
 * mHandler replaces the contents of datas, the list it shares with the adapter, with the first
 * group in returnInfo. The load-more callback is registered but has an empty body.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.FlowStoreAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.flow.FlowStoreInfo;
import com.wellanex.howard.bean.flow.SpecListBean;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FlowStoreActivity extends BaseActivity {

    /**
     * Message codes sent from the HTTP callback to mHandler; their only requirement is that they
     * differ from one another.
     */
    private static final int REQUEST_SUCCESS = 0x02;
    private static final int REQUEST_FAIL = 0x01;
    private static final int PARSE_ERROR = 0x03;

    private ImageView image_back;
    private TextView center_title_tv;
    private AutoRefreshLayout autorefresh_layout;

    /**
     * The adapter holds this same list. refreshData clears and refills it in place instead of
     * swapping the reference, so the adapter keeps seeing current data.
     */
    private List<SpecListBean> datas = new ArrayList<>();
    private FlowStoreAdapter adapter;

    private FlowStoreInfo flowStoreInfo;

    /**
     * One Intent is reused for every tap; each putExtra overwrites "specType" and setClass resets
     * the target.
     */
    private Intent intent;

    @Override
    public void setRootView() {
        setContentView(R.layout.flow_store_main_fragment);
    }


    @Override
    public void initData() {
        intent = new Intent();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        //初始化数据
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        autorefresh_layout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);

        center_title_tv.setText("流量超市");

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Only pulling from the start is enabled, which matches the empty onLoadMore below.
        autorefresh_layout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        adapter = new FlowStoreAdapter(this, datas);
        // A spacing of 1 dp is converted to pixels for the current screen density.
        autorefresh_layout.setItemSpacing(UiUtils.dip2px(this, 1));
        autorefresh_layout.setAdapter(adapter);
        autorefresh_layout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                requestServer();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // position is used directly as an index into datas, so it assumes the adapter shows datas
        // in the same order.
        adapter.setOnMyItemClickListener(new FlowStoreAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                intent.setClass(FlowStoreActivity.this, MineOverlyingActivity.class);
                intent.putExtra("specType", datas.get(position).getSpecType());
                startActivity(intent);
            }
        });
    }


    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }


    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * activity, so handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(FlowStoreActivity.this, "加载数据失败");
                    break;
                case REQUEST_SUCCESS:
                    // This is called for every success message before the server code is checked,
                    // so it runs even when the code is not 100.
                    autorefresh_layout.onLoadMoreSuccesse();
                    flowStoreInfo = (FlowStoreInfo) msg.obj;
                    if (flowStoreInfo.getCode() == 100) {
                        //刷新数据界面;
                        refreshData();
                    } else {
                        ToastUtil.showToast(FlowStoreActivity.this, flowStoreInfo.getMsg());
                    }
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(FlowStoreActivity.this, "解析数据错误");
                    break;
            }
        }

        ;
    };

    //刷新数据界面
    private void refreshData() {
        // returnInfo is a list of lists, and only the group at index 0 is shown, so a successful
        // response must contain at least one group.
        List<SpecListBean> list = flowStoreInfo.getReturnInfo().get(0);
        datas.clear();
        datas.addAll(list);
        // The change is announced through the layout, which wraps the adapter, rather than through
        // the adapter itself.
        autorefresh_layout.notifyDataSetChanged();
    }


    //请求流量包规格列表
    private void requestServer() {
        OkHttpUtils.post()
                .url("https://www.app-server.example/app/appFlow/findSpecList")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        // On failure both the refresh and load-more indicators are reset before
                        // the failure message is posted.
                        autorefresh_layout.onRefreshComplete();
                        autorefresh_layout.onLoadMoreError();
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        // The refresh indicator stops before parsing begins, so it stops even when
                        // parsing fails.
                        autorefresh_layout.onRefreshComplete();
                        try {
                            // This local variable hides the field of the same name; the field is
                            // set only when handleMessage receives the message.
                            FlowStoreInfo flowStoreInfo = JSON.parseObject(response, FlowStoreInfo.class);
                            Message msg = mHandler.obtainMessage();
                            msg.what = REQUEST_SUCCESS;
                            msg.obj = flowStoreInfo;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(PARSE_ERROR);
                        }

                    }
                });

    }
}
