/*
 * Shows a pull-to-refresh list of spec items loaded from the server, and opens
 * MineOverlyingActivity for a tapped item. initData sets up the list and calls requestServer. The
 * HTTP callback parses the JSON into a FlowStoreInfo and posts a message to mHandler, whose what
 * value picks the outcome: 1 for a network error, 2 for a parsed object, 3 for a null or
 * unparsable body. Only case 2 with code 100 calls refreshData, which copies the first inner list
 * into datas, the list the adapter reads.
 */
package com.test.vest.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.adapter.FlowStoreAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.flow.FlowStoreInfo;
import com.wellanex.howard.bean.flow.SpecListBean;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FlowStoreFragment_Vest extends BaseFragment {
    private ImageView image_back;
    private TextView center_title_tv;
    private AutoRefreshLayout autorefresh_layout;
    /**
     * The adapter is built on this same list instance, so refreshData must clear and refill it in
     * place rather than assign a new list, or the adapter would keep showing the old items.
     */
    private List<SpecListBean> datas = new ArrayList<>();
    private FlowStoreAdapter adapter;
    private Intent intent;
    /**
     * Holds the last parsed response; mHandler sets it in case 2, and refreshData reads it.
     */
    private FlowStoreInfo flowStoreInfo;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.flow_store_main_fragment, null);
        image_back = (ImageView) view.findViewById(R.id.image_back);
        // The text back button is hidden here and the image back button in initData, so this page
        // shows no back control.
        view.findViewById(R.id.tv_back).setVisibility(View.GONE);
        center_title_tv = (TextView) view.findViewById(R.id.center_title_tv);
        autorefresh_layout = (AutoRefreshLayout) view.findViewById(R.id.autorefresh_layout);
        return view;
    }

    /**
     * Precondition: flowStoreInfo holds at least one inner list. Only the first inner list (index
     * 0) is shown; an empty outer list would throw here.
     */
    private void refreshData() {
        List<SpecListBean> list = flowStoreInfo.getReturnInfo().get(0);
        datas.clear();
        datas.addAll(list);
        // Tells the layout to redraw after datas was changed in place.
        autorefresh_layout.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        super.initData();
        // One Intent is reused for every item tap; each tap overwrites its target class and its
        // "specType" extra.
        intent = new Intent();
        image_back.setVisibility(View.GONE);
        center_title_tv.setText("流量超市");
        // Only pull-down refresh is enabled, so onLoadMore below is not expected to fire.
        autorefresh_layout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        adapter = new FlowStoreAdapter(getActivity(), datas);
        // Converts 1 dp into pixels for the gap between rows, for example 3 px on a screen with a
        // density of 3.0.
        autorefresh_layout.setItemSpacing(UiUtils.dip2px(getActivity(), 1));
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

        adapter.setOnMyItemClickListener(new FlowStoreAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                intent.setClass(getActivity(), MineOverlyingActivity.class);
                // position indexes datas, the same list the adapter draws from, so the tapped row
                // and its specType match.
                intent.putExtra("specType", datas.get(position).getSpecType());
                startActivity(intent);
            }
        });

        // Loads the first page as soon as the views are set up, without waiting for a pull.
        requestServer();
    }

    @Override
    public String getPageTitle() {
        // Returns the title text that initData set on center_title_tv.
        return center_title_tv.getText().toString();
    }

    private void requestServer() {
        // With no network, the refresh spinner is stopped at once and no request or progress
        // dialog starts.
        if (!isNetwork(getActivity())) {
            autorefresh_layout.onRefreshComplete();
            return;
        }
        showProgressDialog("正在加载数据...");
        String url = "https://www.flowshop.example/flowapi/appFlow/findSpecList";
        OkHttpUtils.post()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d("TAG", "onError:" + e.getMessage());
                        // Each callback path closes the progress dialog and the refresh spinner
                        // before it hands off to mHandler.
                        cancelProgressDialog();
                        autorefresh_layout.onRefreshComplete();
                        autorefresh_layout.onLoadMoreError();
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d("TAG", "onResponse:" + response);
                        cancelProgressDialog();
                        autorefresh_layout.onRefreshComplete();
                        try {
                            // A local variable; the field is only set later on the handler, so the
                            // UI state changes in a single place.
                            FlowStoreInfo flowStoreInfo = JSON.parseObject(response, FlowStoreInfo.class);
                            Message msg = mHandler.obtainMessage();
                            // A null parse result is sent as what 3, the same case as a parse
                            // exception.
                            msg.what = flowStoreInfo == null ? 3 : 2;
                            msg.obj = flowStoreInfo;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(3);
                        }
                    }
                });
    }


    /**
     * Created with the default constructor, so it uses the looper of the thread that builds the
     * fragment. All list and toast work happens there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment has left its activity; in that case they are
            // dropped, so the UI and toasts are not touched.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(getActivity(), "加载数据失败");
                    break;
                case 2:
                    // Runs for every parsed response, even one whose code is not 100.
                    autorefresh_layout.onLoadMoreSuccesse();
                    flowStoreInfo = (FlowStoreInfo) msg.obj;
                    // Only code 100 updates the list; any other code shows the server's msg text
                    // and leaves datas unchanged.
                    if (flowStoreInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(getActivity(), flowStoreInfo.getMsg());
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
}
