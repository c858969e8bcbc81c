/*
 * Lets the user crop an image file named by an intent extra and hands back the path of the saved
 * crop. The file is decoded at reduced size into the crop view, and the save button crops on a
 * background thread. The crop is written as a timestamp-named PNG under the cache path. The file
 * path returns to the caller under RESULT_DATA_FILEPATH with RESULT_OK, and any exception shows a
 * toast and closes the screen. The path extra must be read before the view is built, because the
 * view setup decodes that file.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片裁剪界面
 */
public class CropImgActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private CropImageView cropImageView;
    private String filePath;
    /**
     * Intent extra key for the source image path; the caller must put the file path under it.
     */
    public static final String IMG_FILEPATH = "IMG_FILEPATH";

    /**
     * Result extra key under which the saved crop's full path is returned.
     */
    public static final String RESULT_DATA_FILEPATH = "RESULT_DATA_FILEPATH";
    public Uri source;

    @Override
    public void setRootView() {
        setContentView(R.layout.cropimg_activity);
    }


    @Override
    public void initData() {
        super.initData();
        // The view setup decodes this path, so it must be set before the widgets are initialised.
        filePath = getIntent().getStringExtra(IMG_FILEPATH);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv://保存
                // Cropping and compressing happen off the UI thread; the result and finish calls
                // are posted back with runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Bitmap cropped = cropImageView.getCroppedBitmap();
                            // The millisecond timestamp gives each save a new name, and the .png
                            // suffix makes the writer choose PNG.
                            String fileName = System.currentTimeMillis() + ".png";
                            // Held in a final buffer so the inner Runnable can read the path.
                            final StringBuffer fileSb = new StringBuffer();
                            fileSb.append(Constant.CACHE_PATH + fileName);
                            writeBitmapToFile(cropped, Constant.CACHE_PATH + fileName, 100);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent data = new Intent();
                                    data.putExtra(RESULT_DATA_FILEPATH, fileSb.toString());
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            // Any failure, including an I/O error while writing, shows the failure
                            // toast and closes the screen without setting a result.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(CropImgActivity.this,"剪切失败");
                                    finish();
                                }
                            });
                        }
                    }
                }.start();
                break;
        }
    }

    //保存文件
    private boolean writeBitmapToFile(Bitmap bitmap, String fileName, int quality)
            throws IOException, FileNotFoundException {
        // Returns false without creating a file when there is no bitmap.
        if (bitmap == null) {
            return false;
        }
        final int IO_BUFFER_SIZE = 8 * 1024;
        boolean result = false;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(fileName), IO_BUFFER_SIZE);
            Bitmap.CompressFormat mCompressFormat;
            // Only the last path segment is checked, case-insensitively, for PNG: "/cache/123.png"
            // gives PNG and anything else gives JPEG; PNG ignores the quality value.
            if (fileName.substring(fileName.lastIndexOf("/") + 1).toUpperCase().contains("PNG")) {
                mCompressFormat = Bitmap.CompressFormat.PNG;
            } else {
                mCompressFormat = Bitmap.CompressFormat.JPEG;
            }
            result = bitmap.compress(mCompressFormat, quality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return result;
    }

    private void initView() {
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        image_back = (ImageView) findViewById(R.id.image_back);

        right_title_tv.setOnClickListener(this);
        image_back.setOnClickListener(this);

        center_title_tv.setText("图片裁剪");
        right_title_tv.setText("保存");
        right_title_tv.setVisibility(View.VISIBLE);
        cropImageView = (CropImageView) findViewById(R.id.cropview);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
        cropImageView.setHandleSizeInDp(5);
        cropImageView.setTouchPaddingInDp(20);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image bounds so the sample size can be computed without
        // loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Targets roughly 720x1280 to limit memory for large photos.
        options.inSampleSize = caculateInSampleSize(options, 720, 1280);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        cropImageView.setImageBitmap(bitmap);
    }

    private int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // Images within both bounds keep a sample size of 1; otherwise the larger rounded ratio
        // wins. For 3000x4000, the ratios are 3000/720≈4.17→4 and 4000/1280≈3.13→3, giving 4.
        if (width > reqWidth || height > reqHeight) {
            int widthRadio = Math.round(width * 1.0f / reqWidth);
            int heightRadio = Math.round(height * 1.0f / reqHeight);
            if (widthRadio > heightRadio) {
                inSampleSize = widthRadio;
            } else {
                inSampleSize = heightRadio;
            }
        }
        return inSampleSize;
    }
}
