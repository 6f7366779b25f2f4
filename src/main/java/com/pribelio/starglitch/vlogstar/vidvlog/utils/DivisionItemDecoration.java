/*
 * Adds spacing around the items of a one-direction RecyclerView: each item gets half the gap on
 * both sides along the scroll axis, so two neighbours together make one full gap, and the first
 * and last items get the full gap at the outer edge. An orientation other than horizontal or
 * vertical leaves the offsets as the superclass set them.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分隔线
 */

public class DivisionItemDecoration extends RecyclerView.ItemDecoration{
    private int orientation;
    private int itemSpace;

    public DivisionItemDecoration(int itemSpace, int orientation) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(orientation == LinearLayoutManager.HORIZONTAL){
            outRect.right = itemSpace/2;
            outRect.left = itemSpace/2;
            // Example with itemSpace 20 and 5 items: item 0 gets left 20 and right 10, middle
            // items 10 and 10, item 4 gets 10 and 20; a single item gets 20 on both sides. An odd
            // itemSpace such as 15 gives 7 per half, so inner gaps are 14.
            if(parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1){
                outRect.right = itemSpace;
            }
            if(parent.getChildLayoutPosition(view) == 0){
                outRect.left = itemSpace;
            }
        }else if(orientation == LinearLayoutManager.VERTICAL){
            outRect.top = itemSpace/2;
            outRect.bottom = itemSpace/2;
            if(parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1){
                outRect.bottom = itemSpace;
            }
            if(parent.getChildLayoutPosition(view) == 0){
                outRect.top = itemSpace;
            }
        }
    }
}
