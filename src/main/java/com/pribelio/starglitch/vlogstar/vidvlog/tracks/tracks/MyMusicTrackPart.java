/*
 * Draws a music clip as a recolored track bar with a note icon and the song name, and maps thumb
 * edits onto the MusicPart's time range. The paints, location, minTotalTime, iconLeftMagin and
 * selection state come from MyTouchTrackPartHolder; this class adds only the colors, the label
 * drawing and the time edits. Parts that are not MusicPart are left unchanged by the time edits.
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
import mobi.alriro.ffplayerlib.core.MusicPart;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;

public class MyMusicTrackPart extends MyTouchTrackPartHolder {
    private Drawable musicIcon;
    private int iconWidth;
    private int iconHeight;
    private Rect iconRect;
    private RectF clipRect;
    private String musicName;
    private Paint textPaint;
    protected Context context;

    public MyMusicTrackPart() {
        super();
        context = VideoTracksConfig.context;
        paint.setColor(Color.parseColor("#a34a28"));
        thumbLinePaint.setColor(Color.parseColor("#a34a28"));
        smallPaint.setColor(Color.parseColor("#CCFFCF9D"));
        textPaint = new Paint();
        textPaint.setTypeface(VideoTracksConfig.boldTypeface);
        textPaint.setColor(Color.parseColor("#EEEEEE"));
        textPaint.setTextSize(DensityUtil.dip2px(context, 12));
        musicIcon = context.getResources().getDrawable(R.mipmap.img_music_edittop);
        iconRect = new Rect();
        clipRect = new RectF();
        iconWidth = DensityUtil.dip2px(context, 11);
        iconHeight = DensityUtil.dip2px(context, 12);
        // Every music part has a fixed track height of 30 dp.
        trackHeight = DensityUtil.dip2px(context, 30);
    }

    @Override
    public void changeStartTime(long time) {
        if (part instanceof MusicPart) {
            MusicPart p = (MusicPart) part;
            long endTime = p.getEndTime();
            // Keeps the clip at least minTotalTime long; with end 5000 and a minimum of 500, a
            // start request of 4800 becomes 4500.
            if (endTime - time < minTotalTime) {
                time = endTime - minTotalTime;
            }
            // Both ends are set together, and the end is read again from the part.
            p.setTimeRange(time, p.getEndTime());
        }
    }

    @Override
    public void changeEndTime(long time) {
        if (part instanceof MusicPart) {
            MusicPart p = (MusicPart) part;
            long startTime = p.getStartTime();
            // With start 1000 and a minimum of 500, an end request of 1200 becomes 1500.
            if (time - startTime < minTotalTime) {
                time = startTime + minTotalTime;
            }
            p.setTimeRange(p.getStartTime(), time);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isSmall) {
            int save = canvas.save();
            // The clip stops 3 dp before the right edge, so the icon and name never spill past the
            // bar.
            clipRect.set(location.left, location.top, location.right - DensityUtil.dip2px(context, 3), location.bottom);
            canvas.clipRect(clipRect);
            float magin = 0;
            // Only a selected part shifts its icon and text, keeping them in view when the bar's
            // left side is scrolled off.
            if (isSelect) {
                magin = iconLeftMagin;
            }
            float left = location.left + DensityUtil.dip2px(context, 8) + magin;
            // Centers the icon vertically in the bar.
            float top = location.top + (location.height() - iconHeight) / 2;
            iconRect.set((int) left, (int) top, (int) left + iconWidth, (int) top + iconHeight);
            musicIcon.setBounds(iconRect);
            musicIcon.draw(canvas);
            if (musicName != null) {
                Rect rect = new Rect();
                textPaint.getTextBounds(musicName, 0, musicName.length(), rect);
                // The text starts 22 dp in, right of the icon, which spans 8 to 19 dp. Subtracting
                // rect.left and rect.top aligns the glyph box, which is centered vertically and
                // then moved 2 dp down.
                canvas.drawText(musicName, location.left - rect.left + DensityUtil.dip2px(context, 22) + magin, location.top + (location.height() - rect.height()) / 2 - rect.top + DensityUtil.dip2px(context, 2), textPaint);
            }
            // Drops the clip so later drawing on the canvas is not limited to this bar.
            canvas.restoreToCount(save);
        }
    }


    @Override
    public void setPart(TimeRange part) {
        super.setPart(part);
        if (part instanceof MusicPart) {
            MusicPart p = (MusicPart) part;
            // Without a music resource, musicName stays null and no text is drawn.
            if (p.getMusicRes() != null) {
                musicName = p.getMusicRes().getMusicName();
            }
        }
    }

    @Override
    public float getTopValue() {
        return super.getTopValue();
    }

    @Override
    public void setSmall(boolean isSmall) {
        // Always passes false, so this part never switches to small mode.
        super.setSmall(false);
    }

    @Override
    public void setAlpha(int a) {
        // The text and icon fade together with the base paints.
        super.setAlpha(a);
        textPaint.setAlpha(a);
        musicIcon.setAlpha(a);
    }
}
