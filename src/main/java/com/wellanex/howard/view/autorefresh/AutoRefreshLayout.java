/*
 * Wraps a pull-to-refresh RecyclerView from the handmark library in a FrameLayout and adds
 * load-more paging to it. init builds the inner view, a load-more row with a status label, the
 * pull listener, and the RecyclerView's spacing decoration and scroll listener. setAdapter then
 * wraps the caller's adapter in an AutoRefreshAdapter with that row and any header or footer
 * views, and installs a grid or staggered-grid layout manager. A pull-down, a tap on the row, or
 * scrolling to the last position sets loadStatus to LOADING and calls the RefreshListen. The
 * caller must report back through onRefreshComplete, onLoadMoreSuccesse, onLoadMoreError or
 * onLoadMoreFinish, which set the next status and label.
 */
package com.wellanex.howard.view.autorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.wellanex.howard.R;

public class AutoRefreshLayout extends FrameLayout {

    /**
     * Values held in loadStatus. Scroll-triggered load-more needs LOAD_INIT, while the row's click
     * handler also accepts LOAD_MORE_FAIRE so a failed page can be retried by tapping.
     */
    protected final static int LOAD_INIT = 0;
    protected final static int LOADING = 1;
    protected final static int LOAD_MORE_FAIRE = 2;
    protected final static int LOAD_MORE_FINISH = 3;

    /**
     * Chooses which triggers are active: setRefreshMode maps it onto the library mode and row
     * visibility, and canRefresh and canLoadMore test it. The int values act as flags, since BOTH
     * 0x3 is PULL_FROM_START 0x1 combined with PULL_FROM_END 0x2.
     */
    public enum RefreshMode {
        DISABLED(0x0),

        PULL_FROM_START(0x1),

        PULL_FROM_END(0x2),

        BOTH(0x3);

        static RefreshMode getDefault() {
            return BOTH;
        }

        private int mIntValue;

        RefreshMode(int modeInt) {
            mIntValue = modeInt;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Only StaggeredGrid selects a StaggeredGridLayoutManager in setAdapter. Grid, Linear and null
     * all get a GridLayoutManager, so Linear is a grid with whatever span count is passed.
     */
    public enum Layout {

        StaggeredGrid(0x10),

        Grid(0x11),

        Linear(0x12);

        static Layout getDefault() {
            return Linear;
        }

        private int mIntValue;

        Layout(int modeInt) {
            mIntValue = modeInt;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Sees every touch event on the pull-to-refresh view; its return value is ignored, so it
     * cannot consume events.
     */
    public interface OnRecyclerViewTouchListener {
        public boolean onTouch(View v, MotionEvent event);
    }

    /**
     * Each callback fires only after loadStatus has been set to LOADING. The implementer must
     * later call one of the completion methods, or no further scroll-triggered load-more will
     * happen.
     */
    public interface RefreshListen {
        public void onRefresh();

        public void onLoadMore();
    }

    /**
     * Receives the RecyclerView's scroll events, forwarded before the load-more check runs.
     */
    public interface OnScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    /**
     * All three constructors finish in init, which runs after the field initializers, so
     * refreshMode already holds BOTH there.
     */
    public AutoRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    /**
     * The library's refreshable view. Only its pull-to-refresh container is added to this layout.
     */
    private RecyclerView mRecyclerView;
    /**
     * Null until setAdapter runs. The decoration and the span lookup call it without a null check.
     */
    private AutoRefreshAdapter mAdapter;
    private Context mContext;
    /**
     * Built once in init and handed to every AutoRefreshAdapter that setAdapter creates, so its
     * label and visibility persist across adapter changes.
     */
    private LinearLayout mLoadMoreView;
    private TextView mMoreTV;
    private RefreshListen onRefreshListen;
    private Drawable spaceDivider;
    /**
     * With false, spacing goes only between items; with true, it also surrounds the outer edges of
     * the grid.
     */
    private boolean includeEdge = false;
    /**
     * Spacing in pixels, 3dp by default. getItemOffsets reads it on every layout pass.
     */
    private int itemSpacing;
    private OnRecyclerViewTouchListener onRecyclerViewTouchListener;
    private RefreshMode refreshMode = RefreshMode.getDefault();
    /**
     * setAdapter assigns one of these two managers. The find methods use the grid manager whenever
     * it is non-null.
     */
    private GridLayoutManager mGirdLayoutManager;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private OnScrollListener onScrollListener;
    /**
     * Column count used by the decoration's column arithmetic and by the layout managers;
     * setAdapter sets it.
     */
    private int spanCount = 1;
    private View headerView;
    private View footerView;

    protected int loadStatus = LOAD_INIT;

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Order matters here. mMoreTV must exist before updateLoadMoreStatus sets its text, and
     * setRefreshMode needs both the pull view and the load-more row to be built.
     */
    private void init(Context context) {
        mContext = context;
        setBackgroundColor(mContext.getResources().getColor(R.color.refresh_bg));
        // applyDimension scales by screen density and dip2px truncates, so at density 2.625 the
        // 3dp default gives 7.875, stored as 7px.
        itemSpacing = dip2px(context, 3);
        mPullToRefreshRecyclerView = new PullToRefreshRecyclerView(mContext);
        mPullToRefreshRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mLoadMoreView = new LinearLayout(mContext);
        // Fixed 50dp row height; the row is used as an item view, so it takes RecyclerView-family
        // layout params.
        StaggeredGridLayoutManager.LayoutParams lp =
                new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dip2px(mContext, 50));
        mLoadMoreView.setLayoutParams(lp);
        mLoadMoreView.setOrientation(LinearLayout.VERTICAL);
        mLoadMoreView.setGravity(Gravity.CENTER);
        // Hidden at first; the setRefreshMode call at the end of init shows it, because the
        // default mode BOTH makes it visible.
        mLoadMoreView.setVisibility(View.GONE);
        mLoadMoreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing while a load is LOADING or after LOAD_MORE_FINISH. A tap in the
                // idle or failed state starts a page only if a listener is set and the mode allows
                // load-more.
                switch (loadStatus) {
                    case LOAD_INIT:
                        if (onRefreshListen != null && canLoadMore()) {
                            updateLoadMoreStatus(LOADING);
                            onRefreshListen.onLoadMore();
                        }
                        break;
                    case LOAD_MORE_FAIRE:
                        if (onRefreshListen != null && canLoadMore()) {
                            updateLoadMoreStatus(LOADING);
                            onRefreshListen.onLoadMore();
                        }
                        break;
                }
            }
        });
        mMoreTV = new TextView(mContext);
        mMoreTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadMoreView.addView(mMoreTV);
        // Gives the label its idle text before the row can be shown.
        updateLoadMoreStatus(LOAD_INIT);
        initSwipeRefreshLayout();
        initRecyclerView();
        // Index 0 puts the list first in child order, so any child added later is drawn above it.
        addView(mPullToRefreshRecyclerView, 0);
        setRefreshMode(refreshMode);


    }

    /**
     * This mode is replaced straight away by setRefreshMode at the end of init.
     */
    private void initSwipeRefreshLayout() {
        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // When no listener is set or the mode forbids refresh, the spinner is stopped at
                // once so it does not keep spinning.
                if (onRefreshListen != null && canRefresh()) {
                    // Setting LOADING during a refresh also blocks scroll-triggered load-more
                    // until onRefreshComplete resets the state.
                    updateLoadMoreStatus(LOADING);
                    onRefreshListen.onRefresh();
                } else {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
            }
        });
        mPullToRefreshRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (onRecyclerViewTouchListener != null) {
                    onRecyclerViewTouchListener.onTouch(v, event);
                }
                // Returning false lets the library go on handling the drag gesture.
                return false;
            }
        });
    }

    public void setOnRecyclerViewTouchListener(OnRecyclerViewTouchListener onRecyclerViewTouchListener) {
        this.onRecyclerViewTouchListener = onRecyclerViewTouchListener;
    }

    public RefreshListen getOnRefreshListen() {
        return onRefreshListen;
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * The wrapper installed in setAdapter reads this field on every span-size query, so it can be
     * set before or after setAdapter. It only affects the GridLayoutManager path, and it receives
     * positions that include header rows.
     */
    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    private void initRecyclerView() {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each view's offsets depend on its view type in the wrapping adapter.
                int position = parent.getChildAdapterPosition(view);
                int viewType = mAdapter.getItemViewType(position);
                // Without edge spacing, a header only gets a gap below it. With edge spacing, it
                // gets top and side gaps and none below, because the first item row adds its own
                // top gap.
                if (viewType == AutoRefreshAdapter.ITEM_HEADER) {
                    if (!includeEdge) {
                        outRect.bottom = itemSpacing;
                    } else {
                        outRect.top = itemSpacing;
                        outRect.left = itemSpacing;
                        outRect.right = itemSpacing;
                        outRect.bottom = 0;
                    }
                } else if (viewType == AutoRefreshAdapter.ITEM_FOOTER) {
                    if (!includeEdge) {
                        outRect.top = itemSpacing;
                        outRect.bottom = 0;
                    } else {
                        outRect.left = itemSpacing;
                        outRect.right = itemSpacing;
                        outRect.top = 0;
                        outRect.bottom = itemSpacing;
                    }
                } else {
                    // Columns count from the first item after the headers. With edge spacing off,
                    // spanCount 3 and spacing 9, columns 0, 1 and 2 get left/right offsets of 0/6,
                    // 3/3 and 6/0, so every inner gap is 6+3=9. With it on, they get 9/3, 6/6 and
                    // 3/9.
                    int hedadCount = mAdapter.getHeaderCount();
                    int column = (position - hedadCount) % spanCount;
                    if (includeEdge) {
                        outRect.left = itemSpacing - column * itemSpacing / spanCount;
                        outRect.right = (column + 1) * itemSpacing / spanCount;

                        // With edges, only the first item row gets a top gap. Without edges, every
                        // row except the first does, so gaps fall only between rows.
                        if ((position - hedadCount) < spanCount) {
                            outRect.top = itemSpacing;
                        }
                        outRect.bottom = itemSpacing;
                    } else {
                        outRect.left = column * itemSpacing / spanCount;
                        outRect.right = itemSpacing - (column + 1) * itemSpacing / spanCount;
                        if ((position - hedadCount) >= spanCount) {
                            outRect.top = itemSpacing;
                        }
                    }
                }
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
                // Loads only when idle, and only if the list can scroll in some direction, so a
                // list short enough to fit on screen pages only by tapping the row. For example,
                // with 21 adapter rows, a last visible position of 20 gives 20+1 == 21 and starts
                // a load when scrolling stops or a drag begins.
                if (loadStatus == LOAD_INIT && (canChildScrollDown(recyclerView) || canChildScrollUp(recyclerView))) {
                    int lastVisibleItem = findLastVisibleItemPosition();
                    if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING)
                            && (lastVisibleItem + 1) == mAdapter.getItemCount()) {
                        if (onRefreshListen != null && canLoadMore()) {
                            updateLoadMoreStatus(LOADING);
                            onRefreshListen.onLoadMore();
                        }
                    }
                }

            }
        });
    }

    /**
     * Reports the library's pull-refresh state, not loadStatus.
     */
    public boolean isRefreshing() {
        return mPullToRefreshRecyclerView.isRefreshing();
    }

    /**
     * Requires setAdapter to have run, since one of the two managers must exist. For a staggered
     * grid, it returns the entry for the first span.
     */
    public int findLastVisibleItemPosition() {
        int position = mGirdLayoutManager != null ? mGirdLayoutManager.findLastVisibleItemPosition() :
                mStaggeredGridLayoutManager.findLastVisibleItemPositions(null)[0];
        return position;
    }

    public int findFirstVisibleItemPosition() {
        int position = mGirdLayoutManager != null ? mGirdLayoutManager.findFirstVisibleItemPosition() :
                mStaggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
        return position;
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, int spacing, Drawable mDivider) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int childAdapterPosition = parent.getChildAdapterPosition(child);
            int viewType = mAdapter.getItemViewType(childAdapterPosition);
            // skip the full-width special view types
            if (viewType != AutoRefreshAdapter.ITEM_HEADER && viewType != AutoRefreshAdapter.ITEM_LOADMORE && viewType != AutoRefreshAdapter.ITEM_FOOTER) {
                int left = child.getLeft() - spacing;
                int right = child.getRight() + spacing;
                int topBound = child.getTop() - spacing;
                int bottomBound = child.getTop();
                mDivider.setBounds(left, topBound, right, bottomBound);
                mDivider.draw(c);
                left = child.getLeft() - spacing;
                right = child.getRight() + spacing;
                topBound = child.getBottom();
                bottomBound = child.getBottom() + spacing;
                mDivider.setBounds(left, topBound, right, bottomBound);
                mDivider.draw(c);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent, int spacing, Drawable mDivider) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int childAdapterPosition = parent.getChildAdapterPosition(child);
            int viewType = mAdapter.getItemViewType(childAdapterPosition);
            // skip the full-width special view types
            if (viewType != AutoRefreshAdapter.ITEM_HEADER && viewType != AutoRefreshAdapter.ITEM_LOADMORE && viewType != AutoRefreshAdapter.ITEM_FOOTER) {
                final int topBound = child.getTop() - spacing;
                final int bottomBound = child.getBottom() + spacing;

                //左边
                final int leftBound = child.getLeft() - spacing;
                final int rightBound = child.getLeft();
                mDivider.setBounds(leftBound, topBound, rightBound, bottomBound);
                mDivider.draw(c);

                // 右边
                mDivider.setBounds(child.getRight(),
                        topBound, child.getRight() + spacing, bottomBound);
                mDivider.draw(c);
            }
        }
    }

    public void setOnRefreshListen(RefreshListen onRefreshListen) {
        this.onRefreshListen = onRefreshListen;
    }

    /**
     * A null layout takes the GridLayoutManager path, so this gives a single-column list.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter, null, 1);
    }

    /**
     * Each call builds a fresh AutoRefreshAdapter around the given adapter, the shared load-more
     * row and the current header and footer views, replacing any earlier one.
     */
    public void setAdapter(RecyclerView.Adapter adapter, Layout layout, int spanCount) {
        this.spanCount = spanCount;
        if (layout == Layout.StaggeredGrid) {
            mAdapter = new AutoRefreshAdapter(mContext, this, mRecyclerView, adapter, mLoadMoreView, headerView, footerView);
            mRecyclerView.setAdapter(mAdapter);
            mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        } else {
            mAdapter = new AutoRefreshAdapter(mContext, this, mRecyclerView, adapter, mLoadMoreView, headerView, footerView);
            mRecyclerView.setAdapter(mAdapter);
            mGirdLayoutManager = new GridLayoutManager(mContext, spanCount);
            mGirdLayoutManager.setSpanCount(spanCount);
            mRecyclerView.setLayoutManager(mGirdLayoutManager);
            // Header, footer and load-more rows take the full row width, for example 3 spans when
            // spanCount is 3. Other rows use the caller's lookup, or 1 span if none is set.
            mGirdLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mAdapter.getItemViewType(position) == AutoRefreshAdapter.ITEM_HEADER
                            || mAdapter.getItemViewType(position) == AutoRefreshAdapter.ITEM_FOOTER
                            || mAdapter.getItemViewType(position) == AutoRefreshAdapter.ITEM_LOADMORE
                            ) {
                        return mGirdLayoutManager.getSpanCount();
                    } else {
                        return spanSizeLookup != null
                                ? spanSizeLookup.getSpanSize(position)
                                : 1;
                    }
                }
            });
        }

    }

    /**
     * Setting the same adapter again makes the RecyclerView drop its current item views and bind
     * them again.
     */
    public void notifySetAdapter() {
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * These notify methods do nothing before setAdapter. Their positions are in the wrapping
     * adapter's index space, which includes header rows.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    public void notifyItemRemoved(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * Stops the pull spinner and returns to the idle state, so tapping or scrolling to the end can
     * start a page again.
     */
    public void onRefreshComplete() {
        loadStatus = LOAD_INIT;
        mPullToRefreshRecyclerView.onRefreshComplete();
        updateLoadMoreStatus(LOAD_INIT);
    }

    public void onLoadMoreSuccesse() {
        loadStatus = LOAD_INIT;
        updateLoadMoreStatus(LOAD_INIT);
    }

    /**
     * Only a tap on the row retries after a failure, since the scroll trigger requires LOAD_INIT.
     */
    public void onLoadMoreError() {
        loadStatus = LOAD_MORE_FAIRE;
        updateLoadMoreStatus(LOAD_MORE_FAIRE);
    }

    /**
     * Neither tap nor scroll starts another page until something resets the state, such as
     * onRefreshComplete.
     */
    public void onLoadMoreFinish() {
        loadStatus = LOAD_MORE_FINISH;
        updateLoadMoreStatus(LOAD_MORE_FINISH);
    }

    /**
     * Every state change passes through here, so loadStatus and the row's label always change
     * together.
     */
    private void updateLoadMoreStatus(int status) {
        loadStatus = status;
        switch (loadStatus) {
            case LOAD_INIT:
                mMoreTV.setText("点击加载更多");
                break;
            case LOADING:
                mMoreTV.setText("加载中...");
                break;
            case LOAD_MORE_FAIRE:
                mMoreTV.setText("加载失败，点击重新加载");
                break;
            case LOAD_MORE_FINISH:
                mMoreTV.setText("没有更多内容了");
                break;
        }
    }

    /**
     * On API 14 and later, this asks whether the view can scroll further up (direction -1). Older
     * versions check the list's first row, or fall back to scrollY.
     */
    public boolean canChildScrollUp(ViewGroup mTarget) {
        if (Build.VERSION.SDK_INT < 14) {
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return mTarget.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mTarget, -1);
        }
    }

    /**
     * On API 14 and later, this asks whether the view can scroll further down (direction 1).
     */
    public boolean canChildScrollDown(ViewGroup mTarget) {
        if (Build.VERSION.SDK_INT < 14) {
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                View lastChild = absListView.getChildAt(absListView.getChildCount() - 1);
                if (lastChild != null) {
                    return absListView.getLastVisiblePosition() == absListView.getCount() - 1
                            && lastChild.getBottom() > absListView.getPaddingBottom();
                } else {
                    return false;
                }
            } else {
                return mTarget.getHeight() - mTarget.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mTarget, 1);
        }
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    /**
     * New spacing shows once items are next laid out, because the decoration reads the field on
     * each pass.
     */
    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public Drawable getSpaceDivider() {
        return spaceDivider;
    }

    public void setSpaceDivider(Drawable spaceDivider) {
        this.spaceDivider = spaceDivider;
    }

    public RefreshMode getRefreshMode() {
        return refreshMode;
    }

    /**
     * A null mode is ignored. PULL_FROM_END turns off the library's pull gesture entirely and
     * leaves only row and scroll paging. PULL_FROM_START and DISABLED hide the row. loadStatus is
     * left unchanged.
     */
    public void setRefreshMode(RefreshMode mode) {
        if (mode != null) {
            this.refreshMode = mode;
            switch (mode) {
                case DISABLED:
                    mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                    mLoadMoreView.setVisibility(GONE);
                    break;
                case PULL_FROM_START:
                    mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mLoadMoreView.setVisibility(GONE);
                    break;
                case PULL_FROM_END:
                    mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                    mLoadMoreView.setVisibility(VISIBLE);
                    break;
                case BOTH:
                    mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mLoadMoreView.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * Gates every load-more trigger: tap, scroll and the pull listener.
     */
    private boolean canLoadMore() {
        return refreshMode == RefreshMode.BOTH || refreshMode == RefreshMode.PULL_FROM_END;
    }

    private boolean canRefresh() {
        return refreshMode == RefreshMode.BOTH || refreshMode == RefreshMode.PULL_FROM_START;
    }

    /**
     * Converts dp to pixels by truncating toward zero, so fractional pixels are dropped.
     */
    public int dip2px(Context context, float dpValue) {
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
        return (int) px;
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int positon) {
        mRecyclerView.smoothScrollToPosition(positon);
    }

    /**
     * Before setAdapter, the view is only stored and passed to the next adapter's constructor.
     * After it, the view goes to the current adapter and every row is rebound. setFooterView works
     * the same way.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        if (mAdapter != null) {
            mAdapter.setHeaderView(headerView);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        if (mAdapter != null) {
            mAdapter.setFooterView(footerView);
            mAdapter.notifyDataSetChanged();
        }
    }
}
