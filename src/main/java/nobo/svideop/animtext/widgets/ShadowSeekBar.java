/*
 * Draws a horizontal track with ten evenly spaced dots and a thumb on the current stop, and maps
 * touches to stop positions. The position lives in nowPosition. setNowPosition moves it from code
 * and does not call the listener. A touch moves it and calls the listener only when the stop
 * actually changes. The bitmap thumb appears only after loadImage; until then a plain dot marks
 * the stop.
 */
package nobo.svideop.animtext.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar of ten stops (the shadow directions, 0 = no shadow). Tapping or dragging moves the
 * thumb to the nearest stop and reports it.
 */
public class ShadowSeekBar extends View {

    public interface OnPositionListener {
        void onPosition(int position);
    }

    private static final int STOPS = 10;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converts every dp size below to pixels, so the bar looks the same on any screen.
     */
    private final float density;
    private OnPositionListener listener;
    private int nowPosition;
    private Bitmap thumb;

    public ShadowSeekBar(Context context) {
        this(context, null);
    }

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF999999);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setColor(0xFFEEEEEE);
    }

    public void setListener(OnPositionListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb without reporting it. */
    public void setNowPosition(int position) {
        // Clamped to 0..9, so out-of-range input lands on the nearest end stop.
        nowPosition = Math.max(0, Math.min(STOPS - 1, position));
        invalidate();
    }

    /** Draws the thumb image: a white disc with a yellow rim. */
    public void loadImage() {
        int size = (int) (20 * density);
        thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(thumb);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFFFDB75);
        c.drawCircle(size / 2f, size / 2f, size / 2f, p);
        p.setColor(Color.WHITE);
        c.drawCircle(size / 2f, size / 2f, size / 2f - 3 * density, p);
        invalidate();
    }

    /**
     * The 12dp inset on each side lets the 20dp thumb, 10dp either side of its centre, fit inside
     * the view at the end stops.
     */
    private float margin() {
        return 12 * density;
    }

    /**
     * With width 300 px at density 1, the margin is 12 and the span 276. Position 4 then gives 12
     * + 276 * 4 / 9 ≈ 134.7.
     */
    private float stopX(int position) {
        return margin() + (getWidth() - 2 * margin()) * position / (STOPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(stopX(0), cy, stopX(STOPS - 1), cy, linePaint);
        for (int i = 0; i < STOPS; i++) {
            canvas.drawCircle(stopX(i), cy, 3 * density, dotPaint);
        }
        float x = stopX(nowPosition);
        if (thumb != null) {
            // The bitmap is offset by half its size, so it is centred on the stop.
            canvas.drawBitmap(thumb, x - thumb.getWidth() / 2f, cy - thumb.getHeight() / 2f, null);
        } else {
            canvas.drawCircle(x, cy, 8 * density, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Uses the same spacing as stopX and maps the touch x back to the nearest stop by
            // rounding. At width 300 and density 1 the step is about 30.67, so x = 60 gives (60 -
            // 12) / 30.67 ≈ 1.57, which rounds to stop 2.
            float step = (getWidth() - 2 * margin()) / (STOPS - 1);
            int position = Math.round((event.getX() - margin()) / step);
            // Touches in the margins or beyond the view clamp to the end stops.
            position = Math.max(0, Math.min(STOPS - 1, position));
            // A drag within one stop's zone, or an UP on the stop already shown, fires no
            // callback.
            if (position != nowPosition) {
                nowPosition = position;
                invalidate();
                if (listener != null) {
                    listener.onPosition(position);
                }
            }
            // Returning true for ACTION_DOWN makes the view keep receiving the MOVE and UP events
            // of the gesture.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
