/*
 * Holds a fixed, ordered list of seven photo animation choices, each pairing a name and an asset
 * icon with the VideoAnimBuilder subclass that produces the effect. getInstance creates one shared
 * instance whose constructor fills the list through initResItem. Callers then read it by position
 * through the WBManager methods, map a builder class back to an index with getIndexOf, and test
 * membership with contains. Name lookup is not supported: isRes answers false and getRes(String)
 * returns null.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.videoanims.LeftTopTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.LeftTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.NoAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.RightBottomTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.RightTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.ZoomBigAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.ZoomMinAnimBuilder;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class PhotoAnimManager implements WBManager {
    /**
     * Shared instance, built with the Context of the first getInstance call; Contexts passed on
     * later calls are ignored.
     */
    private static PhotoAnimManager transManager;

    private List<VideoAnimRes> transResList = new ArrayList<>();

    @Override
    public boolean isRes(String name) {
        return false;
    }

    @Override
    public WBRes getRes(int position) {
        // Positions follow the constructor's insertion order, from 0 to getCount() - 1; any other
        // value makes ArrayList throw IndexOutOfBoundsException.
        return transResList.get(position);
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }

    private PhotoAnimManager(Context context){
        // This order is the order callers see, so index 0 is the no-animation entry that
        // getIndexOf falls back to; every entry gets an empty selected-icon path.
        transResList.add(initResItem(context,"no","videoanims/img_picedit_anim_no.png","", NoAnimBuilder.class));
        transResList.add(initResItem(context,"zoomin","videoanims/img_picedit_anim_zoomin.png","",ZoomBigAnimBuilder.class));
        transResList.add(initResItem(context,"zooout","videoanims/img_picedit_anim_zoomout.png","", ZoomMinAnimBuilder.class));
        transResList.add(initResItem(context,"upright","videoanims/img_picedit_anim_upright.png","", RightBottomTranAnimBuilder.class));
        transResList.add(initResItem(context,"upleft","videoanims/img_picedit_anim_upleft.png","", LeftTopTranAnimBuilder.class));
        transResList.add(initResItem(context,"right","videoanims/img_picedit_anim_right.png","", RightTranAnimBuilder.class));
        transResList.add(initResItem(context,"left","videoanims/img_picedit_anim_left.png","", LeftTranAnimBuilder.class));
    }

    public static PhotoAnimManager getInstance(Context context){
        if (transManager==null){
            transManager=new PhotoAnimManager(context);
        }
        return transManager;
    }

    private VideoAnimRes initResItem(Context context,String name,String path,String selectedPath, Class<? extends VideoAnimBuilder> animClass){
        VideoAnimRes item1=new VideoAnimRes();
        item1.setContext(context);
        item1.setName(name);
        item1.setIconType(WBRes.LocationType.ASSERT);
        item1.setIconFileName(path);
        item1.setSelectedIconPath(selectedPath);
        item1.setAnimClass(animClass);
        return item1;
    }


    @Override
    public int getCount() {
        return transResList.size();
    }

    // Falls back to the first entry when the class is not listed.
    public int getIndexOf(Class<? extends VideoAnimBuilder> animClass){
        // Linear scan comparing each stored builder class with the argument, where the first match
        // wins; for example, LeftTranAnimBuilder.class was added seventh, so it returns 6.
        for (int i=0;i<transResList.size();i++){
            VideoAnimRes item=transResList.get(i);
            if (item.getAnimClass().equals(animClass)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Membership uses the argument's equals against each stored entry, as ArrayList.contains does.
     */
    public boolean contains(WBRes next) {
        return transResList.contains(next);
    }
}
