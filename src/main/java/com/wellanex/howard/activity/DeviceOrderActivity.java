/*
 * Lists the user's device orders. initWidget sets up the ListView with an adapter over datas, then
 * POSTs the saved userId and token to the order-list endpoint. The callback parses the reply into
 * DeviceOrderInfo and hands it to mHandler as message 2. It sends 1 on a network error and 3 when
 * parsing throws. On code 100, refreshData copies the first inner list of results into datas and
 * refreshes the adapter; any other code toasts the server's msg.
 */
package com.wellanex.howard.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.UserOrderAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DeviceOrderInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DeviceOrderActivity extends BaseActivity {

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    private DeviceOrderInfo deviceOrderInfo;
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView tv_no_order;
    private UserOrderAdapter adapter;
    private ListView listview;
    /**
     * The adapter is built over this same list instance, so rows added here appear after
     * notifyDataSetChanged.
     */
    private List<DeviceOrderInfo.ReturnInfoBean> datas = new ArrayList<>();
    /**
     * Message codes: 1 is a network failure, 2 carries the parsed reply in obj, and 3 is a parse
     * error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    ToastUtil.showToast(DeviceOrderActivity.this, "加载数据失败");
                    break;
                }
                case 2: {
                    deviceOrderInfo = (DeviceOrderInfo) msg.obj;
                    // Any code but 100 shows the server's msg and leaves the list as it is.
                    if (deviceOrderInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(DeviceOrderActivity.this, deviceOrderInfo.getMsg());
                    }
                    break;
                }
                case 3: {
                    ToastUtil.showToast(DeviceOrderActivity.this, "解析数据错误");
                    break;
                }
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.device_order_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_no_order = (TextView) findViewById(R.id.tv_no_order);
        listview = (ListView) findViewById(R.id.listview);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        center_title_tv.setText("我的订单");
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.mine_bg)));
        // Sets a 10 dp gap between orders, converted to pixels and filled with the mine_bg colour.
        listview.setDividerHeight(UiUtils.dip2px(10));
        adapter = new UserOrderAdapter(this, datas);
        listview.setAdapter(adapter);
    }

    private void refreshData() {
        // returnInfo is a list of lists, and only the first inner list is shown. A null or empty
        // value at either level shows the empty-order label instead.
        if (deviceOrderInfo.getReturnInfo() != null
                && deviceOrderInfo.getReturnInfo().size() > 0
                && deviceOrderInfo.getReturnInfo().get(0) != null
                && deviceOrderInfo.getReturnInfo().get(0).size() > 0) {

            tv_no_order.setVisibility(View.GONE);

            // Rows are appended to whatever datas already holds; nothing is cleared first.
            datas.addAll(deviceOrderInfo.getReturnInfo().get(0));
            adapter.notifyDataSetChanged();
        } else {
            tv_no_order.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    public void requestServer() {
        OkHttpUtils
                .post()
                .url("https://www.service-host.example/app/appEquipment/findEquipmentOrderList")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            // This local shadows the field, which is set only in handleMessage
                            // once the message arrives.
                            DeviceOrderInfo deviceOrderInfo = JSON.parseObject(response, DeviceOrderInfo.class);
                            Message msg = mHandler.obtainMessage();
                            msg.obj = deviceOrderInfo;
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            Log.d("TAG", "数据解析错误");
                            mHandler.sendEmptyMessage(3);
                        }

                    }
                });
    }
}
