/*
 * Draws the timeline bar for a text sticker part, using a text icon and the sticker's current
 * text. The text is not stored in setPart. draw reads it again from the AnimTextSticker on every
 * expanded draw, so edits appear without rebinding. The layout matches the music and effect bars:
 * the icon at 8dp, the text at 22dp, and a 3dp right clip.
 */
package nobo.svideop.videotracks.parttracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.ffplayerlib.core.TimeRange;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;
import nobo.svideop.videotracks.R;

public class TextTrackView extends StickerTrackPart {

    protected Context context5 = VideoTracksConfig.context;
    private String text;
    private Paint textPaint;
    private RectF clipRect;
    private Rect iconRect;
    private Drawable icon;
    private int iconWidth;
    private int iconHeight;

    public TextTrackView() {
        bodyPaint.setColor(Color.parseColor("#FFA8A8"));
        linePaint.setColor(Color.parseColor("#FFA8A8"));
        alphaPaint.setColor(Color.parseColor("#CCFFA8A8"));
        textPaint = new Paint();
        textPaint.setTypeface(VideoTracksConfig.boldTypeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DensityUtil.dip2px(context5, 12f));
        clipRect = new RectF();
        iconRect = new Rect();
        // mutate gives this view its own drawable state, so setAlpha here does not change other
        // drawables loaded from the same resource.
        icon = context5.getResources().getDrawable(R.mipmap.img_text_edittop).mutate();
        iconWidth = DensityUtil.dip2px(context5, 10f);
        iconHeight = DensityUtil.dip2px(context5, 12f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isSmall) {
            // Because the text is read on each draw, changes to the sticker's text show up on the
            // next frame.
            if (part instanceof AnimTextSticker) {
                // Concatenating with an empty string turns a null sequence into the four-character
                // text "null" rather than a null reference.
                text = ((AnimTextSticker) part).getCharSequence() + "";
                // Removes carriage returns and line feeds so multi-line text draws on one line.
                text = text.replaceAll("[\r\n]", "");
            }

            int cc = canvas.save();
            clipRect.set(location.left, location.top, location.right - DensityUtil.dip2px(context5, 3f), location.bottom);
            canvas.clipRect(clipRect);
            float selectOffset = isSelect ? clipOffset : 0;
            float l = location.left + DensityUtil.dip2px(context5, 8f) + selectOffset;
            float t = location.top + (location.height() - iconHeight) / 2;
            iconRect.set((int) (l), (int) (t), (int) (l) + iconWidth, (int) (t) + iconHeight);
            icon.setBounds(iconRect);
            icon.draw(canvas);
            // Text stays null only when the part is not an AnimTextSticker. In that case only the
            // icon is drawn.
            if (text != null) {
                Rect tbound = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), tbound);
                float startX = location.left - tbound.left + DensityUtil.dip2px(context5, 22f) + selectOffset;
                // Converts the centred text box to a baseline through the negative tbound.top,
                // plus a 2dp drop.
                float endY = location.top + (location.height() - tbound.height()) / 2 - tbound.top + DensityUtil.dip2px(context5, 2f);
                canvas.drawText(text, startX, endY, textPaint);
            }
            canvas.restoreToCount(cc);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        // Fades the text and the mutated icon to match the bar's alpha.
        icon.setAlpha(alpha);
    }

    @Override
    public void setPart(TimeRange part) {
        // No extra state is set here because the text is taken from the part at draw time.
        super.setPart(part);
    }
}
