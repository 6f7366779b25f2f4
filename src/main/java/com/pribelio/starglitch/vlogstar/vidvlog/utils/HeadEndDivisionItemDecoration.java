/*
 * Spaces the items of a one-direction RecyclerView like the plain division decoration, with half
 * the gap on each side between neighbours, but the outer edge of the first item takes head and the
 * outer edge of the last item takes end instead of the item gap. This lets the start and end
 * padding of the list differ from the spacing between items.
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

public class HeadEndDivisionItemDecoration extends RecyclerView.ItemDecoration{
    private int orientation;
    private int itemSpace;
    private int head;
    private int end;

    public HeadEndDivisionItemDecoration(int itemSpace, int orientation,int head,int end) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
        this.head = head;
        this.end = end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(orientation == LinearLayoutManager.HORIZONTAL){
            outRect.right = itemSpace/2;
            outRect.left = itemSpace/2;
            // Example, horizontal with itemSpace 20, head 30 and end 40: item 0 gets left 30 and
            // right 10, the last item left 10 and right 40; with a single item both checks match,
            // giving left 30 and right 40.
            if(parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1){
                outRect.right = end;
            }
            if(parent.getChildLayoutPosition(view) == 0){
                outRect.left = head;
            }
        }else if(orientation == LinearLayoutManager.VERTICAL){
            outRect.top = itemSpace/2;
            outRect.bottom = itemSpace/2;
            if(parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1){
                outRect.bottom = end;
            }
            if(parent.getChildLayoutPosition(view) == 0){
                outRect.top = head;
            }
        }
    }
}
