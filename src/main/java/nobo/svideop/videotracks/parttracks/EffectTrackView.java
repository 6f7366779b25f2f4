/*
 * Draws one timeline bar for a filter, touch-animation or frame effect part. Each bar gets a
 * colour picked at random from a small palette. setPart finds the bar's label by scanning the
 * shared resource manager for the resource that matches the part, and picks an icon and icon size
 * by part type. changeStartTime and changeEndTime keep the span at least minDuration long and
 * write the new time to the concrete part type. draw paints the base bar first, then clips and
 * lays out the icon and label over it.
 */
package nobo.svideop.videotracks.parttracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Random;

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
import nobo.svideop.videotracks.R;

public class EffectTrackView extends StickerTrackPart {
    /**
     * Bar colours. colorIndex picks one per instance, and the same entry tints the body, the line
     * and the translucent alpha paint.
     */
    private static String[] colors = {
            "#70c6ff",
            "#fd62ff",
            "#ffe57d",
            "#ff93a2",
            "#4cfcd5"};
    /**
     * One Random is shared by every instance, so bars created one after another get independent
     * colour picks.
     */
    private static Random random = new Random();
    private Context context2 = VideoTracksConfig.context;
    private int colorIndex = random.nextInt(colors.length);
    private String label;
    private Paint textPaint;
    private Rect iconRect;
    private RectF clipRect;
    private Drawable icon;
    private int iconWidth;
    private int iconHeight;

    public EffectTrackView() {
        bodyPaint.setColor(Color.parseColor(colors[colorIndex]));
        linePaint.setColor(Color.parseColor(colors[colorIndex]));
        // Inserting "CC" after the hash makes the six-digit colour an ARGB value with alpha 0xCC.
        // For example "#70c6ff" becomes "#CC70c6ff".
        alphaPaint.setColor(Color.parseColor(colors[colorIndex].replace("#", "#CC")));
        textPaint = new Paint();
        textPaint.setTypeface(VideoTracksConfig.boldTypeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DensityUtil.dip2px(context2, 12f));
        iconRect = new Rect();
        clipRect = new RectF();
    }

    @Override
    public void changeEndTime(long endTime) {
        // Enforces the minimum length. For example, with start 1000, a requested end of 1200 and a
        // minDuration of 500, the end becomes 1500.
        if (endTime - part.getStartTime() < minDuration) {
            endTime = part.getStartTime() + minDuration;
        }
        if (part instanceof FilterPart) {
            ((FilterPart) part).setEndTime(endTime);
        } else if (part instanceof AbsTouchAnimPart) {
            // The old end is read before setEndTime so the newly added range is still known
            // afterwards.
            long preEndTime=part.getEndTime();
            ((AbsTouchAnimPart) part).setEndTime(endTime);
            //如果新的终点时间大于原终点时间，需要重新Touch一下
            if(endTime>preEndTime){
                // Touches the part at (0,0) every 20 time units across the added range, including
                // both ends when they fall on the step. For example, an old end of 1000 and a new
                // end of 1050 give touches at 1000, 1020 and 1040.
                for (long t = preEndTime; t <=endTime; t+=20) {
                    ((AbsTouchAnimPart) part).touch(0,0,t);
                }
            }
        }else if (part instanceof FramePart) {
            ((FramePart) part).setEndTime(endTime);
        }
    }

    @Override
    public void changeStartTime(long startTime) {
        // Mirror of the end clamp: the start is pulled back so that end minus start is never below
        // minDuration.
        if (part.getEndTime() - startTime < minDuration) {
            startTime = part.getEndTime() - minDuration;
        }
        if (part instanceof FilterPart) {
            ((FilterPart) part).setStartTime(startTime);
        } else if (part instanceof AbsTouchAnimPart) {
            // The old start is kept so the newly exposed range from the new start up to the old
            // start can be filled.
            long preStartTime=part.getStartTime();
            ((AbsTouchAnimPart) part).setStartTime(startTime);
            //如果新的开始时间小于原开始时间，需要重新Touch一下
            if(preStartTime>startTime){
                // Same 20-unit touch stepping as in changeEndTime, run from the new start up to
                // the old start.
                for (long t = startTime; t <=preStartTime; t+=20) {
                    ((AbsTouchAnimPart) part).touch(0,0,t);
                }
            }
        }else if (part instanceof FramePart) {
            ((FramePart) part).setStartTime(startTime);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Collapsed bars show only what super.draw paints, with no icon or label.
        if (!isSmall) {
            int cc = canvas.save();
            // Clipping stops 3dp short of the right edge so a long label is cut off before the
            // bar's end.
            clipRect.set(location.left, location.top, location.right - DensityUtil.dip2px(context2, 3f), location.bottom);
            canvas.clipRect(clipRect);
            // A selected bar shifts its contents right by clipOffset. A bar that is not selected
            // uses no shift.
            float selectOffset = isSelect ? clipOffset : 0;
            float l = location.left + DensityUtil.dip2px(context2, 8f) + selectOffset;
            // Centres the icon vertically within the bar's location.
            float t = location.top + (location.height() - iconHeight) / 2;
            iconRect.set((int) (l), (int) (t), (int) (l) + iconWidth, (int) (t) + iconHeight);

            if (icon != null) {
                icon.setBounds(iconRect);
                icon.draw(canvas);
            }

            if (label != null) {
                // A new Rect is measured on each draw because the label can differ between bars.
                Rect tbound = new Rect();
                textPaint.getTextBounds(label, 0, label.length(), tbound);
                // The label starts 22dp in from the bar's left edge, which leaves room for the
                // icon at 8dp. Subtracting tbound.left aligns the glyphs' visible left edge.
                float startX = (location.left - tbound.left) + DensityUtil.dip2px(context2, 22f) + selectOffset;
                // tbound.top is negative for text above the baseline, so subtracting it turns a
                // centred box top into a baseline. The extra 2dp nudges the text down.
                float endY = location.top + (location.height() - tbound.height()) / 2 - tbound.top + DensityUtil.dip2px(context2, 2f);
                canvas.drawText(label, startX, endY, textPaint);
            }
            // Restoring to the saved count undoes the clip so later drawing is not trimmed.
            canvas.restoreToCount(cc);
        }
    }

    @Override
    public void setPart(TimeRange part) {
        // super.setPart runs first so the inherited part field is set before the type checks.
        super.setPart(part);
        WBManager wbManager = VideoTracksConfig.wbManager;
        if (part instanceof FilterPart) {
            FilterPart filterPart = (FilterPart) part;
            // Linear scan in which the first FilterRes with a matching GPU filter type wins. If
            // none matches, label keeps its earlier value, which is null on a fresh view.
            for (int i = 0; i < wbManager.getCount(); i++) {
                if (wbManager.getRes(i) instanceof FilterRes) {
                    FilterRes filterRes = (FilterRes) wbManager.getRes(i);
                    if (filterRes.getGpuFilterType() == filterPart.getFilterType()) {
                        this.label = filterRes.getName();
                        break;
                    }
                }
            }
            icon = context2.getResources().getDrawable(R.mipmap.img_effect_edittop);
            iconWidth = DensityUtil.dip2px(context2, 8f);
            iconHeight = DensityUtil.dip2px(context2, 12f);

        } else if (part instanceof AbsTouchAnimPart) {
            for (int i = 0; i < wbManager.getCount(); i++) {
                WBRes res = wbManager.getRes(i);
                if (res instanceof TouchAnimRes){
                    TouchAnimRes touchAnimRes = (TouchAnimRes) wbManager.getRes(i);
                    Class touchCreateClass = touchAnimRes.getaClass();
                    Class partClass = part.getClass();
                    // Matches on the exact class only, so a subclass of the resource's class gets
                    // no label from this loop.
                    if (touchCreateClass==partClass) {
                        this.label = res.getName();
                        break;
                    }
                }
            }
            icon = context2.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
            iconWidth = DensityUtil.dip2px(context2, 11f);
            iconHeight = DensityUtil.dip2px(context2, 13f);

        } else if (part instanceof FramePart){
            for (int i = 0; i < wbManager.getCount(); i++) {
                WBRes res = wbManager.getRes(i);
                if (res instanceof FrameRes){
                    FramePart framePart=(FramePart)part;
                    FrameRes frameRes = (FrameRes) wbManager.getRes(i);
                    // A frame matches when the resource's frame path contains the part's path as a
                    // substring. Parts without a path never match.
                    if (framePart.getPath()!=null&&frameRes.getFramePath().contains(framePart.getPath())) {
                        this.label = res.getName();
                        break;
                    }
                }
            }
            icon = context2.getResources().getDrawable(R.mipmap.img_effect_frame_edittop);
            iconWidth = DensityUtil.dip2px(context2, 11f);
            iconHeight = DensityUtil.dip2px(context2, 13f);
        }
    }
}
