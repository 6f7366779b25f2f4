/*
 * Provides the sticker menu as an ordered list of eighteen sticker groups, each an asset icon
 * paired with its own VideoStickerManager for one StickerTypeEnum. getInstance builds a single
 * shared instance on first call, and its constructor creates every group and its sticker manager
 * up front. Callers page through groups by position with getCount and getRes(int). Name lookup
 * always fails, since isRes returns false and getRes(String) returns null.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;

import com.pribelio.starglitch.vlogstar.vidvlog.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class StickerMenuManager implements WBManager {
    /**
     * Shared instance, created with the first caller's Context, which every group and its sticker
     * manager then keep.
     */
    private static StickerMenuManager stickerManager;

    private List<StickerGroupRes> groupResList = new ArrayList<>();

    @Override
    public boolean isRes(String name) {
        return false;
    }

    @Override
    public WBRes getRes(int position) {
        // Positions follow the constructor's order, so 0 is the GIPHY group and 1 the DIY group;
        // values outside 0 to getCount() - 1 make ArrayList throw IndexOutOfBoundsException.
        return groupResList.get(position);
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }

    /**
     * Group names are not unique here (group25 and group6 each appear twice), so only the position
     * identifies a group.
     */
    private StickerMenuManager(Context context) {
        groupResList.add(initResItem(context, "group0","stickers/img_giphy_icon.png", StickerTypeEnum.GIPHY));
        groupResList.add(initResItem(context, "group1","stickers/img_diysticker_icon.png", StickerTypeEnum.DIY));
        groupResList.add(initResItem(context, "group22","stickers/icon_group/img_icon_sticker01.png", StickerTypeEnum.EMOJI));
        groupResList.add(initResItem(context, "group31","stickers/icon_group/icon_halloween_3.png", StickerTypeEnum.HALLOWEEN_3));
        groupResList.add(initResItem(context, "group6","stickers/icon_group/ny_3.png", StickerTypeEnum.NY_3));
        groupResList.add(initResItem(context, "group11","stickers/icon_group/20.png", StickerTypeEnum.RAINBOW));
        groupResList.add(initResItem(context, "group25","stickers/icon_group/img_white_icon.png", StickerTypeEnum.WHITE));
        groupResList.add(initResItem(context, "group25","stickers/icon_group/img_summer.png", StickerTypeEnum.SUMMER));
        groupResList.add(initResItem(context, "group27","stickers/icon_group/img_cartoon_arrow.png", StickerTypeEnum.CARTOON_ARROW));
        groupResList.add(initResItem(context, "group28","stickers/icon_group/img_hand_painted_stickers.png", StickerTypeEnum.HAND_PAINTED_STICKERS));
        groupResList.add(initResItem(context, "group29","stickers/icon_group/img_linear_arrow.png", StickerTypeEnum.LINEAR_ARROW));
        groupResList.add(initResItem(context, "group23","stickers/icon_group/img_cartoon.png", StickerTypeEnum.CARTOON));
        groupResList.add(initResItem(context, "group6","stickers/icon_group/img_beach.png", StickerTypeEnum.BEACH));
        groupResList.add(initResItem(context, "group14","stickers/gif_cmoji/icon/09.png", StickerTypeEnum.CMOJI_GIF));
        groupResList.add(initResItem(context, "group24","stickers/icon_group/img_icon_gif03.png", StickerTypeEnum.FONT));
        groupResList.add(initResItem(context, "group15","stickers/icon_group/img_loveday_icon.png", StickerTypeEnum.LOVEDAY_GIF));
        groupResList.add(initResItem(context, "group12","stickers/social_icon/04.png", StickerTypeEnum.SOCIAL_ICON));
        groupResList.add(initResItem(context, "group13","stickers/icon_group/img_travel_icon.png", StickerTypeEnum.TRAVEL));
    }

    public static StickerMenuManager getInstance(Context context){
        if (stickerManager==null){
            stickerManager=new StickerMenuManager(context);
        }
        return stickerManager;
    }

    /**
     * Each call constructs a new VideoStickerManager for the given type, so all eighteen are
     * created when the singleton is first built rather than on first use.
     */
    private StickerGroupRes initResItem(Context context,String name,String path, StickerTypeEnum stickerType){
        StickerGroupRes stickerGroupRes=new StickerGroupRes();
        stickerGroupRes.setContext(context);
        stickerGroupRes.setName(name);
        stickerGroupRes.setIconType(WBRes.LocationType.ASSERT);
        stickerGroupRes.setIconFileName(path);
        stickerGroupRes.setStickerManager(new VideoStickerManager(context,stickerType));
        return stickerGroupRes;
    }


    /**
     * Eighteen, matching the entries added in the constructor.
     */
    @Override
    public int getCount() {
        return groupResList.size();
    }

}
