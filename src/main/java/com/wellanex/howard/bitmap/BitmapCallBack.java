/*
 * Abstract callback whose methods all do nothing by default, so subclasses override only the load
 * events they need. BitmapManager calls onFinish after onSuccess or onFailure.
 */
package com.wellanex.howard.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapCallBack {

    /**
     * 加载前置
     */
    public void onPreLoad() {}

    /**
     * 执行http
     */
    public void onDoHttp() {}

    /**
     * 加载成功
     *
     */
    public void onSuccess(Bitmap bitmap) {

    }
    public void onSuccess(Bitmap bitmap,String pahtUrl) {

    }

    /**
     * 加载失败
     *
     */
    public void onFailure(Exception exception) {}


    public void onFinish() {}

}
