/*
 * Draws a progress arc that keeps rotating. onDraw sweeps an arc whose length follows progress.
 * start launches a background thread that posts a 2° rotation step and a redraw to the handler
 * every 20 ms, until stop clears the flag.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class SaveProgressWidget extends View{

    private float canvasAngle;
    private Paint paint;
    private int strokeWidth;
    private int progress;

    public SaveProgressWidget(Context context) {
        super(context);
        iniView();
    }

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        paint = new Paint();
        strokeWidth = DensityUtil.dip2px(getContext(), 3);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#3290FF"));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(canvasAngle , getWidth() / 2 , getHeight() / 2);
        // Progress is out of 1000: 250 gives round(0.25 × 360) = 90°.
        int ProgresssWeith = Math.round((progress / 1000.0f) * 360);
        // The oval is inset by the stroke width on every side so the stroke is not clipped at the
        // view's edges.
        canvas.drawArc(new RectF(strokeWidth , strokeWidth , getWidth() - strokeWidth , getHeight() - strokeWidth) , 0 , ProgresssWeith , false , paint);
    }

    /**
     * Only stores the value. The arc changes on the next redraw, which the loop in start triggers
     * on each tick.
     */
    public void setProgress(int progress){
        this.progress = progress;
    }

    private boolean isRun;
    /**
     * Bound to the looper of the thread that builds the view, so the posted steps and invalidate
     * calls run on that thread.
     */
    private Handler handler = new Handler();

    public void start() {
        isRun = true;
        new Thread(){
            @Override
            public void run() {
                while (isRun){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Two degrees per 20 ms tick gives at most about 100° a second. The
                            // angle wraps to 0 once it passes 360.
                            canvasAngle += 2.0f;
                            if (canvasAngle > 360){
                                canvasAngle = 0;
                            }
                            invalidate();
                        }
                    });
                }
            }
        }.start();
    }

    public void stop(){
        isRun = false;
    }
}
