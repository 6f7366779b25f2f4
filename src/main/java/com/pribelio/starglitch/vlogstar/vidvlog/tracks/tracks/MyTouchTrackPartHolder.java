/*
 * Serves as the base for touchable timeline parts that can be dragged at either end. The location
 * rectangle is the shared state: drag and move callbacks change it and then call updateDrawData,
 * which rebuilds the thumb rectangles and the enlarged hit rectangles that draw and the select
 * methods read. The changeStartTime and changeEndTime methods write times back to a VideoSticker
 * part and keep its length at least minTotalTime. Parts can be drawn in a thin-line form when
 * isSmall is set, or as a rounded bar with thumbs when selected.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.VideoTracksConfig;
import nobo.svideop.videotracks.parttracks.TrackPart;

public class MyTouchTrackPartHolder extends TrackPart {
    /**
     * Shortest allowed length of a sticker, in the same units as its start and end times.
     */
    protected long minTotalTime = 500;
   protected float thumbWidth, thumbHeight, smallHeight, thumbLineHeight;
     /**
      * Horizontal shift applied to a subclass's content while selected, so that it stays visible
      * when the part starts before the visible range.
      */
     protected float iconLeftMagin;



    protected  Context context= VideoTracksConfig.context;


    protected RectF leftThumbRect,rightThumbRect,partTouchRect,leftTouchRect, rightTouchRect;

    protected Paint  paint,smallPaint, thumbPaint, selectPaint,thumbLinePaint;

    protected RectF drawPartRect;

    /**
     * Holds 2 until the constructor turns it into pixels, and then widens the drawn bar on each
     * side.
     */
    int offset=2;

    public MyTouchTrackPartHolder() {
        trackHeight= DensityUtil.dp2px(context, 28);
        leftPadding=rightPadding=DensityUtil.dp2px(context,1);//距离track左右边缘padding值

        thumbWidth= DensityUtil.dp2px(context,14);//左右拉动的标记宽度
        thumbHeight= DensityUtil.dp2px(context,30);//左右拉动的标记高度
        thumbLineHeight=DensityUtil.dp2px(context,10);
        smallHeight=DensityUtil.dp2px(context,6);

        offset=DensityUtil.dp2px(context,offset);//track在放大和缩小的时候 绘制的时候有一个偏移
        paint =new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DensityUtil.dp2px(context,1));

        drawPartRect=new RectF();

        smallPaint =new Paint();
        smallPaint.setStrokeWidth(smallHeight);
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(Color.parseColor("#f58b54"));

        thumbPaint =new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.parseColor("#f58b54"));

        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(DensityUtil.dp2px(context,2));
        selectPaint.setColor(Color.parseColor("#f58b54"));

        thumbLinePaint=new Paint();
        thumbLinePaint.setStyle(Paint.Style.FILL);
        thumbLinePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbLinePaint.setStrokeWidth(DensityUtil.dp2px(context,2));


        partTouchRect =new RectF();
        leftThumbRect =new RectF();
        rightThumbRect =new RectF();
        leftTouchRect =new RectF();
        rightTouchRect =new RectF();


    }

    /**
     * Rebuilds every geometry rectangle from location, so it has to run after any change to
     * location before draw or the select methods are used. Each thumb sits mostly outside the bar
     * and overlaps it by thumbPaddingLeft, which is 1dp plus leftPadding. With the 14dp thumb and
     * 1dp padding, that is 2dp, so the left thumb covers left-12dp to left+2dp.
     */
    private void updateDrawData(){
        float top,bottom;
        top=location.top;
        bottom=location.bottom;
        float actionWidth=DensityUtil.dp2px(context,25);
        float actionNarrowWidth=DensityUtil.dp2px(context,7);
        float actionHeight=DensityUtil.dp2px(context,7);

        float thumbPaddingLeft=DensityUtil.dp2px(context,1)+leftPadding;
        float thumbPaddingRight=thumbPaddingLeft;
        float leftThumbLeft,leftThumbRight,rightThumbLeft,rightThumbRight;
        leftThumbLeft=location.left-thumbWidth+thumbPaddingLeft;
        rightThumbLeft=location.right-thumbPaddingRight;
        leftThumbRight=leftThumbLeft+thumbWidth;
        rightThumbRight=rightThumbLeft+thumbWidth;

        leftThumbRect.set(leftThumbLeft,top,leftThumbRight,bottom);
        rightThumbRect.set(rightThumbLeft,top,rightThumbRight,bottom);

        // The whole-part hit area is the bar grown by 7dp on every side.
        float topOffset = DensityUtil.dp2px(context,7);

        float left,right,touchTop,touchBottom;
        left=location.left-topOffset;
        right=location.right+topOffset;
        top=location.top-topOffset;
        bottom=location.bottom+topOffset;
        partTouchRect.set(left,top,right,bottom);
        // Each thumb's hit area reaches 25dp outward and 7dp inward, and 7dp above and below, so a
        // thumb is easier to grab from outside the bar.
        left=leftThumbRect.left-actionWidth;
        right=leftThumbRect.right+actionNarrowWidth;
        touchTop=leftThumbRect.top-actionHeight;
        touchBottom=leftThumbRect.bottom+actionHeight;
        leftTouchRect.set(left,touchTop,right,touchBottom);
        // Reuses touchTop and touchBottom from the left thumb, which is valid because both thumbs
        // share the same top and bottom.
        left=rightThumbRect.left-actionNarrowWidth;
        right=rightThumbRect.right+actionWidth;
        rightTouchRect.set(left,touchTop,right,touchBottom);
    }



    @Override
    public void changeEndTime(long offsetValue) {
        if(part instanceof VideoSticker){
            VideoSticker videoSticker= (VideoSticker) part;
            long start= videoSticker.getStartTime();
            long after =offsetValue-start;
            if(after<minTotalTime){
                offsetValue=start+minTotalTime;
            }
            videoSticker.setEndTime(offsetValue);
        }
    }

    @Override
    public void changeStartTime(long offsetValue) {
        if(part instanceof VideoSticker){
            VideoSticker videoSticker= (VideoSticker) part;
            long end= videoSticker.getEndTime();
            long after =end-offsetValue;
            if(after<minTotalTime){
                offsetValue=end-minTotalTime;
            }
            videoSticker.setStartTime(offsetValue);
        }
    }



   @Override
    public boolean contains(TrackPart other) {
        double rectLeftValue = location.left-leftPadding, rectRightValue = location.right + rightPadding;
        double otherStartValue = other.getLeftValue(),otherEndValue=other.getRightValue();
        return (rectLeftValue <= otherStartValue && otherStartValue <= rectRightValue) || (rectLeftValue <= otherEndValue && otherEndValue <= rectRightValue)||(otherStartValue<=rectLeftValue&&rectRightValue<=otherEndValue);
    }

    @Override
    public void postTopMobile(float offsetY) {
        // The superclass updates location first, then the hit and thumb rectangles are rebuilt to
        // follow it.
        super.postTopMobile(offsetY);
        updateDrawData();
    }

    @Override
    public void movePart(float absOffsetX, float absOffsetY) {
    }

    @Override
    public void postCenterMobile(float releativeOffsetx, float realativeOffsetY) {
    }

    @Override
    public void postBottomMobile(float offsetY) {
        super.postBottomMobile(offsetY);
        updateDrawData();
    }


    @Override
    public void postLeftThumb(float offsetx) {
        // A move that would put left at or past right is rejected as a whole, not clamped. With
        // left 100 and right 110, an offset of +15 is dropped and location stays the same.
        if(location.left+offsetx<location.right){
            location.left=location.left+offsetx;
            updateDrawData();
        }
    }

    @Override
    public void postRightThumb(float offsetx) {
        if(location.right+offsetx>location.left){
            location.right=location.right+offsetx;
            updateDrawData();
        }

    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // In the thin-line form the body cannot be picked, but the thumb hit areas below still
        // answer.
        if(isSmall)return false;
        else return partTouchRect.contains(x,y);
    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return leftTouchRect.contains(x,y);
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return rightTouchRect.contains(x,y);
    }

    @Override
    public void draw(Canvas canvas) {
        if(isSmall){
            float sy = location.top+location.height()/2;
            // The line runs between the padded edges, and if those cross it collapses to a single
            // point instead of running backwards.
            float sx = location.left+leftPadding+0,ex = location.right-rightPadding-0;
            if ((ex < sx)) ex = sx;
            canvas.drawLine(sx, sy, ex, sy, smallPaint);
        }else {

            float left = location.left+ leftPadding, right = location.right-rightPadding;
            // The bar is never drawn narrower than smallHeight, even when the part is very short.
            if ((right-smallHeight < left))  right = left+smallHeight;
            drawPartRect.set(left-offset,location.top,right+offset,location.bottom);
            float radius = DensityUtil.dp2px(context,2);
            canvas.drawRoundRect(drawPartRect,radius,radius, paint);
        }
        if(isSelect){


            RectF leftRightPadding = new RectF(drawPartRect.left-0, drawPartRect.top,drawPartRect.right+0, drawPartRect.bottom);
            float radius = DensityUtil.dp2px(context,2);
            canvas.drawRoundRect(leftThumbRect,radius,radius,thumbPaint);
            canvas.drawRoundRect(rightThumbRect,radius,radius,thumbPaint);

            // Each thumb gets a vertical grip line of thumbLineHeight, centred on it both across
            // and up-down.
            float leftX = leftThumbRect.left+leftThumbRect.width()/2;
            float leftY = leftThumbRect.top+(leftThumbRect.height()-thumbLineHeight)/2;

            float rightX = rightThumbRect.left+rightThumbRect.width()/2;
            float rightY= rightThumbRect.top+(rightThumbRect.height()-thumbLineHeight)/2;

            canvas.drawLine(leftX,leftY,leftX,leftY+thumbLineHeight,thumbLinePaint);
            canvas.drawLine(rightX,rightY,rightX,rightY+thumbLineHeight,thumbLinePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // The thin-line paint only takes alpha values up to 0xcc, so a higher value leaves its
        // last alpha in place.
        if(alpha<=0xcc) smallPaint.setAlpha(alpha);
        thumbPaint.setAlpha(alpha);
        selectPaint .setAlpha(alpha);
        thumbLinePaint.setAlpha(alpha);
    }

    @Override
    public void setBottomMoblie(float offsetY) {
       this.location.bottom=offsetY;
       this.location.top=offsetY-trackHeight;
    }

    @Override
    public void setTopMobile(float offsetY) {
        this.location.top=offsetY;
        this.location.bottom=offsetY+trackHeight;
    }

    @Override
    public void setVisibleRange(float min, float max) {
        super.setVisibleRange(min,max);
        float left = getLeftValue();
        if(left<visibleStart)
            iconLeftMagin=min-left;
        else
            iconLeftMagin=0;
    }

    @Override
    public void update() {
        super.update();
        updateDrawData();
    }
}
