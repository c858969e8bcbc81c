// Stand-in for the Android support library class android.support.v4.view.ViewPager.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

/**
 * This stub saves no instance state, so neither the current page nor PagerAdapter.saveState
 * survives recreation, while the support library saves and restores both. It also has no page
 * margin and no page transformer.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dp
    private static final int MIN_FLING_VELOCITY = 400; // dp per second
    private static final int MAX_SMOOTH_PAGES = 3; // farther jumps are not animated

    private static final Interpolator sInterpolator = t -> {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    };

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final class ItemInfo {
        final Object object;
        int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final List<ItemInfo> mItems = new ArrayList<>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    /** Page shown at scrollX 0; pages are laid out relative to it so huge page counts fit in ints. */
    private int mBase;
    private int mOffscreenPageLimit = 1;
    /** Paces page-change animations; apps may swap it by reflection (e.g. a fixed-speed Scroller). */
    private Scroller mScroller;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mFirstLayout = true;
    private boolean mInLayout;
    private boolean mDragging;
    private float mInitialX, mInitialY, mLastX;
    private long mDownTime;
    private final int mTouchSlop, mFlingDistance, mMinVelocity;
    private OnPageChangeListener mOnPageChangeListener;
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final Runnable mScrollTick = new Runnable() {
        @Override
        public void run() {
            if (stepScroll()) {
                postDelayed(this, 16);
            }
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, sInterpolator);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
        mMinVelocity = (int) (MIN_FLING_VELOCITY * density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.mViewPager = null;
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mScroller.abortAnimation();
            removeCallbacks(mScrollTick);
            mScrollState = SCROLL_STATE_IDLE;
            mCurItem = 0;
            mBase = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mViewPager = this;
            if (!mFirstLayout) {
                populate();
            }
            requestLayout();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, !mFirstLayout, false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setOffscreenPageLimit(int limit) {
        limit = Math.max(1, limit);
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    private void dispatch(Consumer<OnPageChangeListener> call) {
        if (mOnPageChangeListener != null) {
            call.accept(mOnPageChangeListener);
        }
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            call.accept(l);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            dispatch(l -> l.onPageScrollStateChanged(state));
        }
    }

    private void dispatchScrolled() {
        int pw = pageWidth();
        if (pw <= 0) {
            return;
        }
        int rel = Math.floorDiv(getScrollX(), pw);
        int px = getScrollX() - rel * pw;
        int position = mBase + rel;
        dispatch(l -> l.onPageScrolled(position, (float) px / pw, px));
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    void setCurrentItemInternal(int item, boolean smooth, boolean always, int velocity) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        if (!always && mCurItem == item && !mItems.isEmpty()) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean selectedChanged = mCurItem != item;
        mCurItem = item;
        if (mFirstLayout) {
            if (selectedChanged) {
                dispatchSelected(item);
            }
            requestLayout();
            return;
        }
        populate();
        int pw = pageWidth();
        int shownPage = mBase + (pw > 0 ? Math.round((float) getScrollX() / pw) : 0);
        // Jumps of more than MAX_SMOOTH_PAGES from the shown page snap without animation here. The
        // support library animates a smooth scroll over any distance.
        if (smooth && pw > 0 && Math.abs((long) item - shownPage) <= MAX_SMOOTH_PAGES) {
            smoothScrollTo((item - mBase) * pw, velocity);
            if (selectedChanged) {
                dispatchSelected(item);
            }
        } else {
            if (selectedChanged) {
                dispatchSelected(item);
            }
            finishScroll();
        }
    }

    private void dispatchSelected(int item) {
        dispatch(l -> l.onPageSelected(item));
    }

    private void smoothScrollTo(int destX, int velocity) {
        int sx = getScrollX();
        int dx = destX - sx;
        if (dx == 0) {
            finishScroll();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        int duration = velocity != 0
                ? 4 * Math.round(1000f * Math.abs(dx) / Math.abs(velocity))
                : (int) ((Math.abs(dx) / (float) pageWidth() + 1) * 100);
        mScroller.startScroll(sx, getScrollY(), dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
        postInvalidateOnAnimation();
        removeCallbacks(mScrollTick);
        postDelayed(mScrollTick, 16);
    }

    /** Advances the page-change animation; returns true while it is still running. */
    private boolean stepScroll() {
        if (mScrollState != SCROLL_STATE_SETTLING) {
            return false;
        }
        if (mScroller.computeScrollOffset()) {
            if (mScroller.getCurrX() != getScrollX()) {
                scrollTo(mScroller.getCurrX(), getScrollY());
                dispatchScrolled();
            }
            if (!mScroller.isFinished()) {
                return true;
            }
        }
        finishScroll();
        return false;
    }

    @Override
    public void computeScroll() {
        if (stepScroll()) {
            postInvalidateOnAnimation();
        }
    }

    /** Stops any animation and shows the current page at rest. */
    private void finishScroll() {
        mScroller.abortAnimation();
        removeCallbacks(mScrollTick);
        mBase = mCurItem;
        // Here the resting page always sits at scrollX 0, so getScrollX stays small whatever the
        // page index. In the support library each page keeps its own offset, so scrollX at rest
        // grows with the position, for example 3 × width for page 3.
        scrollTo(0, getScrollY());
        layoutChildren();
        dispatchScrolled();
        populate();
        setScrollState(SCROLL_STATE_IDLE);
    }

    /** Instantiates the pages within the offscreen limit of the current one and destroys the others. */
    void populate() {
        if (mAdapter == null || getWindowToken() == null) {
            return;
        }
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = (int) Math.min(count - 1L, (long) mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int p = start; p <= end && p >= 0; p++) {
            int index = 0;
            while (index < mItems.size() && mItems.get(index).position < p) {
                index++;
            }
            if (index == mItems.size() || mItems.get(index).position != p) {
                mItems.add(index, new ItemInfo(mAdapter.instantiateItem(this, p), p));
            }
        }
        mAdapter.finishUpdate(this);
    }

    void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCur = mCurItem;
        boolean changed = false;
        mAdapter.startUpdate(this);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
                changed = true;
            } else if (newPos != ii.position) {
                if (ii.position == mCurItem) {
                    newCur = newPos;
                }
                ii.position = newPos;
                changed = true;
            }
        }
        mAdapter.finishUpdate(this);
        mItems.sort((a, b) -> Integer.compare(a.position, b.position));
        newCur = Math.max(0, Math.min(newCur, count - 1));
        if (count > 0 && (changed || newCur != mCurItem)) {
            setCurrentItemInternal(newCur, false, true, 0);
        } else {
            mCurItem = newCur;
            populate();
        }
        requestLayout();
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mScrollState == SCROLL_STATE_SETTLING) {
            finishScroll();
        }
        removeCallbacks(mScrollTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        mInLayout = true;
        populate();
        mInLayout = false;
        int w = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(w, h);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mFirstLayout) {
            mFirstLayout = false;
            mScroller.abortAnimation();
            mBase = mCurItem;
            scrollTo(0, getScrollY());
            dispatchScrolled();
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int pw = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            // Every page spans the full inner width here. The support library scales page width by
            // PagerAdapter.getPageWidth and adds the page margin.
            int left = getPaddingLeft() + ((ii != null ? ii.position : mCurItem) - mBase) * pw;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the support library, this never first asks child views whether they can
                // scroll horizontally. A horizontally scrolling child therefore loses the gesture
                // to the pager once the move passes the slop.
                if (!mDragging && shouldStartDrag(ev)) {
                    startDrag();
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && shouldStartDrag(ev)) {
                    startDrag();
                }
                if (mDragging) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    float total = ev.getX() - mInitialX;
                    // The velocity here is the average over the whole gesture from down to up, not
                    // the release speed the support library reads from a VelocityTracker. A slow
                    // drag that ends in a quick flick may therefore not count as a fling.
                    long dt = Math.max(1, ev.getEventTime() - mDownTime);
                    int velocity = (int) (total * 1000 / dt);
                    setCurrentItemInternal(determineTargetPage(velocity, total), true, true, velocity);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    setCurrentItemInternal(mCurItem, true, true, 0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent ev) {
        mInitialX = mLastX = ev.getX();
        mInitialY = ev.getY();
        mDownTime = ev.getEventTime();
        mDragging = false;
        // A touch during an animation here snaps straight to the resting page. The support library
        // stops the pages where they are and lets the finger take over.
        if (mScrollState == SCROLL_STATE_SETTLING) {
            finishScroll();
        }
    }

    private boolean shouldStartDrag(MotionEvent ev) {
        float xDiff = Math.abs(ev.getX() - mInitialX);
        return xDiff > mTouchSlop && xDiff * 0.5f > Math.abs(ev.getY() - mInitialY);
    }

    private void startDrag() {
        mDragging = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void performDrag(float x) {
        int pw = pageWidth();
        float scrollX = getScrollX() + mLastX - x;
        float left = (Math.max(0, mCurItem - 1) - mBase) * (float) pw;
        float right = (Math.min(mAdapter.getCount() - 1, mCurItem + 1) - mBase) * (float) pw;
        // Drags stop hard at these bounds and no edge glow is drawn. The support library shows an
        // overscroll edge effect at the first and last pages.
        scrollX = Math.max(left, Math.min(right, scrollX));
        mLastX = x + (scrollX - (int) scrollX);
        scrollTo((int) scrollX, getScrollY());
        dispatchScrolled();
    }

    /** Fling (distance and speed) moves one page; otherwise the page more than half shown wins. */
    private int determineTargetPage(int velocity, float totalDelta) {
        int pw = pageWidth();
        if (pw <= 0) {
            return mCurItem;
        }
        int rel = Math.floorDiv(getScrollX(), pw);
        int page = mBase + rel;
        float offset = (getScrollX() - rel * pw) / (float) pw;
        if (Math.abs(totalDelta) > mFlingDistance && Math.abs(velocity) > mMinVelocity) {
            return velocity > 0 ? page : page + 1;
        }
        // Without a fling the cut-off here is half a page in either direction. The support library
        // uses a 0.4 or 0.6 threshold depending on which side of the current item the drag ends.
        return offset > 0.5f ? page + 1 : page;
    }
}
