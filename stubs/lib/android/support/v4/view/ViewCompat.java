// Stand-in for the Android support library class android.support.v4.view.ViewCompat.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean canScrollVertically(View v, int direction) {
        return v.canScrollVertically(direction);
    }
}
