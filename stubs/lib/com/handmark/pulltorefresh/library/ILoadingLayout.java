// Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (the project's fork of Chris Banes' Android-PullToRefresh): the loading header's labels.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
