/*
 * Shows the user's exchange records in a list, for the user whose LoginInfo the launching Intent
 * carries under "loginInfo". initWidget builds the views and the adapter, then posts the user id
 * and token to the server once. The HTTP callback parses the body with fastjson and passes the
 * result to mHandler as a Message whose what field is one of three codes. handleMessage then
 * either shows a toast or appends the returned records to datas, the list it shares with the
 * adapter, and redraws the list.
 */
package com.wellanex.howard.activity;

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
import com.wellanex.howard.adapter.ExchangeRecordAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.templet.DeviceReturnInfo;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ExchangeRecordActivity extends BaseActivity {

    /**
     * Message codes sent from the HTTP callback to mHandler; their only requirement is that they
     * differ from one another.
     */
    private static final int REQUEST_FAIL = 0;
    private static final int REQUEST_SUCCESS = 1;
    private static final int PARSE_ERROR = 2;

    private TextView center_title_tv;
    private ImageView image_back;
    private ListView listview;

    /**
     * The adapter holds this same list, so records added here appear once notifyDataSetChanged is
     * called.
     */
    private List<DeviceReturnInfo.ReturnInfoBean> datas = new ArrayList<>();
    private ExchangeRecordAdapter adapter;

    private LoginInfo loginInfo;
    private DeviceReturnInfo deviceReturnInfo;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * activity, so handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(ExchangeRecordActivity.this, "加载数据失败");
                    break;

                case REQUEST_SUCCESS:
                    deviceReturnInfo = (DeviceReturnInfo) msg.obj;
                    // Code 100 means success; any other code shows the server's msg. Records are
                    // appended without clearing, so each successful call adds to whatever is
                    // already listed.
                    if (deviceReturnInfo.getCode() == 100) {
                        datas.addAll(deviceReturnInfo.getReturnInfo());
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(ExchangeRecordActivity.this, deviceReturnInfo.getMsg());
                    }
                    break;

                case PARSE_ERROR:
                    ToastUtil.showToast(ExchangeRecordActivity.this, "解析数据错误");
                    break;
            }
        }

        ;
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.exchange_record_activity);
    }

    @Override
    public void initData() {
        // requestServer reads the user id and token from loginInfo, so the launching Intent must
        // carry a LoginInfo under "loginInfo".
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // initView must run before requestServer because it creates the adapter that the success
        // branch of handleMessage notifies.
        initView();
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        listview = (ListView) findViewById(R.id.listview);

        center_title_tv.setText("换货记录");

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ExchangeRecordAdapter(this, datas);
        listview.setAdapter(adapter);
    }

    @Override
    public String getPageTitle() {
        // Reads the text the title view currently shows, so the result is only valid after
        // initView has set it.
        return center_title_tv.getText().toString();
    }

    public void requestServer() {
        // The request sends only the user id and token and no paging parameter, so all records
        // come back in one response.
        OkHttpUtils.post()
                .url("https://www.app-server.example/app/appEquipment/findEquipmentSwopAll")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        // A network failure only shows a toast, and the list keeps whatever it
                        // already held.
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            // This local variable hides the field of the same name; the field is
                            // set only when handleMessage receives the message. Any exception
                            // thrown by the parse is turned into PARSE_ERROR.
                            DeviceReturnInfo deviceReturnInfo = JSON.parseObject(response, DeviceReturnInfo.class);
                            // obtainMessage takes a Message from the pool with its target already
                            // set to mHandler.
                            Message msg = mHandler.obtainMessage();
                            msg.what = REQUEST_SUCCESS;
                            msg.obj = deviceReturnInfo;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            Log.d("TAG", "数据解析错误");
                            mHandler.sendEmptyMessage(PARSE_ERROR);
                        }
                    }
                });
    }
}
