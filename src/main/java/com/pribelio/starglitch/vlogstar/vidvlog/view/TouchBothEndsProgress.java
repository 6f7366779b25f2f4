/*
 * Draws a horizontal range slider with two round thumbs on a track and lets the user drag either
 * thumb. Both values are kept in 0 to 1000 with a minimum gap between them. onSizeChanged lays out
 * the track and thumbs from the view size and must run before touches map correctly, because the
 * pixel-per-unit scale comes from the width. A press picks a thumb by its enlarged hit area, and
 * moves and the release turn x into a progress value passed to setLeftProgress or
 * setRightProgress. Those setters clamp the value, rebuild that thumb's rectangles and redraw;
 * callers read the range through the two getters.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸进度条
 */
public class TouchBothEndsProgress extends View {

    // 滑道的坐标
    private RectF progressRect;
    private float progressHeight;
    private Paint progressPaint;
    private int viewWhite;
    private int viewHeight;
    private int minimumProgress;
    /**
     * Horizontal inset in pixels on each side; both the drawn track and the progress scale run
     * from padding to width minus padding.
     */
    private int padding = 100;

    // 左进度块的进度
    private int leftProgress;
    private RectF leftRect;
    /**
     * Hit area around the drawn thumb, grown by one diameter on every side, so with the 24-pixel
     * diameter it is a 72-pixel square.
     */
    private RectF leftRectTouch;

    // 右进度块的进度
    private int rightProgress;
    private RectF rightRect;
    private RectF rightRectTouch;
    // 左右进度块的直径
    private int controlPoinDiameter;
    // 进度条最大数值
    private int maxProgress;
    // 当前选中的进度块
    private int pos = -1;
    /**
     * Last value computed during a drag, used to skip setter calls while the finger stays within
     * one progress unit.
     */
    private int lastLeftProgress = -1;
    private int lastRightProgress = -1;

    public TouchBothEndsProgress(Context context) {
        super(context);
        initView();
    }

    public TouchBothEndsProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TouchBothEndsProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TouchBothEndsProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // 滑道的高度
        progressHeight = 8;
        // 进度条最大数值
        maxProgress = 1000;
        // 滑道的坐标
        progressRect = new RectF();
        // 滑道的画笔
        progressPaint = new Paint();
        // The same paint fills the track and both thumbs, so all three share this color.
        progressPaint.setColor(0xff272727);
        // 左进度数值
        leftProgress = 0;
        leftRect = new RectF();
        leftRectTouch = new RectF();
        // 右进度数值
        rightProgress = maxProgress;
        rightRect = new RectF();
        rightRectTouch = new RectF();
        // 进度快的直径
        controlPoinDiameter = (int)(progressHeight  * 3);
    }

    /**
     * 返回左进度值
     */
    public int getLeftProgress(){
        return leftProgress;
    }

    /**
     * 返回右进度值
     */
    public int getRightProgress(){
        return rightProgress;
    }

    /**
     * 绘制自定义进度条
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制滑道
        canvas.drawRect(progressRect, progressPaint);
        // 绘制左进度块
        canvas.drawOval(leftRect, progressPaint);
        // 绘制右进度块
        canvas.drawOval(rightRect, progressPaint);
    }

    /**
     * 当视图宽高发生变化的时候重置坐标
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first call these stay 0, so the rectangles are empty and minimumProgress is
        // 0.
        viewWhite = w;
        viewHeight = h;

        // The track is centered vertically; with a height of 100 it spans y 46 to 54.
        progressRect.set( padding + (0), (viewHeight / 2 - progressHeight / 2),  (viewWhite - padding), (viewHeight / 2 + progressHeight / 2));
        // Converts one thumb diameter into progress units using the full view width: with width
        // 1200, 24 / (1200 / 1000) gives 20, so the thumbs must stay more than 20 units apart.
        minimumProgress = (int) ((double) controlPoinDiameter / ((double) viewWhite / (double) maxProgress));
        computationalLeftProgress();
        computationalRightProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The left hit area is checked first, so where the two areas overlap the left thumb wins.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            // 按下的时候设置当前选中的滑块
            if (leftRectTouch.contains(event.getX(), event.getY())){
                pos = 0;
            }else if (rightRectTouch.contains(event.getX(), event.getY())){
                pos = 1;
            }else {
                pos = 2;
            }
        }else if (event.getAction() == MotionEvent.ACTION_MOVE){
            if (pos == 0){
                // 设置左滑块拖动距离
                int progress = (int) ((event.getX() - padding) / ((float) (viewWhite - padding * 2) / (float) maxProgress ));
                if (lastLeftProgress != progress){
                    setLeftProgress(progress);
                }
                lastLeftProgress = progress;
            }else if (pos == 1){
                // 设置右滑块拖动距离
                int progress = (int) ((event.getX() - padding) / ((float) (viewWhite - padding * 2) / (float) maxProgress ));
                if (lastRightProgress != progress){
                    setRightProgress(progress);
                }
                lastRightProgress = progress;
            }
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            if (pos == 0){
                // 设置左滑块拖动距离
                int progress = (int) ((event.getX() - padding) / ((float) (viewWhite - padding * 2) / (float) maxProgress ));
                if (lastLeftProgress != progress){
                    setLeftProgress(progress);
                }
                lastLeftProgress = progress;
            }else if (pos == 1){
                // 设置右滑块拖动距离
                int progress = (int) ((event.getX() - padding) / ((float) (viewWhite - padding * 2) / (float) maxProgress ));
                if (lastRightProgress != progress){
                    setRightProgress(progress);
                }
                lastRightProgress = progress;
            }
            pos = -1;
        }
        // Consuming every event, including presses outside the thumbs, keeps the move and up
        // events of the gesture coming to this view.
        return true;
    }

    /**
     * 计算左进度
     */
    private void computationalLeftProgress(){
        // The thumb center sits moveDistance pixels per unit right of the inset, with a
        // diameter-wide oval around it; progress 500 at width 1200 centers it at x 600, spanning
        // 588 to 612.
        float moveDistance = (float)(viewWhite - padding * 2) / (float) maxProgress;
        leftRect.set(padding + ((moveDistance *  leftProgress)- (controlPoinDiameter / 2)), viewHeight / 2 - controlPoinDiameter / 2,
                padding + ((moveDistance *  leftProgress) + controlPoinDiameter / 2),  viewHeight / 2 + controlPoinDiameter / 2);
        leftRectTouch.set(leftRect.left - controlPoinDiameter, leftRect.top - controlPoinDiameter,
                leftRect.right + controlPoinDiameter, leftRect.bottom + controlPoinDiameter);
    }

    /**
     * 计算右进度
     */
    private void computationalRightProgress(){
        float moveDistance = (float)(viewWhite - padding * 2) / (float) maxProgress;
        rightRect.set(padding + ((moveDistance *  rightProgress)- (controlPoinDiameter / 2)), viewHeight / 2 - controlPoinDiameter / 2,
                padding + ((moveDistance *  rightProgress)  + controlPoinDiameter / 2),  viewHeight / 2 + controlPoinDiameter / 2);
        rightRectTouch.set(rightRect.left - controlPoinDiameter, rightRect.top - controlPoinDiameter,
                rightRect.right + controlPoinDiameter, rightRect.bottom + controlPoinDiameter);
    }

    /**
     * A value leaving more than minimumProgress below the right thumb is clamped to
     * 0..maxProgress, and anything closer becomes rightProgress minus minimumProgress. With right
     * at 1000 and a gap of 20, asking for 990 or 1500 both give 980, while -50 gives 0.
     */
    public void setLeftProgress(int progress){
        if ((rightProgress - progress) > minimumProgress){
            if (progress < 0){
                leftProgress = 0;
            }else if (progress > maxProgress){
                leftProgress = maxProgress;
            }else {
                leftProgress = progress;
            }
        }else {
            leftProgress = rightProgress - minimumProgress;
        }
        computationalLeftProgress();
        invalidate();
    }

    /**
     * Mirrors setLeftProgress: values too close above the left thumb become leftProgress plus
     * minimumProgress, and others are clamped to 0..maxProgress. With left at 0 and a gap of 20,
     * asking for 5 gives 20.
     */
    public void setRightProgress(int progress){
        if ((progress - leftProgress) > minimumProgress){
            if (progress < 0){
                rightProgress = 0;
            }else if (progress > maxProgress){
                rightProgress = maxProgress;
            }else {
                rightProgress = progress;
            }
        }else {
            rightProgress = leftProgress + minimumProgress;
        }
        computationalRightProgress();
        invalidate();
    }
}
