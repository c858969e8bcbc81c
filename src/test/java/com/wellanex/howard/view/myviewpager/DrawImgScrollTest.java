/*
 * Tests the carousels' auto-scroll timers on the emulated main looper. The first test reads the
 * three-picture carousel in a lottery detail header. It tracks the focused indicator dot while
 * time passes and while a finger holds the pager. The second test checks DrawImgScroll, the home
 * MyImgScroll and the vest MyImgScroll the same way. Tapping with auto-scroll off must post
 * nothing, and a cancelled touch must resume the timer.
 */
package com.wellanex.howard.view.myviewpager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.bean.home.AdCarouselBean;
import com.wellanex.howard.bean.home.HomeAdInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.IntConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawImgScrollTest extends AppTest {

    private LinearLayout dots;

    /**
     * Returns the index of the dot whose background was built from dot_focused. It gives -1 if no
     * dot is focused and -2 if more than one is, so a stale highlight fails the equality checks.
     * For example, with focus on dots 0 and 2, focused goes -1, then 0, then -2.
     */
    private int focusedDot() {
        int focused = -1;
        for (int i = 0; i < dots.getChildCount(); i++)
            if (shadowOf(dots.getChildAt(i).findViewById(R.id.ad_item_v).getBackground()).getCreatedFromResId() == R.drawable.dot_focused)
                focused = focused == -1 ? i : -2;
        return focused;
    }

    /** The lottery detail's carousel, as a goods card opens the detail of a period whose goods have three pictures. */
    @Test
    public void picturesTurnEvery7SecondsWithTheDotFollowingAndAFingerOnThemPausesThem() {
        // Period 401 with goods 201 is the fake data whose goods have three pictures, which gives
        // three dots.
        MyOpenDetailActivity a = Robolectric.buildActivity(MyOpenDetailActivity.class,
                new Intent().putExtra("activityId", 401).putExtra("commodityId", 201)).setup().get();
        settle();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.post_pull_list)).getRefreshableView();
        // The carousel lives in the list's header view, so that view is built directly from the
        // adapter for position 0.
        View head = list.getAdapter().getView(0, null, list);
        DrawImgScroll pager = head.findViewById(R.id.myvp);
        dots = head.findViewById(R.id.vb);
        assertEquals(3, dots.getChildCount());
        assertEquals(0, focusedDot());

        // At 6.9 s the first picture is still shown; after a further 1.2 s (8.1 s in total) the
        // pager has turned to index 1.
        idle(6900);
        assertEquals(0, focusedDot());
        idle(1200);
        assertEquals(1, pager.getCurIndex());
        assertEquals(1, focusedDot());
        idle(7000);
        assertEquals(2, focusedDot());
        idle(7000);
        // Three turns past the last picture wrap back to index 0.
        assertEquals(0, focusedDot());

        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 250 and moves left in 20 px steps to x 150, then stays put.
        // While it is held, 15 s pass without any turn.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int x = 230; x >= 150; x -= 20)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        idle(15000);
        assertEquals(0, focusedDot());
        // Moving to x 50 and lifting completes a left swipe to index 1. The timer restarts on
        // release, so 7.5 s later the pager is on index 2.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 15100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 15200, MotionEvent.ACTION_UP, 50, 100, 0));
        idle(1000);
        assertEquals(1, focusedDot());
        idle(7500);
        assertEquals(2, focusedDot());
    }

    /** The three carousels, each started with auto-scroll off (time 0), then on (7 s). */
    @Test
    public void aLiftedFingerStartsNoDisabledTimerAndATouchTakenByAParentResumesIt() {
        // A bare Activity hosts the pagers, and each carousel gets two items, so a turn is always
        // possible.
        Activity a = Robolectric.setupActivity(Activity.class);
        DrawImgScroll draw = new DrawImgScroll(a, null);
        MyImgScroll home = new MyImgScroll(a, null);
        com.test.vest.view.MyImgScroll vest = new com.test.vest.view.MyImgScroll(a, null);
        ViewPager[] pagers = {draw, home, vest};
        IntConsumer[] starts = {time -> draw.start(a, List.of("a", "b"), time, null, 0, 0, 0, 0),
                time -> home.start(a, List.of(new HomeAdInfo.ReturnMsgBean(), new HomeAdInfo.ReturnMsgBean()), time, null, 0, 0, 0, 0),
                time -> vest.start(a, List.of(new AdCarouselBean(), new AdCarouselBean()), time, null, 0, 0, 0, 0)};
        for (int i = 0; i < pagers.length; i++) {
            starts[i].accept(0);
            settle();
            long t = SystemClock.uptimeMillis();
            pagers[i].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pagers[i].dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
            // With auto-scroll off (time 0), a tap that ends in ACTION_UP must leave no timer
            // message queued on the main looper.
            assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

            starts[i].accept(7000);
            // The page is recorded before the touch, because the restart with 7000 may already
            // have changed position.
            int page = pagers[i].getCurrentItem();
            pagers[i].dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // ACTION_CANCEL stands for a parent taking over the gesture. The timer must still
            // resume, so after 7 s the pager is one page further on.
            pagers[i].dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_CANCEL, 10, 10, 0));
            idle(7000);
            assertEquals(page + 1, pagers[i].getCurrentItem());
        }
    }
}
