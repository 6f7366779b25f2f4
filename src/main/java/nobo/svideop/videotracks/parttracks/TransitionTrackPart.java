/*
 * Draws the marker for the transition at the head of a VideoPart. In full mode it is a rounded
 * grey box holding the transition's icon, or a centred tick when no usable icon exists; in small
 * mode it is a plain narrow bar, lighter when a transition is set. Position arrives through
 * postLocationData as absolute edges, which also rebuilds the touch area used for selection.
 * update must follow setVideoPart: it marks the marker valid only for parts at least 2000 long,
 * picks the small or big size and refreshes the cached icon. Time edits, thumbs and overlap checks
 * do nothing here.
 */
package nobo.svideop.videotracks.parttracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;

public class TransitionTrackPart extends TrackPart {
    /**
     * These start as dp counts and hold pixels once the constructor converts them; they pad the
     * touch area horizontally and vertically.
     */
    private int xTouchOffset = 5;
    private int yTouchOffset = 5;
    /**
     * Kept so that draw can reapply it after each setColor, which replaces the paint's alpha.
     */
    protected int alpha = 255;
    protected int bigHeight;
    protected int bigWidth;
    protected int iconSize;
    /**
     * Set by update; when false the marker is neither drawn nor selectable.
     */
    protected boolean validTrans = true;
    /**
     * Hides the base field; this class's setSmall, isSmall, draw and update use this one.
     */
    protected boolean isSmall = false;
    protected int lineHeight;
    protected Paint linePaint;
    protected Paint paint;
    protected int smallHeight;
    protected int smallWidth;
    protected RectF touchRect;
    protected RectF drawPartRect;
    /**
     * The head transition last seen, compared by reference so that the icon is fetched only when
     * it changes.
     */
    protected VideoTransition videoTransition;
    protected Bitmap icon;
    protected boolean hideTrans;
    protected VideoPart videoPart;
    protected Context context = VideoTracksConfig.context;

    public TransitionTrackPart() {
        this.smallHeight = DensityUtil.dpToPx(context, 14);
        this.smallWidth = DensityUtil.dpToPx(context, 4);
        this.bigHeight = DensityUtil.dpToPx(context, 20);
        this.bigWidth = DensityUtil.dpToPx(context, 20);
        // Starts at the big size until update picks one.
        this.trackWidth = bigWidth;
        this.trackHeight = bigHeight;
        this.xTouchOffset = DensityUtil.dpToPx(context, xTouchOffset);
        this.yTouchOffset = DensityUtil.dpToPx(context, yTouchOffset);
        this.iconSize = DensityUtil.dpToPx(context, 12);
        this.lineHeight = DensityUtil.dpToPx(context, 6);

        this.drawPartRect = new RectF();
        this.touchRect = new RectF();

        this.paint = new Paint();
        paint.setColor(Color.parseColor("#757575"));
        paint.setStyle(Paint.Style.FILL);
        this.linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#E4E4E4"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void changeEndTime(long endTime) {
    }

    @Override
    public void changeStartTime(long startTime) {
    }

    @Override
    public boolean contains(TrackPart trackPart) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn for an invalid or hidden transition.
        if (this.validTrans && !this.hideTrans) {
            this.drawPartRect.set(this.location.left, this.location.top, this.location.right, this.location.bottom);
            float r = DensityUtil.dpToPx(context, 2);
            // The small bar is light when a transition exists and grey otherwise, while the full
            // box is grey in both cases.
            if (this.isSmall) {
                if (this.videoTransition != null) {
                    paint.setColor(Color.parseColor("#f4f4f4"));
                } else {
                    paint.setColor(Color.parseColor("#757575"));
                }
            } else {
                paint.setColor(Color.parseColor("#757575"));
            }
            paint.setAlpha(this.alpha);
            canvas.drawRoundRect(this.drawPartRect, r, r, this.paint);
            if (!this.isSmall) {
                if (this.icon != null && !this.icon.isRecycled()) {
                    int dw = this.iconSize;
                    // The icon is scaled to iconSize wide with its aspect ratio kept and centred
                    // in the box: a 48x24 bitmap with iconSize 12 gives dh 6.
                    int dh = Math.round(((float) (this.icon.getHeight() * this.iconSize)) / this.icon.getWidth());
                    int left = Math.round(this.drawPartRect.left + (this.drawPartRect.width() - dw) / 2.0f);
                    int top = Math.round(this.drawPartRect.top + (this.drawPartRect.height() - dh) / 2.0f);
                    canvas.drawBitmap(this.icon, new Rect(0, 0, this.icon.getWidth(), this.icon.getHeight()), new Rect(left, top, dw + left, dh + top), null);
                } else {
                    // No usable icon: a short vertical tick is drawn at the centre instead. This
                    // branch also refreshes the cached transition and its icon.
                    updateTransIcon();
                    // h is the horizontal centre, and v is the top of a lineHeight-tall tick
                    // centred vertically.
                    int h = Math.round(this.drawPartRect.left + this.drawPartRect.width() / 2.0f);
                    int v = Math.round(this.drawPartRect.top + (this.drawPartRect.height() - this.lineHeight) / 2.0f);
                    canvas.drawLine((float) h, (float) v, (float) h, (float) (this.lineHeight + v), this.linePaint);
                }
            }
        }
    }

    public VideoPart getVideoPart() {
        return this.videoPart;
    }

    public boolean isHideTrans() {
        return this.hideTrans;
    }

    @Override
    public boolean isSmall() {
        return this.isSmall;
    }

    public boolean isValidTrans() {
        return this.validTrans;
    }

    /**
     * Shifts both horizontal edges by deltaX and keeps the width; deltaY is ignored.
     */
    @Override
    public void movePart(float deltaX, float deltaY) {
        this.location.left += deltaX;
        this.location.right += deltaX;
    }

    @Override
    public void postBottomMobile(float deltaY) {
    }

    @Override
    public void postCenterMobile(float deltaX, float deltaY) {
    }

    @Override
    public void postLeftThumb(float deltaX) {
    }

    @Override
    public void postLocationData(float deltaLeft, float deltaTop, float deltaRight, float deltaBottom) {
        // The arguments are absolute edges, not deltas as in the base. The touch area is rebuilt
        // only here, so selection follows the last call.
        this.location.left = deltaLeft;
        this.location.right = deltaRight;
        this.location.top = deltaTop;
        this.location.bottom = deltaBottom;
        this.touchRect.set(this.location.left - this.xTouchOffset, this.location.top - this.yTouchOffset, this.location.right + this.xTouchOffset, this.location.bottom + this.yTouchOffset);
    }

    @Override
    public void postRightThumb(float deltaX) {
    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return false;
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return false;
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // Unlike the base, small markers stay selectable; only invalid or hidden ones are skipped.
        if (!this.validTrans || this.hideTrans) {
            return false;
        }
        if (this.touchRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        this.paint.setAlpha(alpha);
        this.linePaint.setAlpha(alpha);
    }

    @Override
    public void setBottomMoblie(float bottom) {
        // trackHeight here is the small or big height chosen by the last update.
        this.location.bottom = bottom;
        this.location.top = this.location.bottom - this.trackHeight;
    }

    public void setHideTrans(boolean  hideTrans) {
        this.hideTrans = hideTrans;
    }

    @Override
    public void setSmall(boolean small) {
        this.isSmall = small;
    }

    @Override
    public void setTopMobile(float top) {
        this.location.top = top;
        this.location.bottom = this.location.top + this.trackHeight;
    }

    public void setVideoPart(VideoPart videoPart) {
        this.videoPart = videoPart;
        // Refreshes the cached transition and icon straight away.
        updateTransIcon();
    }

    @Override
    public void update() {
        boolean z;
        // update dereferences videoPart without a check, so setVideoPart must come first. A part
        // of length 1500 is below the 2000 threshold and makes the marker invalid.
        if (this.videoPart.getLengthInTime() < 2000.0d) {
            z = false;
        } else {
            z = true;
        }
        this.validTrans = z;
        // The size follows the mode: at 1px per dp it is 4x14 when small and 20x20 otherwise.
        if (this.isSmall) {
            this.trackWidth = (float) this.smallWidth;
            this.trackHeight = (float) this.smallHeight;
        } else {
            this.trackWidth = (float) this.bigWidth;
            this.trackHeight = (float) this.bigHeight;
        }
        updateTransIcon();
    }

    protected void updateTransIcon() {
        // Refreshes only when videoPart is set and its head transition differs by reference from
        // the cached one; a null transition clears the icon.
        if (this.videoPart != null && this.videoPart.getHeadTransition() != this.videoTransition) {
            this.videoTransition = this.videoPart.getHeadTransition();
            if (this.videoTransition != null) {
                this.icon = this.videoTransition.getIconBitmap(VideoTracksConfig.context);
            } else {
                this.icon = null;
            }
        }
    }
}
