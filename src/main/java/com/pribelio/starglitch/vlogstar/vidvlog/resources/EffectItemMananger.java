/*
 * Holds one shared, lazily built list of effect items: GPU filter effects as FilterRes and
 * opening, film and closing frames as FrameRes, each with an icon read from app assets. The
 * constructor adds them in a fixed order through overloaded builders. The overload picked by the
 * argument types decides the item kind, whether it is marked new, and whether it gets a buy name,
 * color and BuyMaterial. Callers use getInstance, then getCount and getRes by index; getRes by
 * name always returns null and isRes always returns false.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.buy.BuyMaterial;
import nobo.svideop.lib.resource.buy.BuyMaterialManager;
import nobo.svideop.lib.resource.manager.WBManager;

public class EffectItemMananger implements WBManager {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static EffectItemMananger itemManager;
    private List<WBRes> resList;

    /**
     * The order of these calls is the index order that getRes exposes. A GPUFilterType argument
     * selects a FilterRes builder and a String frame path selects a FrameRes builder; adding a buy
     * name and color also attaches a BuyMaterial. initAssetsItem calls leave the new flag unset,
     * while the initNewAssetsItem calls here set it.
     */
    private EffectItemMananger(Context context) {
        resList = new ArrayList<>();
        resList.add(initAssetsItem(context, "Rainbow", "effect/icon/img_effect_rainbow.webp", GPUFilterType.VIDEO_RAINBOW));
        resList.add(initAssetsItem(context,"duoTone", "effect/icon/img_effect_duotone.webp", GPUFilterType.VIDEO_DUOTONE));
        // Both opening frames pass buy_Frame as their buy name and the same icon color.
        resList.add(initNewAssetsItem(context, "Opening1", "frame/icon/opening2.webp", "open2_screen", "buy_Frame", Color.parseColor("#E80F0F")));
        resList.add(initNewAssetsItem(context, "Opening2", "frame/icon/opening1.webp", "open_screen", "buy_Frame", Color.parseColor("#E80F0F")));
        // Free frames: only an icon and a frame path, with no buy name, color or material.
        resList.add(initNewAssetsItem(context, "MovieSense", "frame/icon/moviesense.webp", "film_screen"));
        resList.add(initNewAssetsItem(context, "Closing1", "frame/icon/closing1.webp", "close_screen"));
        resList.add(initNewAssetsItem(context, "Closing2", "frame/icon/closing2.webp", "close2_screen"));
        // New-marked filter effects start here; those given a buy name and color go through the
        // paid six-argument FilterRes builder.
        resList.add(initNewAssetsItem(context, "Blood", "effect/icon/img_blood.webp", GPUFilterType.RED_COLOR_INVERT, "buy_effect", Color.parseColor("#50E3C2")));
        resList.add(initNewAssetsItem(context, "Light", "effect/icon/img_light.webp", GPUFilterType.LIGHTNING, "buy_effect", Color.parseColor("#50E3C2")));
        resList.add(initNewAssetsItem(context, "Rgb", "effect/icon/img_rgb.webp", GPUFilterType.VIDEO_GLITCHER));
        resList.add(initNewAssetsItem(context, "Scanlines", "effect/icon/img_scanlines.webp", GPUFilterType.VIDEO_SCANLINES));
        resList.add(initNewAssetsItem(context, "Sobble", "effect/icon/img_sobble.webp", GPUFilterType.VIDEO_WOBBLE));
        resList.add(initNewAssetsItem(context, "Spooky", "effect/icon/img_spooky.webp", GPUFilterType.SPOOKY, "buy_effect", Color.parseColor("#E80F0F")));
        resList.add(initNewAssetsItem(context, "Wave", "effect/icon/img_wave.webp", GPUFilterType.WARP_RGB, "buy_effect", Color.parseColor("#FF6600")));
        // From here items use initAssetsItem, so none are marked new; those with a buy name use
        // the paid overload documented below.
        resList.add(initAssetsItem(context, "4 grid", "effect/icon/img_effects_4grid.webp", GPUFilterType.FOUR_GRID));
        resList.add(initAssetsItem(context, "Bad TV", "effect/icon/img_effects_bad_tv.webp", GPUFilterType.VIDEO_BAD_TV, "buy_filter", Color.parseColor("#FF6600")));
        resList.add(initAssetsItem(context, "Ink", "effect/icon/img_effects_ink.webp", GPUFilterType.VIDED_MEIT, "buy_filter", Color.parseColor("#F6E072")));
        resList.add(initAssetsItem(context, "Invert", "effect/icon/img_effects_invert.webp", GPUFilterType.VIDEO_INVERT));
        resList.add(initAssetsItem(context, "Shake", "effect/icon/img_effects_shake.webp", GPUFilterType.VIDEO_SHADER));
        resList.add(initAssetsItem(context, "Sobel1", "effect/icon/img_effects_sobel1.webp", GPUFilterType.VIDEO_SOBELW_EDGE));
        resList.add(initAssetsItem(context, "Spotlight", "effect/icon/img_effects_spotinght.webp", GPUFilterType.SPOTLIGHT));
        resList.add(initAssetsItem(context, "Zoom", "effect/icon/img_effects_zoom.webp", GPUFilterType.SCALE_ANIM, "buy_filter", Color.parseColor("#50E3C2")));
        resList.add(initAssetsItem(context,"duoTone2", "effect/icon/img_effect_duotone2.webp", GPUFilterType.VIDEO_GRAY));
        resList.add(initAssetsItem(context, "Disco", "effect/icon/img_effect_disco.webp", GPUFilterType.DISCO));
        resList.add(initAssetsItem(context, "Glitch", "effect/icon/img_effect_2.webp", GPUFilterType.VIDEO_RGB));
        resList.add(initAssetsItem(context, "3 grid", "effect/icon/img_effect_3grid.webp", GPUFilterType.THREE_GRID_FILTER, "buy_filter", Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context, "Blur", "effect/icon/img_effect_blur.webp", GPUFilterType.VIDEO_BLUR, "buy_filter", Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "SwirlB", "effect/icon/img_effect_swirlb.webp", GPUFilterType.VIDEO_SWIRL_BULGE_ANIM, "buy_filter", Color.parseColor("#ff6b7d")));
        resList.add(initAssetsItem(context, "Psychedlic", "effect/icon/img_effect_psychedelic.webp", GPUFilterType.PSYCHEDLIC));
        resList.add(initAssetsItem(context, "Screen", "effect/icon/img_effect_4.webp", GPUFilterType.SCREEN));
        resList.add(initAssetsItem(context, "Burr", "effect/icon/img_effect_5.webp", GPUFilterType.BURR));
    }

    /**
     * Only the first call's context is used and stored in every item. Later calls return the same
     * list whatever context they pass.
     */
    public static EffectItemMananger getInstance(Context context) {
        if (itemManager == null) {
            itemManager = new EffectItemMananger(context);
        }
        return itemManager;
    }

    /**
     * Free filter that is not marked new: an asset icon and a GPU filter type, with no buy name,
     * material or color.
     */
    private FilterRes initAssetsItem(Context context, String name, String iconFileName, GPUFilterType gpuFilterType) {
        FilterRes filterRes = new FilterRes();
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setGpuFilterType(gpuFilterType);
        return filterRes;
    }

    /**
     * Same as the four-argument initAssetsItem, but it also marks the item as new.
     */
    private FilterRes initNewAssetsItem(Context context, String name, String iconFileName, GPUFilterType gpuFilterType) {
        FilterRes filterRes = new FilterRes();
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIsNewValue(true);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setGpuFilterType(gpuFilterType);
        return filterRes;
    }

    /**
     * Uses List.contains, so the result follows the items' equals method.
     */
    public boolean contains(WBRes wbRes) {
        return resList.contains(wbRes);
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    /**
     * A paid filter that is not marked new. The buy name is stored on the item and also passed to
     * BuyMaterialManager to get its BuyMaterial. Items with the same buy name, such as
     * "buy_filter", share one material, so unlocking one unlocks them all. The color is stored
     * through setColorIcon.
     */
    private FilterRes initAssetsItem(Context context, String name, String iconFileName, GPUFilterType gpuFilterType,
                                     String buyName, int color) {
        FilterRes filterRes = new FilterRes();
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setGpuFilterType(gpuFilterType);
        filterRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        filterRes.setColorIcon(color);
        filterRes.setBuyMaterial(buyMaterial);
        return filterRes;
    }

    /**
     * Free animation item marked new. It stores the given class in place of a filter type or frame
     * path.
     */
    private TouchAnimRes initNewAssetsItem(Context context, String name,
                                                                              String iconFileName, Class<?> aClass) {
        TouchAnimRes touchAnimRes = new TouchAnimRes();
        touchAnimRes.setContext(context);
        touchAnimRes.setName(name);
        touchAnimRes.setaClass(aClass);
        touchAnimRes.setIconFileName(iconFileName);
        touchAnimRes.setIconType(WBRes.LocationType.ASSERT);
        touchAnimRes.setIsNewValue(true);
        return touchAnimRes;
    }

    /**
     * Paid frame marked new: the four-argument frame builder plus a buy name, the BuyMaterial
     * created for it and the icon color.
     */
    private FrameRes initNewAssetsItem(Context context, String name, String iconFileName, String framePath, String buyName, int color) {
        FrameRes frameRes = new FrameRes();
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setIconFileName(iconFileName);
        frameRes.setFramePath(framePath);
        frameRes.setIsNewValue(true);
        frameRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        frameRes.setColorIcon(color);
        frameRes.setBuyMaterial(buyMaterial);
        return frameRes;
    }

    /**
     * Free frame marked new: an asset icon and the frame path, with no buy name or material.
     */
    private FrameRes initNewAssetsItem(Context context, String name, String iconFileName, String framePath) {
        FrameRes frameRes = new FrameRes();
        frameRes.setContext(context);
        frameRes.setName(name);
        frameRes.setIconType(WBRes.LocationType.ASSERT);
        frameRes.setIconFileName(iconFileName);
        frameRes.setFramePath(framePath);
        frameRes.setIsNewValue(true);
        return frameRes;
    }

    /**
     * Paid filter that differs from the six-argument initAssetsItem only by setting the new flag.
     */
    private FilterRes initNewAssetsItem(Context context, String name, String iconFileName, GPUFilterType gpuFilterType, String buyName, int color) {
        FilterRes filterRes = new FilterRes();
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setGpuFilterType(gpuFilterType);
        filterRes.setIsNewValue(true);
        filterRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        filterRes.setColorIcon(color);
        filterRes.setBuyMaterial(buyMaterial);
        return filterRes;
    }

    /**
     * Paid animation item. Unlike the other initNewAssetsItem builders, it sets the new flag to
     * false.
     */
    private TouchAnimRes initNewAssetsItem(Context context, String name, String iconFileName, Class<?> aClass, String buyName, int color) {
        TouchAnimRes filterRes = new TouchAnimRes();
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setaClass(aClass);
        filterRes.setIconFileName(iconFileName);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIsNewValue(false);
        filterRes.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        filterRes.setColorIcon(color);
        filterRes.setBuyMaterial(buyMaterial);
        return filterRes;
    }
}
