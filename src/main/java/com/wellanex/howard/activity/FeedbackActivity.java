/*
 * Lets a user send feedback text and contact details to the server. A click on the save layout
 * goes through widgetClick to checkData. checkData trims both inputs into fields, stops at the
 * first empty one, and then calls requestServer, which posts both values without a user id or
 * token. On code 100 the server's msg is shown and the screen closes. Any other code shows msg and
 * keeps the screen open for another try.
 */
package com.wellanex.howard.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    private TextView center_title_tv;
    private ImageView image_back;
    private EditText et_feedback_content;
    private EditText et_feedback_contact;
    private RelativeLayout save_layout;

    private String content;  //用户反馈的内容
    private String contact;  //用户的联系方式


    @Override
    public void setRootView() {
        setContentView(R.layout.mine_feedback_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        et_feedback_contact = (EditText) findViewById(R.id.et_feedback_contact);
        save_layout = (RelativeLayout) findViewById(R.id.save_layout);


        // The activity is the listener for both views, and widgetClick tells the clicks apart by
        // view id.
        image_back.setOnClickListener(this);
        save_layout.setOnClickListener(this);

        center_title_tv.setText("意见反馈");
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
            case R.id.save_layout:
                checkData();
                break;

        }
    }


    private void checkData() {
        content = et_feedback_content.getText().toString().trim();
        contact = et_feedback_contact.getText().toString().trim();
        // Trimming happens first, so whitespace-only input is rejected. Content is checked before
        // contact, so only the first missing field is reported.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "请输入反馈内容");
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.showToast(this, "请输入您的联系方式");
            return;
        }

        //请求服务器接口
        requestServer();
    }

    //请求服务器接口
    private void requestServer() {
        OkHttpUtils.post()
                .url("https://www.app-server.example/app/appVisit/addFeedback")
                .addParams("feedbackText", content)
                .addParams("contactWay", contact)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is only logged, so the screen stays open with no
                        // message.
                        Log.d("TAG", "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // The comparison is made on the string form: optString turns either
                            // "100" or the number 100 into "100", and both count as success.
                            if ("100".equals(responseCode)) {
                                ToastUtil.showToast(FeedbackActivity.this, msg);
                                finish();
                            } else {
                                ToastUtil.showToast(FeedbackActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
