/*
 * Specializes the generic image scroller for plain string items: each item is used as its own
 * image URL, and the page click listener does nothing.
 */
package com.test.vest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.wellanex.howard.view.myviewpager.BaseImgScroll;

public class ShopImgScroll extends BaseImgScroll<String> {
    public ShopImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public MyPagerAdapter createPagerAdapter() {
        return new MyPagerAdapter() {
            @Override
            public String getUrl(String s) {
                return s;
            }
        };
    }

    @Override
    public OnClickListener createListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }
}
