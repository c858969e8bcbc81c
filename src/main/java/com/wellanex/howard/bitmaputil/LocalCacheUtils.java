/*
 * Saves bitmaps as PNG files under Constant.CACHE_PATH, named by the hex of the url's hashCode,
 * and reads them back by that name.
 */
package com.wellanex.howard.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellanex.howard.base.Constant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 本地缓存: 图片以url的hash为文件名存在 Constant.CACHE_PATH 下
 */
public class LocalCacheUtils {

    private File getFile(String url) {
        // For example, "a".hashCode() is 97, so its file is named "61".
        return new File(Constant.CACHE_PATH, Integer.toHexString(url.hashCode()));
    }

    public Bitmap getBitmapFromLocal(String url) {
        File file = getFile(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void setBitmapToLocal(String url, Bitmap bitmap) {
        File file = getFile(url);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 is ignored; write errors are only printed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
