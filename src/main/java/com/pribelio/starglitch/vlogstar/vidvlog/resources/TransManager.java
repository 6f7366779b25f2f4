/*
 * Builds the ordered list of video transitions and serves it through WBManager by position.
 * getInstance creates one shared instance whose constructor adds plain entries, TransGroupRes
 * groups that bundle related directional variants under one slot, and entries tied to a purchase
 * name. Each entry carries a name, normal and pressed asset icons, and the
 * VideoTransition.TransitionType to apply. Callers use getCount, getRes(int) and contains; name
 * lookups always answer false or null.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.resource.TransRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.buy.BuyMaterialManager;
import nobo.svideop.lib.resource.manager.WBManager;

public class TransManager implements WBManager {
    /**
     * Shared instance, built with the Context of the first getInstance call; Contexts passed on
     * later calls are ignored.
     */
    private static TransManager transManager;

    private List<TransRes> transResList = new ArrayList<>();

    @Override
    public boolean isRes(String name) {
        return false;
    }

    @Override
    public WBRes getRes(int position) {
        // Indexes the ten top-level slots in constructor order, where a group occupies one slot;
        // positions outside 0 to getCount() - 1 make ArrayList throw.
        return transResList.get(position);
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }

    private TransManager(Context context){
        // None comes first, so position 0 means no transition.
        transResList.add(initResItem(context,"None","trans/icon/img_transition_none.png","trans/icon/img_transition_none_pressed.png", VideoTransition.TransitionType.NONE));
        transResList.add(initResItem(context,"fade","trans/icon/img_transition_blend.png","trans/icon/img_transition_blend_pressed.png", VideoTransition.TransitionType.FADE));

        // The two gradient variants share one slot, and the group reports the type and icons of
        // its current member.
        TransGroupRes transGroupRes1 =new TransGroupRes();
        transGroupRes1.addTransRes(initResItem(context,"Black","trans/icon/img_transition_gradient_black.png","trans/icon/img_transition_gradient_black_pressed.png", VideoTransition.TransitionType.GRADIENT_BLACK));
        transGroupRes1.addTransRes(initResItem(context,"White","trans/icon/img_transition_gradient_white.png","trans/icon/img_transition_gradient_white_pressed.png", VideoTransition.TransitionType.GRADIENT_WHITE));
        // Selecting the first member here makes the group show Black's icons and report
        // GRADIENT_BLACK from the start, instead of NONE and null icons.
        transGroupRes1.setNowRes(0);
        transResList.add(transGroupRes1);

        TransGroupRes transGroupRes2 =new TransGroupRes();
        transGroupRes2.addTransRes(initResItem(context,"Pull down","trans/icon/img_transition_pull_down.png","trans/icon/img_transition_pull_down_pressed.png", VideoTransition.TransitionType.WIPE_DOWN));
        transGroupRes2.addTransRes(initResItem(context,"Pull left","trans/icon/img_transition_pull_right.png","trans/icon/img_transition_pull_right_pressed.png", VideoTransition.TransitionType.WIPE_LEFT));
        transGroupRes2.addTransRes(initResItem(context,"Pull right","trans/icon/img_transition_pull_left.png","trans/icon/img_transition_pull_left_pressed.png", VideoTransition.TransitionType.WIPE_RIGHT));
        transGroupRes2.addTransRes(initResItem(context,"Pull up","trans/icon/img_transition_pull_up.png","trans/icon/img_transition_pull_up_pressed.png", VideoTransition.TransitionType.WIPE_UP));
        transGroupRes2.setNowRes(0);
        transResList.add(transGroupRes2);

        TransGroupRes transGroupRes3 =new TransGroupRes();
        transGroupRes3.addTransRes(initResItem(context,"Slide down","trans/icon/img_transition_slide_down.png","trans/icon/img_transition_slide_down_pressed.png", VideoTransition.TransitionType.SLIDE_DOWN));
        transGroupRes3.addTransRes(initResItem(context,"Slide left","trans/icon/img_transition_slide_left.png","trans/icon/img_transition_slide_left_pressed.png", VideoTransition.TransitionType.SLIDE_LEFT));
        transGroupRes3.addTransRes(initResItem(context,"Slide right","trans/icon/img_transition_slide_right.png","trans/icon/img_transition_slide_right_pressed.png", VideoTransition.TransitionType.SLIDE_RIGHT));
        transGroupRes3.addTransRes(initResItem(context,"Slide up","trans/icon/img_transition_slide_up.png","trans/icon/img_transition_slide_up_pressed.png", VideoTransition.TransitionType.SLIDE_UP));
        transGroupRes3.setNowRes(0);
        transResList.add(transGroupRes3);

        // These five use the six-argument initResItem with the purchase name "trans", so each
        // carries a buy material from BuyMaterialManager.
        transResList.add(initResItem(context,"rotate scall","trans/icon/img_transition_01.png","trans/icon/img_transition_01_pressed.png", VideoTransition.TransitionType.CROSS_ZOOM, "trans"));
        transResList.add(initResItem(context,"cross zoom","trans/icon/img_transition_02.png","trans/icon/img_transition_02_pressed.png", VideoTransition.TransitionType.ROTATE_SCALE, "trans"));
        transResList.add(initResItem(context,"mosaic","trans/icon/img_transition_03.png","trans/icon/img_transition_03_pressed.png", VideoTransition.TransitionType.MOSAIC, "trans"));
        transResList.add(initResItem(context,"tran2","trans/icon/img_tran02.png","trans/icon/img_tran02_pressed.png", VideoTransition.TransitionType.DIRECTION_ALWARP, "trans"));
        transResList.add(initResItem(context,"tran3","trans/icon/img_tran03.png","trans/icon/img_tran03_pressed.png", VideoTransition.TransitionType.COLOUR_DISTANCE, "trans"));
    }

    public static TransManager getInstance(Context context){
        if (transManager==null){
            transManager=new TransManager(context);
        }
        return transManager;
    }

    /**
     * No purchase name or buy material is set on these entries, unlike the six-argument variant.
     */
    private TransRes initResItem(Context context,String name,String path,String selectedPath, VideoTransition.TransitionType videoTransType){
        TransRes item1=new TransRes();
        item1.setContext(context);
        item1.setName(name);
        item1.setIconType(WBRes.LocationType.ASSERT);
        item1.setIconFileName(path);
        item1.setSelectedIconPath(selectedPath);
        item1.setVideoTransType(videoTransType);
        return item1;
    }

    // Variant for transitions that must be bought before use.
    private TransRes initResItem(Context context,String name,String path,String selectedPath, VideoTransition.TransitionType videoTransType,String buyName) {
        TransRes item1 = new TransRes();
        item1.setContext(context);
        item1.setName(name);
        item1.setIconType(WBRes.LocationType.ASSERT);
        item1.setIconFileName(path);
        item1.setSelectedIconPath(selectedPath);
        item1.setVideoTransType(videoTransType);
        item1.setBuyName(buyName);
        // The buy material comes from the shared BuyMaterialManager, keyed by the same name stored
        // with setBuyName.
        item1.setBuyMaterial(BuyMaterialManager.getInstance().createBuyMaterial(buyName));
        return item1;
    }

    /**
     * Ten slots (two plain entries, three groups and five purchase entries); group members are not
     * counted separately.
     */
    @Override
    public int getCount() {
        return transResList.size();
    }

    /**
     * ArrayList.contains calls next.equals on each slot, so a TransGroupRes argument matches any
     * slot equal to one of its members, while a plain member is tested with TransRes's own equals
     * against the groups.
     */
    public boolean contains(WBRes next) {
        return transResList.contains(next);
    }
}
