/*
 * Shrinks an image in two decode passes: bounds only, then a full decode at the sample size
 * BitmapManager.caculateInSampleSize gives for 720 by 1280. The bitmap is written as JPEG at
 * quality 80 to Constant.IDCARD_PATH as press_ plus the source name, and that path is returned.
 */
package com.wellanex.howard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bitmap.BitmapManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩小到 720x1280 以内，再压成 JPEG，返回压缩后的文件路径
 */
public class BitmapCompressUtil {

    public static String pressFile(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapManager.caculateInSampleSize(BaseApplication.getApplication(), options, 720, 1280);
        options.inJustDecodeBounds = false;
        FileInputStream in = new FileInputStream(path);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            // A null decode becomes an IOException, so callers get no path for unreadable input.
            throw new IOException("无法读取图片：" + path);
        }
        File dir = new File(Constant.IDCARD_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The same source name gives the same output path, so a later call overwrites the earlier
        // file.
        File out = new File(dir, "press_" + new File(path).getName());
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return out.getPath();
    }
}
