/*
 * Spaces the items of a grid with linearNumber columns, filled row by row: every item gets half
 * the gap on each side, the first column gets a full left gap, the last column a full right gap
 * and the first row a full top gap, while the bottom row keeps a half gap below. linearNumber must
 * be positive, as it is used as a divisor.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 宫格分隔线
 */

public class LatticeItemDecoration  extends RecyclerView.ItemDecoration{
    private int linearNumber;
    private int itemSpace;

    public LatticeItemDecoration(int itemSpace, int linearNumber) {
        this.itemSpace = itemSpace;
        this.linearNumber = linearNumber;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = itemSpace/2;
        outRect.left = itemSpace/2;
        outRect.top = itemSpace/2;
        outRect.bottom = itemSpace/2;
        // Example with 3 columns: position 3 is column 0 and gets left itemSpace, position 4 is
        // column 1 with half gaps on both sides, position 5 is column 2 with right itemSpace, and
        // only positions 0 to 2 get the full top gap.
        if(parent.getChildLayoutPosition(view)%linearNumber == 0){
            outRect.left = itemSpace ;
        }
        if(parent.getChildLayoutPosition(view)%linearNumber == linearNumber - 1){
            outRect.right = itemSpace;
        }
        if(parent.getChildLayoutPosition(view) < linearNumber){
            outRect.top = itemSpace ;
        }
    }
}
