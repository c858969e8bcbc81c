/*
 * Covers the bank-card screen, unbinding and binding. A user with a card sees it masked to its
 * last four digits and can unbind it, while a user without one opens binding for a result. Binding
 * validates each field before the server stores the card. CARD is the number every binding test
 * submits. Several tests keep the card screen open while another screen acts, then read its views
 * to show it refreshed without being rebuilt.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankCardTest extends AppTest {
    /**
     * "6222020200112345678" differs from this only in its last digit and is expected to be
     * rejected as invalid, so changing either value can break that validation case.
     */
    static final String CARD = "6222020200112345679";

    private static void fill(Activity a, String name, String bank, String branch, String card) {
        ((EditText) a.findViewById(R.id.et_cardown_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_openbank_name)).setText(bank);
        ((EditText) a.findViewById(R.id.et_opensubbank_name)).setText(branch);
        ((EditText) a.findViewById(R.id.et_card_number)).setText(card);
    }

    @Test
    public void boundCardShowsHolderBankAndLastFourDigits() throws Exception {
        login("13800000001", "123456");
        BankCardActivity bank = Robolectric.setupActivity(BankCardActivity.class);
        assertEquals("我的银行卡", text(bank, R.id.center_title_tv));
        assertEquals("王小明", text(bank, R.id.tv_name));
        assertEquals("中国银行", text(bank, R.id.tv_bank_name));
        // The stored card 6217000010001234567 ends in 4567, which is all the masked text reveals.
        assertEquals("**** **** **** 4567", text(bank, R.id.tv_card));
        assertEquals("解绑", text(bank, R.id.right_title_tv));
        assertEquals(View.GONE, bank.findViewById(R.id.title1).getVisibility());
    }

    @Test // UnbindBankCardActivity
    public void unbindClearsTheCardAndTheCardScreenShowsTheAddHint() throws Exception {
        login("13800000001", "123456");
        BankCardActivity bank = Robolectric.setupActivity(BankCardActivity.class);
        bank.findViewById(R.id.right_title_tv).performClick();
        Intent intent = shadowOf(bank).getNextStartedActivity();
        assertEquals(UnbindBankCardActivity.class.getName(), intent.getComponent().getClassName());
        UnbindBankCardActivity unbind = Robolectric.buildActivity(UnbindBankCardActivity.class, intent).setup().get();
        assertEquals("中国银行 储蓄卡 (尾号4567)", text(unbind, R.id.tv_card));
        afterGuard();
        unbind.findViewById(R.id.unbind_layout).performClick();
        settle();
        assertTrue(unbind.isFinishing());
        assertEquals("", api.state().user("userId", "10001").getString("bankCard"));
        // The same card screen instance now shows the add hint and hides the unbind action, so
        // unbinding refreshed it in place.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.title1).getVisibility());
        assertEquals(View.GONE, bank.findViewById(R.id.right_title_tv).getVisibility());
    }

    @Test
    public void unboundTapOpensBindingForResultAndPassesTheCardNumberOn() throws Exception {
        login("13800000003", "888888");
        BankCardActivity bank = Robolectric.setupActivity(BankCardActivity.class);
        // This account has no bound card, so the card screen shows title2 and its card row starts
        // binding.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.title2).getVisibility());
        bank.findViewById(R.id.bank_card_layout).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(bank).getNextStartedActivityForResult();
        assertEquals(BindBankCardActivity.class.getName(), bind.intent.getComponent().getClassName());
        // Binding is started for a result with request code 106; receiveResult below answers that
        // same intent.
        assertEquals(106, bind.requestCode);
        shadowOf(bank).receiveResult(bind.intent, Activity.RESULT_OK, new Intent().putExtra("cardNumber", CARD));
        // The card screen sets its own result with the card number it received, passing it on to
        // whatever started the card screen.
        assertEquals(CARD, shadowOf(bank).getResultIntent().getStringExtra("cardNumber"));
    }

    @Test
    public void bindingSavesTheCardReturnsItAndRefreshesTheOpenCardScreen() throws Exception {
        login("13800000003", "888888");
        BankCardActivity bank = Robolectric.setupActivity(BankCardActivity.class);
        bank.findViewById(R.id.bank_card_layout).performClick();
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class,
                shadowOf(bank).getNextStartedActivity()).setup().get();
        assertEquals("添加银行卡", text(bind, R.id.center_title_tv));
        fill(bind, "新用户", "工商银行", "北京分行", CARD);
        afterGuard();
        bind.findViewById(R.id.save_layout).performClick();
        settle();
        assertTrue(bind.isFinishing());
        assertEquals(CARD, shadowOf(bind).getResultIntent().getStringExtra("cardNumber"));
        assertEquals("北京分行", api.state().user("userId", "10003").getString("subBranch"));
        // CARD ends in 5679, so the refreshed card screen masks it to that, along with the newly
        // entered bank name.
        assertEquals("**** **** **** 5679", text(bank, R.id.tv_card));
        assertEquals("工商银行", text(bank, R.id.tv_bank_name));
    }

    @Test
    public void bindingWithNoCachedProfileStillReturnsTheCard() throws Exception {
        LoginInfo loginInfo = login("13800000003", "888888");
        // Clearing the cached profile to null checks that binding can still return the card
        // without it.
        new PreferenceUtils(app).saveObject(Constant.ShareConstant.PERSONAL_KEY, null);
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class,
                new Intent().putExtra("loginInfo", loginInfo)).setup().get();
        fill(bind, "新用户", "工商银行", "北京分行", CARD);
        bind.findViewById(R.id.save_layout).performClick();
        settle();
        assertEquals(CARD, shadowOf(bind).getResultIntent().getStringExtra("cardNumber"));
    }

    @Test
    public void bindingChecksEachFieldAndShowsTheServersRefusal() throws Exception {
        LoginInfo loginInfo = login("13800000001", "123456");
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class,
                new Intent().putExtra("loginInfo", loginInfo)).setup().get();
        // Each row holds name, bank, branch, card number and the expected toast. Every row fills
        // one more field than the last until only the server's check is left, which refuses
        // because this user already has a card.
        String[][] cases = {{"", "", "", "", "请输入持卡人姓名"}, {"王", "", "", "", "请输入开户银行"},
                {"王", "中国银行", "", "", "请输入开户支行"}, {"王", "中国银行", "朝阳支行", "", "请输入银行卡号"},
                {"王", "中国银行", "朝阳支行", "6222020200112345678", "请输入有效的银行卡号"},
                {"王", "中国银行", "朝阳支行", CARD, "您已绑定银行卡，请先解绑"}};
        for (String[] c : cases) {
            // afterGuard() is called before every tap in the loop, not once for the whole loop.
            afterGuard();
            fill(bind, c[0], c[1], c[2], c[3]);
            bind.findViewById(R.id.save_layout).performClick();
            settle();
            assertEquals(c[4], lastToast());
        }
        // None of the refused saves changed the user's stored card.
        assertEquals("6217000010001234567", api.state().user("userId", "10001").getString("bankCard"));
    }
}
