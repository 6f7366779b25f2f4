/*
 * Draws and edits a time range on a strip. startTime and endTime are mapped onto viewWidth pixels
 * as fractions of totalTime, with a bitmap handle at each end, a tinted bar and white edges
 * between them, and the range length printed in the middle. Dragging a handle changes one end,
 * kept within 0..totalTime and at least minimumTime (500 ms) long, and reports it to the
 * StickerControlListener on each accepted move. Callers set totalTime, viewWidth and both times
 * before drawing, because onDraw divides by totalTime and scales by viewWidth. onTouchEvent
 * hit-tests the handle rectangles computed in onDraw, so touches use the last drawn layout.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * 贴纸出现消失时间控制
 */
public class StickerTimeControlView extends View {

    private int bgColor = Color.parseColor("#33000000");
    private int lifeColor = Color.parseColor("#593290FF");
    SimpleDateFormat sdf;
    private Paint linePaint, mLinearPaint;
    /**
     * These sizes start in dp and are converted to pixels once in iniView; viewWidth is set by the
     * caller in pixels.
     */
    private int thumbHeight = 50, thumbWidth = 12, chumbWidth = 15, viewWidth;
    private long minimumTime = 500;
    private RectF eThumbRect, sThumbRect, cThumbRect;
    private Bitmap sThumbBitmap, eThumbBitmap;
    private boolean touchFlag;
    private float touchX;
    //被拖动的控制柄 1:左边 2:右边 3:整体拖动
    private int moveThumb;
    /**
     * Inset in pixels at each end of the white top and bottom lines.
     */
    private int circularWidth;
    private long totalTime;
    private long startTime;
    private long endTime;
    public interface StickerControlListener {
        void onChangeStart(long startTime);
        void onChangeEnd(long endTime);
        void onMoveTime(long startTime, long endTime);
    }
    private StickerControlListener listener;
    public StickerTimeControlView(Context context) {
        super(context);
        iniView();
    }

    public StickerTimeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    Rect rect;

    /**
     * Measures with mLinearPaint, the paint used for the label, so the height matches the drawn
     * text.
     */
    private int getTextheight(String text) {
        rect = new Rect();
        mLinearPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }


    private void iniView() {
        thumbWidth = DensityUtil.dp2px(getContext(), thumbWidth);
        thumbHeight = DensityUtil.dp2px(getContext(), thumbHeight);
        chumbWidth = DensityUtil.dp2px(getContext(), chumbWidth);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lifeColor);
        linePaint.setStrokeWidth(thumbHeight);
        sThumbRect = new RectF();
        eThumbRect = new RectF();
        cThumbRect = new RectF();
        sThumbBitmap = BitmapUtil.getImageFromRes(getResources(),
                R.mipmap.img_choice_left);
        eThumbBitmap = BitmapUtil.getImageFromRes(getResources(),
                R.mipmap.img_choice_right);
        mLinearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinearPaint.setStrokeWidth(DensityUtil.dp2px(getContext(),2.0f));// 设置画笔宽度
        mLinearPaint.setColor(Color.WHITE);// 设置画笔颜色
        mLinearPaint.setTextSize(DensityUtil.sp2px(getContext(), 12.0f));
        circularWidth = DensityUtil.sp2px(getContext(),4f);
    }

    public void setListener(StickerControlListener listener) {
        this.listener = listener;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Spans under 60 minutes use "mm:ss", longer ones "HH:mm:ss". The formatter uses UTC.
     * Example: 75000 ms gives 01:15.
     */
    public String getTimeToStr(long time) {
        if ((time / 1000) / 60 < 60) {
            sdf = new SimpleDateFormat("mm:ss");
        } else {
            sdf = new SimpleDateFormat("HH:mm:ss");
        }
        // UTC keeps the span from being shifted by the device's time zone, so the Date reads as a
        // duration counted from zero.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        //初始化Date对象
        Date date = new Date(time);
        //格式化date对象
        return sdf.format(date);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        // Example: startTime 2000, endTime 6000, totalTime 10000 and viewWidth 1000 place start at
        // 200 px and end at 600 px, with the middle handle centred at 400.
        float start = (float) ((double) startTime / (double) totalTime)
                * viewWidth;
        float end = (float) ((double) endTime / (double) totalTime) * viewWidth;
        float chumbHeight = thumbHeight / 2.0f;
        float chumbCenterWidth = (start + end) / 2.0f;
        sThumbRect
                .set(start, 0, start + thumbWidth, thumbHeight);
        eThumbRect.set(end - thumbWidth, 0, end, thumbHeight);
        cThumbRect.set(chumbCenterWidth - chumbWidth / 2.0f, 0, chumbCenterWidth + chumbWidth / 2.0f, thumbHeight);
        // linePaint's stroke width equals thumbHeight, so this line at half height fills a band as
        // tall as the handles.
        canvas.drawLine(start, chumbHeight, end, chumbHeight, linePaint);
        canvas.drawBitmap(sThumbBitmap,
                new Rect(0, 0, sThumbBitmap.getWidth(), sThumbBitmap.getHeight()),
                sThumbRect, null);
        canvas.drawBitmap(eThumbBitmap,
                new Rect(0, 0, eThumbBitmap.getWidth(), eThumbBitmap.getHeight()),
                eThumbRect, null);
        canvas.drawLine(start + circularWidth,0,end - circularWidth,0,mLinearPaint);
        canvas.drawLine(start + circularWidth,getHeight(),end - circularWidth,getHeight(),mLinearPaint);

        String time = getTimeToStr(endTime - startTime);
        // tw is the range width minus the raw width of one handle bitmap. While the label is wider
        // than that, the loop drops leading characters one at a time, e.g. "01:15" becomes "1:15",
        // then ":15".
        float tw = end - start-sThumbBitmap.getWidth();
        for (int i = 0; i < time.length(); i++) {
            if (mLinearPaint.measureText(time) > tw) {
                time = time.substring(1, time.length());
            }

        }

        // The label is centred horizontally on the middle handle's x. Its baseline is half the
        // view height plus half the text's bounds height, which centres it vertically.
        canvas.drawText(time, chumbCenterWidth - mLinearPaint.measureText(time) / 2.0f, getHeight() / 2.0f + getTextheight(time) / 2, mLinearPaint);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(cThumbRect, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a down outside the handles means this view gets no more events from
        // that gesture; returning true keeps move and up events coming.
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each handle's hit box is widened by 3 dp on both sides to make grabbing easier.
            int areaMove = DensityUtil.dp2px(getContext(), 3.0f);
            RectF thumbRect = new RectF(sThumbRect);
            thumbRect.left -= areaMove;
            thumbRect.right += areaMove;
            RectF chumbRect = new RectF(eThumbRect);
            chumbRect.left -= areaMove;
            chumbRect.right += areaMove;
            // The end handle is tested first, so where the two hit boxes overlap, as in a short
            // range, the end handle is the one that moves.
            if (chumbRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 2;
            } else if (thumbRect.contains(event.getX(),
                    event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 1;
            }else {
                touchFlag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchFlag = true;
            // Finger travel is converted to time in proportion to the view: with viewWidth 1000 px
            // and totalTime 10000 ms, a 50 px drag is 500 ms.
            float valueMove = (event.getX() - touchX) / viewWidth;
            double timeChange = valueMove * totalTime;
            if (moveThumb == 1) {

                // The move applies only while the new start stays at or above 0 and below endTime.
                // touchX is updated only then, so a rejected move is measured again from the last
                // accepted point.
                if (0 <= (startTime + timeChange) && (startTime + timeChange) < endTime) {
                    startTime = (long) (startTime + timeChange);
                    // Keeps the minimum length: with endTime 3000, a start dragged to 2800 is
                    // pulled back to 2500.
                    if ((endTime - startTime) < minimumTime) {
                        startTime = endTime - minimumTime;

                    }
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeStart(startTime);
                    }
                }

            } else if (moveThumb == 2) {
                // Mirrors the start case: the new end must stay at or under totalTime and above
                // startTime, and a short span is widened by moving the end. For example, with
                // startTime 1000, an end dragged to 1200 becomes 1500.
                if (totalTime >= (endTime + timeChange) && (endTime + timeChange) > startTime) {
                    endTime = (long) (endTime + timeChange);
                    if ((endTime - startTime) < minimumTime) {
                        endTime = startTime + minimumTime;
                    }
                    touchX = event.getX();
                    if (listener != null) {
                        listener.onChangeEnd(endTime);
                    }
                }
            } else if (moveThumb == 3) {
                startTime = (long) (startTime + timeChange);
                endTime = (long) (endTime + timeChange);
                touchX = event.getX();

            }
            // Redraws after every move event, whether or not it was accepted.
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // For moveThumb 3, onMoveTime is reported once, when the finger lifts, with both ends.
            if (moveThumb == 3) {
                if (listener != null) {
                    listener.onMoveTime(startTime, endTime);
                }
            }
            touchFlag = false;
        }

        return touchFlag;
    }
}
