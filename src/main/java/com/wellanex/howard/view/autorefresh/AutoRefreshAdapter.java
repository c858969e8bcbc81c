/*
 * Wraps a RecyclerView adapter so the list shows an optional header row first, then the wrapped
 * adapter's items, then an optional footer row, then an optional load-more row. Adapter positions
 * are shifted by the header count before view types, holder creation and binding are passed to the
 * wrapped adapter. Reserved view types mark the extra rows, and under a staggered grid those rows
 * are stretched across all columns when bound. The load-more row hides itself while the wrapped
 * list is empty or the layout's refresh mode is pull-from-start or disabled.
 */
package com.wellanex.howard.view.autorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class AutoRefreshAdapter extends RecyclerView.Adapter {
    /**
     * These type values are checked before the wrapped adapter's, so a data type equal to one of
     * them would be given a header, footer or load-more holder instead.
     */
    public static final int ITEM_HEADER = 9001;
    public static final int ITEM_FOOTER = 9002;
    public static final int ITEM_LOADMORE = 9003;
    private Context mContext;
    private RecyclerView.Adapter mDataAdapter;
    private View loadMoreView;
    private View footerView;
    private View headerView;
    private RecyclerView mRecyclerView;
    private AutoRefreshLayout mAutoRefreshLayout;

    public AutoRefreshAdapter(Context context, AutoRefreshLayout autoRefreshLayout, RecyclerView recyclerView, RecyclerView.Adapter adapter,
                              View loadmoreView) {
        mContext = context;
        mDataAdapter = adapter;
        loadMoreView = loadmoreView;
        mRecyclerView = recyclerView;
        mAutoRefreshLayout = autoRefreshLayout;
    }

    public AutoRefreshAdapter(Context context, AutoRefreshLayout autoRefreshLayout, RecyclerView recyclerView, RecyclerView.Adapter adapter,
                              View loadmoreView, View header, View footer) {
        mContext = context;
        mDataAdapter = adapter;
        loadMoreView = loadmoreView;
        footerView = footer;
        headerView = header;
        mRecyclerView = recyclerView;
        mAutoRefreshLayout = autoRefreshLayout;
    }

    /**
     * Only the field changes and no notify call follows, so the row appears or disappears when the
     * RecyclerView next asks for counts and types.
     */
    public void setFooterView(View footer) {
        footerView = footer;
    }

    public void setHeaderView(View header) {
        headerView = header;
    }

    /**
     * With a header, a footer, a load-more view and 5 data items, position 0 is the header, 1 to 5
     * are data items 0 to 4, 6 is the footer and 7 is load-more.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return ITEM_HEADER;
        }
        if (footerView != null && position == mDataAdapter.getItemCount() + getHeaderCount()) {
            return ITEM_FOOTER;
        }
        // Without a footer, the load-more row moves up to take the footer's slot, directly after
        // the last data item.
        if (loadMoreView != null && position == getFootViewCount() + mDataAdapter.getItemCount() + getHeaderCount()) {
            return ITEM_LOADMORE;
        } else {
            // Removing the header offset turns the adapter position into the wrapped adapter's own
            // index.
            return mDataAdapter.getItemViewType(position - getHeaderCount());
        }
    }


    public int getFootViewCount() {
        if (footerView != null) {
            return 1;
        }
        return 0;
    }

    public int getHeaderCount() {
        if (headerView != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Each extra row is backed by the single stored view, so every holder made for that type wraps
     * the same View instance.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_HEADER) {
            return new LoadHeaderViewHolder(headerView);
        } else if (viewType == ITEM_FOOTER) {
            return new LoadFooterViewHolder(footerView);
        } else if (viewType == ITEM_LOADMORE) {
            return new LoadMoreViewHolder(loadMoreView);
        } else {
            return mDataAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position because only the position is passed in
        // here.
        int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_HEADER) {
            // Full span stretches the header across every column of the staggered grid instead of
            // leaving it in one column.
            if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                        .getLayoutParams();
                lp.setFullSpan(true);
            }
        } else if (itemViewType == ITEM_FOOTER) {
            if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                        .getLayoutParams();
                lp.setFullSpan(true);
            }
        } else if (itemViewType == ITEM_LOADMORE) {
            if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                        .getLayoutParams();
                lp.setFullSpan(true);
            }
            // Load-more visibility is re-evaluated on every bind, so changes in data size or
            // refresh mode show when the row is rebound.
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.refreshData();
        } else {
            // Data rows are bound with the same header offset used when their type was chosen.
            mDataAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }

    }

    @Override
    public int getItemCount() {
        // Each present extra view adds one row, so the total is the data count plus zero to three.
        int count = 0;
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }
        if (loadMoreView != null) {
            count++;
        }
        count += mDataAdapter.getItemCount();
        return count;
    }


    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        public void refreshData() {
            // The row is hidden, not removed, so it still counts toward getItemCount and keeps its
            // position after the data items.
            if ((mDataAdapter.getItemCount() == 0) || (mAutoRefreshLayout.getRefreshMode() == AutoRefreshLayout.RefreshMode.PULL_FROM_START)
                    || (mAutoRefreshLayout.getRefreshMode() == AutoRefreshLayout.RefreshMode.DISABLED)) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The footer and header holders only wrap their views, since binding does no more for those
     * rows than set full span.
     */
    class LoadFooterViewHolder extends RecyclerView.ViewHolder {

        public LoadFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class LoadHeaderViewHolder extends RecyclerView.ViewHolder {

        public LoadHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

}
