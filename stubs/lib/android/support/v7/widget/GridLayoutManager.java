// Stand-in for android.support.v7.widget.GridLayoutManager (support library v7 recyclerview): vertical grid with span sizes.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    private int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    /**
     * The context is ignored and the grid is always vertical. The support library also offers
     * orientation and reverse-layout options.
     */
    public GridLayoutManager(Context context, int spanCount) {
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        if (spanCount != mSpanCount) {
            mSpanCount = spanCount;
            requestLayout();
        }
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
        requestLayout();
    }

    /** Rows of items left to right; an item that does not fit in the row's remaining spans starts the next row. */
    @Override
    int arrange(RecyclerView rv, int width, int heightMode, int heightSize) {
        int rowTop = 0;
        int rowHeight = 0;
        int span = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // Span sizes are clamped into 1..span count here. The support library throws
            // IllegalArgumentException when an item asks for more spans than the grid has.
            int size = Math.max(1, Math.min(mSpanCount, mSpanSizeLookup.getSpanSize(rv.positionAt(i))));
            if (span + size > mSpanCount) {
                rowTop += rowHeight;
                rowHeight = 0;
                span = 0;
            }
            int left = border(width, mSpanCount, span);
            int right = border(width, mSpanCount, span + size);
            rv.measureItem(child, right - left, heightMode, heightSize);
            RecyclerView.placeItem(child, left, rowTop);
            rowHeight = Math.max(rowHeight, RecyclerView.decoratedHeight(child));
            span += size;
        }
        return rowTop + rowHeight;
    }

    public int findFirstVisibleItemPosition() {
        RecyclerView rv = mRecyclerView;
        if (rv != null) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (rv.isItemVisible(i)) {
                    return rv.positionAt(i);
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        RecyclerView rv = mRecyclerView;
        if (rv != null) {
            for (int i = rv.getChildCount() - 1; i >= 0; i--) {
                if (rv.isItemVisible(i)) {
                    return rv.positionAt(i);
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
