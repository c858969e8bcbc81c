package com.wellanex.howard.view.myviewpager;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MyOpenDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DrawImgScrollTest extends AppTest {

    private LinearLayout dots;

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
        MyOpenDetailActivity a = Robolectric.buildActivity(MyOpenDetailActivity.class,
                new Intent().putExtra("activityId", 401).putExtra("commodityId", 201)).setup().get();
        settle();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.post_pull_list)).getRefreshableView();
        View head = list.getAdapter().getView(0, null, list);
        DrawImgScroll pager = head.findViewById(R.id.myvp);
        dots = head.findViewById(R.id.vb);
        assertEquals(3, dots.getChildCount());
        assertEquals(0, focusedDot());

        idle(6900);
        assertEquals(0, focusedDot());
        idle(1200);
        assertEquals(1, pager.getCurIndex());
        assertEquals(1, focusedDot());
        idle(7000);
        assertEquals(2, focusedDot());
        idle(7000);
        assertEquals(0, focusedDot());

        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int x = 230; x >= 150; x -= 20)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        idle(15000);
        assertEquals(0, focusedDot());
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 15100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 15200, MotionEvent.ACTION_UP, 50, 100, 0));
        idle(1000);
        assertEquals(1, focusedDot());
        idle(7500);
        assertEquals(2, focusedDot());
    }
}
