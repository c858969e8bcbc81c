/*
 * Declares what a highlight controller offers: moving to the next step, removing or showing its
 * overlay view, and reporting its anchor view. It also nests single-method callbacks for remove,
 * click, show, layout and next-step events.
 */
package com.wu.mylibrary.interfaces;

import android.view.View;

import com.wu.mylibrary.HighLight;
import com.wu.mylibrary.view.HightLightView;

public interface HighLightInterface {
    HightLightView getHightLightView();

    HighLight next();

    HighLight remove();

    HighLight show();

    View getAnchor();

    interface OnRemoveCallback {
        void onRemove();
    }

    interface OnClickCallback {
        void onClick();
    }

    interface OnShowCallback {
        void onShow(HightLightView hightLightView);
    }

    interface OnLayoutCallback {
        void onLayouted();
    }

    interface OnNextCallback {
        /**
         * Receives the overlay view together with the target view and tip view of the step.
         */
        void onNext(HightLightView hightLightView, View targetView, View tipView);
    }

}
