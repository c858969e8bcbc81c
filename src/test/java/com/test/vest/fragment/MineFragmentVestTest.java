/*
 * Exercises the vest app's Mine tab under Robolectric. Each test builds the vest main activity
 * through mine(), which keeps it in the field a so that tap() and send() can start screens and
 * broadcasts from it. The tests cover the profile shown logged out and logged in, the toasts for
 * profile errors, and the local broadcasts that refetch or drop the login. They also check which
 * screen each row opens. tap() holds the login rule for rows: the first click leads to
 * LoginActivity, and after login() the same row opens its screen.
 */
package com.test.vest.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.test.vest.VestTest;
import com.test.vest.activity.AccountActivity_Vest;
import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DeviceOrderActivity;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.InfoPerfectActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.PersonInfoActivity;
import com.wellanex.howard.activity.SettingActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The vest tab 我的. */
public class MineFragmentVestTest extends VestTest {
    /**
     * Set by mine() and by direct vest() calls; send() uses it as the broadcast context, so one of
     * them must run before send().
     */
    private MainActivity_Vest a;

    /**
     * Each call builds a new activity, so calling it after login() gives a page that reads the
     * saved login rather than the earlier state.
     */
    private View mine() {
        a = vest();
        return tab(a, R.id.rg_mine);
    }

    /** Taps the row logged out (-> login), then logged in: the screen it opens. */
    private Intent tap(int row, Class<?> screen) throws Exception {
        View page = mine();
        page.findViewById(row).performClick();
        started(a, LoginActivity.class);
        // login() saves LoginInfo straight into preferences without rebuilding the page, so the
        // second click on the same view sees the login only at click time.
        login("13800000001", "123456");
        page.findViewById(row).performClick();
        return started(a, screen);
    }

    private void send(String action) {
        // The receivers are registered on LocalBroadcastManager, so the intent goes through that
        // manager for a. settle() then waits for any refetch it triggers and runs the main looper
        // before assertions read the views.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(action));
        settle();
    }

    @Test
    public void profileOfTheLoggedInUserOrTheLoginLink() throws Exception {
        View page = mine();
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_tv).getVisibility());
        // Compares the resource the head drawable was created from, because the ImageView keeps no
        // resource id itself.
        assertEquals(R.drawable.head_default, shadowOf(((ImageView) page.findViewById(R.id.my_head_img)).getDrawable()).getCreatedFromResId());
        login("13800000001", "123456");
        page = mine();
        assertEquals("账  号: 13800000001", text(page, R.id.tv_userphone));
        assertEquals("昵  称: 小明", text(page, R.id.tv_username));
        assertEquals(View.VISIBLE, page.findViewById(R.id.sign_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.login_tv).getVisibility());
    }

    @Test
    public void profileErrorsAreToasted() throws Exception {
        login("13800000001", "123456");
        a = vest();
        // Changes the server-side token after the login was saved, so the token the tab sends no
        // longer matches and the session-expired toast is expected.
        api.state().user("userId", "10001").put("token", "renewed");
        tab(a, R.id.rg_mine);
        assertEquals("登录已失效，请重新登录", lastToast());
        // Two passes: with webPage false the load-failure toast is expected, with true the
        // parse-error toast. Each pass logs in again and builds a fresh activity.
        for (boolean webPage : new boolean[]{false, true}) {
            login("13800000001", "123456");
            a = vest();
            brokenServer(webPage);
            tab(a, R.id.rg_mine);
            assertEquals(webPage ? "解析数据错误" : "加载数据失败", lastToast());
        }
    }

    @Test
    public void loginAndHeadBroadcastsRefetchTheProfile() throws Exception {
        View page = mine();
        login("13800000001", "123456");
        // The page was built while logged out; after the userlogin broadcast the same view must
        // show the nickname.
        send("com.wellanex.flow.userlogin");
        assertEquals("昵  称: 小明", text(page, R.id.tv_username));
        // The nickname changes only on the server, so the headupdate broadcast must refetch the
        // profile for the text to change.
        api.state().user("userId", "10001").put("userName", "大明");
        send("com.wellanex.flow.headupdate");
        assertEquals("昵  称: 大明", text(page, R.id.tv_username));
    }

    @Test
    public void exitBroadcastLogsOut() throws Exception {
        login("13800000001", "123456");
        View page = mine();
        send("com.wellanex.flow.exitlogin");
        // The exitlogin broadcast clears the saved login key, and the already-built page switches
        // back to its logged-out views.
        assertNull(new PreferenceUtils(app).readObject(ShareConstant.LOGIN_KEY));
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.sign_layout).getVisibility());
    }

    @Test
    public void headOpensProfile() throws Exception {
        tap(R.id.head_layout, PersonInfoActivity.class);
    }

    @Test
    public void signOpensSignIn() throws Exception {
        tap(R.id.sign_layout, SignActivity.class);
    }

    @Test
    public void accountOpensTheVestAccount() throws Exception {
        tap(R.id.account_layout, AccountActivity_Vest.class);
    }

    @Test
    public void shareOpensTheInvitePage() throws Exception {
        // The share row opens WebViewActivity without putting a url extra.
        assertFalse(tap(R.id.share_layout, WebViewActivity.class).hasExtra("url"));
    }

    @Test
    public void messagesOpenWithTheLogin() throws Exception {
        // The intent carries the saved LoginInfo, whose id matches the logged-in seed user.
        assertEquals("10001", ((LoginInfo) tap(R.id.message_layout, MessageActivity.class).getSerializableExtra("loginInfo")).getUserId());
    }

    @Test
    public void flowOpensMyFlow() throws Exception {
        assertNotNull(tap(R.id.flow_layout, MineFlowActivity.class).getSerializableExtra("loginInfo"));
    }

    @Test
    public void ordersOpenDeviceOrders() throws Exception {
        tap(R.id.order_layout, DeviceOrderActivity.class);
    }

    @Test
    public void perfectInfoOpensTheForm() throws Exception {
        tap(R.id.perfect_info_layout, InfoPerfectActivity.class);
    }

    @Test
    public void helpCentreNeedsNoLogin() {
        // These rows open on the first click, with no detour through LoginActivity.
        mine().findViewById(R.id.help_center_layout).performClick();
        started(a, HelpCenterActivity.class);
    }

    @Test
    public void settingsNeedNoLogin() {
        mine().findViewById(R.id.setting_layout).performClick();
        started(a, SettingActivity.class);
    }
}
