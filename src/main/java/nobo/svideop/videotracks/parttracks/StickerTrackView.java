/*
 * Draws the timeline bar for a video sticker part. The bar shows a thumbnail of the sticker's
 * bitmap, scaled to a fixed width and capped by the track height. setPart keeps the part as a
 * TouchVideoSticker, and draw reads its bitmap each time, skipping the thumbnail when it is
 * missing or recycled. setAlpha fades the thumbnail with the bar.
 */
package nobo.svideop.videotracks.parttracks;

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

public class StickerTrackView extends StickerTrackPart {

    protected Context context4 = VideoTracksConfig.context;
    private TouchVideoSticker sticker;
    private RectF clipRect;
    private RectF stickerRect;
    private float stickerWidth;
    private Paint paint;

    public StickerTrackView() {
        bodyPaint.setColor(Color.parseColor("#E4B0E8"));
        linePaint.setColor(Color.parseColor("#E4B0E8"));
        alphaPaint.setColor(Color.parseColor("#CCE4B0E8"));
        clipRect = new RectF();
        stickerRect = new RectF();
        // Default thumbnail width. draw shrinks it when the height would not fit in the track.
        stickerWidth = DensityUtil.dip2px(context4, 21f);
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isSmall) {
            // Expects setPart to have received a TouchVideoSticker before an expanded bar is
            // drawn.
            Bitmap bitmap = sticker.getStickerBmp();
            // Returns before canvas.save, so no save is left unbalanced when there is nothing to
            // draw.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            int cc = canvas.save();
            float w = stickerWidth;
            // Height follows the bitmap's aspect ratio at the given width. For example, a 100x200
            // bitmap at 21dp width gives 42dp.
            float h = (float) bitmap.getHeight() / bitmap.getWidth() * w;
            // If the thumbnail is taller than the track minus 2dp, the height is capped and the
            // width recomputed to keep the aspect ratio.
            if (h > trackHeight - DensityUtil.dip2px(context4, 2f)) {
                h = trackHeight - DensityUtil.dip2px(context4, 2f);
                w = bitmap.getWidth() * h / bitmap.getHeight();
            }
            // The clip stops 5dp before the right edge, which is wider than the 3dp used by the
            // text bars.
            clipRect.set(location.left, location.top, location.right - DensityUtil.dip2px(context4, 5f), location.bottom);
            canvas.clipRect(clipRect);
            float offset = isSelect ? clipOffset : 0;
            float startL = location.left + DensityUtil.dip2px(context4, 8f) + offset;
            float startT = location.top + (location.height() - h) / 2;
            // The integer casts snap the top-left corner to whole pixels, while the width and
            // height stay fractional.
            stickerRect.set((int) startL, (int) startT, w + (int) startL, h + (int) startT);
            // Draws the whole bitmap into the scaled rectangle.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), stickerRect, paint);
            canvas.restoreToCount(cc);
        }
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // The bitmap paint is separate from the base paints, so it is faded here along with the
        // bar.
        paint.setAlpha(alpha);
    }

    @Override
    public void setPart(TimeRange part) {
        super.setPart(part);
        if (part instanceof TouchVideoSticker) {
            sticker = (TouchVideoSticker) part;
        }
    }
}
