/*
 * Draws a text sticker's block on the timeline as a rounded bar with an icon and the sticker's
 * text. It reuses the touch, thumb and time-clamping behaviour of MyTouchTrackPartHolder and only
 * changes the colours and the track height and adds the icon-and-text layer. The text is reread
 * from the part on every draw, and when the bar is selected its icon and text move right by
 * iconLeftMagin, which setVisibleRange keeps up to date.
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

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;

public class MyTextTrackPart extends MyTouchTrackPartHolder {
    protected Context context=VideoTracksConfig.context;
    private Drawable textIcon;
    private Rect iconRect;
    private String text;
    private Paint textPaint;
    private int iconWidth;
    private int iconHeight;
    private RectF clipRect;
    public MyTextTrackPart() {
        super();
        paint.setColor(Color.parseColor("#a34a28"));
        thumbLinePaint.setColor(Color.parseColor("#a34a28"));
        smallPaint.setColor(Color.parseColor("#CCFFA8A8"));
        textPaint=new Paint();
        textPaint.setTypeface(VideoTracksConfig.boldTypeface);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(DensityUtil.dp2px(context,12));
        clipRect=new RectF();
        iconRect=new Rect();
        // The icon is drawn at a fixed 10dp by 12dp size, set just below, whatever its intrinsic
        // size is.
        textIcon = context.getResources().getDrawable(R.mipmap.img_text_edittop);
        iconWidth = DensityUtil.dp2px(context, 10);
        iconHeight = DensityUtil.dp2px(context, 12);
        // Overrides the 28dp height set by the parent constructor, which has already run.
        this.trackHeight= DensityUtil.dp2px(context,30);
    }

    /**
     * Ignores the argument and always passes false, so a text part never switches to the thin-line
     * form and always draws its icon and text.
     */
    public void setSmall(boolean small) {
        super.setSmall(false);

    }

    public void setPart(TimeRange part) {
        super.setPart(part);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The icon and text are drawn only in the full form; in the thin-line form only the
        // parent's line is drawn.
        if(!isSmall){
            // If the part is not an AnimTextSticker, the text from an earlier draw is kept.
            if(part instanceof AnimTextSticker){
                text=((AnimTextSticker) part).getCharSequence()+"";
                // Line breaks are removed so that multi-line text is drawn as one baseline run.
                text=text.replaceAll("[\r\n]","");
            }

            int drawLayer = canvas.save();
            // The clip ends 3dp before the right edge, so long text is cut off inside the bar
            // instead of spilling over the right thumb.
            clipRect.set(location.left,location.top,location.right-DensityUtil.dp2px(context,3),location.bottom);
            canvas.clipRect(clipRect);
            float left,top;
            // The icon is placed 8dp in from the left edge, and when selected it is pushed further
            // by iconLeftMagin so it stays next to the visible start.
            left = location.left+ (isSelect ? DensityUtil.dp2px(context,8)+iconLeftMagin: DensityUtil.dp2px(context,8));
            top = location.top + (location.height()-iconHeight)/2;
            iconRect.set((int)left,(int)top,(int)left+this.iconWidth,(int)top+iconHeight);
            textIcon.setBounds(iconRect);
            textIcon.draw(canvas);
            if(text!=null){
                Rect textBounds = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
               // Subtracting textBounds.left lines up the glyphs' real left edge 22dp past the
               // bar's left, which is 4dp after the 10dp icon that starts at 8dp.
               float  textLeft = (location.left - textBounds.left +DensityUtil.dp2px(context,22)+ (isSelect ? iconLeftMagin: 0));
               // textBounds.top is negative (distance above the baseline), so subtracting it turns
               // the vertically centred top of the bounds into a baseline y; the 2dp is added as
               // an extra downward nudge.
               float textTop = location.top + (location.height() - textBounds.height()) / 2 - (textBounds.top)+DensityUtil.dp2px(context,2);
                canvas.drawText(text,textLeft,textTop,textPaint);
            }


            // Restoring to the saved count removes the clip, so later parts are drawn unclipped.
            canvas.restoreToCount(drawLayer);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        textIcon.setAlpha(alpha);
    }
}
