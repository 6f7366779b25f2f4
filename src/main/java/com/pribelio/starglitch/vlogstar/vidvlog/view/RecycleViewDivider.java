/*
 * A RecyclerView item decoration that reserves mDividerHeight pixels next to each child and draws
 * a divider there. The divider is the theme's listDivider drawable, a drawable from a resource, or
 * a filled rectangle in a given colour. With VERTICAL the divider sits to the right of each child,
 * with HORIZONTAL it sits below, and with VERTICALANDHORIZONTAL it sits on both sides.
 * getItemOffsets and onDraw use the same orientation rule, so the space reserved matches where the
 * divider is drawn.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Its value of 2 does not clash with LinearLayoutManager's HORIZONTAL (0) or VERTICAL (1).
     */
    public static final int VERTICALANDHORIZONTAL = 2;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private int mOrientation;
    private Paint mPaint;
    private Drawable mDivider;
    /**
     * Divider thickness in pixels. It is used as a width for dividers on the right and as a height
     * for dividers below.
     */
    private int mDividerHeight = 2;

    public RecycleViewDivider(Context context, int orientation) {
        // Any orientation value other than the three accepted ones throws before the theme is
        // read.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL && orientation != VERTICALANDHORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // This is the theme's listDivider. It can be null, and then only the paint (if set) draws.
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    /**
     * mDivider from the theme is kept here, so both the drawable and the coloured rectangle are
     * drawn, with the rectangle on top.
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        // The thickness comes from the drawable's intrinsic height, even when it is used as a
        // width for dividers on the right.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    //获取分割线尺寸
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved on the side where onDraw draws the divider for this orientation.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // With a thickness of 2, each item gets 2 px of space on its right.
            outRect.set(0, 0, mDividerHeight, 0);
        } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, mDividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mOrientation == VERTICALANDHORIZONTAL) {
            drawVertical(c, parent);
            drawHorizontal(c, parent);
        } else {
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }
    }

    //绘制横向 item 分割线
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Each divider spans the parent's width inside its padding. Every attached child gets one,
        // including the last.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child with bottom 300 and bottomMargin 8, at thickness 2, gets a divider
            // from 308 to 310.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            // The rectangle is painted after the drawable and with the same bounds, so an opaque
            // colour hides the drawable.
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    // 绘制纵向item分割线
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child with right 400 and rightMargin 4, at thickness 2, gets a divider
            // from 404 to 406, spanning the parent's padded height.
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
