/*
 * Draws a sticker clip as a recolored track bar with the sticker's own bitmap as a thumbnail.
 * setPart must first receive a TouchVideoSticker, because draw reads its bitmap on every frame.
 * Sizing keeps the bitmap's aspect ratio inside the bar, and the paints and geometry come from
 * MyTouchTrackPartHolder.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;

public class MyStickerTrackPart extends MyTouchTrackPartHolder {
    private TouchVideoSticker sticker;
    private float iconWidth;
    private float iconHeight;
    protected Context context;
    private RectF iconRect;
    private RectF clipRect;
    private Paint bmpPaint;

    public MyStickerTrackPart() {
        super();
        context = VideoTracksConfig.context;
        paint.setColor(Color.parseColor("#6885FF"));
        thumbLinePaint.setColor(Color.parseColor("#6885FF"));
        smallPaint.setColor(Color.parseColor("#CCE4B0E8"));
        clipRect = new RectF();
        iconRect = new RectF();
        // Only the width is fixed; each bitmap's aspect ratio decides the height in draw.
        iconWidth = DensityUtil.dip2px(context, 21);
        bmpPaint = new Paint();
        trackHeight = DensityUtil.dip2px(context, 30);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isSmall) return;
        Bitmap bmp = sticker.getStickerBmp();
        // A missing or recycled bitmap draws only the bar.
        if (bmp==null ||bmp.isRecycled())return;
        int save = canvas.save();
        // Scale the sticker to the icon width, shrinking it if it would not fit the track height
        float width = iconWidth;
        // With iconWidth 63 and a 100×200 bitmap, height is 126. If that exceeds trackHeight minus
        // 2 dp, say 84, the height becomes 84 and the width 42.
        float height = width * bmp.getHeight() / bmp.getWidth();
        if (height > trackHeight - DensityUtil.dip2px(context, 2)) {
            height = trackHeight - DensityUtil.dip2px(context, 2);
            width = height * bmp.getWidth() / bmp.getHeight();
        }
        // The clip stops 5 dp before the right edge, so the thumbnail never spills past the bar.
        clipRect.set(location.left, location.top, location.right - DensityUtil.dip2px(context, 5), location.bottom);
        canvas.clipRect(clipRect);
        float magin = 0;
        if (isSelect) {
            magin = iconLeftMagin;
        }
        float left = location.left + DensityUtil.dip2px(context, 8) + magin;
        float top = location.top + DensityUtil.dip2px(context, 3);
        float bottom = location.bottom - DensityUtil.dip2px(context, 3);

        // The rect spans the bar minus 3 dp at top and bottom, and its width is scaled by that
        // span over the computed height, keeping the aspect ratio.
        iconRect.set((int) left, (int) top, left + width * (bottom - top) / height, bottom);
        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), iconRect, bmpPaint);

        canvas.restoreToCount(save);

    }

    @Override
    public void setPart(TimeRange part) {
        super.setPart(part);
        if (part instanceof TouchVideoSticker) {
            sticker = (TouchVideoSticker) part;
        }
    }


    @Override
    public void setSmall(boolean isSmall) {
        // Always passes false, so this part never switches to small mode.
        super.setSmall(false);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void setAlpha(int a) {
        super.setAlpha(a);
        // The thumbnail fades together with the bar.
        bmpPaint.setAlpha(a);
    }
}
