/*
 * Draws a mute toggle as one of two drawables, chosen by the open/closed audio state, inside a
 * square 28 dp wide. It also hit-tests taps against that square. update must run before draw or
 * isClick, because until then the rectangle and the drawable bounds are empty and no tap can hit.
 * The context is read from VideoTracksConfig.context when the object is built, so that value must
 * be set before construction.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;

public class CloseAudioButton {
    private boolean isOpenAudio = true;
    protected Context context = VideoTracksConfig.context;
    protected int width =  DensityUtil.dip2px(context, 28.0f);
    protected int height =  DensityUtil.dip2px(context, 28.0f);
    private Rect drawPartRect = new Rect();
    private Paint paint = new Paint();

    protected Drawable audioOpen;
    protected Drawable audioClose;


    public CloseAudioButton() {
        paint.setColor(Color.parseColor("#ffffdb75"));
        paint.setStyle(Paint.Style.FILL);
        audioOpen = context.getResources().getDrawable(R.mipmap.img_top_mute);
        audioClose = context.getResources().getDrawable(R.mipmap.img_top_mute_pressed);

    }

    public void draw(Canvas c){

        if(isOpenAudio) {
            audioOpen.draw(c);
        }else{
            audioClose.draw(c);
        }
    }

    public int getWidth() {
        return width;
    }



    /**
     * Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
     */
    public boolean isClick(float x, float y) {

        return drawPartRect.contains((int)x, (int)y);
    }

    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public void setAlpha(int alpha) {
        audioOpen.setAlpha(alpha);
        audioClose.setAlpha(alpha);
    }

    private int rightPadding = DensityUtil.dip2px(context, 0f);
    /**
     * Aligns the button's right edge with right and centres it vertically in the track, e.g. a
     * track 100 px high at top 50 with an 84 px button gives top = 50 + (100 - 84) / 2 = 58.
     */
    public void update(float right, float trackHeight, float topValue) {
        int w = width;
        int h = height;

        int left = (int) (right - (rightPadding + w));
        int top = (int) (topValue + (trackHeight - h) / 2.0f);
        drawPartRect.set(left, top, w + left, h + top);

        audioOpen.setBounds(drawPartRect);
        audioClose.setBounds(drawPartRect);

    }

    public void setOpenAudio(boolean openAudio) {
        isOpenAudio = openAudio;
    }
}
