/*
 * Shows a paged, pull-to-refresh list of items about to be drawn, requested ten per page, and
 * opens a detail screen for a tapped item. initData wires the list, the refresh listener and the
 * item click handler, then requests the first page. Both refresh and load-more call requestServer,
 * which reads the JSON status field before full parsing and passes successful results to
 * refreshData. mPage and mDatas are shared state: a refresh resets mPage to 1, each handled page
 * or a status 99 reply advances it, and the adapter renders mDatas directly.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.adapter.WillOpenAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 将要开奖页面
 */
public class WillOpenFragment extends BaseFragment {


    private ImageView image_back;
    private TextView center_title_tv;

    private AutoRefreshLayout mAutoRefreshLayout;
    private TextView tv_error;

    /**
     * Backing list given to the adapter in initData; refreshData changes it in place, so it must
     * not be reassigned.
     */
    private List<WillOpenInfo.DataBean> mDatas = new ArrayList<>();
    private WillOpenAdapter mAdapter;
    /**
     * Page the next request sends; it stays unchanged on network or parse failure, so load-more
     * retries the same page.
     */
    private int mPage = 1;

    @Override
    protected View initView() {

        View view = View.inflate(getActivity(), R.layout.will_open_main_fragment, null);

        image_back = (ImageView) view.findViewById(R.id.image_back);
        center_title_tv = (TextView) view.findViewById(R.id.center_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) view.findViewById(R.id.autorefresh_layout);
        tv_error = (TextView) view.findViewById(R.id.tv_error);

        // The back arrow and back text are hidden; only the centre title is shown.
        image_back.setVisibility(View.GONE);
        view.findViewById(R.id.tv_back).setVisibility(View.GONE);
        center_title_tv.setText("即将开奖");

        return view;
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    protected void initData() {
        // Runs BaseFragment's initData before this fragment's own setup.
        super.initData();
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        mAdapter = new WillOpenAdapter(getActivity(),mDatas);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(getActivity(), 5.0F));
        mAutoRefreshLayout.setAdapter(mAdapter); // 设置适配器
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, so refreshData clears the list before adding the
                // new items.
                mPage = 1;
                requestServer();
            }
            @Override
            public void onLoadMore() {
                requestServer();
            }
        });

        mAdapter.setItemClickListener(new ListItemClickListener<WillOpenInfo.DataBean>() {
            @Override
            public void onItemClick(WillOpenInfo.DataBean willOpenInfo) {
                // Passes the tapped item's activity id and commodity id as int extras named
                // "activityId" and "commodityId".
                Intent intent = new Intent(getActivity(),MyOpenDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("activityId",willOpenInfo.getActivity().getId());
                bundle.putInt("commodityId",willOpenInfo.getActivity().getCommodityId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        requestServer();

    }

    /**
     * 加载数据
     */
    private void requestServer() {
        // When offline this only stops the refresh indicator, with no toast.
        if (!isNetwork(getActivity())) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }

        showProgressDialog("正在加载数据...");
        // Sends the current page with a fixed pageSize of 10.
        OkHttpUtils.post().url("https://www.prizeshop.example/hydbWS/json/hydb/commodity_searchOneWillTheLottery.ws")
                .addParams("page", mPage + "")
                .addParams("pageSize","10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(WillOpenFragment.class.getSimpleName(),"onError:"+e.getMessage());
                        cancelProgressDialog();
                        mAutoRefreshLayout.onRefreshComplete();
                        mAutoRefreshLayout.onLoadMoreError();
                        ToastUtil.showToast(getActivity(),"加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(WillOpenFragment.class.getSimpleName(),"onResponse:"+response);
                        cancelProgressDialog();
                        mAutoRefreshLayout.onRefreshComplete();
                        try {
                            // optInt reads a missing status as 0, so such a reply still goes down
                            // the parse path; malformed JSON throws and ends in the catch below.
                            int status = new JSONObject(response).optInt("status");
                            if (status == 0) {
                                WillOpenInfo willOpenInfo = JSON.parseObject(response,WillOpenInfo.class);
                                if (willOpenInfo == null) {
                                    ToastUtil.showToast(getActivity(),"加载数据失败");
                                    return;
                                }
                                refreshData(willOpenInfo);
                                OLog.d(WillOpenFragment.class.getSimpleName(),willOpenInfo.toString());
                            }else if (status == 97) {
                                ToastUtil.showToast(getActivity(),"参数异常");
                            }else if (status == 99) {
                                mAutoRefreshLayout.onLoadMoreFinish();
                                mPage++;
                            }else if (status == 100) {
                                ToastUtil.showToast(getActivity(),"服务异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(getActivity(),"解析数据失败");
                        }
                    }
                });

    }

    /**
     * 刷新数据源
     * @param willOpenInfo 将要开奖实体
     */
    private void refreshData(WillOpenInfo willOpenInfo) {
        List<WillOpenInfo.DataBean> returnInfo = willOpenInfo.getData();
        if (returnInfo == null) {
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(getContext(),"加载数据失败");
            return;
        }
        // Unlike the share list, page 1 is cleared here whatever the size, so an empty refresh
        // also empties the list. Example: a refresh returning 0 items shows the empty message,
        // clears mDatas and moves mPage to 2.
        if (returnInfo.size() > 0) {
            mAutoRefreshLayout.onLoadMoreSuccesse();
        }else if (mPage == 1) {
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText("暂无开奖信息，敬请期待~");
            mAutoRefreshLayout.setVisibility(View.GONE);
        }else {
            tv_error.setVisibility(View.GONE);
            mAutoRefreshLayout.setVisibility(View.VISIBLE);
            mAutoRefreshLayout.onLoadMoreFinish();
        }
        if (mPage == 1) {
            mDatas.clear();
        }
        mPage++;
        // getData() returns the list already checked for null above, so addAll cannot receive null
        // here.
        mDatas.addAll(willOpenInfo.getData());
        mAutoRefreshLayout.notifyDataSetChanged();
    }
}
