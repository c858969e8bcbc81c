package com.wellanex.howard.view;

import android.view.View;

import com.wellanex.howard.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RatioLayoutTest extends AppTest {

    /** ratio = width / height of the picture: the box keeps the width and takes height = width / ratio. */
    @Test
    public void heightIsWidthDividedByTheRatio() {
        RatioLayout box = new RatioLayout(app, null);
        int width = View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        box.setRatio(750f / 300f);
        box.measure(width, height);
        assertEquals(360, box.getMeasuredWidth());
        assertEquals(144, box.getMeasuredHeight());
        box.setRatio(0.451f);
        box.measure(width, height);
        assertEquals(798, box.getMeasuredHeight());
    }
}
