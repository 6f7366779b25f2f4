/*
 * Abstract base for one segment on a video track. It holds the segment's time range, its pixel
 * rectangle in location, its paddings and the select, visible and small flags, and leaves drawing,
 * thumb handling and time edits to subclasses. Shift methods move location by a delta: left and
 * top moves subtract it, while right and bottom moves add it. Only these shifts and setLocation
 * are synchronized. update derives totalTime and the widths from part and location, and
 * setVisibleRange derives isVisible.
 */
package nobo.svideop.videotracks.parttracks;

import android.graphics.Canvas;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimeRange;

public abstract class TrackPart {
    protected TimeRange part;
    protected float leftPadding, rightPadding;
    protected RectF location;
    protected float trackHeight;
    /**
     * End minus start of part after update, or whatever setTotalTime last stored.
     */
    protected long totalTime;
    protected float pxTimeScale;
    protected boolean isSelect;
    /**
     * Pixel bounds from the last setVisibleRange call, compared with location.
     */
    protected float visibleStart, visibleEnd;
    protected boolean isVisible;
    protected boolean isSmall = false;
    /**
     * After update, the location width plus both paddings; validTrackWidth is the bare width.
     */
    protected double trackWidth;
    protected double validTrackWidth;

    public TrackPart() {
        this.location = new RectF();
    }

    public abstract void changeEndTime(long endTime);

    public abstract void changeStartTime(long startTime);

    public abstract boolean contains(TrackPart trackPart);

    public abstract void draw(Canvas canvas);

    public float getBottomValue() {
        return location.bottom;
    }

    public float getLeftPadding() {
        return leftPadding;
    }

    public float getLeftValue() {
        return location.left;
    }

    public TimeRange getPart() {
        return this.part;
    }

    public float getPxTimeScale() {
        return this.pxTimeScale;
    }

    public float getRightPadding() {
        return this.rightPadding;
    }

    public float getRightValue() {
        return this.location.right;
    }

    public float getTopValue() {
        return this.location.top;
    }

    public float getTrackHeight() {
        return this.trackHeight;
    }

    public double getTrackWidth() {
        return this.trackWidth;
    }

    public double getValidTrackWidth() {
        return this.validTrackWidth;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public boolean isSmall() {
        return this.isSmall;
    }

    public boolean isVisible() {
        return this.isVisible;
    }

    public abstract void movePart(float deltaX, float deltaY);

    public synchronized void postBottomMobile(float deltaY) {
        this.location.top += deltaY;
        this.location.bottom += deltaY;
    }

    public abstract void postCenterMobile(float deltaX, float deltaY);

    /**
     * Subtracts deltaX from both edges, so a positive value moves the part left by that amount
     * without changing its width.
     */
    public synchronized void postLeftMobile(float deltaX) {
        this.location.left -= deltaX;
        this.location.right -= deltaX;
    }

    public abstract void postLeftThumb(float deltaX);

    /**
     * Adds each delta to its own edge, so the width and height can change.
     */
    public synchronized void postLocationData(float deltaLeft, float deltaTop, float deltaRight, float deltaBottom) {
        this.location.left += deltaLeft;
        this.location.right += deltaRight;
        this.location.top += deltaTop;
        this.location.bottom += deltaBottom;
    }

    public synchronized void postRightMobile(float deltaX) {
        this.location.left += deltaX;
        this.location.right += deltaX;
    }

    public abstract void postRightThumb(float deltaX);

    public synchronized void postTopMobile(float deltaY) {
        this.location.top -= deltaY;
        this.location.bottom -= deltaY;
    }

    public abstract boolean selectLeftThumb(float x, float y);

    public abstract boolean selectRightThumb(float x, float y);

    /**
     * Hit test on the bare location without paddings, and small parts never match.
     */
    public boolean selectTrackPart(float x, float y) {
        if (!isSmall) {
            if (this.location.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public abstract void setAlpha(int alpha);

    public abstract void setBottomMoblie(float bottom);

    public void setLeftPadding(float left) {
        this.leftPadding = left;
    }

    /**
     * Sets only the horizontal edges; top and bottom come from the subclasses' setTopMobile and
     * setBottomMoblie.
     */
    public synchronized void setLocation(float left, float right) {
        this.location.left = left;
        this.location.right = right;
    }

    public void setPart(TimeRange timeRange) {
        this.part = timeRange;
    }

    public void setPxTimeScale(float pxTimeScale) {
        this.pxTimeScale = pxTimeScale;
    }

    public void setRightPadding(float right) {
        this.rightPadding = right;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public void setSmall(boolean small) {
        this.isSmall = small;
    }

    public abstract void setTopMobile(float top);

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTrackWidth(float trackWidth) {
        this.trackWidth = trackWidth;
    }

    public void setVisibleRange(float visibleStart, float visibleEnd) {
        this.visibleStart = visibleStart;
        this.visibleEnd = visibleEnd;
        float left = getLeftValue();
        float right = getRightValue();
        // A part counts as visible if either edge falls in the range (start excluded, end
        // included) or if it spans past both ends. With visible 100..300, a part at 50..400 spans
        // the range and is visible, while one at 350..400 is not.
        boolean isStartVisible = visibleStart < left && left <= visibleEnd;
        boolean isEndVisible = visibleStart < right && right <= visibleEnd;
        boolean isInVisible = left < visibleStart && visibleEnd < right;
        if (isStartVisible || isEndVisible || isInVisible) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    public void update() {
        // Does nothing while part is null. Location 100..160 with paddings of 1 and 1 gives a
        // validTrackWidth of 60 and a trackWidth of 62.
        if (part != null) {
            totalTime = part.getEndTime() - part.getStartTime();
            this.validTrackWidth = location.width();
            this.trackWidth = this.validTrackWidth + leftPadding + rightPadding;
        }
    }
}
