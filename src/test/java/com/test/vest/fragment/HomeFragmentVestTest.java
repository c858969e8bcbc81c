/*
 * Tests the vest Home tab both logged out and logged in: banners, menu grid, activity rows, and
 * the head card with its balance and flow ring. It also covers reloading, expired login, the
 * update offer and where each tap leads. home() builds the vest app and reselects Home, and
 * group() idles briefly before reading a container. menu(i) taps grid item i while logged out,
 * expecting LoginActivity, then logs in and taps again to return the real target's Intent. Server
 * data and network() rules are set before home() is called, because the page requests its data as
 * the activity is built.
 */
package com.test.vest.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.test.vest.VestTest;
import com.test.vest.activity.AccountActivity_Vest;
import com.test.vest.activity.CreditsExchangeActivity_Vest;
import com.test.vest.activity.DepositActivity_Vest;
import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.QQStepView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The vest Home tab, shown first when the vest app starts. */
public class HomeFragmentVestTest extends VestTest {
    private MainActivity_Vest a;

    private View home() {
        a = vest();
        return tab(a, R.id.rg_home);
    }

    /**
     * The 100 ms idle lets adapters bind before the container's children are read.
     */
    private static ViewGroup group(View page, int id) {
        idle(100);
        return page.findViewById(id);
    }

    /** Taps menu item i logged out (-> login), then logged in: the screen it opens. */
    private Intent menu(int i, Class<?> screen) throws Exception {
        View home = home();
        group(home, R.id.gridview).getChildAt(i).performClick();
        // The first tap, made while logged out, must lead to login; the same page is then tapped
        // again after login.
        started(a, LoginActivity.class);
        login("13800000001", "123456");
        group(home, R.id.gridview).getChildAt(i).performClick();
        return started(a, screen);
    }

    @Test
    public void loggedOutHomeShowsBannersMenuAndActivities() {
        View home = home();
        // Logged out, the title bar is hidden, the banner holds two pictures and no head card
        // exists.
        assertEquals(View.GONE, home.findViewById(R.id.home_titlebar_layout).getVisibility());
        assertEquals(2, group(home, R.id.vb).getChildCount());
        assertEquals(List.of("邀请有礼", "我要流量卡", "帮助中心", "积分兑换"), rows(group(home, R.id.gridview), R.id.tv_title));
        assertEquals(List.of("流量卡免费领", "充值返现"), rows(group(home, R.id.ilistview), R.id.tv_flowtitle));
        assertNull(home.findViewById(R.id.account_balance_tv));
    }

    @Test
    public void loggedInHomeShowsTitleBarHeadCardAndItsBanner() throws Exception {
        login("13800000001", "123456");
        View home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_titlebar_layout).getVisibility());
        // The nickname field shows the app name string of the com.wu.mylibrary module.
        assertEquals(a.getString(com.wu.mylibrary.R.string.app_name), text(home, R.id.tv_nikename));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_msg_num).getVisibility());
        assertEquals("￥ 100.0", text(home, R.id.account_balance_tv));
        // Logged in, the vb banner is empty while the head card and its balance appear.
        assertEquals(0, group(home, R.id.vb).getChildCount());
        assertEquals(4, rows(group(home, R.id.gridview), R.id.tv_title).size());
        assertEquals(2, rows(group(home, R.id.ilistview), R.id.tv_flowtitle).size());
    }

    @Test
    public void loggedInHomeWithoutUserInfoShowsNoHeadCard() throws Exception {
        login("13800000001", "123456");
        // Only findHomeUserInfo answers with an empty returnInfo list, and every other request
        // passes through. The head card is therefore absent while the menu still loads.
        network(chain -> chain.request().url().encodedPath().endsWith("findHomeUserInfo")
                ? answer(chain, "application/json", "{\"code\":100,\"msg\":\"\",\"returnInfo\":[]}") : chain.proceed(chain.request()));
        View home = home();
        assertNull(home.findViewById(R.id.account_balance_tv));
        assertEquals(4, rows(group(home, R.id.gridview), R.id.tv_title).size());
    }

    @Test
    public void leavingBeforeTheHomeIsLoadedShowsNothing() throws Exception {
        login("13800000001", "123456");
        Semaphore answers = new Semaphore(0);
        // Every request waits on the semaphore, and each release passes its permit on to the next.
        // No answer arrives until the activity is destroyed, and no toast may follow.
        network(chain -> { answers.acquireUninterruptibly(); answers.release(); return chain.proceed(chain.request()); });
        Robolectric.buildActivity(MainActivity_Vest.class, new Intent()).setup().pause().stop().destroy();
        answers.release();
        settle();
        assertNull(lastToast());
    }

    @Test
    public void pullingDownReloads() {
        View home = home();
        JSONArray acts = api.state().obj("vestHome").getJSONArray("adActivityList");
        acts.getJSONObject(0).put("adTitle", "流量卡限时领");
        // Edits to vestHome show only on reload: the first title changes and a third row is
        // appended, giving three rows.
        acts.add(new JSONObject().fluentPut("adTitle", "签到有礼").fluentPut("adHref", "http://www.flowshop.example/h5/4.html"));
        pullDown(home.findViewById(R.id.autorefresh_layout));
        settle();
        assertEquals(List.of("流量卡限时领", "充值返现", "签到有礼"), rows(group(home, R.id.ilistview), R.id.tv_flowtitle));
    }

    @Test
    public void loginBroadcastReloadsHomeWhenShownAgain() throws Exception {
        View home = home();
        login("13800000001", "123456");
        // The login broadcast does not redraw the visible page. Only switching to Mine and back
        // shows the title bar.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.wellanex.flow.userlogin"));
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.home_titlebar_layout).getVisibility());
        tab(a, R.id.rg_mine);
        tab(a, R.id.rg_home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_titlebar_layout).getVisibility());
    }

    @Test
    public void expiredTokenLogsOutAndBroadcastsExit() throws Exception {
        login("13800000001", "123456");
        // A changed server token makes the home request fail as expired. The page then clears
        // LOGIN_KEY and PERSONAL_KEY and sends exitlogin, which the receiver registered first
        // records.
        api.state().user("userId", "10001").put("token", "renewed");
        boolean[] exit = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { exit[0] = true; }
        }, new IntentFilter("com.wellanex.flow.exitlogin"));
        View home = home();
        assertNull(new PreferenceUtils(app).readObject(ShareConstant.LOGIN_KEY));
        assertNull(new PreferenceUtils(app).readObject(ShareConstant.PERSONAL_KEY));
        assertEquals(View.GONE, home.findViewById(R.id.home_titlebar_layout).getVisibility());
        assertTrue(exit[0]);
    }

    @Test
    public void newerVersionCachedByTheLauncherIsOffered() throws Exception {
        // The server is made to report versionCode 999, and its answer is cached under UPDATE_KEY
        // before home() opens. The page then offers the update with version name and size.
        api.state().obj("appVersion").put("versionCode", "999");
        new PreferenceUtils(app).saveObject(ShareConstant.UPDATE_KEY, JSON.parseObject(
                post("/api/appVisit/getVersion", "source", "应用宝", "versions", "1"), UpdateInfo.class));
        home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("最新版本: 1.1.0/12.6MB", text(d.getWindow().getDecorView(), R.id.version_num_size_tv));
    }

    @Test
    public void signIconOpensSignInOrLogin() throws Exception {
        View home = home();
        home.findViewById(R.id.image_sign).performClick();
        started(a, LoginActivity.class);
        login("13800000001", "123456");
        home.findViewById(R.id.image_sign).performClick();
        // Logged out the sign icon leads to login; after login it opens SignActivity.
        started(a, SignActivity.class);
    }

    @Test
    public void messageIconOpensMessagesWithTheLogin() throws Exception {
        View home = home();
        home.findViewById(R.id.image_msg).performClick();
        started(a, LoginActivity.class);
        login("13800000001", "123456");
        home.findViewById(R.id.image_msg).performClick();
        // The messages screen receives the saved LoginInfo, whose user id is 10001.
        assertEquals("10001", ((LoginInfo) started(a, MessageActivity.class).getSerializableExtra("loginInfo")).getUserId());
    }

    @Test
    public void bannerScrollsAndOpensItsPageOrLogin() throws Exception {
        ViewPager banner = home().findViewById(R.id.myvp);
        int page = banner.getCurrentItem();
        // The banner scrolls itself one page within 7 s.
        idle(7000);
        assertEquals(page + 1, banner.getCurrentItem());
        banner.getChildAt(0).performClick();
        started(a, LoginActivity.class);
        login("13800000001", "123456");
        banner = home().findViewById(R.id.myvp);
        idle(100);
        // After login the page is rebuilt: the banner shows home_ad_img_vest, and tapping it opens
        // the invite page in WebViewActivity.
        assertEquals(R.drawable.home_ad_img_vest, shadowOf(((ImageView) banner.getChildAt(0)).getDrawable()).getCreatedFromResId());
        banner.getChildAt(0).performClick();
        assertEquals("http://www.flowshop.example/h5/invite.html", started(a, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void inviteOpensTheSharePage() throws Exception {
        // Invite opens WebViewActivity with no url extra at all.
        assertFalse(menu(0, WebViewActivity.class).hasExtra("url"));
    }

    @Test
    public void flowCardOpensTheCardOffer() throws Exception {
        // The flow-card item passes specType 5.
        assertEquals(5, menu(1, WantFlowcardActivity.class).getIntExtra("specType", 0));
    }

    @Test
    public void helpCentreNeedsNoLogin() {
        View home = home();
        // Item 2 opens help directly, with no login screen first.
        group(home, R.id.gridview).getChildAt(2).performClick();
        started(a, HelpCenterActivity.class);
    }

    @Test
    public void pointsExchangeOpensTheGoods() throws Exception {
        menu(3, CreditsExchangeActivity_Vest.class);
    }

    @Test
    public void activityRowsAndHeadCardLinkOn() throws Exception {
        login("13800000001", "123456");
        View home = home();
        group(home, R.id.ilistview).getChildAt(1).performClick();
        // Activity row 1 opens its own adHref in WebViewActivity.
        assertEquals("http://www.flowshop.example/h5/act1.html", started(a, WebViewActivity.class).getStringExtra("url"));
        assertEquals("7500MB", text(home, R.id.usable_flow_tv));
        QQStepView ring = home.findViewById(R.id.qqStepView);
        // The ring's maximum of 10740 and its current step of 7500 match the 7500MB usable flow
        // shown as text.
        assertEquals(10740, (int) ReflectionHelpers.getField(ring, "mStepMax"));
        assertEquals(7500, ring.getCurrentStep());
        // Head-card rows open the vest account screen, the vest deposit screen and
        // MineOverlyingActivity, in that order.
        home.findViewById(R.id.account_layout).performClick();
        started(a, AccountActivity_Vest.class);
        home.findViewById(R.id.deposit_account_layout).performClick();
        started(a, DepositActivity_Vest.class);
        home.findViewById(R.id.deposit_flow_layout).performClick();
        started(a, MineOverlyingActivity.class);
    }

    @Test
    public void loadAndParseErrorsAreToasted() {
        network(chain -> answer(chain, "application/json", ""));
        // The same three failure cases as on the flow-store tab: empty JSON gives a parse error,
        // an unreachable server a load error, and an HTML page a parse error again.
        home();
        assertEquals("解析数据错误", lastToast());
        brokenServer(false);
        home();
        assertEquals("加载数据失败", lastToast());
        brokenServer(true);
        home();
        assertEquals("解析数据错误", lastToast());
    }
}
