// Stand-in for android.support.v7.widget.DefaultItemAnimator (support library v7 recyclerview): no animations are run.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
