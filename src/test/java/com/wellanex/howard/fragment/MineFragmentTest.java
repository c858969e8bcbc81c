/*
 * Robolectric tests for the Mine tab: profile fields, the header links, grid items at positions 0
 * to 11, login gating and profile refetches after account broadcasts. openMine() optionally logs
 * in before building MainActivity, taps the tab and keeps its view in mine; tap() and tapItem()
 * click a header view or a grid position and return the started intent, or null when none. The
 * user record in the shared api state supplies the values the tab shows.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.*;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTest {

    private MainActivity main;
    private View mine;

    /** The main screen with the Mine tab tapped. */
    private void openMine(boolean loggedIn) throws Exception {
        // Logging in first means the tab loads the profile when it is opened.
        if (loggedIn) login("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.rg_mine).performClick();
        settle();
        ViewGroup content = main.findViewById(R.id.main_content);
        // The Mine view is taken as the last child of main_content, so it has to be the view most
        // recently added there.
        mine = content.getChildAt(content.getChildCount() - 1);
    }

    private Intent tap(int id) {
        mine.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent tapItem(int position) {
        GridView grid = mine.findViewById(R.id.gridview);
        // A fresh item view is built from the adapter rather than taken from the grid, so
        // positions that are not laid out can still be tapped.
        grid.getAdapter().getView(position, null, grid).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void leavingBeforeTheProfileIsLoadedShowsNothing() throws Exception {
        login("13800000001", "123456");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        Semaphore answers = new Semaphore(0);
        // Each held request passes its permit on, so the single release() below lets every waiting
        // request go; the tab is tapped and the activity destroyed before any answer arrives.
        network(chain -> { answers.acquireUninterruptibly(); answers.release(); return chain.proceed(chain.request()); });
        c.get().findViewById(R.id.rg_mine).performClick();
        c.pause().stop().destroy();
        answers.release();
        settle();
        assertNull(lastToast());
    }

    @Test
    public void showsTheUsersProfile() throws Exception {
        openMine(true);
        assertEquals("账  号: 13800000001", text(mine, R.id.tv_userphone));
        assertEquals("昵  称: 小明", text(mine, R.id.tv_username));
        assertEquals("100.0", text(mine, R.id.tv_xiaofei_balance));
        assertEquals("12.5", text(mine, R.id.tv_redpaket_balance));
        assertEquals("50", text(mine, R.id.tv_gold_count));
        assertEquals("300", text(mine, R.id.tv_growth_value));
        GridView grid = mine.findViewById(R.id.gridview);
        // Position 5 is the messages item; its badge shows the user's two unread messages.
        View messages = grid.getAdapter().getView(5, null, grid);
        assertEquals("2", ((TextView) messages.findViewById(R.id.btn_msg_num)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.img_vip_head).getVisibility());
    }

    @Test
    public void loggedOutShowsZerosAndAStaleLoginShowsTheServersMessage() throws Exception {
        openMine(false);
        // Logged out, the tab shows its not-logged-in text and zeroed balances without asking for
        // a profile.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.un_login_tv).getVisibility());
        assertEquals("0.0", text(mine, R.id.tv_xiaofei_balance));
        assertEquals("0", text(mine, R.id.tv_growth_value));
        login("13800000001", "123456");
        // The server no longer accepts the token the app saved, so the refetch started by the
        // login broadcast fails with the login-expired toast.
        api.state().user("userId", "10001").put("token", "expired");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.wellanex.flow.userlogin"));
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    @Test
    public void settingsOpenWithoutLogin() throws Exception {
        openMine(false);
        assertOpens(SettingActivity.class, tap(R.id.image_setting));
    }

    @Test
    public void headOpensPersonalInfo() throws Exception {
        openMine(true);
        assertOpens(PersonInfoActivity.class, tap(R.id.head_layout));
        assertOpens(PersonInfoActivity.class, tap(R.id.click_layout));
    }

    @Test
    public void balanceOpensDeposit() throws Exception {
        openMine(true);
        Intent next = tap(R.id.xiaofei_balance_layout);
        assertOpens(DepositActivity.class, next);
        // requestCode picks the wallet screen's mode: 0 for deposit here, 1 for red packets, 3 for
        // gold and 2 for growth in the tests below.
        assertEquals(0, next.getIntExtra("requestCode", -1));
    }

    @Test
    public void redPacketOpensRedPackets() throws Exception {
        openMine(true);
        Intent next = tap(R.id.redpacket_layout);
        assertOpens(RedPacketActivity.class, next);
        assertEquals(1, next.getIntExtra("requestCode", -1));
    }

    @Test
    public void goldOpensTheGoldBill() throws Exception {
        openMine(true);
        Intent next = tap(R.id.gold_layout);
        assertOpens(WalletBillActivity.class, next);
        assertEquals(3, next.getIntExtra("requestCode", -1));
    }

    @Test
    public void growthOpensTheGrowthBill() throws Exception {
        openMine(true);
        Intent next = tap(R.id.growth_value_layout);
        assertOpens(WalletBillActivity.class, next);
        assertEquals(2, next.getIntExtra("requestCode", -1));
    }

    @Test
    public void drawRecordsOpen() throws Exception {
        openMine(true);
        Intent next = tapItem(0);
        assertOpens(LuckDrawActivity.class, next);
        // Both record items open the same screen, told apart by requestType 1 (draw records) or 2
        // (prize records).
        assertEquals(1, next.getIntExtra("requestType", -1));
    }

    @Test
    public void prizeRecordsOpen() throws Exception {
        openMine(true);
        Intent next = tapItem(1);
        assertOpens(LuckDrawActivity.class, next);
        assertEquals(2, next.getIntExtra("requestType", -1));
    }

    @Test
    public void depositItemOpensDeposit() throws Exception {
        openMine(true);
        Intent next = tapItem(2);
        assertOpens(DepositActivity.class, next);
        assertEquals(0, next.getIntExtra("requestCode", -1));
    }

    @Test
    public void redPacketItemOpensRedPackets() throws Exception {
        openMine(true);
        Intent next = tapItem(3);
        assertOpens(RedPacketActivity.class, next);
        assertEquals(1, next.getIntExtra("requestCode", -1));
    }

    @Test
    public void inviteItemOpensTheInvitePage() throws Exception {
        openMine(true);
        Intent next = tapItem(4);
        assertOpens(WebViewActivity.class, next);
        assertNull(next.getStringExtra("url"));
    }

    @Test
    public void messagesItemOpensMessagesWithTheLogin() throws Exception {
        openMine(true);
        Intent next = tapItem(5);
        assertOpens(MessageActivity.class, next);
        // The messages screen receives the whole saved login as a serializable extra, with user id
        // 10001.
        assertEquals("10001", ((LoginInfo) next.getSerializableExtra("loginInfo")).getUserId());
    }

    @Test
    public void flowCardItemOpens() throws Exception {
        openMine(true);
        assertOpens(MineFlowActivity.class, tapItem(6));
    }

    @Test
    public void profileItemOpens() throws Exception {
        openMine(true);
        assertOpens(InfoPerfectActivity.class, tapItem(7));
    }

    @Test
    public void ordersItemOpens() throws Exception {
        openMine(true);
        assertOpens(DeviceOrderActivity.class, tapItem(8));
    }

    @Test
    public void helpItemOpensWithoutLogin() throws Exception {
        openMine(false);
        assertOpens(HelpCenterActivity.class, tapItem(9));
    }

    @Test
    public void wantFlowCardItemOpens() throws Exception {
        openMine(true);
        assertOpens(WantFlowcardActivity.class, tapItem(10));
    }

    @Test
    public void signItemOpens() throws Exception {
        openMine(true);
        assertOpens(SignActivity.class, tapItem(11));
    }

    @Test
    public void loggedOutTheGatedTapsOpenLogin() throws Exception {
        openMine(false);
        for (int id : new int[]{R.id.head_layout, R.id.xiaofei_balance_layout, R.id.redpacket_layout, R.id.gold_layout, R.id.growth_value_layout})
            assertOpens(LoginActivity.class, tap(id));
        // Every grid position except 9 (help) needs a login and opens the login screen instead.
        for (int position : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11})
            assertOpens(LoginActivity.class, tapItem(position));
    }

    @Test
    public void accountEventsRefetchTheProfile() throws Exception {
        openMine(true);
        String[] actions = {"userlogin", "userregister", "headupdate", "sign_success", "wallet_deposit_state",
                "pay_device_or_card_state", "draw_pay_success", "prize_sale_success", "message_deleted", "bankcard_operate"};
        JSONObject user = api.state().user("userId", "10001");
        for (int i = 0; i < actions.length; i++) {
            // A new integral value before each broadcast shows up as the growth value only if that
            // broadcast made the tab fetch the profile again; the action name is the failure
            // message.
            user.put("integral", i);
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.wellanex.flow." + actions[i])
                    .putExtra("state", 0).putExtra("payState", 0));
            settle();
            assertEquals(actions[i], "" + i, text(mine, R.id.tv_growth_value));
        }
    }

    @Test
    public void logoutInSettingsClearsTheLogin() throws Exception {
        openMine(true);
        // The settings screen is started from the intent the gear tap produced, so it sees exactly
        // what the tab sent.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, tap(R.id.image_setting)).setup().get();
        setting.findViewById(R.id.exit_layout).performClick();
        settle();
        assertTrue(setting.isFinishing());
        // Logout removes both the saved login and the saved personal info, and the still-open Mine
        // tab switches back to its logged-out view.
        assertNull(new PreferenceUtils(app).readObject(ShareConstant.LOGIN_KEY));
        assertNull(new PreferenceUtils(app).readObject(ShareConstant.PERSONAL_KEY));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.un_login_tv).getVisibility());
        assertEquals("0.0", text(mine, R.id.tv_xiaofei_balance));
    }
}
