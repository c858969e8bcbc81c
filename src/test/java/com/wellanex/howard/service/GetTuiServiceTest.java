/*
 * Checks how the app handles a Getui push message saying a payment succeeded. A local receiver
 * records the state extra of the wallet-deposit broadcast. After logging in and opening the pay
 * page in a WebViewActivity, the payload is handed to PushManager. The test then expects the pay
 * page to finish, a success toast and state 0 on the broadcast.
 */
package com.wellanex.howard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.igexin.sdk.PushManager;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Getui push; the client id stored and sent at login: LoginActivityTest.loginSavesTheUserAndReturns. */
public class GetTuiServiceTest extends AppTest {

    @Test
    public void payResultPushClosesThePayPageAndTellsTheWallet() throws Exception {
        // A one-element array lets the anonymous receiver write a result the test can read; -1
        // means no broadcast arrived.
        int[] state = {-1};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { state[0] = i.getIntExtra("state", -1); }
        }, new IntentFilter("com.wellanex.flow.wallet_deposit_state"));
        login("13800000001", "123456");
        WebViewActivity pay = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "http://www.pay.example/api/pay/h5Pay?orderNo=P1")).setup().get();
        // The JSON payload, with actionName payResult and result success, is delivered as UTF-8
        // bytes, as a push message would arrive.
        PushManager.getInstance().deliver(app, "{\"actionName\":\"payResult\",\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8));
        settle();
        assertTrue(pay.isFinishing());
        assertEquals("充值成功", lastToast());
        assertEquals(0, state[0]);
    }
}
