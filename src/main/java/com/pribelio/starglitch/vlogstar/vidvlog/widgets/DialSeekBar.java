/*
 * Draws a horizontal bar with lineSum evenly spaced tick marks and a rounded handle, and snaps the
 * handle to the nearest tick while the finger moves. Each move event finds the tick whose
 * half-spacing window holds the finger and starts an eased animation; scrollBy posts frames on
 * mHandler and panBy adds each frame's delta to handleMove before redrawing. nowPosition holds the
 * selected tick index, and the listener receives it only after the finger lifts. setNowPosition
 * sets both the index and the handle position directly, so it needs the view to have a width
 * already.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.videotracks.Easing;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * 刻度滑动条
 */
public class DialSeekBar extends View {
    private PointF pointStart;//起点
    private PointF pointEnd;//终点
    private Paint paint;//画线条的
    private Easing mEasing;
    /**
     * Number of tick marks, so the spacing is the bar width divided by lineSum - 1; 11 ticks give
     * 10 equal gaps.
     */
    private int lineSum = 11;//默认分成10段
    private int handleWidth = 3;
    private int handleHeight = 30;
    private int tickMarkHeight = 15;
    private int barMaxHeight = 40;
    private int barWidth = 2;
    private int tickMarkWidth = 1;
    private Paint handlePaint;
    private RectF handleRect;
    private int slideOffset;
    private int position = 0;
    private int nowPosition = 0;
    /**
     * X of the handle centre in pixels from the padded left edge; panBy moves it during an
     * animation and scrollBy sets it to the exact target at the end.
     */
    private int handleMove = 0;
    private boolean isTouch;
    private onSeekBarListener listener;
    private Handler mHandler = new Handler();
    /**
     * True while an animation runs; move events do not start another animation until it finishes.
     */
    private boolean isScrollBy;
    private int padding = 2;


    public DialSeekBar(Context context) {
        this(context, null);
    }

    public DialSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    /**
     * Width between left and right padding; onDraw translates by padding, so x = 0 is the start of
     * this span.
     */
    private int getBarWidth() {
        return getWidth() - padding * 2;
    }

    /**
     * The defaults above are dp values and are converted to pixels here once; running this again
     * would convert pixel values a second time.
     */
    private void iniView() {
        mEasing = new Easing();
        handleWidth = DensityUtil.dp2px(getContext(), handleWidth);
        handleHeight = DensityUtil.dp2px(getContext(), handleHeight);
        tickMarkHeight = DensityUtil.dp2px(getContext(), tickMarkHeight);
        tickMarkWidth = DensityUtil.dp2px(getContext(), tickMarkWidth);
        barWidth = DensityUtil.dp2px(getContext(), barWidth);
        barMaxHeight = DensityUtil.dp2px(getContext(), barMaxHeight);
        padding = DensityUtil.dp2px(getContext(), padding);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));
        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));
        pointStart = new PointF();
        pointEnd = new PointF();
        handleRect = new RectF();
    }

    /**
     * Only the horizontal delta is used. handleMove is an int, so the compound assignment
     * truncates each fractional delta, which is why scrollBy snaps handleMove to the target when
     * it ends.
     */
    private void panBy(double diff_x, double diff_y) {
        handleMove += diff_x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifting by padding gives half the handle width room at either end of the bar.
        canvas.translate(padding, 0);
        pointStart.x = 0;//起点的x，y
        pointStart.y = barMaxHeight / 2f;
        pointEnd.x = getBarWidth();
        pointEnd.y = barMaxHeight / 2f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        paint.setStrokeWidth(tickMarkWidth);
        // Each tick sits at i * width / (lineSum - 1), centred vertically on the bar; with width
        // 300 and 11 ticks x runs 0, 30, ..., 300.
        for (int i = 0; i < lineSum; i++) {
            //根据刻度条的宽度画均等的刻度
            float _x = (float) getBarWidth() / (float) (lineSum - 1) * i;
            pointStart.y = (barMaxHeight - tickMarkHeight) / 2f;
            pointEnd.y = pointStart.y + tickMarkHeight;
            pointStart.x = _x;
            pointEnd.x = _x;
            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        }
        // The handle is centred horizontally on handleMove and vertically in the barMaxHeight box,
        // with corners rounded by half its width.
        handleRect.set(handleMove - handleWidth / 2f, (barMaxHeight - handleHeight) / 2f,
                handleMove + handleWidth / 2f, (barMaxHeight - handleHeight) / 2f + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2f, handleWidth / 2f, handlePaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning isTouch (true after down) keeps the following move and up events coming; up
        // returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
            // Posted so the listener runs after this event has been dispatched; it reports
            // nowPosition, which may be the target of an animation still running.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onChanged(nowPosition);
                    }
                }
            });
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves the touch into the same translated coordinates that onDraw uses.
            int touchX = Math.round(event.getX() - padding);//减去左侧padding，与绘制时的平移对应
            slideOffset = touchX;
            float tagPosition = -1;
            // Tick i matches when |touchX - x_i| is below half the spacing; with spacing 30,
            // touchX 44 matches tick 1 (x = 30, distance 14 < 15). A touch on an exact midpoint or
            // far past either end matches none, leaving tagPosition at -1.
            for (int i = 0; i < lineSum; i++) {
                position = i;
                float _x = (float) getBarWidth() / (float) (lineSum - 1) * i;
                float maxWidth = (float) getBarWidth() / (float) (lineSum - 1) / 2f;
                boolean isScroll = Math.abs(touchX - _x) < maxWidth;
                if (isScroll) {
                    tagPosition = _x;
                    break;
                }
            }
            // Animates only when no animation is running, a tick matched and it differs from the
            // current one; moves that arrive during an animation are dropped, so a fast drag can
            // skip ticks until the next move event.
            if (!isScrollBy && tagPosition != -1f && position != nowPosition) {
                nowPosition = position;
                scrollBy(tagPosition - handleMove, 0, 80,
                        Math.round(tagPosition));
            }
        }
        return isTouch;
    }

    /**
     * Each frame computes the eased offset from 0 to the full distance and applies only its change
     * since the previous frame, so the offsets sum to the distance over duration ms.
     */
    protected void scrollBy(float diff_x, float diff_y, double duration,
                            final int target) {
        final double dx = diff_x, dy = diff_y;
        final long startTime = System.currentTimeMillis();
        isScrollBy = true;
        mHandler.post(new Runnable() {
            double old_x = 0, old_y = 0;

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Clamping to duration makes the last frame evaluate the curve at its end,
                // yielding the full dx.
                double currentMs = Math.min(duration, now - startTime);
                double x = mEasing.easeOut(currentMs, 0, dx, duration);
                double y = mEasing.easeOut(currentMs, 0, dy, duration);
                panBy(x - old_x, y - old_y);
                old_x = x;
                old_y = y;
                if (currentMs < duration) {
                    mHandler.post(this);
                } else {
                    isScrollBy = false;
                    // Snaps to the exact tick x, discarding the truncation accumulated in panBy.
                    handleMove = target;
                    invalidate();
                }
            }
        });

    }

    public void setListener(onSeekBarListener listener) {
        this.listener = listener;
    }

    public interface onSeekBarListener {
        void onChanged(int position);
    }

    /**
     * Derives the handle x from the index, e.g. width 300, 11 ticks, index 4 gives 120; it does
     * not notify the listener or clamp the index, and before layout the width is 0 so the handle
     * sits at 0.
     */
    public void setNowPosition(int position) {
        this.nowPosition = position;
        handleMove = Math.round((float) getBarWidth() / (lineSum - 1f) * nowPosition);
        invalidate();
    }
}
