/*
 * Draws a horizontal bar covered by a strip of bitmaps, with overlays outside a selected
 * start..end range, a handle bitmap at each range edge and a play-head bitmap. All three positions
 * are ints on a 0..1000 scale that onDraw maps onto barRect, whose geometry is fixed on the first
 * draw from the view's size. onDraw also rebuilds the handle, play-head and widened touch
 * rectangles, so onTouchEvent hit-tests against the layout of the last draw. ACTION_DOWN picks a
 * target into touchThumbId, ACTION_MOVE moves it and ACTION_UP ends it, each step reported through
 * SeekListener. setPlayProgress feeds a playback position in whenever no drag is active.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class LifeCycleSeekBar extends View {

    /**
     * Drawn in list order as equal-width slots across barRect; a null or recycled entry leaves its
     * slot showing the bar colour.
     */
    private List<Bitmap> bitmaps;
    /**
     * Built once on the first onDraw and then kept; it stays null until then, which is why the
     * size getters return 0 before the view has drawn.
     */
    private RectF barRect;
    private int barHeight;

    private boolean touching;
    private Bitmap leftThumbBitmap;
    private Bitmap rightThumbBitmap;
    private Bitmap playHeadBitmap;

    private int playPosition = -1;
    private int progressColor = Color.parseColor("#ffcd00");

    // 1 = start thumb, 2 = end thumb, 3 = play head
    private int touchThumbId = 1;
    private float touchX;
    /**
     * Created on the constructing thread, so runnables posted to it, such as the redraw in
     * setBitmapList, run on that thread's looper.
     */
    private Handler handler = new Handler();
    private SeekListener listener;
    private int handleWidth;
    private int handleHeight;
    private int thumbWidth;
    private int playHeadHeight;
    /**
     * Added on both horizontal sides of each handle and play-head hit box, so a finger can land
     * slightly outside the drawn bitmap.
     */
    private int touchPadding;

    // Progress values are in the range 0..1000
    private int startProgress = 0;
    private int endProgress = 1000;

    public int getBarHeight() {

        return barRect!=null? (int) barRect.height():0;
    }

    public int getBarWidth() {
        return barRect!=null? (int) barRect.width():0;
    }


    public int getTouchThumbID() {
        return touchThumbId;
    }

    public int geteProgress() {
        return endProgress;
    }

    public int getsProgress() {
        return startProgress;
    }

    /**
     * Fills the bar in progressColor and is also the paint used to draw the strip bitmaps.
     */
    private Paint barPaint;

    /**
     * Transparent fill, so drawing the selected range over the strip leaves the bitmaps beneath it
     * visible.
     */
    private Paint selectedPaint;
    private Paint thumbPaint;
    private RectF selectedRect;
    private RectF leftThumbRect;
    private RectF rightThumbRect;
    private RectF playHeadRect;
    private RectF leftTouchRect;
    private RectF rightTouchRect;
    private RectF playHeadTouchRect;
    private Paint unselectedPaint;
    private RectF leftUnselectedRect;
    private RectF rightUnselectedRect;
    private Paint selectedRangePaint;
    private Paint unselectedRangePaint;

    /**
     * Converts the fixed dp sizes to pixels once with DensityUtil and allocates the range, handle
     * and hit-box RectFs up front, so onDraw only resets them.
     */
    public LifeCycleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        barHeight = DensityUtil.dp2px(context, 36.0f);
        handleWidth = DensityUtil.dp2px(context, 10.0f);
        handleHeight = DensityUtil.dp2px(context, 36.0f);
        thumbWidth = DensityUtil.dp2px(context, 10.0f);
        playHeadHeight = DensityUtil.dp2px(context, 48.0f);
        touchPadding = DensityUtil.dp2px(context, 10.0f);

        barPaint = new Paint();
        barPaint.setColor(progressColor);
        barPaint.setStyle(Style.FILL);
        barPaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setColor(Color.TRANSPARENT);
        selectedPaint.setStyle(Style.FILL);
        selectedPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);

        unselectedPaint = new Paint();
        unselectedPaint.setStyle(Style.FILL);
        unselectedPaint.setColor(Color.parseColor("#dde2e7"));
        selectedPaint.setAntiAlias(true);

        // The range paints alias the two paints above, so changing selectedPaint or
        // unselectedPaint changes the overlays too.
        selectedRangePaint = selectedPaint;
        unselectedRangePaint = unselectedPaint;

        selectedRect = new RectF();

        leftThumbRect = new RectF();

        rightThumbRect = new RectF();
        playHeadRect = new RectF();

        leftTouchRect = new RectF();

        rightTouchRect = new RectF();

        playHeadTouchRect = new RectF();

        leftUnselectedRect = new RectF();
        rightUnselectedRect = new RectF();
    }

    /**
     * Recomputes all layout from the current progress values on each draw, then paints back to
     * front: bar, bitmaps, range overlays, handles, and the play head last so it sits on top.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // barRect is inset by half a thumb width on each side and centred vertically; a 400px wide
        // view with thumbWidth 30px gives left 15, right 385, width 370.
        if (barRect == null) {
            float thumb_s_x = thumbWidth / 2.0f;

            barRect = new RectF(thumb_s_x, (getHeight() - barHeight) / 2.0f,
                    getWidth() - thumbWidth + thumb_s_x, (barHeight + (getHeight() - barHeight) / 2.0f));
        }
        selectedRect.set(barRect);

        // The right edge is set before the left because both are measured from the original left
        // edge; width 400 with start 250 and end 750 puts the range from left+100 to left+300.
        selectedRect.right = selectedRect.left + barRect.width() * endProgress / 1000.0f;
        selectedRect.left = selectedRect.left + barRect.width() * startProgress / 1000.0f;

        // These two rects cover the bar outside the selection; either one collapses to zero width
        // when the range reaches that end.
        leftUnselectedRect.set(barRect.left, selectedRect.top, selectedRect.left, selectedRect.bottom);
        rightUnselectedRect.set(selectedRect.right, selectedRect.top, barRect.right, selectedRect.bottom);

        // The play head is centred on its position, taller than the bar by using playHeadHeight,
        // and centred vertically in the view.
        final float pp = barRect.left + barRect.width() * playPosition / 1000.0f;
        final float pp_s_y = (getHeight() - playHeadHeight) / 2.0f;
        playHeadRect.set(pp - thumbWidth / 2.0f, pp_s_y, pp + thumbWidth / 2.0f, pp_s_y + playHeadHeight);

        // Both handles sit inside the range: the left one extends right from the start edge, the
        // right one extends left from the end edge, and both are centred on the bar's midline.
        final float lt_s_x = selectedRect.left;
        final float lt_s_y = selectedRect.top + selectedRect.height() / 2.0f;
        final float rt_s_x = selectedRect.right;
        leftThumbRect.set(lt_s_x, lt_s_y - handleHeight / 2.0f, lt_s_x + handleWidth, lt_s_y + handleHeight / 2.0f);
        rightThumbRect.set(rt_s_x - handleWidth, lt_s_y - handleHeight / 2.0f, rt_s_x, lt_s_y + handleHeight / 2.0f);

        // Hit boxes copy the drawn rects and widen only horizontally, so their heights match the
        // drawn bitmaps.
        leftTouchRect.set(leftThumbRect);
        leftTouchRect.left -= touchPadding;
        leftTouchRect.right += touchPadding;
        rightTouchRect.set(rightThumbRect);
        rightTouchRect.left -= touchPadding;
        rightTouchRect.right += touchPadding;
        playHeadTouchRect.set(playHeadRect);
        playHeadTouchRect.left -= touchPadding;
        playHeadTouchRect.right += touchPadding;

        canvas.drawRect(barRect, barPaint);

        if (bitmaps != null) {
            int i = 0;
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {

                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // Slot width is truncated to int, so a remainder can stay uncovered at the
                    // right end: 370px over 3 bitmaps gives 123px slots covering 369px. The index
                    // also advances for skipped bitmaps, so each bitmap keeps its own slot.
                    int bitmapWidth = (int) (barRect.width() / bitmaps.size());
                    canvas.drawBitmap(bitmap, rect, new RectF(barRect.left + bitmapWidth * i, barRect.top, barRect.left + bitmapWidth * (i + 1), barRect.bottom), barPaint);
                }
                i++;
            }
        }
        canvas.drawRect(selectedRect, selectedRangePaint);

        canvas.drawRect(leftUnselectedRect, unselectedRangePaint);
        canvas.drawRect(rightUnselectedRect, unselectedRangePaint);

        canvas.drawBitmap(leftThumbBitmap, new Rect(0, 0, leftThumbBitmap.getWidth(), leftThumbBitmap.getHeight()), leftThumbRect, thumbPaint);
        canvas.drawBitmap(rightThumbBitmap, new Rect(0, 0, rightThumbBitmap.getWidth(), rightThumbBitmap.getHeight()), rightThumbRect, thumbPaint);
        canvas.drawBitmap(playHeadBitmap, new Rect(0, 0, playHeadBitmap.getWidth(), playHeadBitmap.getHeight()), playHeadRect, null);
    }

    /**
     * Returns true only while a gesture is on a target. Returning false for an ACTION_DOWN that
     * misses everything means the view gets no further events of that gesture, so MOVE and UP
     * always follow a DOWN that set touchThumbId.
     */
    public boolean onTouchEvent(MotionEvent event) {
        touching = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The play head is tested first, so where its hit box overlaps a handle's the play
            // head wins; the left handle is tested before the right one.
            if (playHeadTouchRect.contains(event.getX(), event.getY())) {
                touching = true;
                touchX = event.getX();
                // Pixel to 0..1000: with barRect.left 15 and width 500, a touch at x 140 gives
                // round(1000*125/500) = 250.
                int pp = Math.round(1000.0f * (touchX - barRect.left) / barRect.width());

                touchThumbId = 3;
                // A position outside 0..1000 is ignored rather than clamped; unlike the handles, a
                // DOWN on the play head reports nothing to the listener.
                if (pp >= 0 && pp <= 1000.0f) {
                    playPosition = pp;
                }
            }
            else if (leftTouchRect.contains(event.getX(), event.getY())) {
                touching = true;
                touchX = event.getX();

                int sp = Math.round(1000.0f * (touchX - barRect.left) / barRect.width());

                // Start must stay strictly below end, so the handles never cross or meet; a
                // rejected value keeps the previous start, but the handle is still selected for
                // the drag.
                if (sp >= 0 && sp < endProgress) {
                    startProgress = sp;
                    if (listener != null) {
                        listener.onStartProgressStart(startProgress);
                    }
                }
                touchThumbId = 1;
            } else if (rightTouchRect.contains(event.getX(), event.getY())) {
                touching = true;
                touchX = event.getX();

                int ep = Math.round(1000.0f * (touchX - barRect.left) / barRect.width());

                // End must stay strictly above start and no higher than 1000.
                if (ep > startProgress && ep <= 1000.0f) {
                    endProgress = ep;
                    if (listener != null) {
                        listener.onEndProgressStart(endProgress);
                    }
                }
                touchThumbId = 2;
            } else {
                touching = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
            touchX = event.getX();

            // Same mapping as on DOWN; a value outside the target's allowed range is dropped, so
            // the target stops at its last accepted value instead of following the finger past a
            // limit.
            int progress = Math.round(1000.0f * (touchX - barRect.left) / barRect.width());

            if (touchThumbId == 1) {
                if (progress >= 0 && progress < endProgress) {
                    startProgress = progress;
                    if (listener != null) {
                        listener.onStartProgressChange(startProgress);
                    }
                }
            } else if (touchThumbId == 2) {
                if (progress > startProgress && progress <= 1000.0f) {
                    endProgress = progress;
                    if (listener != null) {
                        listener.onEndProgressChange(endProgress);
                    }
                }
            } else if (touchThumbId == 3) {
                if (progress >= 0 && progress <= 1000.0f) {
                    playPosition = progress;
                    if (listener != null) {
                        listener.onPlayProgressChange(playPosition);
                    }
                }
            }
            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP){
            touching = false;
            if (touchThumbId == 1) {
                if (listener != null) {
                    listener.onStartProgressStop(startProgress);
                }
            }else if (touchThumbId == 2) {
                if (listener != null) {
                    listener.onEndProgressStop(endProgress);
                }
            }else if (touchThumbId == 3) {
                if (listener != null) {
                    listener.onPlayProgressStop(playPosition);
                }
            }

        }
        return touching;
    }

    /**
     * Stores the caller's list itself, so later changes to it show on the next draw; the redraw is
     * posted through handler rather than made directly.
     */
    public void setBitmapList(List<Bitmap> allBitmaps) {
        this.bitmaps = allBitmaps;
        handler.post(new LifeCycleSeekBarInvalidator(this));
    }

    public void setListener(LifeCycleSeekBar.SeekListener listener) {
        this.listener = listener;
    }

    /**
     * The value is ignored during a drag so playback updates do not fight the finger, but the view
     * is redrawn either way.
     */
    public void setPlayProgress(int position) {
        if (!touching) {
            playPosition = position;
        }
        invalidate();
    }

    /**
     * Stores the value as given, with no check against start or the 0..1000 range, and it takes
     * effect on the next draw.
     */
    public void seteProgress(int seekBar_e_progress) {
        this.endProgress = seekBar_e_progress;
    }

    public void setsProgress(int seekBar_s_progress) {
        this.startProgress = seekBar_s_progress;
    }

    /**
     * Start callbacks come from ACTION_DOWN, Change callbacks from ACTION_MOVE and Stop callbacks
     * from ACTION_UP; the play head has no Start callback.
     */
    public static  interface SeekListener {
        public void onStartProgressStart(int progress);
        public void onStartProgressChange(int progress);
        public void onStartProgressStop(int progress);
        public void onEndProgressStart(int progress);
        public void onEndProgressChange(int progress);
        public void onEndProgressStop(int progress);
        public void onPlayProgressChange(int progress);
        public void onPlayProgressStop(int progress);
    }
}
