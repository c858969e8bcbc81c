/*
 * Runs a login screen. It binds its views, fetches an advertisement image whose box is sized to
 * the image's reported width-to-height ratio, checks the phone number and password, and posts them
 * to the server. On success it stores the returned user and then either opens the main screen or
 * broadcasts the login and returns a result. A click on the login view runs okLogin, then
 * requestServer; the server callback posts to mHandler, which calls saveData. Fields carry state
 * between these steps: okLogin fills phoneNumber and password for requestServer, the callback
 * fills loginInfo for saveData, and initData reads loginType, which picks how saveData leaves the
 * screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginAd;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.SystemTool;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.RatioLayout;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    /**-------自定义组件-------*/
    private ImageView image_ad;
    private EditText et_phone_number;
    private EditText et_login_pass;
    private ImageView clear_phone_iv;
    private ImageView clear_pass_iv;
    private TextView forget_pass_tv;
    private View register_view;
    private View login_view;
    /**
     * Reused for the forget-password and register screens; each use sets the target class before
     * starting, so earlier extras stay on it.
     */
    private Intent intent;
    private String phoneNumber;
    private String password;
    /**
     * Taken from the launching intent with -1 as the default; saveData compares it with
     * APP_USER_GUIDE_LOGIN to choose its exit path.
     */
    private int loginType;
    private RatioLayout ratio_layout;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    public static final int APP_USER_GUIDE_LOGIN=35;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_user_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SubmitService.startSubmitService("登录页","0");
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // A caller that passes no "loginType" gets -1, so saveData takes its broadcast-and-result
        // branch.
        loginType=getIntent().getIntExtra("loginType",-1);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // initView must come first, because updateAd writes to ratio_layout and image_ad once the
        // advertisement response arrives.
        initView();
        requestAdUrl();
    }

    private void initView() {
        image_back =(ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);
        /**------自定义组件的监听事件-----*/
        ratio_layout = (RatioLayout)findViewById(R.id.ratio_layout);
        image_ad = (ImageView)findViewById(R.id.image_ad);
        et_phone_number = (EditText)findViewById(R.id.et_phone_number);
        et_login_pass = (EditText)findViewById(R.id.et_login_pass);
        clear_phone_iv = (ImageView)findViewById(R.id.clear_phone_iv);
        clear_pass_iv = (ImageView)findViewById(R.id.clear_pass_iv);
        forget_pass_tv = (TextView)findViewById(R.id.forget_pass_tv);
        register_view = findViewById(R.id.register_view);
        login_view = findViewById(R.id.login_view);
        image_back.setOnClickListener(this);
        clear_phone_iv.setOnClickListener(this);
        clear_pass_iv.setOnClickListener(this);
        forget_pass_tv.setOnClickListener(this);
        login_view.setOnClickListener(this);
        register_view.setOnClickListener(this);

        // Shows the clear button only while the field has text, so a field that is already empty
        // never offers it.
        et_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    clear_phone_iv.setVisibility(View.VISIBLE);
                }else{
                    clear_phone_iv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_login_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    clear_pass_iv.setVisibility(View.VISIBLE);
                }else{
                    clear_pass_iv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public String getPageTitle() {
        // Reads the title view bound in initView, so calling this before initView has run would
        // dereference null.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.clear_phone_iv://手机号
                et_phone_number.setText("");
                break;
            case R.id.clear_pass_iv:
                et_login_pass.setText("");//清空密码
                break;
            case R.id.forget_pass_tv:
                intent.setClass(this,ForgetPassActivity.class);
                startActivity(intent);
                break;
            case R.id.register_view:
                intent.setClass(this,RegisterActivity.class);
                // Forwards the incoming "registerType" extra, or -1 when it is absent, so the
                // register screen sees the same value this screen got.
                intent.putExtra("registerType",getIntent().getIntExtra("registerType",-1));
                startActivity(intent);
                SubmitService.startSubmitService("登录页-去注册","0");
                // Closes the login screen, so going back from the register screen does not return
                // here.
                finish();
                break;
            case R.id.login_view:
                okLogin();
                break;
        }
    }

    /**
     * Checks the fields in order: an empty phone number, a bad phone format, an empty password,
     * then a password shorter than 6 characters. It shows the toast for the first failure and
     * stops, and it sends the request only when all checks pass. Both values are trimmed first, so
     * input made only of spaces counts as empty.
     */
    private void okLogin() {
        phoneNumber = et_phone_number.getText().toString().trim();
        if(TextUtils.isEmpty(phoneNumber)){
            ToastUtil.showToast(this,"请输入手机号");
        }else{
            // The number must be exactly 11 digits: a listed two- or three-digit prefix, then 8
            // more digits. For example, 13812345678 matches 13[0-9] followed by 8 digits.
            // 15412345678 fails, because 15[^4] excludes 154. 14712345678 passes through the 147
            // branch.
            if(!phoneNumber.matches("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(16[0-9])|(19[0-9])|(147|145))\\d{8}$")){
                ToastUtil.showToast(this,"手机号格式不正确");
            }else{
                password = et_login_pass.getText().toString().trim();
                if(TextUtils.isEmpty(password)){
                    ToastUtil.showToast(this,"请输入密码");
                }else{
                    if(password.length()<6){
                        ToastUtil.showToast(this,"密码长度最少6位");
                    }else{
                        // requestServer reads the phoneNumber and password fields set above, so
                        // they must be assigned before this call.
                        requestServer();
                        SubmitService.startSubmitService("登录页-登录","0");
                    }
                }
            }
        }
    }

    /**
     * Without a network connection it returns at once and the advertisement area keeps its layout
     * default. Any request or parse failure is only logged, so login still works without the
     * image.
     */
    private void requestAdUrl() {
        if(!isNetwork(this)){
            return;
        }
        OkHttpUtils.post().url("https://www.appserver.example/appserver/appStateless/getBusinessInfo")
                .addParams("type","1")//默认type=1----登录页图片
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(LoginActivity.this.getClass().getSimpleName(),"onError:"+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(LoginActivity.this.getClass().getSimpleName(),"onResponse:"+response);
                try {
                    LoginAd loginAd = JSON.parseObject(response, LoginAd.class);
                    // The advertisement is applied only when parsing gives an object whose code is
                    // 100; any other code is ignored.
                    if(loginAd!=null&&loginAd.getCode()==100){
                        // updateAd runs inside this try, so a width or height string that is
                        // missing or not numeric throws from parseFloat and lands in the catch
                        // below, leaving the advertisement unchanged.
                        updateAd(loginAd);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
    }

    private void updateAd(LoginAd loginAd) {
        float pictureWidth = Float.parseFloat(loginAd.getPictureWidth());
        float pictureHeight = Float.parseFloat(loginAd.getPictureHeight());
        // A width of 750 and a height of 300 give a ratio of 2.5. A height of 0 gives Infinity, or
        // NaN when the width is also 0, because float division does not throw.
        ratio_layout.setRatio(pictureWidth/pictureHeight);
        BitmapManager.get().display(image_ad,loginAd.getPictureUrl());
    }

    /**
     * 用户登录
     */
    private void requestServer() {
        // Returns without showing the progress dialog, so a click made offline leaves the screen
        // as it was.
        if(!isNetwork(this)){
            return;
        }
        showProgressDialog();
        // A local instance built from the application context. It shadows the field and is used
        // here only to read the stored client id sent with the request.
        PreferenceUtils preferenceUtils = new PreferenceUtils(getApplicationContext());
        OkHttpUtils.post().url("https://www.appserver.example/appserver/appStateless/checkLogin")
                .addParams("userPhone",phoneNumber).addParams("userPwd",password)
                .addParams("clientId",preferenceUtils.readString("user_client_id")).addParams("version",String.valueOf(SystemTool.getAppVersionCode(this)))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(LoginActivity.class.getSimpleName(),"onError:"+e.getMessage());
                // The dialog is cancelled in both callbacks before anything else, so it never
                // stays up after a reply or an error.
                cancelProgressDialog();
                // The error toast goes through mHandler. Message 1 shows the load-failure text.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(LoginActivity.class.getSimpleName(),"onResponse");
                cancelProgressDialog();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int responseCode = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Only code 100 leads on to parsing the user. For any other code the server's
                    // "msg" is shown as a toast and nothing is saved.
                    if(responseCode==100){
                        parseAppLoginData(jsonObject);
                    }else {
                        ToastUtil.showToast(LoginActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON sends message 3, which shows the parse-error
                    // toast.
                    mHandler.sendEmptyMessage(3);
                }
            }

            // Builds LoginInfo from the first element of "returnInfo" only; any further elements
            // are ignored. A missing key inside that object becomes an empty string through
            // optString. With an empty array no message is sent, so the screen stays open with no
            // feedback.
            private void parseAppLoginData(JSONObject jsonObject) {
                JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                if(jsonArray.length()>0){
                    JSONObject userObject = jsonArray.optJSONObject(0);
                    String userId = userObject.optString("userId");
                    String userPhone = userObject.optString("userPhone");
                    String userPwd = userObject.optString("userPwd");
                    String userName = userObject.optString("userName");
                    String compellation = userObject.optString("compellation");
                    String specType = userObject.optString("specType");
                    String createDate = userObject.optString("createDate");
                    String shareCode = userObject.optString("shareCode");
                    String portraitUrl = userObject.optString("portraitUrl");
                    String token = userObject.optString("token");
                    String hydbUserId = userObject.optString("hydbUserId");
                    loginInfo = new LoginInfo(userId,userPhone,userPwd,userName,compellation,specType,createDate,shareCode,portraitUrl,token,hydbUserId);
                    // Message 2 makes saveData run on the handler's looper rather than inside the
                    // HTTP callback.
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * The Handler is created in the field initializer, so its messages are handled on the looper
     * of the thread that constructs the activity. Messages 1 and 3 show toasts, and 2 persists the
     * login.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    ToastUtil.showToast(LoginActivity.this,"加载数据失败");
                    break;
                case 2:
                    saveData();
                    break;
                case 3:
                    ToastUtil.showToast(LoginActivity.this,"解析数据错误");
                    break;
            }
        }
    };

    private void saveData() {
        // Sets the shared user flag to the phone number before saving, so code that reads
        // Constant.ShareConstant after this sees the logged-in user.
        Constant.ShareConstant.USER_FLAG=loginInfo.getUserPhone();
        preferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY,loginInfo);
        Intent intent = new Intent();
        // A caller that passes APP_USER_GUIDE_LOGIN goes straight to MainActivity. Any other
        // loginType, including the default -1, instead gets a local broadcast with the login
        // action plus a RESULT_OK result for the caller. Both paths then finish.
        if(loginType==APP_USER_GUIDE_LOGIN){
            intent.setClass(this,MainActivity.class);
            startActivity(intent);
        }else{
            intent.setAction("com.wellanex.flow.userlogin");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(image_ad!=null){
            // Clears Glide's request before taking the drawable, so no load still in progress
            // writes into the view after its bitmap is recycled.
            Glide.clear(image_ad);
            Drawable drawable = image_ad.getDrawable();
            if(drawable instanceof BitmapDrawable){
                Bitmap bm=((BitmapDrawable)drawable).getBitmap();
                if(bm!=null&&!bm.isRecycled()){
                    // image_ad is set to null only when a live bitmap is recycled. For other
                    // drawables the field keeps its reference.
                    image_ad=null;
                    bm.recycle();
                }
            }
        }
        System.gc();
    }
}
