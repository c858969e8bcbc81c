/*
 * Covers the withdrawal flow of ImportBankcardActivity, from showing the usable balance and bound
 * card to the confirm popup and the server's records afterwards. open() builds the screen with the
 * loginInfo extra that login() returns and settles, so the balance and card requests have finished
 * before a test reads the screen. Amounts go in through type(), and popup() reaches views inside
 * the newest PopupWindow, which is where the confirm and done dialogs live. Server-side effects
 * are read back through api.state(), and the locally cached PersonalInfo is read through
 * PreferenceUtils.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawTest extends AppTest {

    /** ImportBankcardActivity as RedPacketActivity's "提现" row starts it. */
    private ImportBankcardActivity open(String phone, String pwd) throws Exception {
        // The screen reads the login from the "loginInfo" extra, so without it no user data can be
        // loaded.
        ImportBankcardActivity a = Robolectric.buildActivity(ImportBankcardActivity.class,
                new Intent().putExtra("loginInfo", login(phone, pwd))).setup().get();
        settle();
        return a;
    }

    private static void type(Activity a, String money) {
        ((EditText) a.findViewById(R.id.et_input_money)).setText(money);
    }

    /**
     * Reads from the application's latest popup window, so it always reaches the popup opened most
     * recently; call it only after the tap that opens one.
     */
    private static View popup(int id) {
        PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView().findViewById(id);
    }

    @Test
    public void showsUsableBalanceAndBoundCard() throws Exception {
        ImportBankcardActivity a = open("13800000001", "123456");
        assertEquals("提现", text(a, R.id.center_title_tv));
        assertEquals("可用余额￥12.5", text(a, R.id.available_balance_tv));
        assertEquals("储蓄卡 (尾号4567)", text(a, R.id.bankcard_info_tv));
    }

    @Test
    public void typingShowsTheFeeAndBlocksAmountsOverTheBalance() throws Exception {
        ImportBankcardActivity a = open("13800000001", "123456");
        // Typing "10" shows a fee of 0.5; "." is not a number and shows the zero fee 0.00.
        type(a, "10");
        assertEquals("额外扣除手续费￥0.5", text(a, R.id.added_tv));
        type(a, ".");
        assertEquals("额外扣除手续费￥0.00", text(a, R.id.added_tv));
        // 20 exceeds the usable balance of 12.5, so the warning shows and the confirm area stops
        // taking clicks.
        type(a, "20");
        assertEquals(View.VISIBLE, a.findViewById(R.id.out_range_tv).getVisibility());
        assertFalse(a.findViewById(R.id.ok_layout).isClickable());
        // Clearing the field hides the warning again and resets the fee to zero.
        type(a, "");
        assertEquals("额外扣除手续费￥0.00", text(a, R.id.added_tv));
        assertEquals(View.GONE, a.findViewById(R.id.out_range_tv).getVisibility());
    }

    @Test
    public void confirmedWithdrawalLowersTheRedPacketsAndRecordsABill() throws Exception {
        ImportBankcardActivity a = open("13800000001", "123456");
        type(a, "10");
        afterGuard();
        a.findViewById(R.id.ok_layout).performClick();
        // The confirm text repeats the typed amount, 10.
        assertEquals("您确定现在提现10元?", ((TextView) popup(R.id.tv_confirm_des)).getText().toString());
        popup(R.id.ok_tv).performClick();
        settle();
        // The balance of 12.5 less the 10 withdrawn leaves 2.50 on the server; the user's
        // PersonalInfo in preferences is updated to match.
        assertEquals("2.50", api.state().user("userId", "10001").getBigDecimal("redPacket").toPlainString());
        // The new bill is expected at index 6 of the server's bill list.
        assertEquals("提现到银行卡", api.state().list("accountBills").getJSONObject(6).getString("desc"));
        PersonalInfo cached = (PersonalInfo) new PreferenceUtils(app).readObject(Constant.ShareConstant.PERSONAL_KEY);
        assertEquals(2.5, cached.getReturnInfo().get(0).getRedPacket(), 0.001);
        // Dismissing the done popup closes the screen.
        popup(R.id.img_know).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withdrawalChecksAmountAndCard() throws Exception {
        // Clearing the user's card on the server makes the card label ask the user to bind one.
        api.state().user("userId", "10001").put("bankCard", "");
        ImportBankcardActivity a = open("13800000001", "123456");
        assertEquals("您还没有绑定银行卡，请前往我的银行卡绑定", text(a, R.id.bankcard_info_tv));
        // The pairs pass through the checks in order: empty and "." ask for an amount, "1" leaves
        // too little after the fee, "05" is not a valid amount, 13 is over 12.5, and only the
        // valid "10" reaches the missing-card check, so the amount checks come before the card
        // check.
        String[][] cases = {{"", "请输入金额"}, {".", "请输入金额"}, {"1", "扣除手续费后提现金额必须大于一元"}, {"05", "请输入有效的金额"},
                {"13", "余额不足"}, {"10", "请先绑定银行卡"}};
        for (String[] c : cases) {
            type(a, c[0]);
            afterGuard();
            a.findViewById(R.id.ok_layout).performClick();
            assertEquals(c[1], lastToast());
        }
    }

    @Test
    public void noCardTapOpensMyBankCardsAndShowsTheBoundCardAfterwards() throws Exception {
        api.state().user("userId", "10001").put("bankCard", "");
        ImportBankcardActivity a = open("13800000001", "123456");
        a.findViewById(R.id.bankcard_info_tv).performClick();
        // The card screen is started for a result with request code 106, and the bound card comes
        // back as the "cardNumber" extra.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BankCardActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(106, started.requestCode);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("cardNumber", BankCardTest.CARD));
        // The label shows the last four digits of the returned number, without another request to
        // the server.
        assertEquals("储蓄卡 (尾号5679)", text(a, R.id.bankcard_info_tv));
    }

    @Test
    public void explanationOpensTheStaticPage() throws Exception {
        ImportBankcardActivity a = open("13800000001", "123456");
        a.findViewById(R.id.right_title_tv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        ImportExplainActivity explain = Robolectric.buildActivity(ImportExplainActivity.class, intent).setup().get();
        assertEquals("提现说明", text(explain, R.id.center_title_tv));
    }

    @Test // started by no screen
    public void withdrawalStateShowsCardTailAndAmount() {
        // This screen takes the card and amount straight from its extras; unlike the withdrawal
        // screen, its card text has no space before the bracket.
        ImportBankcardStateActivity a = Robolectric.buildActivity(ImportBankcardStateActivity.class,
                new Intent().putExtra("bankCard", BankCardTest.CARD).putExtra("money", "10")).setup().get();
        assertEquals("提现", text(a, R.id.center_title_tv));
        assertEquals("储蓄卡(尾号5679)", text(a, R.id.card_number_tv));
        assertEquals("￥10元", text(a, R.id.import_number_tv));
    }

    @Test
    public void serverRefusalIsToasted() throws Exception {
        LoginInfo loginInfo = login("13800000001", "123456");
        // Replacing the token on the server invalidates this login, so loading the screen reports
        // an expired session.
        api.state().user("userId", "10001").put("token", "loggedInElsewhere");
        Robolectric.buildActivity(ImportBankcardActivity.class, new Intent().putExtra("loginInfo", loginInfo)).setup();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
        // A reply that carries only "msg" is shown as that message in a toast.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统繁忙\"}"));
        Robolectric.buildActivity(ImportBankcardActivity.class, new Intent().putExtra("loginInfo", loginInfo)).setup();
        settle();
        assertEquals("系统繁忙", lastToast());
    }
}
