/*
 * Draws a fixed ruler of 21 ticks across the full view width, with major ticks at each quarter and
 * a blue indicator at the selected index, and maps touches to that index. onSizeChanged caches the
 * centre line and the per-tick and per-quarter spacing that onDraw and onTouchEvent read. Down,
 * move and up each set position to the clamped index under the finger and redraw; only up reports
 * it through a listener of DialSeekBar's listener type.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * 刻度滑动条
 */
public class DialSeekBar1 extends View {

    private Paint paint;//画线条的

    private int viewWidth;
    /**
     * Holds half the view height, i.e. the y of the centre line, not the full height.
     */
    private int viewHeight;

    public DialSeekBar1(Context context) {
        this(context, null);
    }

    public DialSeekBar1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private DialSeekBar.onSeekBarListener listener;

    public DialSeekBar1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    /**
     * Replaced in iniView by 1, 2 and 3 dp converted to pixels.
     */
    private int w1dp = 2;
    private int w2dp = 4;
    private int w3dp = 4;
    private int linearHeight;
    private int linearKeyHeight;
    private Paint paintVLinear;
    private int linearIndexHeight;
    private RectF indicatorRectf;

    private void iniView() {
        w1dp = DensityUtil.dp2px(getContext(), 1);
        w2dp = DensityUtil.dp2px(getContext(), 2);
        w3dp = DensityUtil.dp2px(getContext(), 3);
        paint = new Paint();
        paint.setStrokeWidth(w1dp);
        paint.setTextSize(DensityUtil.sp2px(getContext(), 9));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        paintVLinear = new Paint();
        paintVLinear.setStrokeWidth(w2dp);
        paintVLinear.setStyle(Paint.Style.FILL);
        paintVLinear.setColor(0xff666666);
        linearHeight = DensityUtil.dp2px(getContext(), 4);
        linearKeyHeight = DensityUtil.dp2px(getContext(), 7);
        linearIndexHeight = DensityUtil.dp2px(getContext(), 15);

        indicatorRectf = new RectF();
    }

    //刻度间距
    private float viewWidth4F1;
    /**
     * viewWidth20F1 is the spacing between small ticks (width / 20) and viewWidth4F1 the spacing
     * between major ticks, every fifth small tick.
     */
    private float viewWidth20F1;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, paintVLinear);
        //绘制小刻度
        paint.setStrokeWidth(w1dp);
        // 21 small ticks from x = 0 to the full width, each reaching linearHeight above and below
        // the centre line.
        for (int i = 0; i <= 20; i++) {
            paint.setColor(0xff666666);
            canvas.drawLine(viewWidth20F1 * i, viewHeight - linearHeight, viewWidth20F1 * i, viewHeight + linearHeight, paint);
        }
        for (int i = 0; i <= 4; i++) {
            paint.setColor(0xffffffff);
            // A line centred on x = 0 or on the full width has half its stroke outside the view,
            // so an extra line shifted half a stroke inward keeps the full stroke visible at both
            // ends.
            if (i == 0) {
                canvas.drawLine(viewWidth4F1 * i + w1dp / 2f, viewHeight - linearKeyHeight, viewWidth4F1 * i + w1dp / 2f, viewHeight + linearKeyHeight, paint);
            } else if (i == 4) {
                canvas.drawLine(viewWidth4F1 * i - w1dp / 2f, viewHeight - linearKeyHeight, viewWidth4F1 * i - w1dp / 2f, viewHeight + linearKeyHeight, paint);
            }
            canvas.drawLine(viewWidth4F1 * i, viewHeight - linearKeyHeight, viewWidth4F1 * i, viewHeight + linearKeyHeight, paint);
        }
        paint.setColor(0xff4a90e2);
        paint.setStrokeWidth(w3dp);
        // The indicator sits at position * spacing; indices 0 and 20 get the same half-stroke
        // inward line as the end ticks.
        canvas.drawLine(viewWidth20F1 * position, viewHeight - linearIndexHeight, viewWidth20F1 * position, viewHeight + linearIndexHeight, paint);
        if (position == 0) {
            canvas.drawLine(viewWidth20F1 * position + w3dp / 2f, viewHeight - linearIndexHeight, viewWidth20F1 * position + w3dp / 2f, viewHeight + linearIndexHeight, paint);
        } else if (position == 20) {
            canvas.drawLine(viewWidth20F1 * position - w3dp / 2f, viewHeight - linearIndexHeight, viewWidth20F1 * position - w3dp / 2f, viewHeight + linearIndexHeight, paint);
        }
    }

    /**
     * Selected small-tick index, 0 to 20.
     */
    private int position = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = (int) (h / 2f);
        viewWidth20F1 = viewWidth / 20f;
        viewWidth4F1 = viewWidth / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Truncates to the tick at or left of the finger: with width 400 the spacing is 20, so
            // x = 39 gives 1; touches outside the view are clamped to 0 or 20.
            position = (int) (event.getX() / viewWidth20F1);
            if (position > 20) {
                position = 20;
            } else if (position < 0) {
                position = 0;
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            position = (int) (event.getX() / viewWidth20F1);
            if (position > 20) {
                position = 20;
            } else if (position < 0) {
                position = 0;
            }
            invalidate();
            // Called without a null check, so setListener must have been called before the finger
            // lifts.
            listener.onChanged(position);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            position = (int) (event.getX() / viewWidth20F1);
            if (position > 20) {
                position = 20;
            } else if (position < 0) {
                position = 0;
            }
            invalidate();
        }
        // Always true, so this view keeps receiving the whole gesture.
        return true;
    }

    public void setListener(DialSeekBar.onSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the index without clamping or notifying the listener.
     */
    public void setNowPosition(int nowPosition) {
        position = nowPosition;
        invalidate();
    }
}
