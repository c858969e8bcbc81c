/*
 * Points Glide's disk cache at the "a/" subdirectory under Constant.CACHE_PATH as a size-bounded
 * LRU cache; registerComponents adds nothing.
 */
package com.wellanex.howard.glideconfig;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.wellanex.howard.base.Constant;

/* 将图片缓存存放在 Constant.CACHE_PATH 下 */
public class GlideCache implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String downloadDirectoryPath = Constant.CACHE_PATH+"a/";
        // Decimal units: 100*1000*1000 = 100,000,000 bytes, about 95.4 MiB, well inside int range.
        int cacheSize = 100*1000*1000;
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath,cacheSize));
    }
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
