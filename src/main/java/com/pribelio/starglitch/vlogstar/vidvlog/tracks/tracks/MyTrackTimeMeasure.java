/*
 * Extends the timeline ruler by filling a light strip behind its labels, either along the top or
 * along the bottom of the canvas depending on isTop. The strip's height is the 9sp label text size
 * plus 5dp. It runs from 100px before zero to 100px past the pixel position of the full duration,
 * so it covers the whole timeline, and then the ruler itself is drawn over it.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.TimelineRuler;

public class MyTrackTimeMeasure extends TimelineRuler {
    private Paint paintBg;
    private boolean isTop=true;
    public MyTrackTimeMeasure() {
        super();
        paint.setTextSize(DensityUtil.sp2px(context,9));
        paintBg = new Paint();
        paintBg.setColor(Color.parseColor("#f4f4f4"));
        paintBg.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawPlayTime(Canvas canvas, long playTime) {

    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn first so the ruler's ticks and text from super.draw land on top
        // of it.
        if(isTop)
            canvas.drawRect(-100,0,(float)(proxy.time2pix(duration))+100,DensityUtil.sp2px(context,9)+ DensityUtil.dp2px(context,5),paintBg);
        else
            canvas.drawRect(-100,(float)canvas.getHeight()-DensityUtil.sp2px(context,9)-DensityUtil.dp2px(context,5),(float)(proxy.time2pix(duration))+100,getHeight(),paintBg);

        super.draw(canvas);
    }
    public void setHeight(float height){
        this.height=height;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isTop() {
        return isTop;
    }
}
