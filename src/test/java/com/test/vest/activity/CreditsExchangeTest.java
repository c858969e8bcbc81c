/*
 * Checks the vest points-exchange list and its detail screen. list() builds the list activity and
 * idles 600 ms so the goods are bound. detail(i) taps row i and builds ExchangeShopDetail_Vest
 * from the Intent that tap started, so every detail test passes through the list first. Tests
 * cover the listed titles and prices, pull-to-refresh with its progress dialog, the two kinds of
 * detail description, the timed success popup, refusal when points are short, and the picture
 * pager stopping once the detail is left.
 */
package com.test.vest.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.test.vest.bean.ShopInfo;
import com.test.vest.VestTest;
import com.wellanex.howard.R;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opened as the vest Home menu "积分兑换" opens it: a plain Intent; the goods come from the asset newshop.plist. */
public class CreditsExchangeTest extends VestTest {

    /**
     * The 600 ms idle lets the delayed read finish and its progress dialog close, as
     * pullingDownReadsThePlistAgain shows. Without it the rows may not be bound yet.
     */
    private CreditsExchangeActivity_Vest list() {
        CreditsExchangeActivity_Vest a = Robolectric.setupActivity(CreditsExchangeActivity_Vest.class);
        idle(600);
        return a;
    }

    /**
     * Overload by parameter: returns the RecyclerView held inside the AutoRefreshLayout, so rows()
     * and getChildAt can read the bound items.
     */
    private static RecyclerView list(CreditsExchangeActivity_Vest a) {
        return ((AutoRefreshLayout) a.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
    }

    /** Taps good i of the list and opens the detail screen it starts. */
    private ExchangeShopDetail_Vest detail(int i) {
        CreditsExchangeActivity_Vest a = list();
        list(a).getChildAt(i).performClick();
        // started() asserts the tap opened the detail class before its Intent is reused to build
        // that screen.
        return Robolectric.buildActivity(ExchangeShopDetail_Vest.class, started(a, ExchangeShopDetail_Vest.class)).setup().get();
    }

    @Test
    public void goodsOfThePlistAreListed() {
        CreditsExchangeActivity_Vest a = list();
        assertEquals("积分兑换", text(a, R.id.center_title_tv));
        // Titles and prices come back in the order of the goods, one row per good.
        assertEquals(List.of("全国通用流量500M", "小飞定制保温杯", "10元话费充值"), rows(list(a), R.id.tv_title));
        assertEquals(List.of("500积分", "1000积分", "2000积分"), rows(list(a), R.id.tv_subtitle));
    }

    @Test
    public void pullingDownReadsThePlistAgain() {
        CreditsExchangeActivity_Vest a = list();
        pullDown(a.findViewById(R.id.autorefresh_layout));
        // A refresh shows a dialog at once and closes it only after another 600 ms. The same three
        // goods are then bound again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, rows(list(a), R.id.tv_title).size());
    }

    @Test
    public void tappingAGoodOpensItsDetail() {
        CreditsExchangeActivity_Vest a = list();
        list(a).getChildAt(1).performClick();
        Intent next = started(a, ExchangeShopDetail_Vest.class);
        assertEquals("小飞定制保温杯", ((ShopInfo) next.getSerializableExtra("bean")).getTitle());
    }

    @Test
    public void detailShowsTextOrPictureDescription() {
        ExchangeShopDetail_Vest d = detail(0);
        assertEquals("商品详情", text(d, R.id.center_title_tv));
        assertEquals("全国通用流量500M", text(d, R.id.tv_title));
        assertEquals("500积分", text(d, R.id.tv_subtitle));
        // Good 0 has a text description, so the banner holds two children and the text block is
        // filled and coloured red.
        assertEquals(2, ((android.widget.LinearLayout) d.findViewById(R.id.vb)).getChildCount());
        assertEquals("商品详情", text(d, R.id.tv_detail));
        assertEquals("兑换后24小时内充入当前账号，当月有效", text(d, R.id.tv_describe));
        assertEquals(d.getResources().getColor(R.color.red), ((TextView) d.findViewById(R.id.tv_describe)).getCurrentTextColor());
        assertEquals("每个账号每月限兑换一次", text(d, R.id.tv_instructions));
        // Good 1 has a picture description instead: the text block is hidden and the ratio layout
        // is shown.
        d = detail(1);
        assertEquals("图文详情", text(d, R.id.tv_detail));
        assertEquals(View.GONE, d.findViewById(R.id.shop_detail_layout).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ratio_layout).getVisibility());
    }

    @Test // the exchange is only shown: no server call and no points taken
    public void exchangeShowsSuccessThatClosesByItself() throws Exception {
        login("13800000002", "abc12345"); // 1200 points
        // 1200 points cover the 1000 price of good 1. The success popup therefore appears within
        // 1.2 s and closes by itself within the next 4.5 s.
        ExchangeShopDetail_Vest d = detail(1); // 1000积分
        d.findViewById(R.id.exchange_tv).performClick();
        idle(1200);
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p.isShowing());
        idle(4500);
        assertFalse(p.isShowing());
        // Reading the user back from the server shows the points still at 1200, so nothing was
        // deducted.
        assertTrue(post("/service/appNewUser/getSingleUser", "userId", "10002", "token",
                api.state().user("userId", "10002").getString("token")).contains("\"integral\":1200"));
    }

    @Test
    public void tooFewPointsOrNoProfileRefuses() throws Exception {
        // Logged out, the tap is refused with the same message as for too few points.
        detail(0).findViewById(R.id.exchange_tv).performClick();
        assertEquals("您的积分不足，无法兑换哦~", lastToast());
        login("13800000001", "123456"); // 300 points
        afterGuard();
        // Logged in with 300 points against a price of 500, the tap is refused again.
        detail(0).findViewById(R.id.exchange_tv).performClick();
        assertEquals("您的积分不足，无法兑换哦~", lastToast());
        idle(1500);
        // No popup appears even after 1.5 s, which is longer than the 1.2 s the success popup
        // took.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void leavingTheDetailStopsItsPictures() {
        CreditsExchangeActivity_Vest a = list();
        list(a).getChildAt(0).performClick();
        ActivityController<ExchangeShopDetail_Vest> d = Robolectric.buildActivity(ExchangeShopDetail_Vest.class, started(a, ExchangeShopDetail_Vest.class)).setup();
        ViewPager pictures = d.get().findViewById(R.id.myvp);
        int page = pictures.getCurrentItem();
        // The pager advances one page within 7 s. After back and destroy, another 7 s must leave
        // it on the same page, which shows its timer was stopped.
        idle(7000);
        assertEquals(page + 1, pictures.getCurrentItem());
        d.get().findViewById(R.id.image_back).performClick();
        d.pause().stop().destroy();
        idle(7000);
        assertEquals(page + 1, pictures.getCurrentItem());
    }
}
