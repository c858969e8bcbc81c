/*
 * Robolectric tests of the main screen. They cover switching between the bottom tabs, the timing
 * of the double Back press that exits, the coupon popup shown to a logged-in user, and the
 * download error toasts sent by local broadcast. Each test builds the activity through open(). The
 * AppTest helpers (login, settle, idle, lastToast) drive the fake backend and the main looper.
 * Checks read view visibility and the latest toast, popup or started intent recorded by
 * Robolectric's shadows.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /** Starts the main screen as LauncherActivity does (extra targetUrl, none without an SMS link). */
    static MainActivity open() {
        // The cast to String picks the String overload of putExtra, so the targetUrl extra is
        // present but holds null. The 100 ms idle then lets delayed startup work run before a test
        // looks at the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("targetUrl", (String) null)).setup().get();
        idle(100);
        return main;
    }

    @Test
    public void bottomTabsShowTheirScreens() {
        MainActivity main = open();
        // Lets the first tab's content load before its pull-to-refresh layout is checked.
        settle();
        assertTrue(main.findViewById(R.id.autorefresh_layout).isShown());
        // Each visibleTitle call taps a tab, so this line also leaves the home tab; that is why
        // the pager is hidden on the next line.
        assertEquals("全部分类", visibleTitle(main, R.id.rg_alltype));
        assertFalse(main.findViewById(R.id.myvp).isShown());
        assertEquals("发现", visibleTitle(main, R.id.rg_find));
        assertEquals("晒单分享", visibleTitle(main, R.id.rg_shareorder));
        main.findViewById(R.id.rg_mine).performClick();
        settle();
        assertTrue(main.findViewById(R.id.un_login_tv).isShown());
        main.findViewById(R.id.rg_home).performClick();
        settle();
        assertTrue(main.findViewById(R.id.myvp).isShown());
        assertFalse(main.findViewById(R.id.un_login_tv).isShown());
    }

    /** Taps a tab and returns the shown title among the fragments' titles. */
    private String visibleTitle(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        settle();
        // Several fragments keep their title views attached under main_content, so every title is
        // collected and only the shown one is returned. If none is shown the result is null, which
        // fails the equality check.
        for (TextView t : titles(main.findViewById(R.id.main_content))) if (t.isShown()) return t.getText().toString();
        return null;
    }

    private static java.util.List<TextView> titles(View v) {
        java.util.List<TextView> out = new java.util.ArrayList<>();
        if (v.getId() == R.id.center_title_tv) out.add((TextView) v);
        // Depth-first walk over the whole view tree. It uses pattern-matching instanceof, which
        // needs Java 16 or later.
        if (v instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) out.addAll(titles(g.getChildAt(i)));
        return out;
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = open();
        // The first press only shows the press-again toast and leaves the activity running.
        back(main);
        assertEquals("再按一次退出小飞", lastToast());
        assertFalse(main.isFinishing());
        // Waiting 2100 ms puts the next press outside the two-second window, so it counts as a
        // first press again. The third press comes right after it, inside the window, and finishes
        // the activity.
        idle(2100);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** A press of the Back key. */
    static void back(MainActivity main) {
        // Both the down and the up event are sent, as a real key press would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void couponPopupOfALotteryUserOpensDepositOrCloses() throws Exception {
        // Logging in before the screen opens makes the Mine tab load as this user, which is what
        // brings up the coupon popup.
        login("13800000002", "abc12345");
        MainActivity main = open();
        main.findViewById(R.id.rg_mine).performClick();
        settle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The close button dismisses the popup without starting anything.
        popup.getContentView().findViewById(R.id.img_close).performClick();
        assertFalse(popup.isShowing());

        // The sign-success broadcast shows the popup again. This time a tap on its content view,
        // not on close, opens DepositActivity with requestCode 0. The default of -1 makes a
        // missing extra fail the check.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.wellanex.flow.sign_success"));
        settle();
        popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DepositActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("requestCode", -1));
    }

    @Test
    public void downloadProblemsAreToldOnTheMainScreen() {
        MainActivity main = open();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ACTION_ERROR").putExtra("flag", "downloading"));
        // Idling the main looper delivers the local broadcast and lets the receiver show its
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在下载...", lastToast());
        // The same action with flag init_length must give the update-failed toast instead of the
        // downloading one.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("ACTION_ERROR").putExtra("flag", "init_length"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("版本更新失败，请稍后再试~", lastToast());
    }
}
