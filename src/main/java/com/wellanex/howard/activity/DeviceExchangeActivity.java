/*
 * Lets the user file a device exchange request. They type a problem description; tapping the
 * exchange button trims it, rejects it if empty, and posts it with the saved user id and token to
 * the swap endpoint. On success code 100 the activity opens ExpressNumberActivity with requestCode
 * EXCHANGE_APPLY and closes itself, so entering the courier number is the next step. Any other
 * code shows the server message. The title-bar link opens the exchange history, a tappable layout
 * shows an instructions popup sized to the screen, and one Intent field is reused for every
 * navigation.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 设备换货
 */
public class DeviceExchangeActivity extends BaseActivity {


    private ImageView image_back;
    private TextView center_title_tv;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;

    private EditText et_exchange_content;
    /**
     * Holds the trimmed description set by checkData. requestServer reads this field, not the
     * EditText, so a request must go through checkData first to send current text.
     */
    private String content;
    private TextView right_title_tv;
    private TextView tv_exchange;
    private PopupWindow readPopupWindow;
    private LinearLayout read_exchange_layout;


    /**
     * Created once in initData and reused for both destinations. setClass replaces the target each
     * time, but earlier extras stay on the object. After the record screen has been opened, the
     * intent sent to ExpressNumberActivity still carries loginInfo.
     */
    private Intent intent;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_device_exchange_activity);
    }

    @Override
    public void initData() {
        intent=new Intent();
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();

    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);

        et_exchange_content = (EditText) findViewById(R.id.et_exchange_content);
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        read_exchange_layout = (LinearLayout) findViewById(R.id.read_exchange_layout);
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
        read_exchange_layout.setOnClickListener(this);

        center_title_tv.setText("MIFI设备换货");
        right_title_tv.setText("换货记录");
        right_title_tv.setVisibility(View.VISIBLE);

    }
    public void intoExpressInput() {
        intent.setClass(this, ExpressNumberActivity.class);
        // requestCode tells ExpressNumberActivity which flow it serves. finish follows
        // startActivity, so going back from the courier screen does not reopen this
        // already-submitted form.
        intent.putExtra("requestCode",ExpressNumberActivity.EXCHANGE_APPLY);
        startActivity(intent);
        finish();
    }


    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv:
                intent.setClass(this, ExchangeRecordActivity.class);
                // Passes the loaded LoginInfo under the key loginInfo; this activity is not
                // finished and stays underneath.
                intent.putExtra("loginInfo",loginInfo);
                startActivity(intent);
                break;
            case R.id.tv_exchange:
                checkData();
                break;
            case R.id.read_exchange_layout:
                readInfo();
                break;
        }
    }
    private void readInfo(){
        View view = LayoutInflater.from(this).inflate(R.layout.device_exchange_window, null);
        // The popup fills the screen and is focusable through the fourth argument. Only the inner
        // card, resized below, shows as a box.
        readPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        readPopupWindow.setTouchable(true);
        readPopupWindow.setOutsideTouchable(true);
        readPopupWindow.update();
        readPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout mainLy = (RelativeLayout) view.findViewById(R.id.coupon_popwindow_success_ly);
        TextView close_tv = (TextView) view.findViewById(R.id.close_tv);
        //按屏幕宽高设置弹窗大小
        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        int height = DensityUtils.getDisplayMetrics(this).heightPixels;
        // The card takes 90% of the screen width and 50% of its height. On a 1080 x 1920 display
        // that is 972 x 960 pixels, with the int cast truncating any fraction.
        int lywidth = (int) (width * 9f / 10f);
        int lyheight = (int) (height * 5f / 10f);

        // The card's existing LayoutParams are edited in place before showAtLocation, so the first
        // layout pass already uses the new size.
        mainLy.getLayoutParams().width = lywidth;
        mainLy.getLayoutParams().height = lyheight;


        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPopupWindow.dismiss();
            }
        });

        // Gravity.CENTER with zero offsets places the popup in the middle of the screen.
        readPopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);
    }

    private void checkData() {
        content = et_exchange_content.getText().toString().trim();

        // Whitespace-only input trims to empty and is rejected locally, so no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "请输入您的问题描述");
        } else {
            requestServer();

        }
    }

    public void requestServer() {
        OkHttpUtils.post()
                .url("https://www.app-host.example/app/appEquipment/begEquipmentSwop")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .addParams("issueDesc", content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; the form keeps its text so the user can tap
                        // the button again.
                        Log.d("TAG", "onError:" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // A missing or non-numeric code makes parseInt throw. The broad catch
                            // below absorbs that along with JSON errors, so the user sees nothing
                            // in that case.
                            int code = Integer.parseInt(responseCode);
                            if (code == 100) {
                                intoExpressInput();
                            }else {
                                ToastUtil.showToast(DeviceExchangeActivity.this,msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
