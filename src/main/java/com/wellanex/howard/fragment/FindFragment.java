/*
 * Shows a pull-to-refresh list of find entries loaded from a remote endpoint. initView builds the
 * header and list views, and initData then wires the adapter to mDatas, hooks refresh and
 * load-more to requestServer, fires the first request and starts the submit service with the
 * stored user id. requestServer posts the query, and a parsed reply with code 100 goes to
 * refreshData, which merges the entries into mDatas and advances mPage. mPage is shared state: a
 * refresh resets it to 1, so the next result replaces the list instead of being appended.
 */
package com.wellanex.howard.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.FindListAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.FindInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FindFragment extends BaseFragment {

    private ImageView image_back;
    private TextView center_title_tv, tv_error;
    private AutoRefreshLayout mAutoRefreshLayout;
    /**
     * Given to the adapter by reference in initData, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<FindInfo.ReturnMsgBean> mDatas = new ArrayList<>();
    private FindListAdapter mAdapter;
    /**
     * Counts result loads starting at 1. At 1 the next result replaces mDatas; above 1 it is
     * appended. It is not sent with the request.
     */
    private int mPage = 1;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.main_find_fragment, null);
        image_back = (ImageView) viewById(view, R.id.image_back);
        center_title_tv = (TextView) viewById(view, R.id.center_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) viewById(view, R.id.autorefresh_layout);
        tv_error = (TextView) viewById(view, R.id.tv_error);

        // The back arrow and back text are hidden, which leaves only the title in the header.
        image_back.setVisibility(View.GONE);
        view.findViewById(R.id.tv_back).setVisibility(View.GONE);
        center_title_tv.setText("发现");

        return view;
    }

    /**
     * Reads back the title set in initView, so initView must have run first.
     */
    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    protected void initData() {
        super.initData();

        PreferenceUtils preferenceUtils = new PreferenceUtils(getActivity());
        // Can be null when nothing is stored under the login key; the submit call below then uses
        // user id "0".
        LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        mAdapter = new FindListAdapter(getActivity(), mDatas);
        // Item spacing of 8 dp, converted to pixels for the screen density.
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(getActivity(), 8));
        mAutoRefreshLayout.setAdapter(mAdapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Resetting mPage before the request makes refreshData clear the old list instead
                // of appending to it.
                mPage = 1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                // mPage is left as it is, so this result is appended to the entries already shown.
                requestServer();
            }
        });

        requestServer();

        SubmitService.startSubmitService("发现栏目", loginInfo == null ? "0" : loginInfo.getUserId());
    }

    private void requestServer() {
        // 判断网络是否正常
        if (!isNetwork(getActivity())) {
            // When offline, only the refresh indicator is stopped; no request is sent and no
            // message is shown.
            mAutoRefreshLayout.onRefreshComplete();
        } else {
            showProgressDialog("正在加载数据...");

            OkHttpUtils
                    .post()
                    .url("https://www.service.example/app/appStateless/queryFindList")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            OLog.d(FindListAdapter.class.getSimpleName(), "onError:" + e.getMessage());

                            cancelProgressDialog();
                            mAutoRefreshLayout.onRefreshComplete();
                            mAutoRefreshLayout.onLoadMoreError();
                            ToastUtil.showToast(getActivity(), "加载数据失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            OLog.d(FindListAdapter.class.getSimpleName(), "onResponse:" + response);

                            cancelProgressDialog();
                            // Only the refresh indicator is stopped here; refreshData sets the
                            // load-more state after parsing.
                            mAutoRefreshLayout.onRefreshComplete();

                            try {
                                // A parse failure, or any exception thrown inside refreshData,
                                // lands in the catch below and shows the parse-failure toast.
                                FindInfo findInfo = JSON.parseObject(response, FindInfo.class);
                                if (findInfo == null) {
                                    ToastUtil.showToast(getActivity(), "加载数据失败");
                                } else {
                                    // Only code 100 counts as success; any other code shows the
                                    // server's msg text.
                                    if (findInfo.getCode() == 100) {
                                        refreshData(findInfo);
                                    } else {
                                        ToastUtil.showToast(getActivity(), findInfo.getMsg());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(getActivity(), "解析数据失败");
                            }
                        }
                    });
        }
    }

    /**
     * A non-empty result reports load-more success. An empty result on page 1 swaps the list for a
     * "no data" text, and on a later page marks load-more as finished and keeps the list visible.
     * Example: mPage 1 with 5 entries clears mDatas, adds 5 and sets mPage to 2; a load-more
     * returning 3 gives 8 entries and mPage 3.
     */
    private void refreshData(FindInfo findInfo) {
        if (findInfo.getReturnMsg() != null) {
            if (findInfo.getReturnMsg().size() > 0) {
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {
                if (mPage == 1) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("暂无数据~");
                    mAutoRefreshLayout.setVisibility(View.GONE);
                } else {
                    tv_error.setVisibility(View.GONE);
                    mAutoRefreshLayout.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.onLoadMoreFinish();
                }
            }
            // The clear comes after the empty check, so an empty first-page result also empties
            // the list.
            if (mPage == 1) {
                mDatas.clear();
            }
            // mPage advances even when the result is empty.
            mPage++;
            mDatas.addAll(findInfo.getReturnMsg());
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {
            // A reply without returnMsg counts as a load-more error and leaves the list unchanged.
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(getContext(), "加载数据失败");
        }
    }
}
