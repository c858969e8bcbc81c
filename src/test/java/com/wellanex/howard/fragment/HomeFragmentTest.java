/*
 * Robolectric tests for the Home tab, the first tab of MainActivity: banner and its dot row, menu
 * grid, scrolling winners text, draw-soon and all-goods grids, paging, the update dialog and
 * account broadcasts. open() resets HomeFragment's static refreshFlag before each launch; grid(),
 * tapAd() and tapMenu() then find rows in the recycler and return the intent they start. Many
 * tests call open() more than once, and each call builds a new MainActivity and replaces
 * controller and main. Network hooks and the shared api state decide what each request returns.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.activity.NewAllWinnerActivity;
import com.wellanex.howard.activity.ShareOrderListActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.HomeAllShopAdapter;
import com.wellanex.howard.adapter.HomeMenuAdapter;
import com.wellanex.howard.adapter.HomeWillOpenAdapter;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.home.HomeAdInfo;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.update.services.DownloadService;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.AutoVerticalScrollTextView;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;
import com.wellanex.howard.view.dialog.UpdateVersionsDialog;
import com.wellanex.howard.view.myviewpager.HomeImgScroll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A very tall screen, so the recycler lays out all Home rows at once; grid() only scans laid-out
 * children and would miss rows off screen.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeFragmentTest extends AppTest {

    ActivityController<MainActivity> controller;
    MainActivity main;

    /** Starts the main screen as LauncherActivity does; Home is its first tab. */
    MainActivity open() {
        // refreshFlag is static and would carry over from an earlier test, so it is reset before
        // each launch.
        HomeFragment.refreshFlag = 0;
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup();
        main = controller.get();
        settle();
        idle(100);
        return main;
    }

    @Test
    public void leavingBeforeHomeIsLoadedShowsNothing() {
        // No permits at first, so every request blocks; each request takes the permit and gives it
        // straight back, so the single release() below lets all waiting requests through in turn.
        Semaphore answers = new Semaphore(0);
        network(chain -> { answers.acquireUninterruptibly(); answers.release(); return chain.proceed(chain.request()); });
        HomeFragment.refreshFlag = 0;
        // The whole activity life cycle runs to destroy while Home's requests are still held back.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup().pause().stop().destroy();
        answers.release();
        settle();
        // Answers arriving after destruction must not produce any toast.
        assertNull(lastToast());
    }

    /** The grid of the Home row whose adapter is of this class. */
    GridView grid(Class<?> adapter) {
        RecyclerView rv = ((AutoRefreshLayout) main.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            GridView g = rv.getChildAt(i).findViewById(R.id.gridview);
            // Matches on the adapter class rather than on position, since the menu, draw-soon and
            // all-goods rows all use the same gridview id.
            if (g != null && adapter.isInstance(g.getAdapter())) return g;
        }
        return null;
    }

    Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsBannerMenuWinnersAndGoods() throws Exception {
        open();
        // Seven banner ads give seven dot views in the indicator row.
        assertEquals(7, ((LinearLayout) main.findViewById(R.id.vb)).getChildCount());
        GridView menu = grid(HomeMenuAdapter.class);
        String[] titles = {"晒单分享", "邀请有礼", "小飞充值", "开奖公告", "帮助中心"};
        for (int i = 0; i < 5; i++) assertEquals(titles[i], text(menu.getChildAt(i), R.id.tv_title));
        AutoVerticalScrollTextView ticker = main.findViewById(R.id.textview_auto_roll);
        // The winners text fills in after layout, so the test waits for a non-empty line and then
        // accepts any one of the four winners, whichever is showing.
        await(() -> ((TextView) ticker.getCurrentView()).getText().length() > 0);
        assertTrue(java.util.Arrays.asList("恭喜会员小红获得小米 8", "恭喜小明获得全国流量10G", "恭喜会员小红获得MacBook Air", "恭喜小明获得iPhone X 64G")
                .contains(((TextView) ticker.getCurrentView()).getText().toString()));
        View card = grid(HomeWillOpenAdapter.class).getChildAt(0);
        assertEquals("全国流量10G", text(card, R.id.tv_commodity_name));
        assertEquals("50", text(card, R.id.tv_total_count));
        assertEquals("5", text(card, R.id.tv_remain_count));
        GridView all = grid(HomeAllShopAdapter.class);
        assertEquals(4, all.getAdapter().getCount());
        assertEquals("iPhone X 64G", text(all.getChildAt(0), R.id.tv_commodity_name));
        // 830 is the remaining count shown on the first all-goods card.
        assertEquals("830", text(all.getChildAt(0), R.id.tv_remain_count));
    }

    @Test
    public void homeTellsWhatWentWrong() throws Exception {
        // Each block below reopens Home under a different fault and checks the toast: network
        // failure, a request with its form fields stripped, an HTML answer, an empty commodity
        // list, and a token the server no longer accepts.
        network(chain -> { throw new IOException("offline"); });
        open();
        assertEquals("加载数据失败", lastToast());

        network(chain -> chain.proceed(chain.request().newBuilder().post(new FormBody.Builder().build()).build()));
        open();
        assertEquals("参数异常", lastToast());

        network(chain -> answer(chain, "text/html", "<html>请先登录WiFi</html>"));
        open();
        assertEquals("解析数据错误", lastToast());

        // After the hooks are undone, the commodity list is emptied so the only fault left is on
        // the server side.
        resetStandIns();
        api.state().list("commodities").clear();
        open();
        assertEquals("服务异常", lastToast());

        api.reset();
        login("13800000001", "123456");
        // Changing the stored token on the server side makes the app's saved login stale.
        api.state().user("userId", "10001").put("token", "other");
        open();
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    int focusedDot() {
        LinearLayout dots = main.findViewById(R.id.vb);
        for (int i = 0; i < dots.getChildCount(); i++)
            if (shadowOf(dots.getChildAt(i).findViewById(R.id.ad_item_v).getBackground()).getCreatedFromResId() == R.drawable.dot_focused) return i;
        return -1;
    }

    @Test
    public void bannerTurnsEveryFiveSecondsPausesUnderAFingerAndWhileHomeIsAway() {
        open();
        assertEquals(0, focusedDot());
        // 5100 ms runs just past one five-second turn, moving focus from dot 0 to dot 1.
        idle(5100);
        assertEquals(1, focusedDot());
        View banner = main.findViewById(R.id.myvp);
        long t = SystemClock.uptimeMillis();
        // A press at x 200, then moves at x 180, 160, 140 and 120 timed t+20 to t+80 ms, holds a
        // finger on the banner without lifting it.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        for (int x = 180; x >= 120; x -= 20) banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 - x, MotionEvent.ACTION_MOVE, x, 50, 0));
        // Twelve seconds would cover two turns, yet focus stays on dot 1 while the finger is down.
        idle(12000);
        assertEquals(1, focusedDot());
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, 120, 50, 0));
        // After lifting at t+12000, 6500 ms allows one more turn, so focus moves on only once, to
        // dot 2.
        idle(6500);
        assertEquals(2, focusedDot());
        // Once the activity is paused, a further twelve seconds bring no turn.
        controller.pause();
        idle(12000);
        assertEquals(2, focusedDot());
    }

    @Test
    public void pullingDownReloadsTheFourRequestsFromPageOne() {
        open();
        // Lowering the remaining count of activity 15 in the served data shows up on the first
        // draw-soon card only if the refresh really fetched again.
        api.state().list("activities").getJSONObject(15).put("remaineWishingNo", 3);
        drag(main.findViewById(R.id.autorefresh_layout), 50, 450);
        settle();
        idle(100);
        assertEquals("3", text(grid(HomeWillOpenAdapter.class).getChildAt(0), R.id.tv_remain_count));
        // The refresh starts the goods from page one again, so the count is back to four rather
        // than growing.
        assertEquals(4, grid(HomeAllShopAdapter.class).getAdapter().getCount());
    }

    @Test
    public void reachingTheEndAppendsTheNextGoodsUntilNoneAreLeft() {
        open();
        RecyclerView rv = ((AutoRefreshLayout) main.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
        for (int i = 0; i < 4; i++) {
            // The last recycler child is the load-more footer; each tap asks for the next page of
            // goods.
            rv.getChildAt(rv.getChildCount() - 1).performClick();
            settle();
            idle(100);
        }
        // Four taps grow the all-goods grid from 4 to 15 cards, after which the footer says there
        // is nothing more.
        assertEquals(15, grid(HomeAllShopAdapter.class).getAdapter().getCount());
        assertEquals("爱奇艺年卡", text(grid(HomeAllShopAdapter.class).getChildAt(14), R.id.tv_commodity_name));
        assertEquals("没有更多内容了", ((TextView) ((ViewGroup) rv.getChildAt(rv.getChildCount() - 1)).getChildAt(0)).getText().toString());
    }

    /** Taps the banner picture of this ad type. */
    Intent tapAd(int adType) {
        HomeImgScroll banner = main.findViewById(R.id.myvp);
        // base is the banner item where ad 0 sits: for example with current item 1002 at index 2,
        // base is 1000 and adType 4 moves to item 1004. This treats the ads as ordered by ad type.
        int base = banner.getCurrentItem() - banner.getCurIndex();
        banner.setCurrentItem(base + adType, false);
        idle(100);
        // Clicks every laid-out page whose tagged ad has that type, since neighbouring pages stay
        // attached to the pager.
        for (int i = 0; i < banner.getChildCount(); i++) {
            HomeAdInfo.ReturnMsgBean ad = (HomeAdInfo.ReturnMsgBean) banner.getChildAt(i).getTag(R.id.selected_view);
            if (ad.getAdType() == adType) banner.getChildAt(i).performClick();
        }
        return next();
    }

    @Test
    public void bannerTapsOpenTheirTargets() throws Exception {
        open();
        // Ad types 4 and 6 need a login, so both open the login screen first.
        assertOpens(LoginActivity.class, tapAd(4));
        assertOpens(LoginActivity.class, tapAd(6));
        login("13800000001", "123456");
        Intent web = tapAd(0);
        assertOpens(WebViewActivity.class, web);
        assertEquals("http://www.activity.example/spring.html", web.getStringExtra("url"));
        web = tapAd(3);
        assertOpens(WebViewActivity.class, web);
        // Ad type 3 opens the web screen without any URL extra.
        assertNull(web.getStringExtra("url"));
        assertOpens(WantFlowcardActivity.class, tapAd(2));
        Intent detail = tapAd(4);
        assertOpens(MyOpenDetailActivity.class, detail);
        assertEquals(405, detail.getIntExtra("activityId", 0));
        assertEquals(205, detail.getIntExtra("commodityId", 0));
        Intent deposit = tapAd(5);
        assertOpens(DepositActivity.class, deposit);
        assertEquals(0, deposit.getIntExtra("requestCode", -1));
        // Type 6 is for new users only, so for this logged-in account it starts nothing and shows
        // a toast.
        assertNull(tapAd(6));
        assertEquals("您已经是老用户了哦", lastToast());
        // Type 1 starts no screen; it switches the main screen to the all-goods tab instead.
        assertNull(tapAd(1));
        idle(100);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rg_alltype)).isChecked());
    }

    Intent tapMenu(int position) {
        grid(HomeMenuAdapter.class).getChildAt(position).performClick();
        return next();
    }

    @Test
    public void menuShareOrdersOpensTheListWithoutLogin() {
        open();
        assertOpens(ShareOrderListActivity.class, tapMenu(0));
    }

    @Test
    public void menuInviteOpensTheInvitePageAfterLogin() throws Exception {
        open();
        assertOpens(LoginActivity.class, tapMenu(1));
        login("13800000001", "123456");
        Intent web = tapMenu(1);
        assertOpens(WebViewActivity.class, web);
        // The invite page is opened with an empty URL string here, unlike the invite item on the
        // Mine tab, which passes no URL at all.
        assertEquals("", web.getStringExtra("url"));
    }

    @Test
    public void menuTopUpOpensDepositAfterLogin() throws Exception {
        open();
        assertOpens(LoginActivity.class, tapMenu(2));
        login("13800000001", "123456");
        Intent deposit = tapMenu(2);
        assertOpens(DepositActivity.class, deposit);
        assertEquals(0, deposit.getIntExtra("requestCode", -1));
    }

    @Test
    public void menuDrawNoticeOpensTheWinners() {
        open();
        assertOpens(NewAllWinnerActivity.class, tapMenu(3));
    }

    @Test
    public void menuHelpOpensTheHelpPage() {
        open();
        Intent web = tapMenu(4);
        assertOpens(WebViewActivity.class, web);
        assertEquals("http://www.help-center.example/hydbWS/help.html?appflag=android", web.getStringExtra("url"));
    }

    @Test
    public void moreOfTheDrawSoonHeaderOpensTheAllGoodsTabAtDrawSoon() {
        open();
        main.findViewById(R.id.tv_more).performClick();
        settle();
        idle(100);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rg_alltype)).isChecked());
        android.widget.ListView menu = main.findViewById(R.id.type_menu_lv);
        assertEquals("即将开奖", text(menu.getChildAt(0), R.id.tv_title));
        // The header's more link selects the draw-soon entry, the first item of the type menu, and
        // marks it with its line.
        assertEquals(View.VISIBLE, menu.getChildAt(0).findViewById(R.id.view_line).getVisibility());
    }

    @Test
    public void tappingAGoodsCardOpensItsDraw() {
        open();
        grid(HomeWillOpenAdapter.class).getChildAt(0).performClick();
        Intent detail = next();
        assertOpens(MyOpenDetailActivity.class, detail);
        assertEquals(412, detail.getExtras().getInt("activityId"));
        assertEquals(212, detail.getExtras().getInt("commodityId"));
        grid(HomeAllShopAdapter.class).getChildAt(1).performClick();
        // The second all-goods card opens draw 402, while the first draw-soon card opens 412 with
        // commodity 212.
        assertEquals(402, next().getExtras().getInt("activityId"));
    }

    @Test
    public void firstHomeAfterTheGuideHighlightsTheFirstCardOnce() {
        // The flag is set as if the guide had just been shown, so this Home is the first one after
        // it.
        new PreferenceUtils(app).write("_first_show", true);
        open();
        View bottom = main.findViewById(R.id.bottom_layout);
        // While the highlight is pending the bottom tab bar is hidden; after one second a cover
        // view is added on top of the root content.
        assertEquals(View.GONE, bottom.getVisibility());
        ViewGroup content = main.findViewById(android.R.id.content);
        int children = content.getChildCount();
        idle(1000);
        assertEquals(children + 1, content.getChildCount());
        // Tapping the cover removes it, brings the bar back and clears the flag so the highlight
        // is not shown again.
        content.getChildAt(children).performClick();
        assertEquals(children, content.getChildCount());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(false, new PreferenceUtils(app).readBoolean("_first_show", true));
    }

    /**
     * A field so failedDownloadSaysSo can point openWithUpdate at a URL with no file behind it
     * before calling it.
     */
    String versionUrl = "http://www.appserver.example/apk/xiaofei_2.0.1.apk";

    /** Home with a cached UpdateInfo (as LauncherActivity saves it) of version 11, newer than the app's 10. */
    UpdateVersionsDialog openWithUpdate(int force) {
        UpdateInfo.ReturnInfoBean v = new UpdateInfo.ReturnInfoBean();
        v.setVersionCode("11");
        v.setVersionName("2.0.1");
        v.setVersionSize("15.2");
        // The == in the description becomes a line break in the dialog, as checked by the
        // version-info text below.
        v.setVersionDesc("全新首页==修复问题");
        // force 1 marks a forced update, which shows the exit button and ignores Back.
        v.setVersionForce(force);
        v.setVersionUrl(versionUrl);
        UpdateInfo info = new UpdateInfo();
        info.setCode(100);
        info.setReturnInfo(java.util.Collections.singletonList(v));
        new PreferenceUtils(app).saveObject(ShareConstant.UPDATE_KEY, info);
        open();
        // Home shows the offer itself when it opens, so the latest dialog is the update dialog.
        return (UpdateVersionsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOfferedOnHome() {
        UpdateVersionsDialog dialog = openWithUpdate(0);
        assertTrue(dialog.isShowing());
        // Name and size join as name/size followed by MB.
        assertEquals("最新版本: 2.0.1/15.2MB", text(dialog.getWindow().getDecorView(), R.id.version_num_size_tv));
        assertEquals("全新首页\n修复问题", text(dialog.getWindow().getDecorView(), R.id.version_info_tv));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_iv).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.exit_app_tv).getVisibility());
        assertEquals(View.VISIBLE, openWithUpdate(1).findViewById(R.id.exit_app_tv).getVisibility());
    }

    @Test
    public void updateDownloadsTheNewVersionAndASecondTapMeanwhileSaysDownloading() throws Exception {
        UpdateVersionsDialog dialog = openWithUpdate(0);
        dialog.findViewById(R.id.update_app_tv).performClick();
        assertTrue(!dialog.isShowing());
        // The tap only asks for the download service; the service is started by hand further down
        // from this same intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_START", start.getAction());
        // Pulling down makes Home offer the update again, and a tap on the new dialog is answered
        // with the already-downloading toast.
        drag(main.findViewById(R.id.autorefresh_layout), 50, 450);
        settle();
        ((UpdateVersionsDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.update_app_tv).performClick();
        idle(10);
        assertEquals("正在下载...", lastToast());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // Waits until the service reports the download finished, after which the APK file must
        // exist and not be empty.
        await(() -> !DownloadService.isDownloading);
        assertTrue(new java.io.File(DownloadService.DOWNLOAD_PATH, "小飞2.0.1.apk").length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install screen is asked for with VIEW and the Android package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadSaysSo() {
        versionUrl = "http://www.appserver.example/apk/none";
        openWithUpdate(0).findViewById(R.id.update_app_tv).performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> "版本更新失败，请稍后再试~".equals(lastToast()));
    }

    @Test
    public void forcedUpdateExitQuitsTheApp() {
        UpdateVersionsDialog dialog = openWithUpdate(1);
        dialog.findViewById(R.id.exit_app_tv).performClick();
        assertTrue(!dialog.isShowing());
        // Exiting quits by finishing the main activity shortly after, not at the moment of the
        // tap.
        idle(500);
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionalUpdateClosesWithTheCrossOrBackButAForcedOneIgnoresBack() {
        UpdateVersionsDialog dialog = openWithUpdate(0);
        dialog.findViewById(R.id.close_iv).performClick();
        assertTrue(!dialog.isShowing());
        dialog = openWithUpdate(0);
        // Back dismisses an optional offer, but a forced one stays showing.
        dialog.onBackPressed();
        assertTrue(!dialog.isShowing());
        dialog = openWithUpdate(1);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void accountEventsRequestTheBannerAgainOnReturn() throws Exception {
        java.util.List<String> homeMsgs = new java.util.ArrayList<>();
        network(chain -> {
            if (chain.request().url().encodedPath().endsWith("getHomeMsg"))
                homeMsgs.add(((FormBody) chain.request().body()).size() == 0 ? "-" : ((FormBody) chain.request().body()).value(0));
            return chain.proceed(chain.request());
        });
        open();
        login("13800000001", "123456");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.wellanex.flow.userlogin"));
        idle(10);
        controller.pause().resume();
        settle();
        // The login broadcast alone sends nothing; the next resume asks again with user id 10001.
        assertEquals("[-, 10001]", homeMsgs.toString());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.wellanex.flow.pay_device_or_card_state").putExtra("payState", 1));
        idle(10);
        controller.pause().resume();
        settle();
        // A pay-state broadcast does not mark the banner for reloading, so resuming adds no
        // request.
        assertEquals(2, homeMsgs.size());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.wellanex.flow.exitlogin"));
        idle(10);
        assertNull(new PreferenceUtils(app).readObject(ShareConstant.LOGIN_KEY));
        controller.pause().resume();
        settle();
        // Logging out clears the stored login, and the next resume asks again with no user.
        assertEquals("[-, 10001, -]", homeMsgs.toString());
    }
}
