// Stand-in for guideview's Component (binbinxiu/GuideView, not served by any registry): a view shown beside the
// highlighted target.
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    int FIT_START = 16, FIT_END = 32, FIT_CENTER = 48;
    int ANCHOR_LEFT = 1, ANCHOR_TOP = 2, ANCHOR_RIGHT = 3, ANCHOR_BOTTOM = 4, ANCHOR_OVER = 5;

    View getView(LayoutInflater inflater);

    /** which side of the target: ANCHOR_* */
    int getAnchor();

    /** alignment along that side: FIT_* */
    int getFitPosition();

    /** offsets in dp */
    int getXOffset();

    int getYOffset();
}
