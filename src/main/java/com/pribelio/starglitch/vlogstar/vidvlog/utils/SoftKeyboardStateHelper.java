/*
 * Detects the soft keyboard by hearing every global layout of the given view and comparing the
 * root view's height with the visible window frame; a difference above 100 px counts as an open
 * keyboard. Only changes of state are reported: opened with that difference as its height, then
 * closed once it falls below 100. The constructor registers at once, but the single listener is
 * set only by addSoftKeyboardStateListener, which should run before the next layout pass; calling
 * it again replaces the previous listener.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
   public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened( int keyboardHeightInPx );
        void onSoftKeyboardClosed();
    }

    private final View activityRootView;
    private int lastSoftKeyboardHeightInPx;
    private boolean isSoftKeyboardOpened;
    private SoftKeyboardStateListener listeners;

    public SoftKeyboardStateHelper(View activityRootView) {
        this(activityRootView, false);
    }

    public SoftKeyboardStateHelper(View activityRootView, boolean isSoftKeyboardOpened) {
        this.activityRootView = activityRootView;
        // Passing true lets the first layout with no keyboard report a close instead of staying
        // silent.
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);

        // Example: a root height of 2000 with a visible frame from 0 to 1200 gives 800, which
        // reports opened with 800.
        final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

        if (!isSoftKeyboardOpened && heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
            isSoftKeyboardOpened = true;
            notifyOnSoftKeyboardOpened(heightDiff);
        } else if (isSoftKeyboardOpened && heightDiff < 100) {
            isSoftKeyboardOpened = false;
            notifyOnSoftKeyboardClosed();
        }
    }


    private void notifyOnSoftKeyboardClosed() {
        listeners.onSoftKeyboardClosed();
    }

    private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
        lastSoftKeyboardHeightInPx = keyboardHeightInPx;
        listeners.onSoftKeyboardOpened(keyboardHeightInPx);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        this.listeners = listener;
    }
}
