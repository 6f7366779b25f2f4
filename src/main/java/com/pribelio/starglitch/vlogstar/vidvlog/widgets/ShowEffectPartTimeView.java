/*
 * Draws a bar of colored time segments across a timeline, with left and right handle images around
 * the most recently added segment. Callers add or remove TimeRange objects and set the width, play
 * time and total time. onDraw then maps each range's start and end to x positions as time /
 * totalTime * viewWidth. A range whose end is Long.MAX_VALUE is treated as open and reaches to the
 * current play time. Each range keeps the color it got on its first draw, and partList and
 * partRectFList stay index-aligned so each range has its own rectangle.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimeRange;

public class ShowEffectPartTimeView extends View {
    private List<TimeRange> partList;
    /**
     * One rectangle per range at the same index as in partList, overwritten on every draw; add,
     * delete and clear change both lists together so the index lookup in onDraw stays in range.
     */
    private List<RectF> partRectFList;
    private Paint paint;
    private Rect rect;
    /**
     * Maps a range's hashCode to the color it was given on first draw, so a range keeps its color
     * when others are added or removed; ClearPartList does not empty it.
     */
    private HashMap<Integer, Integer> colorMap;

    private long playTime; //当前时间

    private long totalTime; // 总时间

    private int[] acolors = new int[]{
            Color.parseColor("#E2FFFC00"),//亮黄色
            Color.parseColor("#E200FFC6"),//暗绿色
            Color.parseColor("#E2D400FF"),//紫红色
            Color.parseColor("#E2FF75BA"),//粉红色
            Color.parseColor("#E200EDFF")//蓝色
    };

    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Index of the range that gets the handles; onDraw resets it to the last index every time.
     */
    private int selectPos = 0;

    private Drawable drawableLeft;
    private Drawable drawableRight;

    public ShowEffectPartTimeView(Context context) {
        super(context);
        initView();
    }

    public ShowEffectPartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShowEffectPartTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ShowEffectPartTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new Rect();
        colorMap = new HashMap<>();
        partList = new ArrayList<>();
        partRectFList = new ArrayList<>();
        drawableLeft = getResources().getDrawable(R.mipmap.img_choice_left);
        drawableRight = getResources().getDrawable(R.mipmap.img_choice_right);
    }

    public void ClearPartList() {
        partList.clear();
        partRectFList.clear();
    }

    public void addPart(TimeRange part) {
        partList.add(part);
        partRectFList.add(new RectF());
    }

    /**
     * Matches by reference identity rather than equals, and removes the same index from both lists
     * to keep them aligned.
     */
    public void delPart(TimeRange part) {
        for (int i = 0; i < partList.size(); i++) {
            if (part == partList.get(i)) {
                partList.remove(i);
                partRectFList.remove(i);
            }
        }

    }

    public int getPartListSize() {
        return partList == null ? 0 : partList.size();
    }

    /**
     * The selected part is the last one added; null when the list is empty.
     */
    public TimeRange getSelectPart() {
        if (partList != null && partList.size() > 0) {
            return partList.get(partList.size() - 1);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (partList == null || partList.size() <= 0) {
            return;
        }
        selectPos = partList.size() - 1;
        for (int i = 0; i < partList.size(); i++) {
            TimeRange part = partList.get(i);

            // On first sight a range takes the palette color for its current index, for example
            // the seventh range (i = 6) gets acolors[6 % 5] = acolors[1]; later draws reuse the
            // stored color even if its index has changed.
            Integer mcolor = colorMap.get(part.hashCode());

            if (mcolor == null) {
                // 颜色循环使用
                colorMap.put(part.hashCode(), acolors[i % acolors.length]);
                paint.setColor(acolors[i % acolors.length]);
            } else {
                paint.setColor(mcolor);
            }
            // Example: start 2000, totalTime 10000, viewWidth 500 gives left = 0.2 * 500 = 100.
            // totalTime must be set to a nonzero value first, since the double division by zero
            // yields non-finite coordinates.
            float left = (float) ((double) part.getStartTime() / totalTime) * viewWidth;
            float right;
            // An open-ended range grows with playTime, so it tracks a segment that is still being
            // recorded or applied.
            if (part.getEndTime() == Long.MAX_VALUE) {
                right = (float) ((double) playTime / totalTime) * viewWidth;
            } else {
                right = (float) ((double) part.getEndTime() / totalTime) * viewWidth;
            }

            partRectFList.get(i).set(left, 0, right, getHeight());
            canvas.drawRect(partRectFList.get(i), paint);

            if (selectPos == i) {
                // Handle width keeps the drawable's aspect ratio at full view height, e.g. a 20x40
                // image at height 80 gets w = 40; the left handle sits just outside the range's
                // left edge and the right one just past its right edge.
                float w = viewHeight * ((float) drawableLeft.getMinimumWidth() / drawableLeft.getMinimumHeight());
                drawableLeft.setBounds((int) (left - w), 0, (int) left, viewHeight);
                drawableLeft.draw(canvas);

                w = viewHeight * ((float) drawableRight.getMinimumWidth() / drawableRight.getMinimumHeight());
                drawableRight.setBounds((int) (right), 0, (int) (right + w), viewHeight);
                drawableRight.draw(canvas);
            }

        }
    }

    /**
     * viewHeight comes only from layout; until the first size change it is 0 and the handles are
     * drawn with zero height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 获取高度
        viewHeight = h;
    }

    // 高度由 onSizeChanged 获取
    public void setViewHeight(int viewHeight) {
    }

    /**
     * Width is supplied by the caller, not taken from layout; at 0 every range collapses to x = 0.
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }


    /**
     * Does not request a redraw; the caller must invalidate to see open ranges move.
     */
    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
