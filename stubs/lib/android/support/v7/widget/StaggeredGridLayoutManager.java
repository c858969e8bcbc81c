// Stand-in for android.support.v7.widget.StaggeredGridLayoutManager (support library v7 recyclerview): vertical columns, each item in the shortest one.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mSpanCount;
    private final int mOrientation;

    /** Only the vertical arrangement is laid out; HORIZONTAL is kept but arranged vertically too. */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
        mOrientation = orientation;
    }

    @Override
    int arrange(RecyclerView rv, int width, int heightMode, int heightSize) {
        int[] bottoms = new int[mSpanCount];
        // Every bound child is measured and placed in one pass, while the library manager lays out
        // only the items that fall within or near the visible area.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.mFullSpan) {
                int top = 0;
                for (int bottom : bottoms) {
                    top = Math.max(top, bottom);
                }
                rv.measureItem(child, width, heightMode, heightSize);
                RecyclerView.placeItem(child, 0, top);
                int bottom = top + RecyclerView.decoratedHeight(child);
                for (int s = 0; s < mSpanCount; s++) {
                    bottoms[s] = bottom;
                }
                lp.mSpanIndex = -1;
            } else {
                int span = 0;
                for (int s = 1; s < mSpanCount; s++) {
                    if (bottoms[s] < bottoms[span]) {
                        span = s;
                    }
                }
                int left = border(width, mSpanCount, span);
                rv.measureItem(child, border(width, mSpanCount, span + 1) - left, heightMode, heightSize);
                RecyclerView.placeItem(child, left, bottoms[span]);
                bottoms[span] += RecyclerView.decoratedHeight(child);
                lp.mSpanIndex = span;
            }
        }
        int height = 0;
        for (int bottom : bottoms) {
            height = Math.max(height, bottom);
        }
        return height;
    }

    /** Per column, the first visible item position in it (full-span items count for every column), or -1. */
    public int[] findFirstVisibleItemPositions(int[] into) {
        return findVisible(into, true);
    }

    /** Per column, the last visible item position in it (full-span items count for every column), or -1. */
    public int[] findLastVisibleItemPositions(int[] into) {
        return findVisible(into, false);
    }

    private int[] findVisible(int[] into, boolean first) {
        if (into == null) {
            into = new int[mSpanCount];
        } else if (into.length < mSpanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + mSpanCount + ", array size:" + into.length);
        }
        RecyclerView rv = mRecyclerView;
        for (int s = 0; s < mSpanCount; s++) {
            into[s] = RecyclerView.NO_POSITION;
            if (rv == null) {
                continue;
            }
            int n = rv.getChildCount();
            for (int k = 0; k < n; k++) {
                int i = first ? k : n - 1 - k;
                LayoutParams lp = (LayoutParams) rv.getChildAt(i).getLayoutParams();
                if ((lp.mFullSpan || lp.mSpanIndex == s) && rv.isItemVisible(i)) {
                    into[s] = rv.positionAt(i);
                    break;
                }
            }
        }
        return into;
    }

    @Override
    RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        boolean mFullSpan;
        int mSpanIndex = -1;

        /**
         * This constructor and the two copying ones below are package-private in this stub,
         * whereas the library's LayoutParams constructors are public.
         */
        LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setFullSpan(boolean fullSpan) {
            mFullSpan = fullSpan;
        }
    }
}
