/*
 * A TextSwitcher that scrolls a single line of text upward: the new line slides in from below
 * while the old one slides out at the top, each over 500 ms. The switcher gets its two TextViews
 * from makeView, all styled alike as 13sp dark gray single lines centred vertically.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 垂直滚动的文字: 先 next() 设置进出动画, 再 setMyText() 换上新文字
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private final Animation mInUp, mOutUp;

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory builds the switcher's two child views at once through makeView, so it has to
        // run before any text is set.
        setFactory(this);
        // Values are fractions of the view's own height: 1 starts one full height below, and -1
        // ends one full height above.
        mInUp = createAnim(1, 0);
        mOutUp = createAnim(0, -1);
    }

    private Animation createAnim(float fromY, float toY) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(500);
        return anim;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        t.setTextColor(Color.parseColor("#333333"));
        t.setSingleLine();
        return t;
    }

    public void next() {
        // Comparing references skips reassigning animations that are already installed, so
        // repeated next() calls do nothing extra.
        if (getInAnimation() != mInUp) {
            setInAnimation(mInUp);
        }
        if (getOutAnimation() != mOutUp) {
            setOutAnimation(mOutUp);
        }
    }

    public void setMyText(String text) {
        setText(text);
    }
}
