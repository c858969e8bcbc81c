/*
 * Checks the share-order list opened with a plain Intent: its titles and its rows, newest first.
 * It also checks the "我要晒单" button: logged out it opens login, and logged in it asks for a winning
 * to share, then closes once one is chosen.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 晒单分享: opened by the home menu (HomeMenuAdapter position 0, a plain Intent). */
public class ShareOrderListActivityTest extends AppTest {

    ShareOrderListActivity open() {
        ShareOrderListActivity a = Robolectric.buildActivity(ShareOrderListActivity.class, new Intent(app, ShareOrderListActivity.class)).setup().get();
        settle();
        return a;
    }

    @Test
    public void listsAllShareOrdersNewestFirst() {
        ShareOrderListActivity a = open();
        assertEquals("晒单分享", text(a, R.id.center_title_tv));
        assertEquals("我要晒单", text(a, R.id.right_title_tv));
        assertEquals(List.of("会员小红", "小明"), rows(a, R.id.tv_nike_name));
        assertEquals(List.of("第20180102期MacBook Air", "第20180101期iPhone X 64G"), rows(a, R.id.tv_show_name));
        assertEquals("笔记本收到了，很轻薄", rows(a, R.id.tv_content).get(0));
        assertEquals("2018-01-11 08:30:00", rows(a, R.id.tv_time).get(0));
    }

    @Test
    public void iWantToShareOpensMyWinningsOrLogin() throws Exception {
        ShareOrderListActivity a = open();
        a.findViewById(R.id.right_title_tv).performClick();
        // With no one logged in, the button opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login("13800000001", "123456");
        afterGuard();
        a.findViewById(R.id.right_title_tv).performClick();
        Intent winnings = shadowOf(a).getNextStartedActivityForResult().intent;
        // Once logged in, the button starts a screen for a result with requestType 2. Its
        // RESULT_OK reply, even with no data, must finish this list.
        assertEquals(2, winnings.getIntExtra("requestType", 0));
        shadowOf(a).receiveResult(winnings, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }
}
