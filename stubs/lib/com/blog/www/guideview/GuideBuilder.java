// Stand-in for guideview's GuideBuilder (binbinxiu/GuideView, not served by any registry).
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the target, look, listener and components, which Guide reads straight from the
 * package-private fields; outsideTouchable is stored but Guide never reads it.
 */
public class GuideBuilder {
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View target;
    int alpha = 255, corner, padding;
    boolean overlayTarget, outsideTouchable;
    OnVisibilityChangedListener listener;
    final List<Component> components = new ArrayList<Component>();

    public GuideBuilder setTargetView(View v) { target = v; return this; }

    public GuideBuilder setAlpha(int a) { alpha = a; return this; }

    public GuideBuilder setHighTargetCorner(int c) { corner = c; return this; }

    public GuideBuilder setHighTargetPadding(int p) { padding = p; return this; }

    public GuideBuilder setOverlayTarget(boolean b) { overlayTarget = b; return this; }

    public GuideBuilder setOutsideTouchable(boolean b) { outsideTouchable = b; return this; }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener l) { listener = l; return this; }

    public GuideBuilder addComponent(Component c) { components.add(c); return this; }

    public Guide createGuide() {
        return new Guide(this);
    }
}
