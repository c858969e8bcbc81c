package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Under Robolectric the WebView loads nothing: a page's link taps are handed to the screen's WebViewClient as the WebView would. */
public class WebViewActivityTest extends AppTest {

    /**
     * Set by each open(), so link() and loaded() always act on the latest screen.
     */
    private WebViewActivity web;
    private WebView webView;

    private WebViewActivity open(String url) {
        web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", url)).setup().get();
        settle();
        webView = web.findViewById(R.id.webView);
        return web;
    }

    private Intent link(String url) {
        // The return value of shouldOverrideUrlLoading is ignored. Each effect is read from the
        // WebView's loads and from the screens started.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        settle();
        return shadowOf(web).getNextStartedActivity();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pageLoadsWithItsTitleAndBackWalksTheHistory() {
        open("http://www.help-center.example/hydbWS/help.html?appflag=android");
        assertEquals("http://www.help-center.example/hydbWS/help.html?appflag=android", loaded());
        // History entries are pushed by hand, so the back key has an earlier page to return to.
        shadowOf(webView).pushEntryToHistory(loaded());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "帮助中心");
        assertEquals("帮助中心", ((TextView) web.findViewById(R.id.center_title_tv)).getText().toString());
        link("http://www.help-center.example/hydbWS/faq.html");
        assertEquals("http://www.help-center.example/hydbWS/faq.html", loaded());
        shadowOf(webView).pushEntryToHistory(loaded());
        // With two entries in the history, back returns to the first page instead of finishing the
        // screen.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://www.help-center.example/hydbWS/help.html?appflag=android", webView.getUrl());
        assertTrue(!web.isFinishing());

        // A load error swaps the page for the error text and sets the WebView to GONE.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", loaded());
        assertEquals("加载数据失败", ((TextView) web.findViewById(R.id.tv_error)).getText().toString());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void withoutUrlTheInvitePageLoads() throws Exception {
        // With no url extra the screen opens the logged-in user's invite page. Logged out it only
        // shows a toast; logged in it loads the invite URL with the user id.
        open(null);
        assertEquals("您还未登录，请先登录", lastToast());
        login("13800000001", "123456");
        open(null);
        assertEquals("http://www.shareapi.example/share/invite.html?userId=10001", loaded());
    }

    @Test
    public void inviteLinkOpensTheShareSheet() throws Exception {
        open("http://www.shareapi.example/share/invite.html?userId=10001");
        // The invite share needs a login. Once logged in, it fills the share from the server's
        // invite data, and the last toast is the share-failure message.
        link("m://myShare.com");
        assertEquals("您还未登录，请先登录", lastToast());
        login("13800000001", "123456");
        link("m://myShare.com");
        assertEquals("小飞流量，随身WiFi免费用", OnekeyShare.lastShare.getTitle());
        assertEquals("http://img.example/qr/A10001.png", OnekeyShare.lastShare.getImageUrl());
        assertEquals("http://www.share.example/wx/invite.html?shareCode=A10001", OnekeyShare.lastShare.getUrl());
        assertEquals("分享失败", lastToast());
    }

    @Test
    public void lotteryShareUsesThePagesArguments() throws Exception {
        open("http://www.lottery.example/draw.html");
        link("m://lotteryShare.com");
        // Logged out, the lottery share starts LoginActivity for a result with request code 0x6a.
        ShadowActivity.IntentForResult toLogin = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(0x6a, toLogin.requestCode);
        login("13800000001", "123456");
        // The invite share runs first, so the screen already holds the server's share data. The
        // checks below show that the lottery share uses the page's own arguments, including its
        // WeChat link, instead of those.
        link("m://myShare.com"); // the server's invite share before it: its WeChat link is not the page's
        ((WebViewActivity.MyJavascriptInterface) shadowOf(webView).getJavascriptInterface("shareInstance")).addShreArgs(
                "http://img.example/qr/9.png", "http://www.lottery.example/s/9", "http://www.lottery.example/wx/9", "A9", "抽奖", "来抽奖", "5");
        // The title, text and WeChat URL come from the addShreArgs call above.
        link("m://lotteryShare.com");
        assertEquals("抽奖", OnekeyShare.lastShare.getTitle());
        assertEquals("来抽奖", OnekeyShare.lastShare.getText());
        assertEquals("http://www.lottery.example/wx/9", OnekeyShare.lastShare.getUrl());
    }

    @Test
    public void lotteryLoginHandsTheUserToThePage() throws Exception {
        open("http://www.lottery.example/draw.html");
        link("m://lotteryLogin.com");
        ShadowActivity.IntentForResult toLogin = shadowOf(web).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pass)).setText("123456");
        login.findViewById(R.id.login_view).performClick();
        settle();
        // The login screen's own result is fed back to this screen, which then calls the page's
        // initUser with the user id.
        shadowOf(web).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The second argument is 0 right after the login hand-off and 1 when the link is tapped
        // while already logged in.
        assertEquals("javascript:initUser('10001', 0)", loaded());
        link("m://lotteryLogin.com");
        assertEquals("javascript:initUser('10001', 1)", loaded());
        link("m://lotteryPrizesLogin.com");
        assertEquals("javascript:initMyPrices('10001', 1)", loaded());
    }

    /** The chat itself: CoreSdkTest.customerServiceLinkOpensChat. */
    @Test
    public void chatWithoutStorageSaysSo() throws Exception {
        login("13800000001", "123456");
        open("http://www.help-center.example/hydbWS/help.html");
        link("m://myCustomerService.com");
        // Customer service first asks for storage permission with request code 1. Denying it shows
        // the no-permission string.
        assertEquals(1, shadowOf(web).getLastRequestedPermission().requestCode);
        web.onRequestPermissionsResult(1, shadowOf(web).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(web.getString(R.string.mq_sdcard_no_permission), lastToast());
    }

    @Test
    public void appLinksOpenTheirScreens() throws Exception {
        open("http://www.lottery.example/draw.html");
        // Logged out, the flow-card and restore-points links open LoginActivity and
        // RegisterActivity. Logged in, they open MineFlowActivity and DepositActivity with
        // requestCode 0.
        assertEquals(LoginActivity.class.getName(), link("m://myFlowCard.com").getComponent().getClassName());
        assertEquals(RegisterActivity.class.getName(), link("m://restorePoints.com").getComponent().getClassName());
        login("13800000001", "123456");
        assertEquals(MineFlowActivity.class.getName(), link("m://myFlowCard.com").getComponent().getClassName());
        Intent deposit = link("m://restorePoints.com");
        assertEquals(DepositActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals(0, deposit.getIntExtra("requestCode", -1));
        assertEquals(DepositActivity.class.getName(), link("m://lotteryDicount.com").getComponent().getClassName());
        assertEquals(AddressManageActivity.class.getName(), link("m://lotteryCard.com").getComponent().getClassName());
        // The lottery index link closes the browser instead of opening a screen.
        link("m://lotteryIndex.com");
        assertTrue(web.isFinishing());
    }
}
