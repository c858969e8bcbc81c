/*
 * Shows a screen where the logged-in user can submit an agent application. initData loads the
 * saved LoginInfo from preferences, initView wires the back and apply views, and a tap on the
 * apply view posts the user id and token to the agent-check endpoint. The screen closes only when
 * the reply code is "100", and the server's msg is toasted after every reply that parses.
 */
package com.wellanex.howard.activity;

import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AgentApplyActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private View apply_view;

    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_agent_apply_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // Read from the login preference entry; requestServer dereferences this object, so the
        // screen expects a stored login.
        loginInfo = (LoginInfo)preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView(){
        image_back = (ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);
        apply_view = findViewById(R.id.apply_view);

        image_back.setOnClickListener(this);
        apply_view.setOnClickListener(this);
        center_title_tv.setText("申请代理");
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.apply_view:
                requestServer();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageTitle() {
        // Returns whatever initView wrote into the title view, so it gives "申请代理" only after
        // initWidget has run.
        return center_title_tv.getText().toString();
    }

    private void requestServer(){
        OkHttpUtils
                .post()
                .url("https://www.api.example/portal/appAgent/agentCheck")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged; the user gets no toast and the screen
                        // stays open.
                        Log.d("TAG", "onError:"+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString turns a numeric field into text, so {"code":100} yields
                            // "100" here; a missing code gives an empty string and is not treated
                            // as success.
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            if ("100".equals(responseCode)) {
                                finish();
                            }
                            // Also runs after finish(), because finish() does not return from this
                            // method; msg is therefore shown on success and failure alike, and is
                            // an empty string when the reply has no msg.
                            ToastUtil.showToast(AgentApplyActivity.this, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
