// Stand-in for android.support.v7.widget.RecyclerView (support library v7 recyclerview): binds every item and scrolls them vertically.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain RecyclerView: on every data change it creates (or takes from its per-view-type pool) and binds a
 * ViewHolder for each adapter position, the layout manager arranges all of them (item decorations applied),
 * and the view scrolls that content vertically on touch drags, scrollBy/scrollTo and (smooth)scrollToPosition,
 * reporting scroll states and onScrolled to its listeners.
 */
public class RecyclerView extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator;
    private boolean mHasFixedSize;
    private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final State mState = new State();

    /** Bound holders, index == adapter position == child index. */
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final SparseArray<ArrayDeque<ViewHolder>> mPool = new SparseArray<>();
    private boolean mDataDirty;
    private boolean mRebuildPosted;
    private final Runnable mRebuildRunnable = new Runnable() {
        @Override
        public void run() {
            mRebuildPosted = false;
            layoutNowIfDirty();
        }
    };

    private int mContentHeight;
    private int mPendingScrollPosition = NO_POSITION;
    private int mLastFirstVisible = NO_POSITION;
    private int mLastLastVisible = NO_POSITION;

    private int mScrollState = SCROLL_STATE_IDLE;
    private final int mTouchSlop;
    private float mInitialTouchY;
    private float mLastTouchY;
    private final Rect mTmpRect = new Rect();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ------------------------------------------------------------------ configuration

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        recycleAll();
        if (adapter != mAdapter) {
            mPool.clear();
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
        }
        markDataDirty();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layout == mLayout) {
            return;
        }
        if (layout != null && layout.mRecyclerView != null) {
            throw new IllegalArgumentException("LayoutManager " + layout + " is already attached to a RecyclerView");
        }
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        markDataDirty();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
    }

    public void setItemAnimator(ItemAnimator animator) {
        // The animator is only stored: this stub runs no add, remove or change animations, unlike
        // the library RecyclerView, which runs them through its item animator.
        mItemAnimator = animator;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Stored only: this stub measures and rebinds everything the same way whether or not the
        // size is fixed.
        mHasFixedSize = hasFixedSize;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public int getChildAdapterPosition(View child) {
        ViewParent parent = child.getParent();
        if (parent != null && parent != this) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LayoutParams && ((LayoutParams) lp).mViewHolder != null) {
            return ((LayoutParams) lp).mViewHolder.mPosition;
        }
        return NO_POSITION;
    }

    // ------------------------------------------------------------------ binding

    void onAdapterChanged() {
        markDataDirty();
    }

    private void markDataDirty() {
        mDataDirty = true;
        requestLayout();
        invalidate();
        if (!mRebuildPosted) {
            mRebuildPosted = true;
            post(mRebuildRunnable);
        }
    }

    /** Rebinds now; if this view has been laid out before, also lays the items out at its present size. */
    private void layoutNowIfDirty() {
        if (!mDataDirty) {
            return;
        }
        if (getWidth() > 0 && getHeight() > 0) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        } else {
            rebuildHolders();
        }
    }

    private void recycleAll() {
        for (ViewHolder holder : mHolders) {
            holder.mPosition = NO_POSITION;
            ArrayDeque<ViewHolder> queue = mPool.get(holder.mItemViewType);
            if (queue == null) {
                queue = new ArrayDeque<>();
                mPool.put(holder.mItemViewType, queue);
            }
            queue.add(holder);
        }
        mHolders.clear();
        removeAllViewsInLayout();
    }

    @SuppressWarnings("unchecked")
    private void rebuildHolders() {
        mDataDirty = false;
        recycleAll();
        if (mAdapter == null || mLayout == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        // Creates or reuses a holder and binds it for every adapter position, unlike the library
        // RecyclerView, which binds only the items near the visible area and recycles the rest as
        // they scroll away.
        for (int position = 0; position < count; position++) {
            int type = mAdapter.getItemViewType(position);
            ArrayDeque<ViewHolder> queue = mPool.get(type);
            ViewHolder holder = queue != null ? queue.poll() : null;
            if (holder == null) {
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
            }
            View view = holder.itemView;
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            holder.mPosition = position;
            // bound once attached, so that a nested list's data change asks for a new measure and layout
            addViewInLayout(view, -1, ensureLayoutParams(holder), true);
            mAdapter.onBindViewHolder(holder, position);
            mHolders.add(holder);
        }
        invalidate();
    }

    private LayoutParams ensureLayoutParams(ViewHolder holder) {
        View view = holder.itemView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        LayoutParams rvLp;
        if (lp == null) {
            rvLp = mLayout.generateDefaultLayoutParams();
        } else if (!mLayout.checkLayoutParams(lp)) {
            rvLp = mLayout.generateLayoutParams(lp);
        } else {
            rvLp = (LayoutParams) lp;
        }
        rvLp.mViewHolder = holder;
        if (rvLp != lp) {
            view.setLayoutParams(rvLp);
        }
        return rvLp;
    }

    // ------------------------------------------------------------------ measure and layout

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mDataDirty) {
            rebuildHolders();
        }
        int widthMode = MeasureSpec.getMode(widthSpec);
        int width = widthMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int vPadding = getPaddingTop() + getPaddingBottom();
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, heightSize - vPadding);
        mContentHeight = mLayout != null
                ? mLayout.arrange(this, innerWidth, heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST
                ? heightMode : MeasureSpec.UNSPECIFIED, innerHeight)
                : 0;
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, mContentHeight + vPadding);
        } else {
            height = mContentHeight + vPadding;
        }
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    /** Measures one item: width from its column(s), height by its layout params (free in the scroll direction). */
    void measureItem(View child, int availableWidth, int heightMode, int heightSize) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        Rect insets = lp.mDecorInsets;
        insets.set(0, 0, 0, 0);
        for (ItemDecoration decoration : mItemDecorations) {
            mTmpRect.set(0, 0, 0, 0);
            decoration.getItemOffsets(mTmpRect, child, this, mState);
            insets.left += mTmpRect.left;
            insets.top += mTmpRect.top;
            insets.right += mTmpRect.right;
            insets.bottom += mTmpRect.bottom;
        }
        int widthUsed = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
        int heightUsed = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
        child.measure(childMeasureSpec(availableWidth - widthUsed, MeasureSpec.EXACTLY, lp.width, false),
                childMeasureSpec(heightSize - heightUsed, heightMode, lp.height, true));
    }

    private static int childMeasureSpec(int parentSize, int parentMode, int childDimension, boolean canScroll) {
        int size = Math.max(0, parentSize);
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
            if (parentMode == MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(canScroll ? 0 : size, MeasureSpec.UNSPECIFIED);
            }
            return MeasureSpec.makeMeasureSpec(size, parentMode);
        }
        if (canScroll || parentMode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(canScroll ? 0 : size, MeasureSpec.UNSPECIFIED);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    /** Decorated height of a measured item (margins and item decoration offsets included). */
    static int decoratedHeight(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return lp.mDecorInsets.top + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin + lp.mDecorInsets.bottom;
    }

    /** Places a measured item whose decorated box starts at (left, top) of the content area. */
    static void placeItem(View child, int left, int top) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.mLeft = left + lp.mDecorInsets.left + lp.leftMargin;
        lp.mTop = top + lp.mDecorInsets.top + lp.topMargin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(left + lp.mLeft, top + lp.mTop,
                    left + lp.mLeft + child.getMeasuredWidth(), top + lp.mTop + child.getMeasuredHeight());
        }
        if (mPendingScrollPosition != NO_POSITION) {
            applyPendingScroll();
        } else {
            int clamped = clampScroll(getScrollY());
            if (clamped != getScrollY()) {
                super.scrollTo(0, clamped);
            }
            dispatchScrolledIfRangeChanged();
        }
    }

    // ------------------------------------------------------------------ visibility (used by the layout managers)

    /** Adapter position of the i-th laid-out item. */
    int positionAt(int index) {
        return ((LayoutParams) getChildAt(index).getLayoutParams()).mViewHolder.mPosition;
    }

    /** Whether the i-th item's decorated box is at least partly inside the visible (scrolled) area. */
    boolean isItemVisible(int index) {
        View child = getChildAt(index);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int top = child.getTop() - lp.mDecorInsets.top - lp.topMargin;
        int bottom = child.getBottom() + lp.mDecorInsets.bottom + lp.bottomMargin;
        int viewTop = getScrollY() + getPaddingTop();
        int viewBottom = getScrollY() + getHeight() - getPaddingBottom();
        return top < viewBottom && bottom > viewTop && viewBottom > viewTop;
    }

    private int firstVisibleIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isItemVisible(i)) {
                return positionAt(i);
            }
        }
        return NO_POSITION;
    }

    private int lastVisibleIndex() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (isItemVisible(i)) {
                return positionAt(i);
            }
        }
        return NO_POSITION;
    }

    private void dispatchScrolledIfRangeChanged() {
        int first = firstVisibleIndex();
        int last = lastVisibleIndex();
        if (first != mLastFirstVisible || last != mLastLastVisible) {
            dispatchOnScrolled(0, 0);
        }
    }

    // ------------------------------------------------------------------ scrolling

    private int maxScroll() {
        return Math.max(0, mContentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, maxScroll()));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (mLayout == null) {
            return false;
        }
        return direction < 0 ? getScrollY() > 0 : getScrollY() < maxScroll();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.max(getHeight(), mContentHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public void scrollBy(int x, int y) {
        // The x argument is ignored in this stub; the library RecyclerView also scrolls
        // horizontally when its layout manager can scroll that way.
        scrollByInternal(y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // This stub scrolls to the absolute y offset, whereas the library RecyclerView does not
        // support scrollTo and only logs a warning pointing to scrollToPosition.
        scrollByInternal(y - getScrollY());
    }

    private int scrollByInternal(int dy) {
        if (mLayout == null) {
            return 0;
        }
        int target = clampScroll(getScrollY() + dy);
        int consumed = target - getScrollY();
        if (consumed != 0) {
            // Content moves by changing the view's own scroll offset, so getScrollY reports the
            // scroll distance here; the library RecyclerView keeps that offset at zero and shifts
            // its children instead.
            super.scrollTo(0, target);
            dispatchOnScrolled(0, consumed);
        }
        return consumed;
    }

    public void scrollToPosition(int position) {
        if (mLayout == null) {
            return;
        }
        setScrollState(SCROLL_STATE_IDLE);
        mPendingScrollPosition = position;
        requestLayout();
        if (!mDataDirty && getHeight() > 0) {
            applyPendingScroll();
        }
    }

    public void smoothScrollToPosition(int position) {
        if (mLayout == null) {
            return;
        }
        layoutNowIfDirty();
        if (getHeight() <= 0) {
            scrollToPosition(position);
            return;
        }
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // The whole distance is applied in a single step, and SETTLING is reported only until the
        // posted runnable runs; the library RecyclerView animates the scroll over several frames
        // with a smooth scroller.
        scrollByInternal(scrollOffsetFor(position, true) - getScrollY());
        post(new Runnable() {
            @Override
            public void run() {
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        });
    }

    private void applyPendingScroll() {
        int position = mPendingScrollPosition;
        mPendingScrollPosition = NO_POSITION;
        if (position >= 0 && position < mHolders.size()) {
            int target = clampScroll(scrollOffsetFor(position, false));
            if (target != getScrollY()) {
                super.scrollTo(0, target);
            }
        } else {
            int clamped = clampScroll(getScrollY());
            if (clamped != getScrollY()) {
                super.scrollTo(0, clamped);
            }
        }
        dispatchOnScrolled(0, 0);
    }

    /** Scroll offset that brings the item into view: unchanged if fully visible, else aligned to top or bottom. */
    private int scrollOffsetFor(int position, boolean snapToAny) {
        View child = mHolders.get(position).itemView;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int top = child.getTop() - lp.mDecorInsets.top - lp.topMargin;
        int bottom = child.getBottom() + lp.mDecorInsets.bottom + lp.bottomMargin;
        int viewTop = getScrollY() + getPaddingTop();
        int viewBottom = getScrollY() + getHeight() - getPaddingBottom();
        boolean visible = top < viewBottom && bottom > viewTop;
        int alignTop = top - getPaddingTop();
        int alignBottom = bottom - (getHeight() - getPaddingBottom());
        if (top < viewTop || bottom - top > viewBottom - viewTop) {
            return alignTop;
        }
        if (bottom > viewBottom) {
            return snapToAny || visible ? alignBottom : alignTop;
        }
        return getScrollY();
    }

    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        List<OnScrollListener> listeners = new ArrayList<>(mScrollListeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onScrollStateChanged(this, state);
        }
    }

    private void dispatchOnScrolled(int dx, int dy) {
        mLastFirstVisible = firstVisibleIndex();
        mLastLastVisible = lastVisibleIndex();
        List<OnScrollListener> listeners = new ArrayList<>(mScrollListeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onScrolled(this, dx, dy);
        }
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mLayout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouchY = mLastTouchY = e.getY();
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    startDragIfPastSlop(e.getY());
                    if (mScrollState == SCROLL_STATE_DRAGGING) {
                        scrollByInternal(Math.round(mLastTouchY - e.getY()));
                        mLastTouchY = e.getY();
                    }
                }
                break;
            default:
                break;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouchY = mLastTouchY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    startDragIfPastSlop(e.getY());
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    scrollByInternal(Math.round(mLastTouchY - e.getY()));
                    mLastTouchY = e.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release only ends the drag here; the library RecyclerView tracks the release
                // velocity and may fling, staying in SETTLING while the fling runs.
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return true;
    }

    private void startDragIfPastSlop(float y) {
        float dy = y - mInitialTouchY;
        if (Math.abs(dy) > mTouchSlop) {
            mLastTouchY = mInitialTouchY + (dy > 0 ? mTouchSlop : -mTouchSlop);
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRebuildPosted) {
            removeCallbacks(mRebuildRunnable);
            mRebuildPosted = false;
        }
    }

    // ------------------------------------------------------------------ layout params

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mLayout != null ? mLayout.generateDefaultLayoutParams()
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return mLayout != null ? mLayout.generateLayoutParams(getContext(), attrs) : new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return mLayout != null ? mLayout.generateLayoutParams(p) : LayoutManager.copyLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && (mLayout == null || mLayout.checkLayoutParams(p));
    }

    // ------------------------------------------------------------------ nested types

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mRecyclerViews = new ArrayList<>(1);

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            notifyChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            // positionStart and itemCount are ignored: the whole list is rebound as with
            // notifyDataSetChanged, whereas the library RecyclerView updates only the named range
            // and can animate the change.
            notifyChanged();
        }

        public final void notifyItemRemoved(int position) {
            // position is ignored and every item is rebound, whereas the library RecyclerView
            // removes just that item and can animate the removal.
            notifyChanged();
        }

        private void notifyChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(mRecyclerViews)) {
                recyclerView.onAdapterChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** Position of this holder's item in the RecyclerView's adapter, or -1 when it is not bound. */
        public final int getLayoutPosition() {
            return mPosition;
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        ViewHolder mViewHolder;
        final Rect mDecorInsets = new Rect();
        int mLeft;
        int mTop;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Arranges the bound items; subclasses place every child via measureItem/placeItem. */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        /** Measures and places all children (content coordinates) and returns the content height. */
        abstract int arrange(RecyclerView recyclerView, int width, int heightMode, int heightSize);

        LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
            return new LayoutParams(c, attrs);
        }

        LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
            return copyLayoutParams(lp);
        }

        boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
            return lp instanceof LayoutParams;
        }

        static LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
            return lp instanceof ViewGroup.MarginLayoutParams
                    ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
        }

        void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }

        /** Column borders: border(i) = left edge of column i within width. */
        static int border(int width, int spanCount, int i) {
            return (int) ((long) width * i / spanCount);
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
