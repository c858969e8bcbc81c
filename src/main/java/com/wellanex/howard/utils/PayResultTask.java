/*
 * Polls the payment result for one order. The constructor schedules the first query INTERVAL ms
 * later on the main looper. Each query that fails, cannot be parsed, or returns a code other than
 * 100 schedules the next one through next(). Polling stops after a code-100 reply, which calls
 * success() once, or after MAX_TIMES queries, in which case no callback runs.
 */
package com.wellanex.howard.utils;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * H5支付后轮询支付结果，支付成功时回调 success()
 */
public class PayResultTask {
    /** 轮询间隔 */
    private static final int INTERVAL = 3000;
    /** 最多轮询次数(约5分钟) */
    private static final int MAX_TIMES = 100;

    private PayResultListenner listenner;
    private String orderNo;
    private int times;
    /**
     * Bound to the main looper, so every query is started from the main thread whichever thread
     * built the task.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PayResultTask(PayResultListenner listenner, String orderNo) {
        this.listenner = listenner;
        this.orderNo = orderNo;
        mHandler.postDelayed(queryTask, INTERVAL);
    }

    private Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            // Counts queries started. For example, the 100th query raises times to 100, and next()
            // then schedules nothing more.
            times++;
            OkHttpUtils.post().url("https://www.payserver.example/api/pay/getPayResult")
                    .addParams("orderNo", orderNo)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            next();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            OLog.d("PayResultTask", response);
                            try {
                                // optInt returns 0 when "code" is absent, so such a reply keeps
                                // polling. A malformed body lands in the catch and also keeps
                                // polling.
                                if (new JSONObject(response).optInt("code") == 100) {
                                    listenner.success();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            next();
                        }
                    });
        }
    };

    private void next() {
        if (times < MAX_TIMES) {
            mHandler.postDelayed(queryTask, INTERVAL);
        }
    }

    public interface PayResultListenner {
        void success();
    }
}
