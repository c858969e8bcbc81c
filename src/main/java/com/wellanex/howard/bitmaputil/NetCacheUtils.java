/*
 * Downloads an image on a new thread and shows it in an ImageView, saving it to the local cache on
 * that thread and to the memory cache on the main thread. The view's tag marks the url it waits
 * for, so a late reply for an older url is cached but not shown.
 */
package com.wellanex.howard.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络缓存: 下载图片显示到ImageView, 并写入内存和本地缓存; isZoom 时按一半尺寸解码
 */
public class NetCacheUtils {

    private final MemoryCacheUtils mMemoryCacheUtils;
    private final LocalCacheUtils mLocalCacheUtils;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NetCacheUtils(MemoryCacheUtils memoryCacheUtils, LocalCacheUtils localCacheUtils) {
        mMemoryCacheUtils = memoryCacheUtils;
        mLocalCacheUtils = localCacheUtils;
    }

    public void getBitmapFromNet(final ImageView imageView, final String url, final boolean isZoom) {
        // Tagging before the thread starts lets a later call on the same view replace the tag, so
        // the check below drops stale downloads.
        imageView.setTag(url);
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, isZoom);
                // On failure nothing is cached and the view keeps its current image.
                if (bitmap == null) {
                    return;
                }
                mLocalCacheUtils.setBitmapToLocal(url, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMemoryCacheUtils.setBitmapFromMemory(url, bitmap);
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    private Bitmap download(String url, boolean isZoom) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 5000 ms; any non-200 status returns null without reading the body.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 halves each side, so an 800x600 image decodes to 400x300, a quarter
            // of the pixels.
            options.inSampleSize = isZoom ? 2 : 1;
            // RGB_565 stores 2 bytes per pixel and no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
