/*
 * Shows a list of frequently asked questions loaded from a server, with pull-to-refresh and
 * tap-to-expand entries. On startup, initWidget builds the views and then calls requestServer. The
 * network callbacks stop the refresh indicator and post a result code to mHandler, which either
 * shows a toast or calls refreshData. refreshData refills the datas list in place, because the
 * adapter holds that same list instance.
 */
package com.wellanex.howard.activity;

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
import com.wellanex.howard.adapter.CommonTrobuleAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.TroubleInfo;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CommonTrobuleActivity extends BaseActivity {
    private TextView center_title_tv;
    private AutoRefreshLayout autorefresh_layout;
    private ImageView image_back;
    /**
     * Shared with the adapter, so it is changed only with clear and addAll and never reassigned.
     */
    private List<TroubleInfo.ReturnInfoBean> datas = new ArrayList<>();
    private CommonTrobuleAdapter adapter;
    private TroubleInfo troubleInfo;
    /**
     * The what codes sent to mHandler by the request callbacks.
     */
    private static final int REQUEST_FAIL = 0;
    private static final int REQUEST_SUCCESS = 1;
    private static final int PARSE_ERROR = 2;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_help_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // initView must run first, because the request callbacks use autorefresh_layout and the
        // adapter.
        initView();
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        center_title_tv.setText("常见问题");
        autorefresh_layout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only pull from the top is enabled, which is why onLoadMore below does nothing.
        autorefresh_layout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        adapter = new CommonTrobuleAdapter(CommonTrobuleActivity.this, datas);
        autorefresh_layout.setAdapter(adapter);
        //设置刷新监听
        autorefresh_layout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                requestServer();
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter.setOnMyItemClickListener(new CommonTrobuleAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes datas directly, so tapping row 2 flips datas.get(2)'s open
                // flag; the notify below rebinds the rows so the change shows.
                if(datas.get(position).isOpen()){//已打开,执行关闭
                    datas.get(position).setOpen(false);
                }else{
                    datas.get(position).setOpen(true);
                }
                //刷新列表
                autorefresh_layout.notifyDataSetChanged();
            }
        });

    }

    @Override
    public String getPageTitle() {
        // Reads the title set in initView, so it only works after initView has run.
        return center_title_tv.getText().toString();
    }


    /**
     * Built without an explicit looper, so it uses the looper of the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL://db.请求失败
                    ToastUtil.showToast(CommonTrobuleActivity.this, "加载数据失败");
                    break;
                case REQUEST_SUCCESS://db.请求成功
                    // Resets the load-more state on success, matching the onLoadMoreError call in
                    // the error path.
                    autorefresh_layout.onLoadMoreSuccesse();//重置状态
                    troubleInfo = (TroubleInfo) msg.obj;
                    // Only code 100 counts as success; any other code shows the server's own
                    // message.
                    if (troubleInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(CommonTrobuleActivity.this, troubleInfo.getMsg());
                    }
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(CommonTrobuleActivity.this, "解析数据错误");
                    break;

            }
        }

    };

    private void refreshData() {
        // returnInfo is a list of lists, and only its first inner list is shown. For example,
        // [[a,b],[c]] displays a and b, and an empty outer list clears the screen.
        List<TroubleInfo.ReturnInfoBean> list= troubleInfo.getReturnInfo().isEmpty() ? new ArrayList<>() : troubleInfo.getReturnInfo().get(0);
        datas.clear();
        datas.addAll(list);
        autorefresh_layout.notifyDataSetChanged();
    }

    private void requestServer() {
        OkHttpUtils
                .post()
                .url("https://www.service.example/app/appVisit/getFaqMsg")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        // Both refresh and load-more states are reset so the layout is not stuck
                        // in a loading state after a failure.
                        autorefresh_layout.onRefreshComplete();//重置状态
                        autorefresh_layout.onLoadMoreError();//重置状态
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        // Stopped before parsing, so the indicator ends even when parsing throws.
                        autorefresh_layout.onRefreshComplete();//重置状态
                        try {
                            // This local shadows the field; the field is only set later in
                            // mHandler. Any exception thrown here is reported as PARSE_ERROR.
                            TroubleInfo troubleInfo = JSON.parseObject(response, TroubleInfo.class);
                            Message msg = mHandler.obtainMessage();
                            msg.what = REQUEST_SUCCESS;
                            msg.obj = troubleInfo;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(PARSE_ERROR);
                        }
                    }
                });
    }
}
