/*
 * Lets the user apply to return a device by entering a description of the problem. Clicks on the
 * back icon, the return button and the read-notice area are all handled in widgetClick by view id.
 * The return button trims the text and, if anything is left, POSTs it with the saved userId and
 * token. A reply with code 100 opens ExpressNumberActivity in return mode and closes this screen;
 * any other code toasts the server's msg. The read-notice area opens a full-screen popup whose
 * inner panel is sized from the display.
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

public class DeviceReturnActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView tv_return;
    private EditText et_return_content;
    private LinearLayout read_return_layout;
    private PopupWindow readPopupWindow;

    /**
     * Created once in initData and reused by intoExpressInput.
     */
    private Intent intent;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    private String content;

    @Override
    public void setRootView() {
        setContentView(R.layout.device_return_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils =  new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);
        et_return_content = (EditText)findViewById(R.id.et_return_content);
        tv_return = (TextView) findViewById(R.id.tv_return);
        read_return_layout = (LinearLayout) findViewById(R.id.read_return_layout);

        // The activity itself is the listener for all three views, and widgetClick tells them
        // apart by id.
        image_back.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        read_return_layout.setOnClickListener(this);

        center_title_tv.setText("MIFI设备退货");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.image_back:{
                finish();
                break;
            }
            case R.id.read_return_layout:{
                readInfo();
                break;
            }
            case R.id.tv_return:{
                checkData();
                break;
            }
        }
    }

    private void readInfo() {
        // Each call inflates and builds a new popup, replacing the one held in readPopupWindow.
        View popView = LayoutInflater.from(this).inflate(R.layout.device_return_window, null);
        readPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        readPopupWindow.setFocusable(true);
        readPopupWindow.setOutsideTouchable(true);
        readPopupWindow.update();
        // The background drawable goes with setOutsideTouchable; on older Android versions a
        // PopupWindow without one does not close on outside touches or the back key.
        readPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 初始化
        RelativeLayout mainLy = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
        TextView close_tv = (TextView) popView.findViewById(R.id.close_tv);

        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        int height = DensityUtils.getDisplayMetrics(this).heightPixels;
        // The inner panel takes 9/10 of the screen width and 7/10 of the height. On a 1080×1920
        // display that is 972×1344 pixels, and the int cast drops any fraction.
        int lywidth = (int) (width * 9f / 10);
        int lyheight = (int)(height*7f/10);
        mainLy.getLayoutParams().width = lywidth;
        mainLy.getLayoutParams().height = lyheight;
        // The window itself fills the screen and is centred, with the sized panel inside it;
        // mainLy serves only as the anchor view.
        readPopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);

        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPopupWindow.dismiss();
            }
        });
    }

    /**
     * Puts RETURN_APPLY into the requestCode extra, then finishes this screen so the form is not
     * left behind it.
     */
    public void intoExpressInput(){
        intent.setClass(this,ExpressNumberActivity.class);
        intent.putExtra("requestCode",ExpressNumberActivity.RETURN_APPLY);
        startActivity(intent);
        finish();
    }

    private void checkData() {
        content = et_return_content.getText().toString().trim();
        // Input made only of spaces trims to empty and is refused with a toast before any request
        // is sent.
        if (TextUtils.isEmpty(content)){
            ToastUtil.showToast(this,"请填写您的问题描述");
        }else {
            requestServer();
        }
    }

    /**
     * content must already have been set by checkData; it is sent as issueDesc.
     */
    public void requestServer(){
        OkHttpUtils
                .post()
                .url("https://www.service-host.example/app/appEquipment/begEquipmentReturn")
                .addParams("userId",loginInfo.getUserId())
                .addParams("token",loginInfo.getToken())
                .addParams("issueDesc",content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are only logged here; no toast is shown to the user.
                        Log.d("TAG", "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // optString returns an empty string when code is missing, so parseInt
                            // throws and the catch below prints the stack trace.
                            if (Integer.parseInt(responseCode)==100){
                                intoExpressInput();
                            }else {
                                ToastUtil.showToast(DeviceReturnActivity.this,msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
