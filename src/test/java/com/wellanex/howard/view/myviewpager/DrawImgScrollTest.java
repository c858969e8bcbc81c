package com.wellanex.howard.view.myviewpager;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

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

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void picturesTurnEvery7SecondsWithTheDotFollowingAndAFingerOnThemPausesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        DrawImgScroll pager = new DrawImgScroll(activity, null);
        root.addView(pager, new LinearLayout.LayoutParams(320, 200));
        root.addView(dots = new LinearLayout(activity));
        activity.setContentView(root);
        pager.start(activity, Arrays.asList("http://img.example/d/1.png", "http://img.example/d/2.png", "http://img.example/d/3.png"),
                7000, dots, R.layout.csl_ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
        settle();
        assertEquals(3, dots.getChildCount());
        assertEquals(0, focusedDot());

        idleFor(6900);
        assertEquals(0, focusedDot());
        idleFor(1200);
        assertEquals(1, pager.getCurIndex());
        assertEquals(1, focusedDot());
        idleFor(7000);
        assertEquals(2, focusedDot());
        idleFor(7000);
        assertEquals(0, focusedDot());

        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int x = 230; x >= 150; x -= 20)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        idleFor(15000);
        assertEquals(0, focusedDot());
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 15100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 15200, MotionEvent.ACTION_UP, 50, 100, 0));
        idleFor(1000);
        assertEquals(1, focusedDot());
        idleFor(7500);
        assertEquals(2, focusedDot());
    }
}
