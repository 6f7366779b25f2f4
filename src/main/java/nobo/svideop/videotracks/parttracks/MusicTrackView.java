/*
 * Draws the timeline bar for a music part in a fixed peach colour, with a music icon and the track
 * name. The name comes from the part's music resource in setPart. Time changes apply only when the
 * part is a MusicPart, after the same minimum-length clamp used by the other bars. setAlpha fades
 * the name and the icon along with the bar.
 */
package nobo.svideop.videotracks.parttracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.TimeRange;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;
import nobo.svideop.videotracks.R;

public class MusicTrackView extends StickerTrackPart {

    protected Context context3 = VideoTracksConfig.context;
    private String musicName;
    private Paint textPaint;
    private Drawable icon;
    private Rect iconRect;
    private RectF clipRect;
    private int iconWidth;
    private int iconHeight;


    public MusicTrackView() {
        bodyPaint.setColor(Color.parseColor("#FFCF9D"));
        linePaint.setColor(Color.parseColor("#FFCF9D"));
        alphaPaint.setColor(Color.parseColor("#CCFFCF9D"));
        textPaint = new Paint();
        textPaint.setTypeface(VideoTracksConfig.boldTypeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DensityUtil.dip2px(context3, 12f));
        // The icon is loaded once here, so draw and setAlpha can use it without null checks.
        icon = context3.getResources().getDrawable(R.mipmap.img_music_edittop);
        iconRect = new Rect();
        clipRect = new RectF();
        iconWidth = DensityUtil.dip2px(context3, 11f);
        iconHeight = DensityUtil.dip2px(context3, 12f);
    }

    @Override
    public void changeEndTime(long endTime) {
        // Parts that are not MusicPart are ignored, which leaves their times unchanged.
        if (part instanceof MusicPart) {
            if (endTime - part.getStartTime() < minDuration) {
                endTime = part.getStartTime() + minDuration;
            }
            ((MusicPart) part).setTimeRange(((MusicPart) part).getStartTime(), endTime);
        }
    }

    @Override
    public void changeStartTime(long startTime) {
        if (part instanceof MusicPart) {
            if (part.getEndTime() - startTime < minDuration) {
                startTime = part.getEndTime() - minDuration;
            }
            ((MusicPart) part).setTimeRange(startTime, ((MusicPart) part).getEndTime());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isSmall) {
            int cc = canvas.save();
            // Trims 3dp off the right side so the name is clipped inside the bar.
            clipRect.set(location.left, location.top, location.right - DensityUtil.dip2px(context3, 3f), location.bottom);
            canvas.clipRect(clipRect);

            //绘制icon和文字的逻辑
            float selectOffset = isSelect ? clipOffset : 0;
            float l = location.left + DensityUtil.dip2px(context3, 8f) + selectOffset;
            float t = location.top + (location.height() - iconHeight) / 2;
            iconRect.set((int) (l), (int) (t), (int) (l) + iconWidth, (int) (t) + iconHeight);
            icon.setBounds(iconRect);
            icon.draw(canvas);
            if (musicName != null) {
                Rect tbound = new Rect();
                textPaint.getTextBounds(musicName, 0, musicName.length(), tbound);
                // The name starts 22dp from the left edge, clear of the 11dp icon placed at 8dp.
                float startX = location.left - tbound.left + DensityUtil.dip2px(context3, 22f) + selectOffset;
                // Turns the centred text box into a baseline because tbound.top is negative, then
                // moves it 2dp lower.
                float endY = location.top + (location.height() - tbound.height()) / 2 - tbound.top + DensityUtil.dip2px(context3, 2f);
                canvas.drawText(musicName, startX, endY, textPaint);
            }

            canvas.restoreToCount(cc);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // The text paint and icon do not share the base paints, so they are faded here to match
        // the bar.
        textPaint.setAlpha(alpha);
        icon.setAlpha(alpha);
    }

    @Override
    public void setPart(TimeRange part) {
        super.setPart(part);
        if (part instanceof MusicPart) {
            MusicPart musicPart = (MusicPart) part;
            // If there is no music resource, musicName keeps its earlier value and no name is
            // drawn on a fresh view.
            if (musicPart.getMusicRes() != null) {
                musicName = musicPart.getMusicRes().getMusicName();
            }
        }
    }
}
