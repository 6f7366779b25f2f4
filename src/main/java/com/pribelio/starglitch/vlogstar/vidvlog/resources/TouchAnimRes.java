/*
 * An icon resource that also carries a Class reference and loads its icon bitmap from the asset
 * named by iconFileName.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.graphics.Bitmap;

import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import nobo.svideop.lib.resource.WBRes;

public class TouchAnimRes extends WBRes {
    /**
     * Raw, unbounded Class that this class only stores and returns.
     */
    private Class aClass;



    public Class getaClass() {
        return aClass;
    }

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }


    @Override
    public Bitmap getIconBitmap() {
        // Medium phones load the icon at a reduced size.
        if(VideoApplication.isMediumPhone) {
            return BitmapUtil.getImageFromAssets(getResources(), iconFileName, 2);
        }
        return BitmapUtil.getImageFromAssets(getResources(), iconFileName);
    }
}
