/*
 * Draws a thin horizontal seek bar with a rounded track, a filled progress segment and a round
 * thumb, and holds progress on a 0 to 1000 scale. onDraw derives all geometry from the current
 * progress, and onTouchEvent maps the touch x back to progress, reporting start, change and stop
 * to the listener. After the finger lifts, a Handler loop shrinks the drawn thumb step by step.
 * setProgress is ignored while touchFlag marks a drag, so outside updates do not move the thumb
 * under the finger.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class AdjustProgressSeekBar extends View {

    private RectF bgRect;
    private RectF progressRect;
    private RectF progressMaskRect;
    private RectF thumbRect;
    private Paint bgPaint;
    private Paint progressPaint;
    private int barHeight;
    private int thumbSize;
    private int bgColor=Color.parseColor("#FFFFFF");
    private int progressColor = Color.parseColor("#FFE052");
    private boolean touchFlag;
    private float touchX;
    /**
     * The diameter actually drawn for the thumb: thumbSize at rest or on a grab, 0 after a press
     * that misses the thumb, and shrinking after release.
     */
    private int showThumbSize;
    /**
     * Full-scale value; progress is stored as an int between 0 and this value.
     */
    public static final float maxProgress = 1000;
    private ProgressChangeListener listener;
    private Handler handler=new Handler();

    private int progress=0;
    public AdjustProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = DensityUtil.dip2px(context, 2.5f);
        thumbSize = DensityUtil.dip2px(context, 18f);
        showThumbSize = thumbSize;
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressRect=new RectF();
        progressMaskRect=new RectF();
        thumbRect=new RectF();
    }
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景
        if(bgRect==null) {
            // The track is inset by half a thumb at each end, so the thumb never draws past the
            // view. For example, width 300 and a 54px thumb give a track from 27 to 273. It is
            // built on the first draw only and reused after that.
            float bgLeft = thumbSize / 2.0f;
            float bgTop = (getHeight() - barHeight) / 2.0f;
            float bgRight = getWidth() - thumbSize + bgLeft;
            float bgBottom = bgTop + barHeight;
            bgRect = new RectF(bgLeft, bgTop, bgRight, bgBottom);
        }
        //进度
        progressRect.set(bgRect);
        // The progress fill grows from the track's left edge; progress 500 on that 246px track
        // ends at 27 + 123 = 150.
        progressRect.right =progressRect.left+ bgRect.width() * progress / maxProgress;
        //进度脚标
        progressMaskRect.set(progressRect);
        // The mask starts barHeight in from the left so the fill keeps its rounded left cap, while
        // drawRect squares off its right end.
        progressMaskRect.left+=barHeight;
        // When the mask's width comes within two barHeights of the track's width, the mask is
        // stretched to half a barHeight short of the track's end.
        if ((bgRect.width()-progressMaskRect.width())<barHeight*2){
            progressMaskRect.right=bgRect.right-barHeight/2;
        }
        //滑块
        float thumbCenterX = progressRect.right;
        float thumbCenterY = progressRect.top + barHeight / 2.0f;
        // The thumb centre is held between half a thumb from each view edge, even when progress
        // would put it further out.
        if (thumbCenterX<thumbSize/2.0f){
            thumbCenterX=thumbSize/2.0f;
        }
        if (thumbCenterX>getWidth()-thumbSize/2.0f){
            thumbCenterX=getWidth()-thumbSize/2.0f;
        }
        // The hit area is a square with the view's height as its side, centred on the thumb, so it
        // is easier to grab than the drawn circle.
        thumbRect.set(thumbCenterX-getHeight()/2.0f,thumbCenterY-getHeight()/2.0f,thumbCenterX+getHeight()/2.0f,thumbCenterY+getHeight()/2.0f);

        //绘制背景
        canvas.drawRoundRect(bgRect, barHeight / 2.0f, barHeight / 2.0f, bgPaint);
        //绘制进度
        canvas.drawRoundRect(progressRect,barHeight/2.0f,barHeight/2.0f,progressPaint);
        //绘制进度补充--方角
        canvas.drawRect(progressMaskRect,progressPaint);
        //绘制滑块
        canvas.drawCircle(thumbCenterX, thumbCenterY, showThumbSize / 2.0f,progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchFlag=false;
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(thumbRect.contains(event.getX(),event.getY())){
                touchFlag=true;
                touchX=event.getX();
                // Maps touch x to progress: x 150 on the 27 to 273 track gives round(123 * 1000 /
                // 246) = 500. Touches beyond either end give values outside 0 to 1000, which are
                // dropped, so the previous progress stays.
                int progress=Math.round(((touchX-bgRect.left)*maxProgress)/bgRect.width());
                if(progress>=0&&progress<=maxProgress){
                    this.progress=progress;
                    if(listener!=null){
                        listener.onStartTouch(this.progress);
                    }
                }

                showThumbSize=thumbSize;
            }else{
                // A press that misses the thumb hides it, and returning false means this view gets
                // no more events from that gesture.
                showThumbSize=0;
                touchFlag=false;
            }

        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            touchFlag=true;
            touchX=event.getX();
            int progress=Math.round(((touchX-bgRect.left)*maxProgress)/bgRect.width());
            if(progress>=0&&progress<=maxProgress){
                this.progress=progress;

                if(listener!=null){
                    listener.onChangeProgress(this.progress);
                }
            }
            invalidate();
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            touchFlag=false;

            if(listener!=null){
                listener.onStopTouch(this.progress);
            }
            // Shrinks the thumb by one pixel every 30ms and redraws, stopping once it falls below
            // barHeight. A 54px thumb with an 8px bar runs 47 steps and ends at 7px. The full size
            // comes back only on the next press on the thumb.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showThumbSize--;
                    invalidate();

                    if(showThumbSize>=barHeight) {
                        handler.postDelayed(this, 30);
                    }
                }
            });

        }
        // True only for a press on the thumb and for moves; UP always returns false.
        return touchFlag;
    }

    public void setListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * There is no range check here, so values outside 0 to 1000 are stored as given.
     */
    public void setProgress(int progress) {
        if(touchFlag){
            return;
        }
        this.progress=progress;
        invalidate();
    }

    public interface ProgressChangeListener{
        void onChangeProgress(int progress);
        void onStartTouch(int progress);
        void onStopTouch(int progress);
    }
}
