/*
 * Shows the progress of a device exchange as a row of step icons joined by connector lines, plus
 * the courier details. The record comes either from the intent extra "deviceReturnInfo" or, when
 * that extra is absent, from a POST that sends the saved login's userId and token. The network
 * callbacks post REQUEST_SUCCESS, REQUEST_FAIL or PARSE_ERROR messages to mHandler. handleMessage
 * then either calls updateUI or shows a toast. updateUI reads only the first entry of the returned
 * list and switches views by its status and affirm flag.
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
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.templet.DeviceReturnInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

public class DeviceExchangeStateActivity extends BaseActivity {

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * The values of what for messages that requestServer's callbacks send to mHandler;
     * handleMessage switches on them.
     */
    private static final int REQUEST_FAIL = 0;
    private static final int REQUEST_SUCCESS = 1;
    private static final int PARSE_ERROR = 2;
    private DeviceReturnInfo deviceReturnInfo;
    /**
     * Holds the first element of deviceReturnInfo's list and is kept across updateUI calls;
     * updateUI draws nothing while it is null.
     */
    private DeviceReturnInfo.ReturnInfoBean stateBean;
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView tv_company_name;
    private TextView tv_express_date;
    private TextView tv_express_number;
    private TextView tv_receive_date;
    private TextView tv_receive_ok;
    private TextView tv_receive_no;
    /**
     * Steps two and three each have three stacked icons (not finished, in progress, finished), and
     * step four has two; updateUI makes one visible and hides the others.
     */
    private ImageView image_nofinish_two;
    private ImageView image_finishing_two;
    private ImageView image_finished_two;
    /**
     * The plain and "downing" connectors below a step are alternatives that updateUI swaps in the
     * same way as the step icons.
     */
    private View view_two_down;
    private View view_two_downing;
    private ImageView image_nofinish_three;
    private ImageView image_finishing_three;
    private ImageView image_finished_three;
    private View view_three_up;
    private View view_three_down;
    private View view_three_downing;
    private ImageView image_nofinish_four;
    private ImageView image_finished_four;
    private View view_four_up;

    /**
     * Built while the activity is created on the main thread, so handleMessage runs on that thread
     * and may change views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL: {
                    ToastUtil.showToast(DeviceExchangeStateActivity.this, "加载数据失败");
                    break;
                }
                case REQUEST_SUCCESS: {
                    deviceReturnInfo = (DeviceReturnInfo) msg.obj;
                    // Only code 600 is drawn; any other code shows the server's own msg text and
                    // leaves the views unchanged.
                    if (deviceReturnInfo.getCode() == 600) {
                        updateUI();
                    } else {
                        ToastUtil.showToast(DeviceExchangeStateActivity.this, deviceReturnInfo.getMsg());
                    }
                    break;
                }

                case PARSE_ERROR: {
                    ToastUtil.showToast(DeviceExchangeStateActivity.this, "解析数据错误");
                    break;
                }
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_device_exchanging_activity);
    }

    @Override
    public void initData() {
        // Null when the caller passed no record; initWidget then fetches one from the server.
        deviceReturnInfo = (DeviceReturnInfo) this.getIntent().getSerializableExtra("deviceReturnInfo");
        preferenceUtils = new PreferenceUtils(this);
        // requestServer reads userId and token from this saved login.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // A record passed in through the intent is drawn at once, with no network call.
        if (deviceReturnInfo == null){
            requestServer();
        }else {
            updateUI();
        }
    }

    private void initView() {
        image_back = (ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);

        tv_company_name = (TextView)findViewById(R.id.tv_company_name);
        tv_express_date = (TextView)findViewById(R.id.tv_express_date);
        tv_express_number = (TextView)findViewById(R.id.tv_express_number);
        tv_receive_date = (TextView)findViewById(R.id.tv_receive_date);
        tv_receive_ok = (TextView)findViewById(R.id.tv_receive_ok);
        tv_receive_no = (TextView)findViewById(R.id.tv_receive_no);

        image_nofinish_two = (ImageView)findViewById(R.id.image_nofinish_two);
        image_finishing_two = (ImageView)findViewById(R.id.image_finishing_two);
        image_finished_two = (ImageView)findViewById(R.id.image_finished_two);
        view_two_down = findViewById(R.id.view_two_down);
        view_two_downing = findViewById(R.id.view_two_downing);

        image_nofinish_three = (ImageView)findViewById(R.id.image_nofinish_three);
        image_finishing_three = (ImageView)findViewById(R.id.image_finishing_three);
        image_finished_three = (ImageView)findViewById(R.id.image_finished_three);
        view_three_up = findViewById(R.id.view_three_up);
        view_three_down = findViewById(R.id.view_three_down);
        view_three_downing = findViewById(R.id.view_three_downing);

        image_nofinish_four = (ImageView)findViewById(R.id.image_nofinish_four);
        image_finished_four = (ImageView)findViewById(R.id.image_finished_four);
        view_four_up = findViewById(R.id.view_four_up);

        center_title_tv.setText("MIFI设备换货中");
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    private void updateUI() {
        // Only index 0 is used. If the list is empty, stateBean keeps its earlier value, which is
        // null on the first call, so nothing is drawn.
        if (deviceReturnInfo.getReturnInfo().size() > 0){
            stateBean = deviceReturnInfo.getReturnInfo().get(0);
        }
        if (stateBean != null){
            // Statuses other than 1 and 2 leave every view untouched.
            switch (stateBean.getStatus()) {
                case 1: {
                    // With flag "Y", the courier data and receive date are shown. Step three
                    // becomes the in-progress step, with its downward connector in the in-progress
                    // style, and step four stays not finished.
                    if (stateBean.getAffirmFlag().equals("Y")) {
                        tv_company_name.setText(stateBean.getExpressFirm());
                        tv_express_date.setText(stateBean.getCreateDate());
                        tv_express_number.setText(stateBean.getExpressNo());
                        tv_receive_ok.setVisibility(View.VISIBLE);
                        tv_receive_date.setVisibility(View.VISIBLE);
                        tv_receive_no.setVisibility(View.GONE);
                        tv_receive_date.setText(stateBean.getAffirmDate());
                        image_nofinish_three.setVisibility(View.INVISIBLE);
                        image_finished_three.setVisibility(View.INVISIBLE);
                        image_finishing_three.setVisibility(View.VISIBLE);
                        view_three_down.setVisibility(View.INVISIBLE);
                        view_three_downing.setVisibility(View.VISIBLE);
                        image_nofinish_four.setVisibility(View.VISIBLE);
                        image_finished_four.setVisibility(View.INVISIBLE);
                        view_four_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                    }else {
                        tv_company_name.setText(stateBean.getExpressFirm());
                        tv_express_date.setText(stateBean.getCreateDate());
                        tv_express_number.setText(stateBean.getExpressNo());
                        tv_receive_ok.setVisibility(View.GONE);
                        tv_receive_date.setVisibility(View.GONE);
                        tv_receive_no.setVisibility(View.VISIBLE);
                        image_nofinish_two.setVisibility(View.INVISIBLE);
                        image_finished_two.setVisibility(View.INVISIBLE);
                        image_finishing_two.setVisibility(View.VISIBLE);
                        view_two_down.setVisibility(View.INVISIBLE);
                        view_two_downing.setVisibility(View.VISIBLE);
                        image_nofinish_three.setVisibility(View.VISIBLE);
                        image_finished_three.setVisibility(View.INVISIBLE);
                        image_finishing_three.setVisibility(View.INVISIBLE);
                        view_three_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_three_down.setVisibility(View.VISIBLE);
                        view_three_down.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_three_downing.setVisibility(View.INVISIBLE);
                        image_nofinish_four.setVisibility(View.VISIBLE);
                        image_finished_four.setVisibility(View.INVISIBLE);
                        view_four_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                    }
                    break;
                }
                case 2: {
                    // Status 2 fills the courier and receive fields just as status 1 with flag "Y"
                    // does, but leaves every step icon and connector as the layout defines them.
                    tv_company_name.setText(stateBean.getExpressFirm());
                    tv_express_date.setText(stateBean.getCreateDate());
                    tv_express_number.setText(stateBean.getExpressNo());
                    tv_receive_ok.setVisibility(View.VISIBLE);
                    tv_receive_date.setVisibility(View.VISIBLE);
                    tv_receive_no.setVisibility(View.GONE);
                    tv_receive_date.setText(stateBean.getAffirmDate());
                    break;
                }
            }
        }
    }

    /**
     * Runs asynchronously; the callbacks only hand results to mHandler, which does all of the view
     * work.
     */
    public void requestServer(){
        OkHttpUtils
                .post()
                .url("https://www.service-host.example/app/appEquipment/findEquipmentSwop")
                .addParams("userId",loginInfo.getUserId())
                .addParams("token",loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            // This local shadows the field, which is assigned only in
                            // handleMessage. Any exception thrown while parsing sends PARSE_ERROR
                            // instead of a result.
                            DeviceReturnInfo deviceReturnInfo = JSON.parseObject(response, DeviceReturnInfo.class);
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
