/*
 * Draws a thin rounded bar filled from the left by a 0..1000 progress value, plus a dot that shows
 * only around a drag. onDraw fixes barRect on the first draw and rebuilds the fill, gap and thumb
 * rectangles from progress on each draw; onTouchEvent hit-tests against the thumbRect of the last
 * draw. ACTION_DOWN on the thumb sets dotSize to thumbSize. After ACTION_UP a posted
 * ProgressSeekBarHider lowers dotSize by one every 30 ms and redraws until it falls below
 * barThickness, sharing dotSize, barThickness and handler with this view. ProgressListener reports
 * the start, change and stop of a drag, and setProgress feeds values in only between drags.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class ProgressSeekBar extends View {

    private RectF barRect;

    /**
     * Package-private, along with dotSize and handler, because ProgressSeekBarHider reads and
     * changes them.
     */
    int barThickness;
    private float touchX;
    private boolean touching;
    private ProgressListener listener;

    /**
     * Dot diameter in pixels; onDraw hides the dot whenever it is below barThickness.
     */
    int dotSize;
    private int unselectedColor = Color.parseColor("#929294");
    private int selectedColor = Color.parseColor("#fa251c");

    Handler handler = new Handler();

    // Progress is in the range 0..1000
    private int progress = 0;

    private int thumbSize;


    private Paint unselectedPaint;
    private Paint selectedPaint;

    private RectF progressRect;

    private RectF progressGapRect;

    private RectF thumbRect;

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        barThickness = DensityUtil.dp2px(context, 2.5f);
        thumbSize = DensityUtil.dp2px(context, 18.0f);


        unselectedPaint = new Paint();
        unselectedPaint.setColor(unselectedColor);
        unselectedPaint.setStyle(Style.FILL);
        unselectedPaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStyle(Style.FILL);
        selectedPaint.setAntiAlias(true);

        progressRect = new RectF();
        progressGapRect = new RectF();
        thumbRect = new RectF();
    }

    public int getProgress() {
        return progress;
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Inset by half a thumb on each side so a dot at either end of the bar stays inside the
        // view.
        if (barRect == null) {
            float thumb_s_x = thumbSize / 2.0f;

            barRect = new RectF(thumb_s_x, (getHeight() - barThickness) / 2.0f,
                    getWidth() - thumbSize + thumb_s_x, (barThickness + (getHeight() - barThickness) / 2.0f));
        }
        progressRect.set(barRect);

        progressRect.right = progressRect.left + barRect.width() * progress / 1000.0f;

        // A copy of the fill without its rounded left end, drawn with square corners so that only
        // the left end of the fill stays rounded. Near the end, when less than two thicknesses of
        // bar remain, its right edge jumps to half a thickness from the bar end: bar width 300,
        // thickness 6 and progress 990 leave 9px, which is under 12.
        progressGapRect.set(progressRect);
        progressGapRect.left += barThickness;

        if (barRect.width() - progressGapRect.width() < barThickness * 2) {
            progressGapRect.right = barRect.right - barThickness / 2;
        }

        float tsx = progressRect.right;
        float tsy = progressRect.top + barThickness / 2.0f;
        // Since barRect already spans exactly this range, the clamp only takes effect for progress
        // outside 0..1000, which setProgress stores unchecked.
        if (tsx < thumbSize / 2.0f) {
            tsx = thumbSize / 2.0f;
        }
        if (tsx > getWidth() - thumbSize / 2.0f) {
            tsx = getWidth() - thumbSize / 2.0f;
        }

        // Hit area for ACTION_DOWN: a square as tall as the view, centred on the dot position.
        thumbRect.set(tsx - getHeight() / 2.0f, tsy - getHeight() / 2.0f, tsx + getHeight() / 2.0f, tsy + getHeight() / 2.0f);

        canvas.drawRoundRect(barRect, barThickness / 2.0f, barThickness / 2.0f, unselectedPaint);

        canvas.drawRoundRect(progressRect, barThickness / 2.0f, barThickness / 2.0f, selectedPaint);

        canvas.drawRect(progressGapRect, selectedPaint);

        if (dotSize >= barThickness) {
            canvas.drawCircle(tsx, tsy, dotSize / 2, selectedPaint);
        }
    }

    /**
     * Returns false for a DOWN off the thumb, so the MOVE and UP events of that gesture never
     * arrive here.
     */
    public boolean onTouchEvent(MotionEvent event) {

        touching = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (thumbRect.contains(event.getX(), event.getY())) {

                touching = true;

                touchX = event.getX();
                int progress = Math.round(1000.0f * (touchX - barRect.left) / barRect.width());

                if (progress >= 0 && progress <= 1000.0f) {
                    this.progress = progress;
                    if (listener != null) {
                        listener.onStartTouch(this.progress);
                    }
                }
                // Grows the dot to full size at once; the hider shrinks it step by step after
                // release.
                dotSize = thumbSize;
                invalidate();

            } else {
                touching = false;
                dotSize = 0;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            touching = true;
            touchX = event.getX();
            // A finger past either end holds the bar at that end.
            int progress = Math.max(0, Math.min(1000, Math.round(1000.0f * (touchX - barRect.left) / barRect.width())));
            if ((progress >= 0) && (progress <= 1000.0f)) {
                this.progress = progress;
                if (listener != null) {
                    listener.onChangeProgress(this.progress);
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            if (listener != null) {
                listener.onStopTouch(progress);
            }
            handler.post(new ProgressSeekBarHider(this));
        }
        return touching;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }


    /**
     * Skipped entirely during a drag, with no redraw, so playback updates do not overwrite the
     * position under the finger.
     */
    public void setProgress(int progress) {
        if (!touching) {
            this.progress = progress;
            invalidate();
        }
    }

    public static interface ProgressListener {
        public void onStartTouch(int progress);
        public void onChangeProgress(int progress);
        public void onStopTouch(int progress);
    }

}
