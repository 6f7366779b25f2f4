package com.obmedex.proads.filebrowser.view;

import android.content.Context;
import android.util.AttributeSet;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * Fast-scroll list that keeps its vertical scroll offset, so a folder can be reopened where it was
 * left.
 */
public class ScrollRecycler extends FastScrollRecyclerView {

    private int scroll;

    public ScrollRecycler(Context context) {
        super(context);
    }

    public ScrollRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scroll += dy;
    }

    public int getScroll() {
        return scroll;
    }

    public void setScroll(int scroll) {
        this.scroll = scroll;
    }
}
