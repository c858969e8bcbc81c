/*
 * Drives two SDK hand-offs from the core screens: a phone top-up payment that returns cancelled,
 * and a help-page link that opens the customer-service chat.
 */
package com.wellanex.howard.activity;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.wxapi.WXPayEntryActivity;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The SDK calls of the core screens run on the stand-ins. */
public class CoreSdkTest extends AppTest {

    @Test
    public void wechatPayComesBackCancelled() throws Exception {
        login("13800000001", "123456");
        PhoneDepositActivity screen = Robolectric.buildActivity(PhoneDepositActivity.class).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText("13900000009");
        ((GridView) screen.findViewById(R.id.gridview)).getChildAt(0).performClick();
        screen.findViewById(R.id.pay_tv).performClick();
        settle();
        Intent wx = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Only create() runs, feeding the payment entry screen the intent the pay tap started. It
        // is expected to toast cancellation while the top-up screen stays open.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).create();
        settle();
        assertEquals("支付取消", lastToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void customerServiceLinkOpensChat() throws Exception {
        login("13800000001", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "http://www.help-center.example/hydbWS/help.html")).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // The WebViewClient is called directly with the custom-scheme customer-service URL, and
        // the web screen must start the chat activity in response.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "m://myCustomerService.com");
        assertEquals(MQConversationActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
