/*
 * Receives callbacks from the GeTui push SDK. The client id it is given is saved in preferences
 * under USER_CLIENT_ID. A pass-through payload carrying actionName "payResult" and result
 * "success" closes a WebViewActivity if one is on top and shows a toast. It then sends a local
 * broadcast with deposit state 0. The other SDK callbacks do nothing.
 */
package com.wellanex.howard.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

/**
 * 继承 GTIntentService 接收来自GeTui的消息
 */
public class GetTuiService extends GTIntentService {

    /**
     * Preference key under which the latest push client id is stored, overwriting any earlier one.
     */
    public static final String USER_CLIENT_ID = "user_client_id";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    /**
     * 接收 cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        if (clientid!=null){
            new PreferenceUtils(context).write(USER_CLIENT_ID,clientid);
        }
    }

    /**
     * 处理透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // Decodes with the platform default charset, which is UTF-8 on Android.
        String data = new String(payload);
        Log.e("wg", data);
        // fastjson throws on a payload that is not a JSON object, and the exception escapes this
        // callback.
        JSONObject dataJSON = JSON.parseObject(data);
        String actionName = dataJSON.getString("actionName");
        if (actionName!=null && actionName.equals("payResult")){
            String result = dataJSON.getString("result");
            if (result!=null && result.equals("success")){
                Intent intentState = new Intent();
                // Uses the last entry of BaseActivity.mActivitys as the top activity; the list
                // must not be empty here, or get(-1) throws.
                BaseActivity webBaseActivity = BaseActivity.mActivitys.get(BaseActivity.mActivitys.size()-1);
                if (webBaseActivity instanceof WebViewActivity){
                    webBaseActivity.finish();
                    // Removing it from mActivitys keeps that list in step with the activity just
                    // finished.
                    BaseActivity.mActivitys.remove(webBaseActivity);
                }
                ToastUtil.showToast(context,"充值成功");

                intentState.setAction("com.wellanex.flow.wallet_deposit_state");
                intentState.putExtra("state", 0);
                // A local broadcast reaches only receivers registered with LocalBroadcastManager
                // in this process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentState);
            }
        }

    }

    /**
     * 接收 cid 在线状态
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    /**
     * 各种事件处理回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage message) {
    }

    /**
     * 通知到达
     *  */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    /**
     * 通知点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
