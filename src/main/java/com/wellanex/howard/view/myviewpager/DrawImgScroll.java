/*
 * Image carousel whose items are URL strings used directly as each page's image address; tapping a
 * page does nothing.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DrawImgScroll extends BaseImgScroll<String> {

	public DrawImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public MyPagerAdapter createPagerAdapter() {
		return new MyPagerAdapter() {
			@Override
			public String getUrl(String t) {
				// Each item is its own URL, returned unchanged.
				return t;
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
