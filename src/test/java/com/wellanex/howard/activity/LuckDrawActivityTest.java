/*
 * Tests the lottery record page in its two modes. requestType 1 lists every period the user
 * joined, and requestType 2 lists only winnings, with sell and share actions. open() logs in,
 * starts the page and waits for its load. row() reads a child of the AutoRefreshLayout's
 * RecyclerView, and buy() and post() change server state directly to set up reloads and conflicts.
 * User 13800000001 has records, while 13800000003 has none.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.utils.Bimp;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 抽奖记录 / 中奖记录: opened as MineFragment's menu opens them (requestType 1 / 2), after logging in. */
public class LuckDrawActivityTest extends AppTest {

    LuckDrawActivity open(String phone, String pwd, int requestType) throws Exception {
        login(phone, pwd);
        LuckDrawActivity a = Robolectric.buildActivity(LuckDrawActivity.class,
                new Intent(app, LuckDrawActivity.class).putExtra("requestType", requestType)).setup().get();
        settle();
        return a;
    }

    static View row(Activity a, int i) {
        // i indexes the RecyclerView's child views, so only rows that have been laid out can be
        // read.
        return ((AutoRefreshLayout) a.findViewById(R.id.autorefresh_layout)).getmRecyclerView().getChildAt(i);
    }

    /** The user of the token buys n tickets of a period (as RightNowDrawActivity does). */
    String buy(String phone, int activityId, int n) throws Exception {
        // The server user found by phone supplies both the token and hydbUserId. The order is
        // placed for hydbUserId, not userId, and the raw reply is returned.
        com.alibaba.fastjson.JSONObject u = api.state().user("userPhone", phone);
        return post("/hydbWS/json/hydb/orders_createOrder.ws", "user", phone, "token", u.getString("token"), "vo.userId", u.getString("hydbUserId"),
                "vo.activityId", "" + activityId, "vo.targetState", "1", "vo.buyNumber", "" + n);
    }

    @Test
    public void drawRecordsShowEachPeriodsStateAndReloadOnPull() throws Exception {
        LuckDrawActivity a = open("13800000001", "123456", 1);
        assertEquals("抽奖记录", text(a, R.id.center_title_tv));
        // Seven periods in server order, with "iPhone X 64G" appearing in two of them. Their
        // states are two running, two expired and three drawn.
        assertEquals(List.of("iPhone X 64G", "小米 8", "爱奇艺年卡", "京东E卡200元", "全国流量10G", "MacBook Air", "iPhone X 64G"),
                rows(a, R.id.tv_commodity_name));
        assertEquals(List.of("进行中", "进行中", "已过期", "已过期", "已开奖", "已开奖", "已开奖"), rows(a, R.id.tv_statu));
        // In the first row, 5888 entries are needed in total, 830 are left, and this user bought
        // 8.
        assertEquals("总需5888人次/剩余830人次", rows(a, R.id.tv_total_count).get(0));
        assertEquals("期号：20180201", rows(a, R.id.tv_show_name).get(0));
        assertEquals("8人次", rows(a, R.id.tv_buy_count).get(0));
        // Expired rows show their refund state, refunding for row 2 and refunded for row 3. Drawn
        // row 4 shows the winner's name.
        assertEquals("退款中", text(row(a, 2), R.id.tv_statu_des));
        assertEquals("已退款", text(row(a, 3), R.id.tv_statu_des));
        assertEquals("小明", text(row(a, 4), R.id.tv_winuser_phone));
        // Buying 2 tickets of period 409 and pulling down puts a new record first: 7 + 1 = 8 rows.
        buy("13800000001", 409, 2);
        pullDown(a.findViewById(R.id.autorefresh_layout));
        settle();
        assertEquals("罗技鼠标", rows(a, R.id.tv_commodity_name).get(0));
        assertEquals(8, rows(a, R.id.tv_commodity_name).size());
    }

    @Test
    public void newUserSeesNoRecordsText() throws Exception {
        LuckDrawActivity a = open("13800000003", "888888", 1);
        assertEquals("你还没有抽过奖哦，赶快去抽奖吧~", text(a, R.id.tv_error));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_error).getVisibility());
    }

    @Test
    public void winningsShowSellAndShareButtons() throws Exception {
        LuckDrawActivity a = open("13800000001", "123456", 2);
        assertEquals("中奖记录", text(a, R.id.center_title_tv));
        assertEquals(List.of("全国流量10G", "iPhone X 64G"), rows(a, R.id.tv_commodity_name));
        assertEquals(List.of("晒单", "已晒单"), rows(a, R.id.tv_share));
        // The unsold first winning shows its sell button, with text offering a 50 red packet.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.tv_exchange).getVisibility());
        assertEquals("卖了换钱可得50元红包", text(row(a, 0), R.id.tv_exchange_des));
    }

    @Test // no winnings yet
    public void noWinningsPopupEndsThePage() throws Exception {
        LuckDrawActivity a = open("13800000003", "888888", 2);
        assertEquals("你还没有中奖哦，赶快去抽奖吧~", text(a, R.id.tv_error));
        // With no winnings the page opens a popup. Tapping its button sets RESULT_OK and finishes
        // the page.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.img_get_jifen).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tappingARecordOpensItsPeriod() throws Exception {
        LuckDrawActivity a = open("13800000001", "123456", 1);
        row(a, 1).findViewById(R.id.parent_layout).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOpenDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 opens its period detail with activityId 403 and commodityId 203 in the extras.
        assertEquals(403, detail.getExtras().getInt("activityId"));
        assertEquals(203, detail.getExtras().getInt("commodityId"));
    }

    @Test
    public void sellingAPrizeCreditsRedPacketsAndOpensDeposit() throws Exception {
        LuckDrawActivity a = open("13800000001", "123456", 2);
        // An array, so the anonymous receiver can set the flag.
        boolean[] told = {false};
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { told[0] = true; }
        }, new IntentFilter("com.wellanex.flow.prize_sale_success"));
        row(a, 0).findViewById(R.id.tv_exchange).performClick();
        settle();
        assertTrue(told[0]);
        Intent deposit = shadowOf(a).getNextStartedActivity();
        assertEquals(DepositActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals(0, deposit.getIntExtra("requestCode", -1));
        assertTrue(a.isFinishing());
        // Red packet 12.5 plus the 50 from the sale gives 62.5. stripTrailingZeros removes any
        // difference in scale before comparing.
        assertEquals("62.5", api.state().user("userId", "10001").getBigDecimal("redPacket").stripTrailingZeros().toPlainString());
    }

    @Test // the prize was sold meanwhile; a second tap within 2 s does nothing
    public void sellingASoldPrizeShowsTheServersMessage() throws Exception {
        LuckDrawActivity a = open("13800000001", "123456", 2);
        // Activity 303 is sold through the server first, so the page's own sale request gets back
        // the server's sold message.
        post("/hydb/userExchange", "userId", "10001", "token", api.state().user("userId", "10001").getString("token"),
                "activityId", "303", "redPacket", "50");
        View sell = row(a, 0).findViewById(R.id.tv_exchange);
        sell.performClick();
        settle();
        assertEquals("该奖品已卖出", lastToast());
        // Toasts are cleared, so a null lastToast proves the second tap raised none.
        org.robolectric.shadows.ShadowToast.reset();
        sell.performClick();
        settle();
        assertEquals(null, lastToast());
    }

    @Test
    public void sharingAPrizePostsTheOrderAndReloadsTheList() throws Exception {
        LuckDrawActivity a = open("13800000001", "123456", 2);
        row(a, 0).findViewById(R.id.tv_share).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Share is started for a result with request code 6. When RESULT_OK comes back, the list
        // is reloaded.
        assertEquals(6, started.requestCode);
        ShareOrderActivity share = Robolectric.buildActivity(ShareOrderActivity.class, started.intent).setup().get();
        File pic = File.createTempFile("prize", ".png");
        Files.write(pic.toPath(), com.wellanex.stub.ApiServer.PNG);
        // The picture is chosen by adding its path to the static Bimp.selpic list, in place of
        // picking one on the share page. Its bytes come from ApiServer.PNG written to a temp file.
        Bimp.selpic.add(pic.getPath());
        ((EditText) share.findViewById(R.id.et_content)).setText("流量到账了");
        share.findViewById(R.id.tv_submit).performClick();
        settle();
        assertTrue(share.isFinishing());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        // Both winnings now show as shared.
        assertEquals(List.of("已晒单", "已晒单"), rows(a, R.id.tv_share));
        ShareOrderListActivity list = Robolectric.setupActivity(ShareOrderListActivity.class);
        settle();
        // The new share's text appears first in the share order list.
        assertEquals("流量到账了", rows(list, R.id.tv_content).get(0));
    }
}
