/*
 * Draws a time ruler: a tick every tickWidth pixels across viewWidth, every fourth one taller,
 * with a label beside each tall tick. Each label is an "mm:ss" time plus "s", giving that tick's
 * share of totalTime. Dimensions start in dp and are converted to pixels in the constructor, while
 * viewWidth and any setTickWidth value are used as pixels.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class TickView extends View {
    private int viewWidth;
    private int tickWidth = 30;
    private int smallTick = 3;
    private int bigTick = 10;
    private int strokeWidth = 1;
    private Paint paint;
    private SimpleDateFormat formatter;
    private Paint textPaint;
    private int textSize = 9;
    private int textBase = 8;
    private long totalTime;
    private int textOutWidth = 36;
    private int textOffset = 3;

    /**
     * Returns the dp-converted value.
     */
    public int getTextOutWidth() {

        return textOutWidth;
    }

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickWidth = DensityUtil.dp2px(getContext(), tickWidth);
        smallTick = DensityUtil.dp2px(getContext(), smallTick);
        bigTick = DensityUtil.dp2px(getContext(), bigTick);
        strokeWidth = DensityUtil.dp2px(getContext(), strokeWidth);
        textSize = DensityUtil.dp2px(getContext(), textSize);
        textBase = DensityUtil.dp2px(getContext(), textBase);
        textOutWidth = DensityUtil.dp2px(getContext(), textOutWidth);
        textOffset = DensityUtil.dp2px(getContext(), textOffset);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // GMT keeps the millisecond value from being shifted by the device's time zone; only
        // minutes and seconds are shown, so a span of an hour or more drops its hours.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);

    }

    /**
     * Taken as pixels as given, without the dp conversion the default gets; only setTotalTime
     * triggers a redraw.
     */
    public void setTickWidth(int tickWidth) {
        this.tickWidth = tickWidth;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: viewWidth 600 and tickWidth 90 give count 6 and ticks from 0 to 540 px, with
        // tall ticks and labels at indices 0 and 4. With totalTime 60000, the label at index 4
        // reads 40000 ms, shown as "00:40s".
        int count = viewWidth / tickWidth;
        for (int i = 0; i <= count; i++) {
            int left = tickWidth * i;
            if (i % 4 == 0) {
                canvas.drawLine(left, 0, left, bigTick, paint);
            } else {
                canvas.drawLine(left, 0, left, smallTick, paint);
            }
        }
        for (int i = 0; i <= count; i += 4) {
            // Each label starts textOffset to the right of its tick, on the baseline textBase.
            int left = tickWidth * i + textOffset;
            // When viewWidth is below tickWidth, count is 0. Only index 0 is drawn, and its float
            // 0/0 is NaN, which casts to 0.
            long time = (long) ((float) totalTime * i / count);

            String timestr = formatter.format(time) + "s";
            canvas.drawText(timestr, left, textBase, textPaint);
        }

    }

}
