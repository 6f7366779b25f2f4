/*
 * Draws a sticker's time track: a gray line between the start and end times, its key points as
 * circles, and a pink segment from the selected key to the next one. Each x position is time /
 * totalTime * viewWidth shifted right by half a thumb, so a circle at time 0 still fits inside the
 * view. Callers set the times, width, key list and selected index, then invalidate; none of the
 * setters redraws.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerShowState;

import nobo.svideop.lib.sysutillib.DensityUtil;

/*
 *  绘制贴纸轨迹时间条
 * */
public class StickerLocationControlView extends View {

    private Paint bgLinePaint;
    private Paint keyPaint;

    private Paint topLinePaint;

    private List<StickerShowState> locationList;

    private RectF sThumbRect;
    private RectF eThumbRect;

    /**
     * stickerWidth and thumbSize start in dp and are converted to px in the constructor; keyRadius
     * is then half the px thumb size, so key circles are as wide as a thumb.
     */
    private int stickerWidth = 2;
    private int keyRadius = 4;
    private int keyColor = Color.parseColor("#ffcd00");
    private int keySelet = Color.parseColor("#ff3f80");
    /**
     * -1 means no key is selected, which leaves the pink segment undrawn.
     */
    private int keyPos = -1;

    private long startTime;
    private long endTime;
    private long totalTime;
    private int viewWidth;
    private int thumbSize = 12;
    /**
     * Returns the size in px, after the constructor's conversion.
     */
    public int getThumbSize() {
        return thumbSize;
    }

    public StickerLocationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickerWidth = DensityUtil.dip2px(context, stickerWidth);
        thumbSize = DensityUtil.dip2px(context, thumbSize);
        keyRadius = thumbSize / 2;
        bgLinePaint = new Paint();
        keyPaint = new Paint();
        topLinePaint = new Paint();

        bgLinePaint.setColor(Color.parseColor("#EFEFEF"));
        bgLinePaint.setStyle(Paint.Style.FILL);
        bgLinePaint.setStrokeWidth(stickerWidth);
        bgLinePaint.setStrokeCap(Paint.Cap.ROUND);

        topLinePaint.setColor(Color.parseColor("#FF3F80"));
        topLinePaint.setStrokeWidth(stickerWidth);
        topLinePaint.setStyle(Paint.Style.FILL);
        topLinePaint.setStrokeCap(Paint.Cap.ROUND);

        keyPaint.setStyle(Paint.Style.FILL);
        keyPaint.setColor(keyColor);

        sThumbRect = new RectF();
        eThumbRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: startTime 1000, totalTime 4000, viewWidth 400, thumbSize 24 gives startX = 12 +
        // 100 = 112.
        float startX = thumbSize / 2.0f + (float) ((double) startTime / totalTime) * viewWidth;
        float endX = thumbSize / 2.0f + (float) ((double) endTime / totalTime) * viewWidth;

        // The track runs along the vertical middle of the thumb; thumbSize / 2 is integer
        // division.
        float linelLocation = thumbSize / 2;
        sThumbRect.set(startX - thumbSize / 2.0f, 0, startX + thumbSize / 2.0f, thumbSize);
        eThumbRect.set(endX - thumbSize / 2, 0, endX + thumbSize / 2.0f, thumbSize);

        // The background track is drawn even when there are no key points.
        canvas.drawLine(startX, linelLocation, endX, linelLocation, bgLinePaint);

        if (locationList == null || locationList.size() <= 0) {
            return;
        }

        // Defaults to the track end, so when the selected key is the last one its segment runs to
        // endX.
        float rightLocation = endX;

        float startLocation = -1;
        // First pass only finds the x of the selected key and of the key right after it.
        for (int i = 0; i < locationList.size(); i++) {
            StickerShowState stickerShowState = locationList.get(i);
            float location = (float) ((double) viewWidth * stickerShowState.startTime / totalTime + thumbSize / 2.0f);

            if (keyPos == i) {
                startLocation = location;
            }
            if (keyPos + 1 == i) {
                rightLocation = location;
            }
        }
        if (rightLocation == -1) {
            rightLocation = endX;
        }

        // The pink segment needs a selected key and an end at or past startX; its start is clamped
        // to startX and its end to endX, and nothing is drawn if the selected key lies past endX.
        if (startLocation != -1 && rightLocation >= startX) {
            if (startLocation < startX) {
                startLocation = startX;
            }
            // Example: startLocation 300, rightLocation 500, endX 450 draws from 300 to 450
            // through the second branch.
            if (startLocation <= endX && rightLocation <= endX) {
                canvas.drawLine(startLocation, linelLocation, rightLocation, linelLocation, topLinePaint);
            } else if (startLocation <= endX) {
                canvas.drawLine(startLocation, linelLocation, endX, linelLocation, topLinePaint);
            }
        }


        for (int i = 0; i < locationList.size(); i++) {
            StickerShowState stickerShowState = locationList.get(i);
            float location = (float) ((double) viewWidth * stickerShowState.startTime / totalTime + thumbSize / 2.0f);

            // The selected key uses keySelet, every other key keyColor.
            if (keyPos == i) {
                keyPaint.setColor(keySelet);
            } else {
                keyPaint.setColor(keyColor);
            }

            // A key flagged first is always drawn, even outside the track; other keys outside
            // startX..endX are skipped.
            if (stickerShowState.first) {
                canvas.drawCircle(location, linelLocation, keyRadius, keyPaint);
            } else {
                if (location > endX || location < startX) {
                    continue;
                }

                canvas.drawCircle(location, linelLocation, keyRadius, keyPaint);
            }
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setKeyPos(int keyPos) {
        this.keyPos = keyPos;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up on the next draw.
     */
    public void setLocationList(List<StickerShowState> stickerShowStates) {
        this.locationList = stickerShowStates;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

}
