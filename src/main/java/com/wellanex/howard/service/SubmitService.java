/*
 * Runs log uploads in a started service. Both static helpers start the same service with an
 * Intent. onStartCommand picks the branch: an existing "crashFile" extra is uploaded through
 * SubmitUtils.uploadLog, and otherwise the "logType" report is submitted with a callback that only
 * logs the outcome.
 */
package com.wellanex.howard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.SubmitUtils;

import java.io.File;

import okhttp3.Call;

public class SubmitService extends Service {

    /**
     * @param logType 上传的日志类型
     * @param userId 用户id
     * @Title:  startSubmitService
     * @Description:启动上传服务
     * @return void
     */
    public static void startSubmitService(String logType,String userId) {
        Intent intent =new Intent(BaseApplication.getApplication(), SubmitService.class);
        intent.putExtra("logType",logType);
        intent.putExtra("userId",userId);
        BaseApplication.getApplication().startService(intent);
    }

    /**
     * @Title:  uploadCrashLog
     * @Description: 上传崩溃文件
     * @return void
     */
    public static void uploadCrashLog(File file,String userId){
        Intent intent =new Intent(BaseApplication.getApplication(), SubmitService.class);
        // File is Serializable, which is what lets it travel as an Intent extra and come back
        // through getSerializableExtra.
        intent.putExtra("crashFile",file);
        intent.putExtra("userId",userId);
        BaseApplication.getApplication().startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        OLog.log(SubmitService.class.getSimpleName(),"---------onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent,int flags,int startId) {
        OLog.log(SubmitService.class.getSimpleName(),"---------onStartCommand");
        // The system can redeliver a null intent when it restarts a sticky service; with nothing
        // to do, the service stops itself.
        if(intent == null){
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        String userId = intent.getStringExtra("userId");
        File file = (File)intent.getSerializableExtra("crashFile");
        // A crash file that no longer exists falls through to the submit branch, where logType is
        // null because uploadCrashLog never sets it.
        if ( file != null && file.exists() ){
            SubmitUtils.uploadLog(file,userId);
        } else{
            final String logType = intent.getStringExtra("logType");
            SubmitUtils.submitData(logType, userId, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    OLog.d(logType+"---onError:" + e.getMessage());
                }
                @Override
                public void onResponse(String response, int id) {
                    OLog.d(logType+"---onResponse:" + response);
                }
            });
        }
        // The base implementation returns START_STICKY on current targets, so the system may
        // restart the service, and that is when the null-intent check above applies.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        OLog.log(SubmitService.class.getSimpleName(),"---------onDestroy");
        super.onDestroy();
    }
}
