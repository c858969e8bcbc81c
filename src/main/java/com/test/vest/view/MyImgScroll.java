/*
 * A ViewPager that loops through ad banners, advances them on a timer and keeps a row of dot
 * indicators in step. start() must run first, because it assigns entitys, which the adapter reads,
 * and only then sets the adapter. With two or more entries the adapter reports Integer.MAX_VALUE
 * pages and maps each position to an entry by modulo. start() jumps to a page near the middle so
 * the user can swipe both ways. Auto-scroll is a Handler loop that touches, window attach and
 * window detach pause or restart. Tapping a banner opens the login screen when no login is stored,
 * otherwise a web view with the ad's link.
 */
package com.test.vest.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.home.AdCarouselBean;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.myviewpager.FixedSpeedScroller;

import java.util.List;

public class MyImgScroll extends ViewPager {
    Context mContext;
    /**
     * Delay in milliseconds between automatic page advances; 0 turns auto-scroll off in
     * startTimer.
     */
    int mScrollTime = 7000;
    /**
     * Dot positions, always reduced modulo entitys.size(), so they run from 0 to size-1.
     */
    int oldIndex = 0, curIndex = 0;
    // 缓动曲线：(t-1)^5 + 1
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    List<AdCarouselBean> entitys;
    /**
     * Images are only loaded into pages created while the view is attached.
     */
    private boolean isAttached = false;
    /**
     * True while the timer loop should keep going; mRunnable checks it before each advance.
     */
    private boolean isSlide;
    private FixedSpeedScroller mScroller;

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferenceUtils = new PreferenceUtils(context);
        adapter = new MyPagerAdapter();
    }

    private PreferenceUtils preferenceUtils;
    private MyPagerAdapter adapter;

    public void start(Context context, List<AdCarouselBean> entitys,
                      int time, LinearLayout ovalLayout, int ovalLayoutId,
                      int ovalLayoutItemId, int focused_item_id, int normal_item_id) {
        this.mContext = context;
        this.entitys = entitys;
        this.mScrollTime = time;
        // Clears any loop from an earlier start() so repeated calls do not stack timers.
        stopTimer();
        setOvalLayout(ovalLayout, ovalLayoutId, ovalLayoutItemId,
                focused_item_id, normal_item_id);
        setAdapter(adapter);
        if (time != 0 && entitys.size()>1) {
            mScroller = new FixedSpeedScroller(context, sInterpolator);
            // 设置手动滑动速度
            mScroller.setDuration(this,1000);
            // 设置定时滑屏
            startTimer();
        }
        if (this.entitys.size() > 1) {
            // 1073741823 is half of Integer.MAX_VALUE. Subtracting the remainder lands on a
            // multiple of the list size, so entry 0 shows first: with 4 entries, 1073741823 % 4 =
            // 3 and the start page is 1073741820.
            setCurrentItem(1073741823 - (1073741823 % entitys.size()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Down and move stop the timer so it does not fight the finger. Up and cancel restart it
        // with a full delay.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 开始定时滑屏
                startTimer();
                break;
            default:
                stopTimer();
                break;
        }
        return super.onTouchEvent(ev);
    }

    class MyClickListen implements OnClickListener{

        @Override
        public void onClick(View v) {
            // The entry was attached under this tag in instantiateItem.
            AdCarouselBean adCarouselBean= (AdCarouselBean) v.getTag(R.id.selected_view);
            LoginInfo loginInfo= (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
            Intent intent=new Intent();
            // Without a stored login the ad link is not passed on; the user only reaches the login
            // screen.
            if(loginInfo == null){
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }else{
                intent.setClass(mContext, WebViewActivity.class);
                intent.putExtra("url",adCarouselBean.getAdHref());
                mContext.startActivity(intent);
            }
        }
    }
    private MyClickListen listen=new MyClickListen();
    private class MyPagerAdapter extends PagerAdapter {
        public void finishUpdate(View container) {
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * One entry gives a single page that cannot loop, and an empty list gives no pages.
         * Otherwise the count is effectively endless.
         */
        @Override
        public int getCount() {
            if (entitys.size() == 1) {
                return entitys.size();
            } else if (entitys.size() == 0) {
                return 0;
            }
            return Integer.MAX_VALUE;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position to a real entry, e.g. with 4 entries position 1073741821
            // shows entry 1.
            AdCarouselBean entity = entitys.get(position % entitys.size());
            ImageView view = new ImageView(mContext);
            view.setOnClickListener(listen);
            view.setTag(R.id.selected_view,entity);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            int width = 0;
            int height = 0;
            // The layout params can hold the MATCH_PARENT or WRAP_CONTENT constants rather than
            // pixels; they are passed to the loader as they are.
            if(getLayoutParams() != null){
                width = getLayoutParams().width;
                height = getLayoutParams().height;
            }
            if (isAttached) {
                // A single entry shows the bundled drawable instead of its own URL.
                if (entitys.size() == 1) {
                    view.setImageResource(R.drawable.home_ad_img_vest);
                } else {
                    BitmapManager.get().display(view, entity.getAdUrl(), width, height);
                }
            }
            container.addView(view, 0);
            return view;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            view.setTag(R.id.imgview_cancel,true);
            view.setImageBitmap(null);
            container.removeView((View) object);
        }
    }

    private void setOvalLayout(final LinearLayout ovalLayout,
                               final int ovalLayoutId, final int ovalLayoutItemId, final int focused_item_id,
                               final int normal_item_id) {
        if (ovalLayout != null) {
            ovalLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Dots are only built for two or more entries, one per entry. The first is focused to
            // match the start page chosen in start().
            if (entitys.size() >1) {
                for (int i = 0; i < entitys.size(); i++) {
                    View v = inflater.inflate(ovalLayoutId, null);
                    ovalLayout.addView(v);
                }
                View view = ovalLayout.getChildAt(0);
                View pointImgView = view.findViewById(ovalLayoutItemId);
                pointImgView.setBackgroundResource(focused_item_id);
            }
            addOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    try {
                        if (ovalLayout != null) {
                            // Moves focus from the old dot to the new one, e.g. with 4 entries
                            // position 1073741821 focuses dot 1.
                            curIndex = position % entitys.size();
                            View view = ovalLayout.getChildAt(oldIndex);
                            View pointImgView = view.findViewById(ovalLayoutItemId);
                            pointImgView.setBackgroundResource(normal_item_id);
                            view = ovalLayout.getChildAt(curIndex);
                            pointImgView = view.findViewById(ovalLayoutItemId);
                            pointImgView.setBackgroundResource(focused_item_id);
                            oldIndex = curIndex;
                        }
                    } catch (Exception e) {
                        Log.d("TAG", "ovalLayout is error!!!");
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    public int getCurIndex(){
        return curIndex;
    }
    // 停止滚动
    public void stopTimer() {
        isSlide = false;
        // Passing null drops every pending message and callback on this handler, including a
        // queued mRunnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    // 开始定时滚动
    public void startTimer() {
        // No loop runs without a delay, without data, or with fewer than two entries.
        if (mScrollTime == 0 || entitys == null || entitys.size() < 2) {
            return;
        }
        // Queued advances are cleared only when no loop is marked as running.
        if (!isSlide) {
            stopTimer();
        }
        isSlide = true;
        mHandler.postDelayed(mRunnable, mScrollTime);
    }

    // 开始滚动
    private Handler mHandler = new Handler();
    /**
     * Each run advances one page and reposts itself after mScrollTime, so the loop lasts until
     * isSlide turns false or the queue is cleared.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            if (isSlide) {
                setCurrentItem(getCurrentItem() + 1);
                mHandler.postDelayed(this, mScrollTime);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        // Only a loop that was running before detach is restarted.
        if (isSlide) {
            stopTimer();
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        // isSlide is left as it is, so onAttachedToWindow can tell a loop was running and restart
        // it.
        mHandler.removeCallbacks(mRunnable);
    }
}
