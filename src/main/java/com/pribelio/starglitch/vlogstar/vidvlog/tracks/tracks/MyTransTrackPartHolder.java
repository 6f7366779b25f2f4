/*
 * Draws the transition marker that sits between video parts on the timeline. The update method
 * decides whether the marker is valid and how big it is, and loads the head transition's icons.
 * The draw method then shows a coloured block in the small form, and in the big form the
 * transition's icon or a fallback drawable. The videoTransition field caches the last head
 * transition seen, so the bitmaps are only fetched again when that transition object changes.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;
import nobo.svideop.videotracks.parttracks.TransitionTrackPart;

public class MyTransTrackPartHolder extends TransitionTrackPart {
    protected Bitmap selectIcon;
    protected Drawable noTrans;
    protected int dip2=1;
    public MyTransTrackPartHolder() {
        this.iconSize= DensityUtil.dp2px(context,18);
        noTrans=context.getResources().getDrawable(R.mipmap.img_top_transitions);
        dip2=DensityUtil.dp2px(context,dip2);
    }

    @Override
    public void setSelect(boolean select) {
        super.setSelect(select);
    }

    @Override
    public void update() {
        // A transition counts as valid only when its video part is at least 1000*2 time units
        // long; shorter parts get no marker at all.
        validTrans = videoPart.getLengthInTime() >= 1000 * 2;
        if (isSmall) {
            this.trackWidth = smallWidth;
            this.trackHeight = smallHeight;
        } else {
            this.trackWidth = bigWidth;
            this.trackHeight = bigHeight;
        }
        // Hidden transitions always use the big size, whatever isSmall says.
        if(hideTrans) {
            this.trackWidth = bigWidth;
            this.trackHeight = bigHeight;
        }
        updateTransIcon();
    }

    @Override
    protected void updateTransIcon() {

        // Compares by reference, so the bitmaps are only reloaded when a different transition
        // object is attached.
        if (videoPart!=null&&videoPart.getHeadTransition()!=videoTransition) {
            videoTransition=videoPart.getHeadTransition();
            if (videoTransition != null) {
                icon =videoTransition.getIconBitmap(VideoTracksConfig.context);
                selectIcon=videoTransition.getSelectBitmap(VideoTracksConfig.context);
            } else {
                icon = null;
                selectIcon=null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if(hideTrans)return;
        if(!validTrans)return;
        drawPartRect.set(location.left, location.top, location.right, location.bottom);
        float radius = DensityUtil.dp2px(context,2);

        if (isSmall) {
            // In the small form, the block's colour shows whether a transition is set, and alpha
            // is set again because setColor replaces it.
            if (videoTransition != null) paint.setColor(Color.parseColor("#3290FF"));
            else paint.setColor(Color.parseColor("#757575"));
            paint.setAlpha(alpha);
            canvas.drawRoundRect(drawPartRect,radius,radius, paint);

        } else {
            paint.setColor(Color.parseColor("#757575"));
        }
        if (!isSmall) {
            // If any bitmap is missing or recycled, reloading is attempted, but this frame still
            // draws the fallback drawable.
            if (icon == null || icon.isRecycled()||selectIcon==null||selectIcon.isRecycled()) {
                updateTransIcon();
                if(isSelect){
                    Rect newBound;
                    // When selected, the fallback is inset by an eighth of the width on each side;
                    // a 48px-wide block gives a 6px inset and a 36px drawing.
                    float shrink=drawPartRect.width()/8;
                    newBound = new Rect((int) (drawPartRect.left+shrink), (int) (drawPartRect.top+shrink), (int) (drawPartRect.right-shrink), (int) (drawPartRect.bottom-shrink));
                    noTrans.setBounds(newBound);
                }else{
                    Rect newBound = new Rect((int) drawPartRect.left+dip2, (int) drawPartRect.top+dip2, (int) drawPartRect.right-dip2, (int) drawPartRect.bottom-dip2);
                    noTrans.setBounds(newBound);
                }
                noTrans.draw(canvas);
            } else {
                int width = iconSize;
                // The icon is scaled to iconSize wide with its aspect kept; a 100 by 50 bitmap
                // with a 54px iconSize is drawn 27px high, centred in the block.
                int height = Math.round((float)(icon.getHeight() * iconSize) / icon.getWidth());

                int left = Math.round(drawPartRect.left + (drawPartRect.width() - width) / 2);
                int top = Math.round(drawPartRect.top + (drawPartRect.height() - height) / 2);
                Rect oldBound = new Rect(0,0, icon.getWidth(),icon.getHeight()), newBound = new Rect(left, top, width+left, height+top);
                canvas.drawBitmap(isSelect?selectIcon:icon, oldBound, newBound, null);
            }
        }

    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // When hidden, the hit box is the part's rectangle moved down 5dp and extended 5dp to the
        // left.
        if(!hideTrans)return super.selectTrackPart(x, y);
        int dip5=DensityUtil.dp2px(context,5);
        drawPartRect.set(location.left, location.top, location.right, location.bottom);
        drawPartRect.top+=dip5;
        drawPartRect.bottom+=dip5;
        drawPartRect.left-=dip5;
        return drawPartRect.contains(x, y);
    }
}
