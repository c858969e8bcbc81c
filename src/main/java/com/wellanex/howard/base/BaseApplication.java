/*
 * Application entry point. It stores itself and a main-thread Handler in static fields for global
 * access, installs the crash handler, and starts the push SDK with GetTuiService as its intent
 * service. It also exposes the version name and code through SystemTool.
 */
package com.wellanex.howard.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.wellanex.howard.service.GetTuiService;
import com.wellanex.howard.utils.SystemTool;

public class BaseApplication extends Application {

    private static BaseApplication application;
    private static Handler mainHandler;
    private long startTimes;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getApplication returns null before the application has been created.
        application = this;
        // Bound to the main looper, so work posted through getMainHandler runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // Installed before the push SDK starts, so a crash during that initialization is logged
        // too.
        ExceptionCrashHandler.getInstance().init(this);
        // 个推：GetTuiService 收到 clientId 后保存，登录时上传
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, GetTuiService.class);
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /** 版本名 */
    public String getAppVersion() {
        return SystemTool.getAppVersionName(this);
    }

    /** 版本号 */
    public int getAppVersionCode() {
        return SystemTool.getAppVersionCode(this);
    }

    public void setStartTimes(long startTimes) {
        this.startTimes = startTimes;
    }
}
