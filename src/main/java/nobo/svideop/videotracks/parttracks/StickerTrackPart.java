/*
 * Represents a sticker's span on a timeline track as a pixel rectangle held in the inherited
 * location. It draws that span as a thin centred line in small mode or as a rounded body
 * otherwise, and adds white thumb handles, grip lines and a border while selected. Drag calls move
 * location edges and then run updateDrawData, which rebuilds the thumb and touch rectangles that
 * draw and the hit tests read; those rectangles lag behind any location change made without update
 * or a drag. Time edits go to the VideoSticker held in part and keep start and end at least
 * minDuration apart.
 */
package nobo.svideop.videotracks.parttracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;

public class StickerTrackPart extends TrackPart {

    /**
     * Set by setVisibleRange to how far, in pixels, the left edge lies before the visible start,
     * and 0 when it does not.
     */
    protected float clipOffset;
    protected RectF bodyRect;
    protected Paint bodyPaint;
    protected float lineLength;
    protected RectF leftThumbRect;
    protected RectF rightThumbRect;
    protected float thumbWidth;
    protected float tallHeight;
    protected Paint thumbPaint;
    protected Paint borderPaint;
    protected Paint linePaint;
    protected RectF leftThumbTouchRect;
    protected RectF rightThumbTouchRect;
    /**
     * Lower bound on the drawn body width in full mode, and also the stroke width of the
     * small-mode line.
     */
    protected float minBodyWidth;
    protected Paint alphaPaint;
    /**
     * Minimum gap kept between start and end, in the same units as the sticker's times.
     */
    protected long minDuration = 500;//最小持续时间
    /**
     * The location grown by 7dp on every side; selectTrackPart tests against it instead of
     * location.
     */
    protected RectF touchRect;
    private Context context = VideoTracksConfig.context;

    public StickerTrackPart() {
        this.trackHeight = DensityUtil.dpToPx(context, 28);
        this.leftPadding = DensityUtil.dpToPx(context, 1);
        this.rightPadding = DensityUtil.dpToPx(context, 1);
        this.thumbWidth = DensityUtil.dpToPx(context, 14);
        this.tallHeight = DensityUtil.dpToPx(context, 30);
        this.lineLength = DensityUtil.dpToPx(context, 10);
        this.minBodyWidth = DensityUtil.dpToPx(context, 6);

        this.bodyPaint = new Paint();
        bodyPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
        this.bodyRect = new RectF();

        this.alphaPaint = new Paint();
        alphaPaint.setStrokeWidth(minBodyWidth);
        alphaPaint.setStyle(Paint.Style.FILL);
        alphaPaint.setColor(Color.WHITE);

        this.thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);

        this.borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
        borderPaint.setColor(Color.WHITE);

        this.linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));

        this.touchRect = new RectF();
        this.leftThumbRect = new RectF();
        this.rightThumbRect = new RectF();
        this.leftThumbTouchRect = new RectF();
        this.rightThumbTouchRect = new RectF();
    }

    @Override
    public void setAlpha(int alpha) {
        bodyPaint.setAlpha(alpha);
        // The small-mode paint only takes values up to 204, so a higher alpha leaves it at its
        // last such value: setAlpha(100) then setAlpha(255) keeps the line at 100.
        if (alpha <= 204) {
            alphaPaint.setAlpha(alpha);
        }
        thumbPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        linePaint.setAlpha(alpha);
    }

    @Override
    public void changeEndTime(long endTime) {
        if (part instanceof VideoSticker) {
            VideoSticker videoSticker = (VideoSticker) part;
            long startTime = videoSticker.getStartTime();
            long duration = endTime - startTime;
            // A span that is too short or negative is stretched from the fixed start: start 1000
            // and a requested end of 1200 give duration 200, so the end becomes 1500.
            if (duration < minDuration) {
                endTime = startTime + minDuration;
            }
            videoSticker.setEndTime(endTime);
        }
    }

    @Override
    public void changeStartTime(long startTime) {
        if (part instanceof VideoSticker) {
            VideoSticker videoSticker = (VideoSticker) part;
            long endTime = videoSticker.getEndTime();
            long duration = endTime - startTime;
            // Mirror of changeEndTime that pulls the start back from the fixed end: end 3000 and a
            // requested start of 2800 become start 2500.
            if (duration < minDuration) {
                startTime = endTime - minDuration;
            }
            videoSticker.setStartTime(startTime);
        }
    }

    @Override
    public boolean contains(TrackPart trackPart) {
        // Overlap test against this part widened by its own paddings; the other part's paddings
        // are ignored. With this part at 100..200 and paddings of 1 the range is 99..201, so a
        // part at 150..300 matches because its start falls inside.
        double left = location.left - leftPadding;
        double right = location.right + rightPadding;
        double left1 = trackPart.getLeftValue();
        double right1 = trackPart.getRightValue();
        boolean isStartContain = left <= left1 && left1 <= right;
        boolean isEndContain = left <= right1 && right1 <= right;
        boolean isContained = left1 <= left && right <= right1;
        if (isStartContain || isEndContain || isContained) {
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Small mode draws a horizontal line through the vertical centre, inset by the paddings; a
        // part narrower than both paddings gets a zero-length line at the left inset.
        if (isSmall) {
            float cy = location.top + location.height() / 2;
            float left = location.left + leftPadding;
            float right = location.right - rightPadding;
            if (right < left) {
                right = left;
            }
            canvas.drawLine(left, cy, right, cy, alphaPaint);
        } else {
            float left = location.left + leftPadding;
            float right = location.right - rightPadding;
            // The body is widened to minBodyWidth from its left edge: at 1px per dp, location
            // 100..104 gives 101..103, which becomes 101..107.
            if (right - minBodyWidth < left) {
                right = left + minBodyWidth;
            }
            bodyRect.set(left, location.top, right, location.bottom);
            float radius = DensityUtil.dpToPx(context, 2);
            canvas.drawRoundRect(bodyRect, radius, radius, bodyPaint);
        }
        // The thumb rectangles come from the last updateDrawData run and are empty before the
        // first one.
        if (isSelect) {
            RectF borderRect = new RectF(bodyRect.left - 0, bodyRect.top, bodyRect.right + 0, bodyRect.bottom);
            float radius = DensityUtil.dpToPx(context, 3);
            canvas.drawRoundRect(leftThumbRect, radius, radius, thumbPaint);
            canvas.drawRoundRect(rightThumbRect, radius, radius, thumbPaint);
            canvas.drawRoundRect(borderRect, 0, 0, borderPaint);
            float y1 = leftThumbRect.top + (leftThumbRect.height() - lineLength) / 2;
            float x1 = leftThumbRect.left + leftThumbRect.width() / 2;
            float y2 = rightThumbRect.top + (rightThumbRect.height() - lineLength) / 2;
            float x2 = rightThumbRect.left + rightThumbRect.width() / 2;
            canvas.drawLine(x1, y1, x1, y1 + lineLength, linePaint);
            canvas.drawLine(x2, y2, x2, y2 + lineLength, linePaint);
        }
    }

    @Override
    public void movePart(float deltaX, float deltaY) {

    }

    @Override
    public void postBottomMobile(float deltaY) {
        // The base shifts top and bottom together, and then the thumb and touch rectangles must
        // follow.
        super.postBottomMobile(deltaY);
        updateDrawData();
    }

    @Override
    public void postCenterMobile(float deltaX, float deltaY) {

    }

    @Override
    public void postLeftThumb(float deltaX) {
        // The move is applied only if the left edge stays strictly left of the right edge;
        // otherwise it is dropped, not clamped. Left 100, right 110 and deltaX 15 leave the part
        // unchanged.
        if (location.left + deltaX < location.right) {
            location.left += deltaX;
            updateDrawData();
        }
    }

    @Override
    public void postRightThumb(float deltaX) {
        if (location.right + deltaX > location.left) {
            location.right += deltaX;
            updateDrawData();
        }
    }

    @Override
    public void postTopMobile(float deltaY) {
        super.postTopMobile(deltaY);
        updateDrawData();
    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        // Neither thumb test checks isSelect or isSmall; the result depends only on the rectangles
        // from the last updateDrawData.
        if (leftThumbTouchRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        if (rightThumbTouchRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // Small parts can never be picked; otherwise the hit area is touchRect, which is 7dp
        // larger than the body on each side.
        if (!isSmall) {
            if (touchRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBottomMoblie(float bottom) {
        // Keeps the height at trackHeight, but does not rebuild the thumb and touch rectangles, so
        // they lag until update or a drag.
        location.bottom = bottom;
        location.top = bottom - trackHeight;
    }

    @Override
    public void setTopMobile(float top) {
        location.top = top;
        location.bottom = top + trackHeight;
    }

    @Override
    public void setVisibleRange(float visibleStart, float visibleEnd) {
        super.setVisibleRange(visibleStart, visibleEnd);
        float left = getLeftValue();
        // The base has just stored visibleStart, so both sides compare the same value: visible
        // start 500 and left 420 give a clipOffset of 80.
        if (left < this.visibleStart) {
            this.clipOffset = visibleStart - left;
        } else {
            this.clipOffset = 0;
        }
    }

    @Override
    public void update() {
        super.update();
        updateDrawData();
    }

    private void updateDrawData() {
        float top = location.top;
        float bottom = location.bottom;

        float voffset = DensityUtil.dpToPx(context, 1);
        float hoffset = DensityUtil.dpToPx(context, 1);

        // Each thumb overlaps the body by midlineOffset: the left thumb ends at left +
        // midlineOffset and the right thumb starts at right - midlineOffset. At 1px per dp with
        // leftPadding 1, midlineOffset is 2, so left 100 puts the left thumb at 88..102; both
        // thumbs also reach voffset above and below the body.
        float midlineOffset = hoffset + leftPadding;

        float leftThumbLeft = location.left - thumbWidth + midlineOffset;
        float rightThumbLeft = location.right - midlineOffset;

        leftThumbRect.set(leftThumbLeft, top - voffset, leftThumbLeft + thumbWidth, bottom + voffset);
        rightThumbRect.set(rightThumbLeft, top - voffset, rightThumbLeft + thumbWidth, bottom + voffset);

        float outerExpandWidth = DensityUtil.dpToPx(context, 25);
        float lefExpandWidth = DensityUtil.dpToPx(context, 7);
        float verExpandHeight = DensityUtil.dpToPx(context, 7);
        float defaultExpandWidth = DensityUtil.dpToPx(context, 7);
        touchRect.set(location.left - defaultExpandWidth, location.top - defaultExpandWidth, location.right + defaultExpandWidth, location.bottom + defaultExpandWidth);
        // Thumb hit areas reach 25dp outward, 7dp inward and 7dp up and down, and the right one
        // mirrors the left.
        leftThumbTouchRect.set(leftThumbRect.left - outerExpandWidth, leftThumbRect.top - verExpandHeight, leftThumbRect.right + lefExpandWidth, leftThumbRect.bottom + verExpandHeight);
        rightThumbTouchRect.set(rightThumbRect.left - lefExpandWidth, rightThumbRect.top - verExpandHeight, rightThumbRect.right + outerExpandWidth, rightThumbRect.bottom + verExpandHeight);
    }
}
