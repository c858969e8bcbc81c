/*
 * Holds bitmaps in memory by url, evicting least recently used ones.
 */
package com.wellanex.howard.bitmaputil;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存缓存: 最多占用可用内存的 1/8
 */
public class MemoryCacheUtils {

    /**
     * Since sizeOf uses getByteCount, the budget is in bytes: a 256 MB heap gives 32 MB, and
     * overflow evicts the least recently used bitmaps.
     */
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap getBitmapFromMemory(String url) {
        return mMemoryCache.get(url);
    }

    public void setBitmapFromMemory(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }
}
