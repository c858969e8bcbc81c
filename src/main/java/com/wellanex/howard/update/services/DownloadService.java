/*
 * Downloads one file on a background thread and opens the system installer on it. An ACTION_START
 * intent carries a FileInfo. download checks the HTTP status and content length, streams the body
 * into DOWNLOAD_PATH under the file's name, then posts to the main handler to clear isDownloading,
 * open the install screen and stop the service. Any exception along the way instead posts a local
 * ACTION_ERROR broadcast and stops the service. The connection is disconnected in every case.
 */
package com.wellanex.howard.update.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.cache.FileDeskAllocator;
import com.wellanex.howard.update.entity.FileInfo;
import com.wellanex.howard.utils.OLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包: 先取文件长度, 再下载到 chanceapp/Apk, 完成后打开安装界面;
 * 取长度失败时发送本地广播 ACTION_ERROR (flag = init_length)
 */
public class DownloadService extends Service {

    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_ERROR = "ACTION_ERROR";
    /**
     * Resolved once, when the class loads, under the external storage root.
     */
    public static final File DOWNLOAD_PATH = new File(Environment.getExternalStorageDirectory(), FileDeskAllocator.BASIC_PATH_APK);

    /**
     * Public and static; this class only ever sets it to false, on both the success and the error
     * path.
     */
    public static boolean isDownloading = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action starts no download.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            final FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
            // Network and file work run off the main thread, and each start command gets its own
            // thread.
            new Thread() {
                @Override
                public void run() {
                    download(fileInfo);
                }
            }.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void download(final FileInfo fileInfo) {
        HttpURLConnection conn = null;
        File file = new File(DOWNLOAD_PATH, fileInfo.getFileName());
        try {
            conn = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // Any status other than 200 maps to -1. A 200 without a known Content-Length also
            // gives -1, and a zero length fails too. For example, a 404 throws "init_length: 404".
            int length = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
            if (length <= 0) {
                throw new IllegalStateException("init_length: " + conn.getResponseCode());
            }
            // A folder that already exists is fine. If the folder cannot be made, opening the
            // output stream throws and the error path runs.
            DOWNLOAD_PATH.mkdirs();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            // The flag change, startActivity and stopSelf all run on the main thread through this
            // post.
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    isDownloading = false;
                    install(new File(DOWNLOAD_PATH, fileInfo.getFileName()));
                    stopSelf();
                }
            });
        } catch (Exception e) {
            OLog.e("DownloadService", "download error: " + e);
            BaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    isDownloading = false;
                    Intent intent = new Intent(ACTION_ERROR);
                    // Every failure, not only a bad length, is reported with this same flag value.
                    intent.putExtra("flag", "init_length");
                    LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
                    stopSelf();
                }
            });
        } finally {
            // Runs after the success or error result has been posted.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // 打开安装界面
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
