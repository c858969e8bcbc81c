/*
 * Checks the vest main activity: the bottom tabs, pressing back twice to exit, and toasts for
 * update-error broadcasts. Pages are added to main_content on first use, so the count grows from 1
 * to 4 as each tab is opened. tab() returns whichever child is visible.
 */
package com.test.vest.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.test.vest.VestTest;
import com.wellanex.howard.R;

import org.junit.Test;

import static org.junit.Assert.*;

public class MainActivityVestTest extends VestTest {

    @Test
    public void tabsShowTheirPagesAddedOnFirstUse() {
        MainActivity_Vest a = vest();
        ViewGroup pages = a.findViewById(R.id.main_content);
        // Only the Home page exists at start.
        assertEquals(1, pages.getChildCount());
        assertEquals("流量超市", text(tab(a, R.id.rg_flowstore), R.id.center_title_tv));
        assertEquals("设备管理", text(tab(a, R.id.rg_device), R.id.center_title_tv));
        assertNotNull(tab(a, R.id.rg_mine).findViewById(R.id.account_layout));
        View home = tab(a, R.id.rg_home);
        assertNotNull(home.findViewById(R.id.home_titlebar_layout));
        assertEquals(4, pages.getChildCount());
        // Going back to Home reuses the first page rather than adding a fifth.
        assertSame(home, pages.getChildAt(0));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity_Vest a = vest();
        back(a);
        assertEquals("再按一次退出" + a.getString(R.string.app_name), lastToast());
        assertFalse(a.isFinishing());
        // After 2.1 s the first press has expired, so this press starts over. The press 1 s later
        // falls inside the two-second window and finishes the activity.
        idle(2100);
        back(a);
        assertFalse(a.isFinishing());
        idle(1000);
        back(a);
        assertTrue(a.isFinishing());
    }

    private static void back(MainActivity_Vest a) {
        // Both the down and the up event are sent, as a real key press produces.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void updateErrorsAreToasted() {
        MainActivity_Vest a = vest();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(a);
        // The flag extra chooses the toast: init_length gives the update failure and downloading
        // the progress note.
        lbm.sendBroadcast(new Intent("ACTION_ERROR").putExtra("flag", "init_length"));
        idle(10);
        assertEquals("版本更新失败，请稍后再试~", lastToast());
        lbm.sendBroadcast(new Intent("ACTION_ERROR").putExtra("flag", "downloading"));
        idle(10);
        assertEquals("正在下载...", lastToast());
    }
}
