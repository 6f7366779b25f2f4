/*
 * Draws a video clip on the timeline with an extra outline around it, at a fixed 45dp height. The
 * outline's width and opacity follow the selection state: 2dp at full alpha when selected, 1dp at
 * alpha 127 otherwise. The createTransTrack method makes the transitions between clips use
 * MyTransTrackPartHolder, and setHideTrans keeps a local copy of the flag before passing it on.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.parttracks.TransitionTrackPart;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;

public class MyVideoTrackPartHolder extends VideoPartTrack {
    private Paint selectPaints;
    private int dip1;
    private Paint paintBg;
    boolean hideTrans=false;
    public MyVideoTrackPartHolder() {
        trackHeight = DensityUtil.dp2px(context, 45);
        // The superclass selection stroke widths are set to zero, so the only selection outline is
        // the one drawn by this class.
        this.selectStrokeWidth=0;
        this.graySelectStrokeWidth=0;
        selectPaints=new Paint();
        selectPaints.setStyle(Paint.Style.STROKE);
        selectPaints.setStrokeWidth(DensityUtil.dp2px(context,2));
        selectPaints.setColor(Color.parseColor("#ffffc831"));
        dip1=DensityUtil.dp2px(context,1);
        paintBg=new Paint();
        paintBg.setColor(Color.parseColor("#ffffc831"));
        paintBg.setStyle(Paint.Style.FILL);
        // Sets the outline to match whatever isSelect holds at construction, using the same rule
        // as setSelect.
        if(isSelect){
            selectPaints.setAlpha(255);
            selectPaints.setStrokeWidth(DensityUtil.dp2px(context,2));
        }else{
            selectPaints.setAlpha(255/2);
            selectPaints.setStrokeWidth(dip1);
        }
    }

    @Override
    public float getTrackHeight() {
        // Recomputed on every call, and it does not read the trackHeight field.
        return  DensityUtil.dp2px(context,45);
    }

    @Override
    protected TransitionTrackPart createTransTrack() {
        return new MyTransTrackPartHolder();
    }
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The outline is drawn after super.draw so it sits on top of the clip, using the
        // drawPartRect that the superclass drawing leaves behind.
        canvas.drawRect(drawPartRect,selectPaints);
    }
    @Override
    public void setHideTrans(boolean hideTrans) {
        this.hideTrans=hideTrans;
        super.setHideTrans(hideTrans);
    }

    @Override
    public void setSelect(boolean select) {
        super.setSelect(select);
        if(select){
            selectPaints.setAlpha(255);
            selectPaints.setStrokeWidth(DensityUtil.dp2px(context,2));
        }else{
            selectPaints.setAlpha(255/2);
            selectPaints.setStrokeWidth(dip1);
       }
    }

    public void setSelectHide(){
        // Sets the outline colour back to the same value the constructor uses.
        selectPaints.setColor(Color.parseColor("#ffffc831"));
    }


    public void setSmallPadding(int smallPadding) {
        this.smallPadding = smallPadding;
    }

    public void setLeftDefaultPadding(int leftDefaultPadding) {
        this.leftDefaultPadding = leftDefaultPadding;
    }
}
