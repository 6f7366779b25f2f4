/*
 * A linear layout manager with an on/off switch for scrolling.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling, in either direction, can be switched off.
 */
public class LockLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public LockLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling needs both the switch and the orientation to allow it, so unlocking never
        // enables the cross axis.
        return isScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    /**
     * Applies to later scroll checks; the layout itself does not change.
     */
    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }
}
