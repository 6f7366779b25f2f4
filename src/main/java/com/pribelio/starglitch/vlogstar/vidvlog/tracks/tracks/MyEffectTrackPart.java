/*
 * Draws one effect (filter, touch animation or frame) as a colored bar on a track and turns thumb
 * drags into start and end time edits on the underlying part. The location rect holds the bar's
 * screen position; the setters and post methods change it, and updateDrawData derives the thumb
 * rects and a padded touch rect from it. setPart looks up a display name and icon in the shared
 * WBManager by part type. changeStartTime and changeEndTime keep the part at least minTotalTime
 * long and write to the concrete part type. contains(TrackPart) is the overlap test that decides
 * which parts can share a row line.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.TouchAnimRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;
import nobo.svideop.videotracks.parttracks.TrackPart;

public class MyEffectTrackPart extends TrackPart {


    /**
     * Hex color strings parsed with Color.parseColor; the constructor picks one by its index
     * argument.
     */
    private static String[] colors = {"#B270c6ff", "#B2fd62ff", "#B2ffe57d", "#B2ff93a2", "#B24cfcd5"};

    private Paint paint;
    private Paint textPaint;
    private Paint thumbBarPaint;
    private RectF rect;
    private RectF leftThumbRect;
    private RectF rightThumbRect;

    /**
     * These start as dp values and are replaced by their pixel sizes in the constructor.
     */
    private int thumbBarHeigth = 49;
    private int thumbBarWidth = 20;
    private int thumbBarRound = 2;
    private RectF location;
    protected RectF partTouchRect;
    /**
     * Holds 2 dp until the constructor replaces it with the pixel value.
     */
    private float dip1 = 2;
    protected Context context;
    /**
     * Shortest allowed length of the part in time units; the time edits clamp to it.
     */
    private long minTotalTime = 500;

    protected float thumbWidth;

    protected float iconLeftMagin;
    private Drawable icon;
    private Drawable thumbLeft;
    private Drawable thumbRight;
    private String name;
    private Rect iconRect;
    private int iconWidth;
    private int iconHeight;

    /**
     * An index past the table wraps, so with 5 colors an index of 7 picks entry 2.
     */
    public MyEffectTrackPart(int i) {
        if (i >= colors.length) {
            i = i % colors.length;
        }
        // Reads the shared context, so VideoTracksConfig.context must be set before any part is
        // built.
        context = VideoTracksConfig.context;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(colors[i]));
        thumbBarPaint = new Paint();
        thumbBarPaint.setStyle(Paint.Style.FILL);
        thumbBarPaint.setColor(Color.WHITE);
        textPaint = new Paint();
        textPaint.setTypeface(VideoTracksConfig.boldTypeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DensityUtil.dip2px(context, 12));
        dip1 = DensityUtil.dip2px(context, dip1);
        rect = new RectF();
        leftThumbRect = new RectF();
        rightThumbRect = new RectF();
        partTouchRect = new RectF();
        location = new RectF();
        iconRect = new Rect();
        thumbBarHeigth = DensityUtil.dip2px(context, thumbBarHeigth);
        thumbBarWidth = DensityUtil.dip2px(context, thumbBarWidth);
        thumbBarRound = DensityUtil.dip2px(context, thumbBarRound);
        // The thumb width used by updateDrawData equals the thumb bar width in pixels.
        thumbWidth = thumbBarWidth;
        thumbLeft = context.getResources().getDrawable(R.mipmap.img_effect_select_left);
        thumbRight = context.getResources().getDrawable(R.mipmap.img_effect_select_right);

    }

    /**
     * Places each thumb just outside its bar edge, overlapping the bar by leftPadding plus 1 dp
     * and reaching 1 dp above and below it. partTouchRect is location grown by 7 dp on every side.
     * draw overwrites both thumb rects while the part is selected.
     */
    private void updateDrawData() {
        float top = location.top;
        float bottom = location.bottom;
        float angel = DensityUtil.dip2px(context, 1);
        float y = DensityUtil.dip2px(context, 1);
        float pad = leftPadding + angel;
        float leftThumbLeft = location.left - thumbWidth + pad;
        float rightThumbLeft = location.right - pad;
        leftThumbRect.set(leftThumbLeft, top - y, leftThumbLeft + thumbWidth, bottom + y);
        rightThumbRect.set(rightThumbLeft, top - y, thumbWidth + rightThumbLeft, bottom + y);

        float dis = DensityUtil.dip2px(context, 7);
        partTouchRect.set(location.left - dis, location.top - dis, location.right + dis, location.bottom + dis);
    }

    @Override
    public synchronized void postLocationData(float postLeft, float postTop, float postRight, float postBottom) {
        // Adds the deltas without calling updateDrawData, so the thumb and touch rects keep their
        // old positions until the next update.
        location.left += postLeft;
        location.right += postRight;
        location.top += postTop;
        location.bottom += postBottom;
    }

    @Override
    public synchronized void postLeftThumb(float post) {
        // A drag that would put the left edge at or past the right edge is ignored entirely, not
        // clamped.
        if (location.left + post < location.right) {
            location.left += post;
            updateDrawData();
        }
    }

    @Override
    public void postCenterMobile(float xPost, float yPost) {
    }

    @Override
    public void postRightThumb(float post) {
        // A drag that would put the right edge at or before the left edge is ignored entirely.
        if (location.right + post > location.left) {
            location.right += post;
            updateDrawData();
        }
    }

    /**
     * Tests against the thumb rect from the last updateDrawData or selected draw.
     */
    @Override
    public boolean selectLeftThumb(float x, float y) {
        return leftThumbRect.contains(x, y);
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return rightThumbRect.contains(x, y);
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        return location.contains(x, y);

    }

    @Override
    public float getLeftValue() {
        return location.left;
    }

    @Override
    public float getRightValue() {
        return location.right;
    }

    @Override
    public float getTopValue() {
        return location.top;
    }

    @Override
    public float getBottomValue() {
        return location.bottom;
    }

    @Override
    public synchronized void setLocation(float left, float right) {
        location.left = left;
        location.right = right;
    }

    @Override
    public void postBottomMobile(float post) {
        super.postBottomMobile(post);
        // Recomputes the thumb and touch rects from location after the base-class move.
        updateDrawData();
    }

    @Override
    public void postTopMobile(float post) {
        super.postTopMobile(post);
        updateDrawData();
    }

    @Override
    public void setBottomMoblie(float bottomInFloat) {
        // Anchors the bottom and keeps the bar exactly trackHeight tall.
        location.bottom = bottomInFloat;
        location.top = location.bottom - trackHeight;

    }

    @Override
    public void setTopMobile(float topInFloat) {
        // The row handler calls this to place the part in its line, with height fixed at
        // trackHeight.
        location.top = topInFloat;
        location.bottom = location.top + trackHeight;
    }

    public synchronized void setLocationData(float left, float top, float right, float bottom) {
        location.left = left;
        location.right = right;
        location.top = top;
        location.bottom = bottom;

    }

    /**
     * A positive scroll moves the bar left by the same amount.
     */
    public synchronized void postEffectXScroll(float xScroll) {
        location.left -= xScroll;
        location.right -= xScroll;

    }

    public synchronized void postMove(float xScroll) {
    }


    /**
     * Tests against the rect from the last draw, not against location.
     */
    public boolean contains(float x, float y) {
        return rect.contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        // A selected part is drawn opaque, with its bar extended 2 px to the left and thumb images
        // drawn outside both edges.
        if (isSelect) {
            paint.setAlpha(255);

            rect.set(location.left - 2, location.top, location.right, location.bottom);
            canvas.drawRect(rect, paint);

            // Thumbs are centered vertically on the part, thumbBarHeigth tall
            float disY = (thumbBarHeigth - (location.bottom - location.top)) / 2;
            leftThumbRect.set(location.left - thumbBarWidth, location.top - disY, location.left, location.bottom + disY);
            rightThumbRect.set(location.right, location.top - disY, location.right + thumbBarWidth, location.bottom + disY);
            thumbLeft.setBounds((int) leftThumbRect.left, (int) leftThumbRect.top, (int) leftThumbRect.right, (int) leftThumbRect.bottom);
            thumbLeft.draw(canvas);
            thumbRight.setBounds((int) rightThumbRect.left, (int) rightThumbRect.top, (int) rightThumbRect.right, (int) rightThumbRect.bottom);
            thumbRight.draw(canvas);
        } else {
            // 178 of 255 draws unselected parts at about 70 percent opacity.
            paint.setAlpha(178);
            rect.set(location.left, location.top, location.right, location.bottom);
            canvas.drawRect(rect, paint);

        }
    }

    @Override
    public void setPart(TimeRange part) {
        super.setPart(part);
        // Linear scan of the resource list; if nothing matches, name keeps its earlier value.
        WBManager wbManager = VideoTracksConfig.wbManager;
        if (part instanceof FilterPart) {
            FilterPart f = (FilterPart) part;
            for (int i = 0; i < wbManager.getCount(); i++) {
                if (wbManager.getRes(i) instanceof FilterRes) {
                    FilterRes fRes = (FilterRes) wbManager.getRes(i);
                    // A filter resource matches by GPU filter type.
                    if (fRes.getGpuFilterType() == f.getFilterType()) {
                        name = fRes.getName();
                        break;
                    }
                }
            }
            icon = context.getResources().getDrawable(R.mipmap.img_effect_edittop);
            iconWidth = DensityUtil.dip2px(context, 8);
            iconHeight = DensityUtil.dip2px(context, 12);
        } else if (part instanceof AbsTouchAnimPart) {
            for (int i = 0; i < wbManager.getCount(); i++) {
                WBRes res = wbManager.getRes(i);
                if (!(res instanceof TouchAnimRes)) continue;
                TouchAnimRes animRes = (TouchAnimRes) wbManager.getRes(i);
                // Exact class equality is required, so a subclass of the resource's class does not
                // match.
                if (part.getClass() == animRes.getaClass()) {
                    name = res.getName();
                    break;
                }
            }
            icon = context.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
            iconWidth = DensityUtil.dip2px(context, 11);
            iconHeight = DensityUtil.dip2px(context, 13);
        } else if (part instanceof FramePart) {
            for (int i = 0; i < wbManager.getCount(); i++) {
                WBRes res = wbManager.getRes(i);
                if (!(res instanceof FrameRes)) continue;
                FramePart fp = (FramePart) part;
                FrameRes fr = (FrameRes) wbManager.getRes(i);
                // A frame resource matches when its path contains the part's path as a substring;
                // a null part path matches nothing.
                if (fp.getPath() != null && fr.getFramePath().contains(fp.getPath())) {
                    name = res.getName();
                    break;
                }

            }
            icon = context.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
            iconWidth = DensityUtil.dip2px(context, 11);
            iconHeight = DensityUtil.dip2px(context, 13);
        }
    }

    @Override
    public void setSmall(boolean isSmall) {
        // Always passes false, so this part never switches to small mode.
        super.setSmall(false);
    }

    @Override
    public void setVisibleRange(float start, float end) {
        super.setVisibleRange(start, end);
        // When the bar starts left of the visible range, the icon offset equals the hidden width:
        // a left edge of 100 with start 160 gives 60.
        if (getLeftValue() < visibleStart) {
            iconLeftMagin = start - getLeftValue();
        } else {
            iconLeftMagin = 0;
        }


    }

    @Override
    public void changeStartTime(long time) {
        // With end 5000 and minTotalTime 500, a start request of 4800 becomes 4500.
        long endTime = part.getEndTime();
        if (endTime - time < minTotalTime) {
            time = endTime - minTotalTime;
        }
        if (part instanceof FilterPart) {
            ((FilterPart) part).setStartTime(time);
        } else if (part instanceof AbsTouchAnimPart) {
            AbsTouchAnimPart p = (AbsTouchAnimPart) part;
            long t = p.getStartTime();
            p.setStartTime(time);
            // Fill the newly covered span with touch points every 20 ms
            if (t > time) {
                for (long i = time; i <= t; i = i + 20) {
                    p.touch(0, 0, i);
                }
            }
        } else if (part instanceof FramePart) {
            ((FramePart) part).setStartTime(time);
        }
    }

    @Override
    public void changeEndTime(long time) {
        long startTime = part.getStartTime();
        // With start 1000, an end request of 1200 becomes 1500.
        if (time - startTime < minTotalTime) {
            time = startTime + minTotalTime;
        }
        if (part instanceof FilterPart) {
            ((FilterPart) part).setEndTime(time);
        } else if (part instanceof AbsTouchAnimPart) {
            AbsTouchAnimPart p = (AbsTouchAnimPart) part;
            long t = p.getEndTime();
            p.setEndTime(time);
            // Fill the newly covered span with touch points every 20 ms
            if (time > t) {
                for (long i = t; i <= time; i = i + 20) {
                    p.touch(0, 0, i);
                }
            }
        } else if (part instanceof FramePart) {
            ((FramePart) part).setEndTime(time);
        }

    }

    @Override
    public boolean contains(TrackPart trackPart) {
        // Overlap holds when either end of the other part falls inside this part's padded span, or
        // the other part covers it. Touching edges count, so 100–200 and 200–300 overlap when
        // padding is 0.
        double left = location.left - leftPadding;
        double right = location.right + rightPadding;
        double pLeft = trackPart.getLeftValue();
        double pRight = trackPart.getRightValue();
        return left <= pLeft && pLeft <= right || left <= pRight && pRight <= right || pLeft <= left && right <= pRight;
    }

    public void release() {


    }

    @Override
    public void update() {
        // Recomputes the thumb and touch rects after the base update.
        super.update();
        updateDrawData();
    }

    @Override
    public void movePart(float x, float y) {

    }

    @Override
    public void setAlpha(int a) {
    }
}
