package com.wellanex.howard.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 一元夺宝页：没有界面启动它，测试直接启动 */
public class DuobaoWebActivityTest extends AppTest {
    static final String PAGE = "http://www.mall.example/hydbWS/index_one_dollar.html";

    private DuobaoWebActivity open() {
        DuobaoWebActivity a = Robolectric.setupActivity(DuobaoWebActivity.class);
        settle();
        return a;
    }

    private static WebView web(DuobaoWebActivity a) {
        return (WebView) ((LinearLayout) a.findViewById(R.id.mLayout)).getChildAt(0);
    }

    /** The lottery site's user the stand-in made for this app user. */
    private String siteUrl(String userId) {
        com.alibaba.fastjson.JSONObject lu = api.state().obj("duobaoUsers").getJSONObject(userId);
        // The logged-in URL switches to https and adds the site user's id and token before
        // appflag=android. A guest gets only appflag=android on the plain PAGE.
        return PAGE.replace("http:", "https:") + "?luId=" + lu.getString("id") + "&token=" + lu.getString("token") + "&appflag=android";
    }

    @Test
    public void pageOpensForGuestOrSiteUserWithItsTitle() throws Exception {
        WebView web = web(open());
        assertEquals(PAGE + "?appflag=android", shadowOf(web).getLastLoadedUrl());
        login("13800000001", "123456");
        DuobaoWebActivity a = open();
        web = web(a);
        assertEquals(siteUrl("10001"), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "一元夺宝");
        assertEquals("一元夺宝", text(a, R.id.center_title_tv));
        // onReceivedError with code -2 shows the load-failed text.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", PAGE);
        assertEquals("加载数据失败了", text(a, R.id.tv_error));
    }

    @Test
    public void myDuobaoLinkAsksToLogInThenReloadsAsSiteUser() throws Exception {
        DuobaoWebActivity a = open();
        WebView web = web(a);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "m://myDuobao.com");
        // For a guest, the myDuobao link starts LoginActivity for a result with registerType 19.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(19, login.getIntExtra("registerType", 0));
        // A RESULT_OK while still logged out shows the login-failed toast. After logging in, the
        // same result reloads the page with the site user's URL.
        shadowOf(a).receiveResult(login, android.app.Activity.RESULT_OK, null);
        assertEquals("登录失败", lastToast());
        login("13800000001", "123456");
        shadowOf(a).receiveResult(login, android.app.Activity.RESULT_OK, null);
        settle();
        assertEquals(siteUrl("10001"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aReplyAfterLeavingOrWithoutCodeIsHarmless() throws Exception {
        login("13800000001", "123456");
        // The activity is created and destroyed while the state lock is held, and settle() runs
        // only after the lock is released. The test passes if that late reply causes no crash.
        synchronized (api.state()) { // the reply comes after the screen is gone
            Robolectric.buildActivity(DuobaoWebActivity.class).setup().pause().stop().destroy();
        }
        settle();
        // From here every request answers JSON that has only a msg and no code. Opening the screen
        // toasts that msg.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统维护中\"}"));
        open();
        assertEquals("系统维护中", lastToast());
    }

    @Test
    public void topUpLinkOpensDepositForLoggedInUserOnly() throws Exception {
        DuobaoWebActivity a = open();
        // For a guest the top-up link starts nothing. Once logged in, the link opens
        // DepositActivity with requestCode 0 and finishes the page.
        shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "m://myTopUp.com");
        assertNull(shadowOf(a).getNextStartedActivity());
        login("13800000001", "123456");
        a = open();
        shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "m://myTopUp.com");
        Intent deposit = shadowOf(a).getNextStartedActivity();
        assertEquals(DepositActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals(0, deposit.getIntExtra("requestCode", -1));
        assertTrue(a.isFinishing());
    }
}
