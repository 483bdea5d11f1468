package com.eltefen.codebhak.selector;

/**
 * Told every scroll step of an ObservableScrollView.
 */
public interface ScrollChangeListener {
    /**
     * Same parameters as View.onScrollChanged: the new left and top, then the old ones.
     */
    void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt);
}
