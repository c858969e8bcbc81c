/*
 * Loads album images: displayBmp returns a soft-cached bitmap at once, or decodes on a new thread,
 * trying the thumbnail file before a 256x256 sampled source. Caching and the ImageCallback both
 * run on the main thread through handler; the callback, not this class, sets the view.
 */
package com.wellanex.howard.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 相册图片缓存: 优先解码缩略图, 没有时按比例解码原图, 结果回调给 ImageCallback
 */
public class BitmapCache {

    /**
     * Keyed by the thumbnail path when given, else the source path; SoftReference entries may be
     * cleared under memory pressure, causing a miss.
     */
    private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    public Map<String, SoftReference<Bitmap>> getImageCache() {
        return imageCache;
    }

    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        final String path = !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
        SoftReference<Bitmap> ref = imageCache.get(path);
        if (ref != null && ref.get() != null) {
            callback.imageLoad(iv, ref.get(), sourcePath);
            return;
        }
        // Clearing first keeps a reused view from showing its old image during decoding.
        iv.setImageBitmap(null);
        new Thread() {
            @Override
            public void run() {
                Bitmap thumb = TextUtils.isEmpty(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath);
                if (thumb == null) {
                    thumb = BitmapManager.getSampleBitmap(iv.getContext(), sourcePath, new BitmapParam(256, 256));
                }
                final Bitmap bitmap = thumb;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is not cached, so later calls retry; the callback still
                        // gets null.
                        if (bitmap != null) {
                            imageCache.put(path, new SoftReference<>(bitmap));
                        }
                        callback.imageLoad(iv, bitmap, sourcePath);
                    }
                });
            }
        }.start();
    }
}
