/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime, while horizontal
 * scrolling stays as the base class decides.
 */
package com.obmedex.proads.onlinemusic.resources;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //是否可以滑动,若只想关闭纵向滑动的话重写canScrollVertically()方法
    private boolean isScrollEnabled = true;

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled;
    }

    /**
     * The flag is read on each canScrollVertically call, so passing false stops vertical scrolling
     * until true is set again.
     */
    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;

    }
}
