/*
 * Groups several TransRes transitions behind one menu slot and presents the current member as if
 * it were that transition. Members are added with addTransRes and setNowRes picks the current one.
 * The overridden getters for the type, icons and icon paths then delegate to that member. Equality
 * is redefined so that a group matches any of its members.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.resource.TransRes;

import nobo.svideop.lib.resource.WBRes;

public class TransGroupRes extends TransRes {
    /**
     * Null until setNowRes is called; while it is null the getters return NONE or null.
     */
    private TransRes nowRes;

    private List<TransRes> transResList=new ArrayList<>();
    public void addTransRes(TransRes res){
        transResList.add(res);
    }

    // A group equals any transition it contains.
    @Override
    public boolean equals(Object obj) {
        // Arguments that are not TransRes, including null, are never equal; members are compared
        // with their own equals.
        if (obj instanceof TransRes){
            for (TransRes res:transResList){
                if (res.equals(obj)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ArrayList.indexOf calls selectRes.equals on each member and returns -1 when none matches.
     */
    public int indexOf(TransRes selectRes) {
        return transResList.indexOf(selectRes);
    }

    public void setNowRes(int index){
        // The index must lie in 0 to getCount() - 1, so calling this on an empty group throws.
        nowRes=transResList.get(index);
    }

    public TransRes getNowRes(){
        return nowRes;
    }


    public int getCount(){
        return transResList.size();
    }

    public TransRes getTransRes(int position){
        if(position<transResList.size())
            return transResList.get(position);
        return null;
    }

    @Override
    public VideoTransition.TransitionType getVideoTransType() {
        TransRes nowRes = this.nowRes;
        if (nowRes!=null){
            return nowRes.getVideoTransType();
        }
        return VideoTransition.TransitionType.NONE;
    }

    @Override
    public Bitmap getIconBitmap() {
        WBRes nowRes = this.nowRes;
        if (nowRes!=null){
            return nowRes.getIconBitmap();
        }
        return null;
    }

    @Override
    public String getIconFileName() {
        WBRes nowRes = this.nowRes;
        if (nowRes!=null){
            return nowRes.getIconFileName();
        }
        return null;
    }

    @Override
    public Bitmap getSelectedIcon() {
        TransRes nowRes = this.nowRes;
        if (nowRes!=null){
            return nowRes.getSelectedIcon();
        }
        return null;
    }

    @Override
    public String getSelectedIconPath() {
        TransRes nowRes = this.nowRes;
        if (nowRes!=null){
            return nowRes.getSelectedIconPath();
        }
        return null;
    }
}
