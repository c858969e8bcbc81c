/*
 * Collects a courier company name and a tracking number after a return or exchange application has
 * been filed, and submits them to the server. The "requestCode" extra of the launching Intent sets
 * the mode. That mode picks the description text, the endpoint chosen in checkData, and the state
 * screen opened on success. LoginInfo is read from the preference cache, not from the Intent. The
 * submit click reaches checkData through widgetClick. checkData validates both inputs and stores
 * them in fields, and requestServer then reads those fields into the form parameters.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONObject;

public class ExpressNumberActivity extends BaseActivity {

    /**
     * These are the values expected in the "requestCode" extra. Any other value, including the
     * default 0, leaves the description empty and makes submit do nothing once validation passes.
     */
    public static final int RETURN_APPLY = 1;
    public static final int EXCHANGE_APPLY = 2;


    private TextView center_title_tv;
    private ImageView image_back;
    private TextView tv_des;
    private TextView tv_submit;
    private EditText et_express_company;
    private EditText et_express_number;

    private int requestCode;

    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;

    private String expressCompany;
    private String expressNumber;


    /**
     * Both navigation methods reuse this one Intent; setClass replaces its target each time, and
     * it carries no extras.
     */
    private Intent intent;

    @Override
    public void setRootView() {
        setContentView(R.layout.device_return_express_number_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);

        requestCode = getIntent().getIntExtra("requestCode", 0);
        //获取缓存的LoginInfo
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        if (requestCode == EXCHANGE_APPLY) {
            tv_des.setText("您的换货申请已提交，麻烦您在十天内将货物寄回");
        } else if (requestCode == RETURN_APPLY) {
            tv_des.setText("您的退货申请已提交，麻烦您在十天内将货物寄回");
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_des = (TextView) findViewById(R.id.tv_des);
        et_express_company = (EditText) findViewById(R.id.et_express_company);
        et_express_number = (EditText) findViewById(R.id.et_express_number);
        tv_submit = (TextView) findViewById(R.id.tv_submit);


        // The activity itself is the listener for both views, and widgetClick tells the clicks
        // apart by view id.
        image_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        center_title_tv.setText("输入快递单号");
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
            case R.id.tv_submit:
                checkData();
                break;
        }
    }

    //进入到退货状态页面
    public void intoReturnState() {
        // finish after startActivity removes this form from the back stack, so pressing back on
        // the state page does not return here.
        intent.setClass(this, DeviceReturnStateActivity.class);
        startActivity(intent);
        finish();
    }

    //进入到换货状态页面
    public void intoExchangeState() {
        intent.setClass(this, DeviceExchangeStateActivity.class);
        startActivity(intent);
        finish();
    }


    private void checkData() {
        expressCompany = et_express_company.getText().toString().trim();
        expressNumber = et_express_number.getText().toString().trim();

        // Both inputs are trimmed first, so whitespace-only text counts as empty. Only the first
        // missing field is reported.
        if (TextUtils.isEmpty(expressCompany)) {
            ToastUtil.showToast(this, "请输入快递公司");
            return;
        }
        if (TextUtils.isEmpty(expressNumber)) {
            ToastUtil.showToast(this, "请输入快递单号");
            return;
        }

        // The endpoint depends on the mode. An unrecognised requestCode sends nothing and shows
        // nothing.
        if (requestCode == RETURN_APPLY) {
            requestServer("https://www.app-server.example/app/appEquipment/updateBegExpress", requestCode);
        } else if (requestCode == EXCHANGE_APPLY) {
            requestServer("https://www.app-server.example/app/appEquipment/updateSwopBegExpress", requestCode);
        }

    }


    /**
     * The requestCode parameter hides the field of the same name and is final so the anonymous
     * callback can capture it. The form parameters come from fields that checkData sets, so
     * checkData must run first.
     */
    public void requestServer(String url, final int requestCode) {
        OkHttpUtils.post()
                .url(url)
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .addParams("expressFirm", expressCompany)
                .addParams("expressNo", expressNumber)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is only logged, so the user sees no feedback and stays
                        // on the form.
                        Log.d("TAG", "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString returns an empty string when a key is absent.
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // The code arrives as a string and is parsed here: "100" becomes 100,
                            // and the screen moves to the matching state page. An empty or
                            // non-numeric code makes parseInt throw, which the catch below only
                            // prints.
                            if (Integer.parseInt(responseCode) == 100) {
                                if (requestCode == RETURN_APPLY) {
                                    intoReturnState();
                                } else if (requestCode == EXCHANGE_APPLY) {
                                    intoExchangeState();
                                }
                            } else {
                                ToastUtil.showToast(ExpressNumberActivity.this, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
