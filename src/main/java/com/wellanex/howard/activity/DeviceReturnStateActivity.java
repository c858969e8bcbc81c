/*
 * Shows the progress of a device return as a vertical timeline of steps, each drawn by a group of
 * icons and connecting lines whose visibility and colour are switched. The data either arrives
 * ready-made as a serializable intent extra or, when that is absent, is fetched by requestServer
 * using the stored login's user id and token. The parsed response is passed to mHandler, which
 * stores it and calls updateUI only when its code is 600. updateUI reads just the first return
 * record and chooses a timeline layout from its status and affirm flag. initView must run before
 * either path because updateUI writes into the bound views, and a link opens a popup with the
 * logistics rules.
 */
package com.wellanex.howard.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.templet.DeviceReturnInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

/**
 * 描述 ：设备退货中
 */
public class DeviceReturnStateActivity extends BaseActivity {

    /**
     * What-codes for mHandler: REQUEST_FAIL for a network error, REQUEST_SUCCESS carrying the
     * parsed response in obj, and PARSE_ERROR when the body could not be parsed.
     */
    private static final int REQUEST_FAIL = 0;

    private static final int REQUEST_SUCCESS = 1;

    private static final int PARSE_ERROR = 2;

    private ImageView image_back;

    private TextView center_title_tv;

    private TextView tv_company_name;

    private TextView tv_express_date;

    private TextView tv_express_number;

    private TextView tv_receive_date;

    private TextView tv_receive_ok;

    private TextView tv_receive_no;

    /**
     * Step two has two icon views and two alternative lines below it; updateUI shows one of each
     * pair.
     */
    private ImageView image_finishing_two;

    private ImageView image_finished_two;

    private View view_two_down;

    private View view_two_downing;

    /**
     * Step three has three icon views, of which updateUI makes one VISIBLE and the others
     * INVISIBLE, plus one line above and two alternative lines below.
     */
    private ImageView image_nofinish_three;

    private ImageView image_finishing_three;

    private ImageView image_finished_three;

    private View view_three_up;

    private View view_three_down;

    private View view_three_downing;

    /**
     * Step four uses the same arrangement as step three: three icons, a line above and two
     * alternative lines below.
     */
    private ImageView image_nofinish_four;

    private ImageView image_finishing_four;

    private ImageView image_finished_four;

    private View view_four_up;

    private View view_four_down;

    private View view_four_downing;

    /**
     * Step five is the last step, so it has two icons and only a line above.
     */
    private ImageView image_nofinish_five;

    private ImageView image_finished_five;

    private View view_five_up;

    /**
     * Recreated on every tap of the rules link in readInfo; the close button dismisses whichever
     * popup this field holds at that moment.
     */
    private PopupWindow lookPopupWindow;

    /**
     * Read from preferences in initData; requestServer sends its user id and token.
     */
    private LoginInfo loginInfo;

    private PreferenceUtils preferenceUtils;

    /**
     * Set from the intent extra in initData, or replaced by the parsed server response in
     * mHandler; updateUI reads it.
     */
    private DeviceReturnInfo deviceReturnInfo;

    /**
     * First record of deviceReturnInfo's return list; it keeps its earlier value when a later
     * response has an empty list.
     */
    private DeviceReturnInfo.ReturnInfoBean stateBean;

    /**
     * 消息处理机制
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created while the activity is constructed on the main thread, so it
            // is bound to that looper, and the toasts and updateUI run on the UI thread whichever
            // thread posted the message.
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(DeviceReturnStateActivity.this, "加载数据失败");
                    break;

                case REQUEST_SUCCESS:
                    // The response replaces any object that came from the intent; a code other
                    // than 600 leaves the timeline untouched and shows the server's message
                    // instead.
                    deviceReturnInfo = (DeviceReturnInfo) msg.obj;
                    if (deviceReturnInfo.getCode() == 600) {
                        updateUI();
                    } else {
                        ToastUtil.showToast(DeviceReturnStateActivity.this, deviceReturnInfo.getMsg());
                    }
                    break;

                case PARSE_ERROR:
                    ToastUtil.showToast(DeviceReturnStateActivity.this, "解析数据错误");
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.device_returning_activity);
    }

    @Override
    public void initData() {
        // When the previous screen already holds the return data it passes it here, which lets
        // initWidget skip the network request.
        deviceReturnInfo = (DeviceReturnInfo) getIntent().getSerializableExtra("deviceReturnInfo");
        preferenceUtils = new PreferenceUtils(this);
        // Saved login object; requestServer reads its fields, so the request path expects a stored
        // login.
        loginInfo =(LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Views are bound first because updateUI, called directly below or later from mHandler,
        // writes into them.
        initView();
        if (deviceReturnInfo == null){
            requestServer();
        }else {
            updateUI();
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);

        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_express_date = (TextView) findViewById(R.id.tv_express_date);
        tv_express_number = (TextView) findViewById(R.id.tv_express_number);
        tv_receive_date = (TextView) findViewById(R.id.tv_receive_date);
        tv_receive_ok = (TextView) findViewById(R.id.tv_receive_ok);
        tv_receive_no = (TextView) findViewById(R.id.tv_receive_no);

        image_finishing_two = (ImageView) findViewById(R.id.image_finishing_two);
        image_finished_two = (ImageView) findViewById(R.id.image_finished_two);
        view_two_down = findViewById(R.id.view_two_down);
        view_two_downing = findViewById(R.id.view_two_downing);

        image_nofinish_three = (ImageView) findViewById(R.id.image_nofinish_three);
        image_finishing_three = (ImageView) findViewById(R.id.image_finishing_three);
        image_finished_three = (ImageView) findViewById(R.id.image_finished_three);
        view_three_up = findViewById(R.id.view_three_up);
        view_three_down = findViewById(R.id.view_three_down);
        view_three_downing = findViewById(R.id.view_three_downing);

        image_nofinish_four = (ImageView) findViewById(R.id.image_nofinish_four);
        image_finishing_four = (ImageView) findViewById(R.id.image_finishing_four);
        image_finished_four = (ImageView) findViewById(R.id.image_finished_four);
        view_four_up = findViewById(R.id.view_four_up);
        view_four_down = findViewById(R.id.view_four_down);
        view_four_downing = findViewById(R.id.view_four_downing);

        image_nofinish_five = (ImageView) findViewById(R.id.image_nofinish_five);
        image_finished_five = (ImageView) findViewById(R.id.image_finished_five);
        view_five_up = findViewById(R.id.view_five_up);

        // getPageTitle returns this text.
        center_title_tv.setText("MIFI设备退货中");

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_express_look_rule = (TextView) findViewById(R.id.tv_express_look_rule);
        tv_express_look_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readInfo();
            }
        });
    }


    /**
     * 查看物流规则
     */
    private void readInfo() {
        // Each call inflates a new full-window popup; being focusable and outside-touchable lets a
        // tap outside it or the back key dismiss it.
        View popView = LayoutInflater.from(this).inflate(R.layout.look_rule_window, null);
        lookPopupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        lookPopupWindow.setFocusable(true);
        lookPopupWindow.setOutsideTouchable(true);
        lookPopupWindow.update();
        // A background drawable is set because on older platform versions PopupWindow handles
        // outside touches and the back key only when it has one; a BitmapDrawable with no bitmap
        // draws nothing.
        lookPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout mainLy = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
        TextView close_tv = (TextView) popView.findViewById(R.id.close_tv);

        // The inner panel is sized to 90% of the screen width and 70% of its height; for example,
        // 1080x1920 pixels gives 972x1344.
        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        int height = DensityUtils.getDisplayMetrics(this).heightPixels;
        int lywidth = (int) (width * 9f / 10);
        int lyheight = (int) (height * 7f / 10);

        // The layout params are edited in place before showAtLocation, so the first layout of the
        // popup already uses the new size.
        mainLy.getLayoutParams().width = lywidth;
        mainLy.getLayoutParams().height = lyheight;
        lookPopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookPopupWindow.dismiss();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }


    /**
     * 更新UI
     */
    private void updateUI() {
        // Only the first record is used; with an empty list stateBean keeps its previous value,
        // which is null on the first call, so nothing is changed.
        if (deviceReturnInfo.getReturnInfo().size() > 0) {
            stateBean = deviceReturnInfo.getReturnInfo().get(0);
        }

        if (stateBean != null) {
            // The status chooses which step is current; values other than 1, 2 and 3 leave every
            // view as it was.
            switch (stateBean.getStatus()) {
                case 1:
                    // Status 1 with affirm flag Y fills the express details and shows the receipt
                    // as confirmed with its date. Step three becomes current through its finishing
                    // icon and downing line, and steps four and five are reset to their
                    // not-finished icons with line_express-coloured lines.
                    if (stateBean.getAffirmFlag().equals("Y")) {
                        tv_company_name.setText(stateBean.getExpressFirm());
                        tv_express_date.setText(stateBean.getCreateDate());
                        tv_express_number.setText(stateBean.getExpressNo());
                        tv_receive_ok.setVisibility(View.VISIBLE);
                        tv_receive_date.setVisibility(View.VISIBLE);
                        tv_receive_no.setVisibility(View.GONE);
                        tv_receive_date.setText(stateBean.getAffirmDate());

                        // Exactly one of the three step-three icons is VISIBLE; the others are
                        // INVISIBLE rather than GONE, so they keep their space and the timeline
                        // does not shift.
                        image_finishing_three.setVisibility(View.VISIBLE);
                        image_nofinish_three.setVisibility(View.INVISIBLE);
                        image_finished_three.setVisibility(View.INVISIBLE);
                        view_three_down.setVisibility(View.INVISIBLE);
                        view_three_downing.setVisibility(View.VISIBLE);

                        image_nofinish_four.setVisibility(View.VISIBLE);
                        image_finished_four.setVisibility(View.INVISIBLE);
                        image_finishing_four.setVisibility(View.INVISIBLE);
                        view_four_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_four_down.setVisibility(View.VISIBLE);
                        view_four_down.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_four_downing.setVisibility(View.INVISIBLE);

                        image_nofinish_five.setVisibility(View.VISIBLE);
                        image_finished_five.setVisibility(View.INVISIBLE);
                        view_five_up.setBackgroundColor(getResources().getColor(R.color.line_express));

                    } else {
                        // Status 1 without the Y flag shows the receipt as not yet confirmed,
                        // makes step two the current step, and sets steps three to five back to
                        // not finished.
                        tv_company_name.setText(stateBean.getExpressFirm());
                        tv_express_date.setText(stateBean.getCreateDate());
                        tv_express_number.setText(stateBean.getExpressNo());
                        tv_receive_ok.setVisibility(View.GONE);
                        tv_receive_date.setVisibility(View.GONE);
                        tv_receive_no.setVisibility(View.VISIBLE);
                        image_finishing_two.setVisibility(View.VISIBLE);
                        image_finished_two.setVisibility(View.INVISIBLE);
                        view_two_down.setVisibility(View.INVISIBLE);
                        view_two_downing.setVisibility(View.VISIBLE);


                        view_three_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                        image_finishing_three.setVisibility(View.INVISIBLE);
                        image_nofinish_three.setVisibility(View.VISIBLE);
                        image_finished_three.setVisibility(View.INVISIBLE);
                        view_three_down.setVisibility(View.VISIBLE);
                        view_three_down.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_three_downing.setVisibility(View.INVISIBLE);


                        image_nofinish_four.setVisibility(View.VISIBLE);
                        image_finished_four.setVisibility(View.INVISIBLE);
                        image_finishing_four.setVisibility(View.INVISIBLE);
                        view_four_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_four_down.setVisibility(View.VISIBLE);
                        view_four_down.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_four_downing.setVisibility(View.INVISIBLE);

                        image_nofinish_five.setVisibility(View.VISIBLE);
                        image_finished_five.setVisibility(View.INVISIBLE);
                        view_five_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                    }
                    break;

                // Status 2 only updates the receive date text, makes step four current and leaves
                // step five not finished. The express fields and the visibility of the receipt
                // views are not touched, so they keep what the layout or an earlier call set.
                case 2:
                    tv_receive_date.setText(stateBean.getAffirmDate());

                    image_finished_four.setVisibility(View.INVISIBLE);
                    image_nofinish_four.setVisibility(View.INVISIBLE);
                    image_finishing_four.setVisibility(View.VISIBLE);
                    view_four_down.setVisibility(View.INVISIBLE);
                    view_four_downing.setVisibility(View.VISIBLE);

                    image_nofinish_five.setVisibility(View.VISIBLE);
                    image_finished_five.setVisibility(View.INVISIBLE);
                    view_five_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                    break;


                // Status 3 fills the express details and shows the receipt as confirmed, but it
                // changes no timeline icons or lines.
                case 3:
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

    /**
     * 从服务器获取数据
     */
    public void requestServer() {
        // POST with the stored user id and token; the callback reports back only through mHandler
        // messages, and all UI changes happen there.
        OkHttpUtils
                .post()
                .url("https://www.mall.example/app/appEquipment/findEquipmentReturn")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        // A network failure becomes REQUEST_FAIL, which only shows a toast and
                        // leaves the timeline as it is.
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        // This local shadows the field of the same name; the field is only
                        // replaced when mHandler processes REQUEST_SUCCESS.
                        DeviceReturnInfo deviceReturnInfo;
                        try {
                            // Any exception while parsing the body into DeviceReturnInfo is caught
                            // and reported as PARSE_ERROR; a body that parses but has a non-600
                            // code still goes out as REQUEST_SUCCESS and is handled in mHandler.
                            deviceReturnInfo = JSON.parseObject(response, DeviceReturnInfo.class);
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
