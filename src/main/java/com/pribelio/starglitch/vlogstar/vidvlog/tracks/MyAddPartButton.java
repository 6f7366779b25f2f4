/*
 * An add-part button 20 dp square that draws through the base class only when built with isShowAdd
 * true, and otherwise draws nothing.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks;

import android.graphics.Canvas;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.AddVideoButton;

public class MyAddPartButton extends AddVideoButton {
    boolean isShowAdd =false;
    public MyAddPartButton(boolean isShowAdd) {
        this.isShowAdd = isShowAdd;
        width = DensityUtil.dip2px(context,20.0f);
        height = DensityUtil.dip2px(context,20.0f);
    }

    @Override
    public void draw(Canvas c) {
        if(isShowAdd){
            super.draw(c);
        }
    }
}
