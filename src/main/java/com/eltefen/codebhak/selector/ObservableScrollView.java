/*
 * ScrollView that forwards every scroll change to each listener added through
 * addOnScrollChangedListener, in the order they were added. Both constructors create the listener
 * list, so listeners can be added right after inflation.
 */
package com.eltefen.codebhak.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A simple wrapper over the Android ScrollView that provides an event notification
 * mechanism.
 *
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Starts with room for two; adding the same listener twice notifies it twice.
     */
    private ArrayList<ScrollChangeListener> scrollListeners;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initListeners();
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initListeners();
    }

    private void initListeners() {
        this.scrollListeners = new ArrayList<ScrollChangeListener>(2);
    }

    public void addOnScrollChangedListener(ScrollChangeListener scl) {
        this.scrollListeners.add(scl);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after super, so listeners see the view already at its new scroll position.
        for (ScrollChangeListener scl : this.scrollListeners) {
            scl.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

}
