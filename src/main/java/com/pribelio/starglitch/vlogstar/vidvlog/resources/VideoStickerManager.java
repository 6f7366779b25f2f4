/*
 * Builds the sticker list for one sticker category from the app's asset folders and serves it by
 * position through the WBManager interface. The constructor picks a loader from the category: GIF
 * categories pair files from the "icon" and "gif" subfolders of stickers/<dir>, and image
 * categories turn each file in stickers/<group> into one entry. Each entry's show width is a
 * fraction of the screen width, a sixth by default and a third for LIGHT_GIF, THUG_LIFE_GIF and
 * FIRE. The list is filled only during construction; getCount and getRes(int) read it, while the
 * name-based lookups never find anything.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;

import com.pribelio.starglitch.vlogstar.vidvlog.type.StickerTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoStickerManager implements WBManager {
    private Context context;
    /**
     * Filled once by the constructor in folder-listing order, so a sticker's position here is the
     * index callers pass to getRes(int).
     */
    private List<VideoStickerRes> stickerResList;

    private StickerTypeEnum type;

    public StickerTypeEnum getType() {
        return type;
    }




    /**
     * Types are compared by identity, and a type that matches no branch leaves the list empty, so
     * getCount returns 0; for image categories the string passed is both the asset folder name and
     * the group name.
     */
    public VideoStickerManager(Context context, StickerTypeEnum stype) {
        this.context = context;
        stickerResList = new ArrayList<>();
        this.type = stype;
        if(type == StickerTypeEnum.SYMBOL){
            loadGifSticker("symbol", "gif_symbol");
        }else if(type == StickerTypeEnum.FONT){
            loadGifSticker("font", "gif_font");
        }else if(type == StickerTypeEnum.EMOJI){
            loadImageSticker("emoji");
        }else if(type == StickerTypeEnum.SUMMER){
            loadImageSticker("summer");
        }else if(type == StickerTypeEnum.CARTOON_ARROW){
            loadImageSticker("cartoon_arrow");
        }else if(type == StickerTypeEnum.HAND_PAINTED_STICKERS){
            loadImageSticker("hand_painted_stickers");
        }else if(type == StickerTypeEnum.LINEAR_ARROW){
            loadImageSticker("linear_arrow");
        }else if(type == StickerTypeEnum.CARTOON){
            loadImageSticker("cartoon");
        }else if(type == StickerTypeEnum.BEACH){
            loadImageSticker("beach");
        }else if(type == StickerTypeEnum.EMOJI_GIF){
            loadGifSticker("emoji_gif", "gif_emoji");
        }else if(type == StickerTypeEnum.GMOJI_GIF){
            loadGifSticker("gmoji_gif", "gif_gmoji");
        }else if(type == StickerTypeEnum.LIGHT_GIF){
            // A third of the screen width instead of the default sixth, e.g. a 1080 px screen
            // gives 360 rather than 180.
            loadGifSticker("light_gif", "gif_light",Math.round(DensityUtil.screenWidth(context)/3.0f));
        }else if(type == StickerTypeEnum.THUG_LIFE_GIF){
            loadGifSticker("thug_life_gif", "gif_thug_life",Math.round(DensityUtil.screenWidth(context)/3.0f));
        }else if(type == StickerTypeEnum.FIRE){
            loadImageSticker("fire",Math.round(DensityUtil.screenWidth(context)/3.0f));
        }else if(type == StickerTypeEnum.CMOJI_GIF){
            loadGifSticker("cmoji_gif", "gif_cmoji");
        }else if(type == StickerTypeEnum.LOVEDAY_GIF){
            loadGifSticker("loveday_gif", "gif_loveday");
        }else if(type == StickerTypeEnum.LOVEDDY_1){
            loadImageSticker("loveday_1");
        }else if(type == StickerTypeEnum.PMOJI){
            loadImageSticker("pmoji");
        }else if(type == StickerTypeEnum.QMOJI_GIF){
            loadGifSticker("qmoji_gif", "gif_qmoji");
        }else if(type == StickerTypeEnum.RAINBOW){
            loadImageSticker("rainbow");
        }else if(type == StickerTypeEnum.SOCIAL_ICON){
            loadImageSticker("social_icon");
        }else if(type == StickerTypeEnum.TRAVEL){
            loadImageSticker("travel");
        }else if (type == StickerTypeEnum.NY_1){
            loadImageSticker("ny_1");
        } else if (type == StickerTypeEnum.NY_2){
            loadImageSticker("ny_2");
        } else if (type == StickerTypeEnum.NY_3){
            loadImageSticker("ny_3");
        } else if (type == StickerTypeEnum.PIGYEAR_1){
            loadImageSticker("bigyear_1");
        } else if (type == StickerTypeEnum.PIGYEAR_2){
            loadImageSticker("bigyear_2");
        } else if (type == StickerTypeEnum.VALENTINE_1){
            loadImageSticker("valentine_1");
        } else if (type == StickerTypeEnum.VALENTINE_2){
            loadImageSticker("valentine_2");
        } else if (type == StickerTypeEnum.SPRING){
            loadImageSticker("spring");
        } else if (type == StickerTypeEnum.HALLOWEEN_1){
            loadImageSticker("halloween_1");
        } else if (type == StickerTypeEnum.HALLOWEEN_2){
            loadImageSticker("halloween_2");
        } else if (type == StickerTypeEnum.HALLOWEEN_3){
            loadImageSticker("halloween_3");
        } else if (type == StickerTypeEnum.WHITE){
            loadGifSticker("white_gif", "gif_white");
        }
    }



    /**
     * Picks WebP when the full asset path contains "webp" anywhere, folder names included, and GIF
     * otherwise; in both cases the icon is a separate asset file given by iconPath.
     */
    private VideoStickerRes initResItem(Context context, String groupName, String name, String iconPath, String path, int t){
        if(path.contains("webp")){
            WebpStickerRes res = new WebpStickerRes();
            res.setContext(context);
            res.setName(name);
            res.setGroupName(groupName);
            res.setWebpPath(path);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setIconFileName(iconPath);
            res.setShowWidth(t);
            return res;
        }else {
            GifStickerRes res = new GifStickerRes();
            res.setContext(context);
            res.setName(name);
            res.setGroupName(groupName);
            res.setGifPath(path);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setIconFileName(iconPath);
            res.setShowWidth(t);
            return res;
        }

    }



    /**
     * Image stickers have no separate icon: the single asset file given by imgFileName is the
     * sticker image.
     */
    private VideoStickerRes initResItem(Context context, String groupName, String name, String imgFileName, int t){
        ImgStickerRes res = new ImgStickerRes();
        res.setContext(context);
        res.setName(name);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setImageFileName(imgFileName);
        res.setGroupName(groupName);
        res.setShowWidth(t);
        return res;
    }

    private void loadGifSticker(String groupName, String dir){

        // Default width is the screen width divided by 6 and rounded, e.g. 1080 / 6 = 180, or 1000
        // / 6 = 166.67, which rounds to 167.
        loadGifSticker(groupName, dir,
                Math.round(DensityUtil.screenWidth(context)/6.0f));
    }

    private void loadGifSticker(String groupName, String dir, int t){
        try {
            // Icons and animations are paired by listing position, so the icon folder must list at
            // least as many entries as the gif folder, in matching order.
            String[] icon_list = context.getAssets().list("stickers" + "/" +dir+  "/icon");
            String[] gif_list = context.getAssets().list("stickers" + "/" +dir+  "/gif");
            // index always equals i, so entries are named "<group>_0", "<group>_1" and so on.
            int index = 0;
            for(int i = 0; i < gif_list.length; i ++){
                String icon_file = icon_list[i];
                String gif_file = gif_list[i];
                // The group gets a "gif_" prefix, so the "symbol" category yields group
                // "gif_symbol" and names "symbol_0", "symbol_1", and so on.
                VideoStickerRes res = initResItem(context, "gif_" + groupName,groupName+"_"+index,"stickers"+"/"+dir+"/icon"+"/"+icon_file,"stickers"+"/"+dir+"/gif"+"/"+gif_file, t);
                stickerResList.add(res);
                index ++;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadImageSticker(String groupName){

        loadImageSticker(groupName, Math.round(DensityUtil.screenWidth(context)/6.0f));
    }

    private void loadImageSticker(String groupName, int t){
        try {
            String[] file_list = context.getAssets().list("stickers" + "/" +groupName);
            for(String file:file_list){
                VideoStickerRes res = initResItem(context, groupName,groupName+"_"+file,"stickers"+"/"+groupName+"/"+file, t);
                stickerResList.add(res);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return stickerResList.size();
    }

    /**
     * No name lookup is supported: isRes always answers false and getRes(String) always returns
     * null.
     */
    @Override
    public boolean isRes(String s) {
        return false;
    }

    /**
     * Valid indexes run from 0 to getCount() - 1; other values make the list throw
     * IndexOutOfBoundsException.
     */
    @Override
    public WBRes getRes(int i) {
        return stickerResList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }
}
