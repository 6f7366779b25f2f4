/*
 * Draws a time ruler with four mm:ss labels at 0, 1/3, 2/3 and all of totalTime across the view
 * width, with a small dot between neighbouring labels. onSizeChanged stores the width that onDraw
 * divides into thirds, and setTotalTime stores the duration and asks for a redraw.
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

public class TickView2 extends View {

    private int viewWidth;
    private int viewHeight;
    private int radius;
    private Paint paint;
    private long totalTime ;
    private SimpleDateFormat formatter;
    public TickView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius= DensityUtil.dip2px(context, 1f);
        paint=new Paint();
        paint.setStrokeWidth(2);
        paint.setTextSize(DensityUtil.sp2px(context, 9f));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        formatter= new SimpleDateFormat("mm:ss", Locale.US);
        // GMT keeps a millisecond count as plain elapsed time with no local offset. Only minutes
        // and seconds print, so 3,700,000 ms shows 01:40.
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
        for(int i = 0 ; i < 4 ; i++){
            String text = formatter.format(totalTime/3f*i);
            float tX = viewWidth/3f;
            float x = 0;
            // The first label starts at the left edge, the middle two are centred on their tick
            // and the last ends at the right edge. For width 900 and 60,000 ms, the labels 00:00,
            // 00:20, 00:40 and 01:00 belong to ticks 0, 300, 600 and 900.
            if(i == 0){
                x = tX*i ;
            } else if( i == 1 || i == 2){
                x = viewWidth/3f*i - getTextWhite(text)/2;
            } else {
                x = viewWidth/3f*i -getTextWhite(text) ;
            }
            // The baseline sits one text height down so the glyphs start near the top. Each dot is
            // drawn at half that height, midway along its third.
            float y = getTextHeight(text);
            canvas.drawText(text, x,y, paint);
            canvas.drawCircle(viewWidth/3f*i+viewWidth/3f/2,getTextHeight(text)/2,radius,paint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

    }

    public void setTotalTime(long totalTime){
        this.totalTime=totalTime;
        invalidate();
    }
}
