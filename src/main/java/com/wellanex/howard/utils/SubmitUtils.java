/*
 * Sends two kinds of upload to the app server. submitData posts a log type and a user id and
 * reports to the caller's callback. uploadLog posts one file as multipart field "File" plus the
 * user id, using its own callback. It deletes the local file after any server response, whatever
 * the body says, and keeps it on a network error.
 */
package com.wellanex.howard.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

/**
 * 统计日志、崩溃日志上传
 */
public class SubmitUtils {

    private static final String URL_LOG = "https://www.appserver.example/app/appVisit/addLog";
    private static final String URL_CRASH = "https://www.appserver.example/app/appVisit/uploadLog";

    public static void submitData(String logType, String userId, StringCallback callback) {
        OkHttpUtils.post().url(URL_LOG).addParams("logType", logType).addParams("userId", userId).build().execute(callback);
    }

    /** 上传成功后删除崩溃文件 */
    public static void uploadLog(final File file, String userId) {
        OkHttpUtils.post().addFile("File", file.getName(), file).url(URL_CRASH).addParams("userId", userId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.e("uploadLog onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d("uploadLog onResponse:" + response);
                        file.delete();
                    }
                });
    }
}
