/*
 * A full-screen splash screen that shows a local splash image, asks a server for version info,
 * then opens the next screen after one second. initData gathers the screen size, the stored login,
 * the splash bitmap and a per-version guide flag. It also uploads any leftover crash file and
 * reads a target URL from an incoming VIEW intent. initWidget shows the splash and sends the
 * request. Every outcome of the request ends in startNextActivity, so the screen always moves on.
 * isOpenFormal, set only from the server's homeFlag, picks between MainActivity or
 * UserGuideActivity and MainActivity_Vest. onDestroy releases the splash bitmap.
 */
package com.wellanex.howard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.test.vest.activity.MainActivity_Vest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.base.ExceptionCrashHandler;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.io.File;

import okhttp3.Call;

public class LauncherActivity extends BaseActivity {

    private ImageView image_splash;
    private TextView splash_over_btn;
    private int SCREEN_WIDTH, SCREEN_HEIGHT;
    private int splash_resId;
    private Bitmap splashBitmap = null;
    /**
     * isOpenFormal starts false, so any error or missing flag routes to MainActivity_Vest.
     */
    private boolean isNeedGuide,isOpenFormal = false; //判断是否需要用户引导页
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    private String targetUrl;// 短信过来打开h5 url

    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings are applied before super.onCreate; requestWindowFeature throws if
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        SubmitService.startSubmitService("客户端启动", loginInfo == null ? "0" : loginInfo.getUserId());
    }

    @Override
    public String getPageTitle() {
        return "启动页";
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_launcher);
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    public void initData() {
        // The screen size is the target size for sampling the splash bitmap, which keeps it from
        // loading at full resolution.
        SCREEN_WIDTH = DensityUtils.getScreenW2(this);
        SCREEN_HEIGHT = DensityUtils.getScreenH2(this);
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY); // 登录信息
        // The drawable is looked up by name. getIdentifier returns 0 when it is missing, which
        // leaves splashBitmap null and the ImageView empty.
        splash_resId = getResources().getIdentifier("cs_splash_loading", "drawable", getPackageName());
        if (splash_resId > 0) {
            splashBitmap = BitmapManager.getSampleBitmap(getApplicationContext(), splash_resId, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        String curVersion = BaseApplication.getApplication().getAppVersion();
        // The key is the version string plus "_first_open", so each new version starts from the
        // default true until something stores false.
        isNeedGuide = preferenceUtils.readBoolean(curVersion + "_first_open", true);
        File file = ExceptionCrashHandler.getInstance().getCrashFile();
        if (file != null && file.exists()) {
            // The uploader is given "0" as the user id when no one is logged in.
            SubmitService.uploadCrashLog(file, loginInfo == null ? "0" : loginInfo.getUserId());
        }

        /**短信过来的**/
        Intent intent = getIntent();
        String action = getIntent().getAction();
        // Only VIEW launches can set targetUrl, from the query parameter "retuenUrl"; other
        // launches leave it null.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            OLog.e(LauncherActivity.class.getSimpleName(), "sms uri:" + uri);
            if (uri != null) {
                targetUrl = uri.getQueryParameter("retuenUrl");
            }
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        requestServer();
    }

    private void initView() {
        image_splash = (ImageView) findViewById(R.id.image_splash);
        splash_over_btn = (TextView) findViewById(R.id.splash_over_btn);
        splash_over_btn.setVisibility(View.GONE);
        image_splash.setImageBitmap(splashBitmap);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseApplication.getApplication().setStartTimes(System.currentTimeMillis());
    }

    private void startNextActivity() {
        // The one-second delay keeps the splash visible even when the server answers at once.
        // finish() takes the splash off the back stack.
        BaseApplication.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                Log.e("wg",isOpenFormal+"");
                if(isOpenFormal){
                    if (!isNeedGuide) {
                        intent.setClass(LauncherActivity.this, MainActivity.class);
                        intent.putExtra("targetUrl", targetUrl);
                    } else {
                        intent.setClass(LauncherActivity.this, UserGuideActivity.class);
                        intent.putExtra("targetUrl", targetUrl);
                    }
                }else{
                    // Only the formal routes receive targetUrl.
                    intent.setClass(LauncherActivity.this, MainActivity_Vest.class);
                }
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    public void requestServer() {
        // The app's version code is sent. Error, null, unparseable and non-100 responses all fall
        // through to startNextActivity.
        OkHttpUtils.post()
                .addParams("source", "应用宝")
                .addParams("versions", String.valueOf(BaseApplication.getApplication().getAppVersionCode()))
                .url("https://www.appserver.example/api/appVisit/getVersion")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(LauncherActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        ToastUtil.showToast(LauncherActivity.this, "加载数据失败");
                        startNextActivity();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(LauncherActivity.class.getSimpleName(), "onResponse:" + response);
                        try {
                            UpdateInfo updateInfo = JSON.parseObject(response, UpdateInfo.class);
                            if (updateInfo == null) {
                                startNextActivity();
                            } else {
                                // 100 is the only code treated as success; for any other code the
                                // server's msg is shown as a toast.
                                if (updateInfo.getCode() == 100) {
                                    updateData(updateInfo);
                                } else {
                                    ToastUtil.showToast(LauncherActivity.this, updateInfo.getMsg());
                                    startNextActivity();
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(LauncherActivity.this, "解析数据错误");
                            startNextActivity();
                        }
                    }
                });
    }

    private void updateData(UpdateInfo updateInfo) {
        // The whole response is saved under UPDATE_KEY before the flag is checked.
        preferenceUtils.saveObject(Constant.ShareConstant.UPDATE_KEY, updateInfo);
        if (updateInfo.getReturnInfo().size() > 0) {
            UpdateInfo.ReturnInfoBean returnInfoBean = updateInfo.getReturnInfo().get(0);
            OLog.d(LauncherActivity.class.getSimpleName(), "App verson update info: " + returnInfoBean.toString());
        }
        Log.e("wg",updateInfo.getReturnInfo().get(0).getHomeFlag()+"哈哈哈哈或");
        // Only an exact "Y" in the first entry opens the formal app. Putting the constant first
        // means a null flag just compares false.
        if("Y".equals(updateInfo.getReturnInfo().get(0).getHomeFlag())){
            isOpenFormal = true;
        }
        startNextActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (image_splash != null) {
            // The image is detached from the view before the bitmap is recycled, so the view never
            // draws a recycled bitmap.
            image_splash.setTag(R.id.imgview_cancel,true);
            image_splash.setImageBitmap(null);
        }
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
        System.gc();
    }
}
