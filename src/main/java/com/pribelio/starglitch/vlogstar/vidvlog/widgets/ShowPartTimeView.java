/*
 * Draws colored rectangles for a list of time ranges along a timeline, without selection handles.
 * Each range's x span is time / totalTime * viewWidth, and a range ending at Long.MAX_VALUE
 * reaches to the current play time. setPlayTime triggers a redraw, so updating it from a running
 * player makes open ranges grow live. A range keeps its first-assigned color through a map keyed
 * on its hash code.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimeRange;

/*
 *  绘制片段时间条
 * */
public class ShowPartTimeView extends View {

    private List<TimeRange> partList;
    private Paint paint;
    /**
     * A single rectangle reused for every range during onDraw instead of allocating one per range.
     */
    private RectF rect;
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

    private int viewWidth;// 真实宽度

    public ShowPartTimeView(Context context) {
        super(context);
        iniView();
    }

    public ShowPartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        partList = new ArrayList<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
        colorMap = new HashMap<>();
    }


    public void ClearPartList() {
        partList.clear();
    }

    public void addPart(TimeRange part) {
        partList.add(part);
    }

    public void delPart(TimeRange part) {
        // List.remove(Object) matches with equals and removes only the first match.
        partList.remove(part);
    }

    public int getPartListSize() {
        return partList.size();
    }

    public TimeRange getSelectPart() {
        if (partList != null && partList.size() > 0) {
            return partList.get(partList.size() - 1);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (partList == null)
            return;
        // i walks the palette and wraps to 0 at its length, the same as i % 5; the sixth range
        // gets acolors[0].
        int i = 0;
        for (TimeRange part : partList) {
            if (i >= acolors.length) {
                i = 0;
            }
            Integer mcolor = colorMap.get(part.hashCode());

            if (mcolor == null) {
                // The color is stored on first draw, so later draws keep it even if the range's
                // position in the list changes.
                colorMap.put(part.hashCode(), acolors[i]);
                paint.setColor(acolors[i]);
            } else {
                paint.setColor(mcolor);
            }
            // Example: start 3000, totalTime 6000, viewWidth 600 gives left = 300; totalTime must
            // be nonzero before drawing.
            float left = (float) ((double) part.getStartTime() / totalTime) * viewWidth;
            float right;
            // Open-ended ranges stretch to the current play time.
            if (part.getEndTime() == Long.MAX_VALUE) {
                right = (float) ((double) playTime / totalTime) * viewWidth;
            } else {
                right = (float) ((double) part.getEndTime() / totalTime) * viewWidth;
            }

            rect.set(left, 0, right, getHeight());
            canvas.drawRect(rect, paint);

            i++;
        }
    }



    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        if(partList == null)
            return;
        // Redraws on every play-time update so open ranges follow playback.
        invalidate();
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }



}
