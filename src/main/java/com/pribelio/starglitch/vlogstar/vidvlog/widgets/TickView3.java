/*
 * Draws a time ruler whose segment count follows the view width. onSizeChanged sets number to the
 * whole half-screens in the width and itemWidth to one segment's width. onDraw prints number + 1
 * mm:ss labels spread evenly over totalTime, with a dot midway along each segment. setTotalTime
 * stores the duration in milliseconds and requests a redraw.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class TickView3 extends View {

    private int viewWidth;
    private int viewHeight;
    private int radius;
    private Paint paint;
    private long totalTime ;
    private int number;
    float itemWidth;

    private SimpleDateFormat formatter;
    public TickView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius= DensityUtil.dip2px(context, 1f);
        paint=new Paint();
        paint.setStrokeWidth(2);
        paint.setTextSize(DensityUtil.sp2px(context, 9f));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        formatter= new SimpleDateFormat("mm:ss", Locale.US);
        // GMT keeps the millisecond count as plain elapsed time, with no local offset added.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    private int getTextHeight(String s){
        Rect rect = new Rect();
        paint.getTextBounds(s, 0, s.length(), rect);
        return rect.height();
    }

    private int getTextWhite(String s){
        Rect rect = new Rect();
        paint.getTextBounds(s, 0, s.length(), rect);
        return rect.width()+5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(int i = 0 ; i <= number ; i++){
            // With number 6 and totalTime 60,000 ms, label i shows 10,000 × i ms, so 00:00, 00:10
            // and so on up to 01:00.
            String text = formatter.format(totalTime/(float)number*i);
            float y = getTextHeight(text);
            float x = itemWidth*i;
            // The first label starts at its tick and the last ends at its tick so it stays inside
            // the view. The rest are centred, and the 5 px added by getTextWhite leaves a small
            // gap.
            if(i != 0){
                x = x - (i == number ? getTextWhite(text) : getTextWhite(text)/2);
            }
            canvas.drawText(text, x,y, paint);
            canvas.drawCircle(itemWidth*i+itemWidth/2,getTextHeight(text)/2f,radius,paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // number counts whole half-screens in the width. On a 1080 px screen a width of 3240 gives
        // number 6 and itemWidth 540. A view narrower than half a screen still gets one segment.
        this.number = Math.max(1, viewWidth / (DensityUtil.getScreenWidth(getContext()) / 2)) ;
        itemWidth = (float) viewWidth / number;
    }

    public void setTotalTime(long totalTime){
        this.totalTime=totalTime;
        invalidate();
    }
}
