/*
 * Process-wide catalog of the background choices, built once in the constructor as a fixed ordered
 * list of a blur entry, solid colors, two- and three-color gradients and tiled asset images.
 * Callers read entries by position through getCount and getRes(int), look one up by name, or find
 * an entry's position with indexOf, so the order of the adds fixes each entry's position. Each
 * initAssetItem overload picks the resource class from its argument list and gives the entry the
 * shared context, its name and an asset icon path.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class BgImageManager implements WBManager {
    /**
     * Singleton created on first use; every entry keeps the context of the first caller.
     */
    private static BgImageManager bgImageManager = null;
    private Context context;
    private List<WBRes> resList = new ArrayList<WBRes>();

    /**
     * Only the first call creates the instance and supplies its context; later calls return the
     * same object, and their context argument goes unused.
     */
    public static BgImageManager getInstance(Context context) {
        if (bgImageManager == null) {
            bgImageManager = new BgImageManager(context);
        }
        return bgImageManager;
    }

    private BgImageManager(Context context) {
        this.context = context;
        // Entry 0 is the blur background, built by the two-argument overload without any color or
        // image file.
        resList.add(initAssetItem("bg_blur", "bg_icon/img_01.png"));
        // Single-color entries: the int overload makes a BgColorImageRes of type COLOR, whose
        // bitmap is a 20 by 20 fill of this color, white here and black on the next line.
        resList.add(initAssetItem("bg_1", "bg_icon/img_02.png", Color.parseColor("#FFFFFF")));
        resList.add(initAssetItem("bg_3", "bg_icon/img_04.png", Color.parseColor("#000000")));
        // Tile entries pass the same asset path as both icon and image; because the type is not
        // IMAGE, the four-argument overload creates a BgTileImageRes.
        resList.add(initAssetItem("bg_48", "bg/spring_01.jpg",
                "bg/spring_01.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_49", "bg/spring_02.jpg",
                "bg/spring_02.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_50", "bg/spring_03.jpg",
                "bg/spring_03.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_51", "bg/spring_04.jpg",
                "bg/spring_04.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_47", "bg/n6.webp",
                "bg/n6.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_54", "bg/valentine01.webp",
                "bg/valentine01.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_55", "bg/valentine02.webp",
                "bg/valentine02.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_56", "bg/valentine03.webp",
                "bg/valentine03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_57", "bg/valentine04.webp",
                "bg/valentine04.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_58", "bg/valentine05.webp",
                "bg/valentine05.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_59", "bg/valentine06.webp",
                "bg/valentine06.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_60", "bg/valentine07.webp",
                "bg/valentine07.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_61", "bg/valentine08.webp",
                "bg/valentine08.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_62", "bg/valentine09.webp",
                "bg/valentine09.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_63", "bg/valentine10.webp",
                "bg/valentine10.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_64", "bg/valentine11.webp",
                "bg/valentine11.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_4", "bg_icon/img_05.png", Color.parseColor("#FF3D49")));
        resList.add(initAssetItem("bg_5", "bg_icon/img_06.png", Color.parseColor("#FFEE00")));
        resList.add(initAssetItem("bg_6", "bg_icon/img_07.png", Color.parseColor("#578BFF")));
        resList.add(initAssetItem("bg_7", "bg_icon/img_08.png", Color.parseColor("#00C6FF")));
        resList.add(initAssetItem("bg_8", "bg_icon/img_09.png", Color.parseColor("#EACFD4")));
        resList.add(initAssetItem("bg_9", "bg_icon/img_10.png", Color.parseColor("#F7EADA")));
        resList.add(initAssetItem("bg_10", "bg_icon/img_11.png", Color.parseColor("#CEFFC6")));
        resList.add(initAssetItem("bg_11", "bg_icon/img_12.png", Color.parseColor("#C3CADA")));
        // Two colors select the start/end gradient overload; three colors add a center color.
        resList.add(initAssetItem("bg_13", "bg_icon/img_14.png", Color.parseColor("#ffdde1"), Color.parseColor("#ee9ca7")));
        resList.add(initAssetItem("bg_14", "bg_icon/img_15.png", Color.parseColor("#E2B0FF"), Color.parseColor("#9F44D3")));
        resList.add(initAssetItem("bg_15", "bg_icon/img_16.png", Color.parseColor("#2980B9"), Color.parseColor("#6DD5FA"), Color.parseColor("#FFFFFF")));
        resList.add(initAssetItem("bg_16", "bg_icon/img_17.png", Color.parseColor("#40E0D0"), Color.parseColor("#FF8C00"), Color.parseColor("#FF0080")));
        resList.add(initAssetItem("bg_17", "bg_icon/img_18.png", Color.parseColor("#03001a"), Color.parseColor("#ec38bc"), Color.parseColor("#fdeff9")));
        resList.add(initAssetItem("bg_18", "bg/03.webp",
                "bg/03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_19", "bg/img_easter_bg_03.webp",
                "bg/img_easter_bg_03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_20", "bg/04.webp",
                "bg/04.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_21", "bg/06.webp",
                "bg/06.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_22", "bg/05.webp",
                "bg/05.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_23", "bg/10.webp",
                "bg/10.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_25", "bg/08.webp",
                "bg/08.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_26", "bg/07.webp",
                "bg/07.webp", BgResType.TILE));
    }

    private BgGalleryImageRes initAssetGalleryItem(String name, String iconFileName) {
        BgGalleryImageRes item = new BgGalleryImageRes();
        item.setContext(context);
        item.setIconFileName(iconFileName);
        item.setIconType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * Blur entry: a BlurBackgroundRes with a name and an asset icon, and no image file or color.
     */
    protected BlurBackgroundRes initAssetItem(String name, String iconFileName) {
        BlurBackgroundRes item = new BlurBackgroundRes();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconFileName);
        item.setIconType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * Solid-color entry: the icon and image locations are both ASSERT and the type is COLOR. The
     * color itself is what BgColorImageRes paints into its bitmap.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, int color) {
        BgColorImageRes item = new BgColorImageRes();
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setIconFileName(iconFileName);
        item.setBgType(BgResType.COLOR);
        return item;
    }

    /**
     * Two-stop gradient: only the start and end colors are set on the BgShaderColorImageRes, with
     * no center color.
     */
    protected BgShaderColorImageRes initAssetItem(String name, String iconFileName, int start, int end) {
        BgShaderColorImageRes item = new BgShaderColorImageRes();
        item.setContext(context);
        item.setName(name);
        item.setStartColor(start);
        item.setEndColor(end);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setIconFileName(iconFileName);
        return item;
    }

    /**
     * Three-stop gradient: the same as the two-color overload plus a center color, for example
     * #2980B9 to #6DD5FA to white for bg_15.
     */
    protected BgShaderColorImageRes initAssetItem(String name, String iconFileName, int start, int center, int end) {
        BgShaderColorImageRes item = new BgShaderColorImageRes();
        item.setContext(context);
        item.setName(name);
        item.setStartColor(start);
        item.setCenterColor(center);
        item.setEndColor(end);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setIconFileName(iconFileName);
        return item;
    }

    /**
     * Image entry: IMAGE gets a plain BgImageRes and every other type, such as TILE, gets a
     * BgTileImageRes. All of them are flagged circular and load their image from assets.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType type) {
        BgImageRes item;
        if (type == BgResType.IMAGE) {
            item = new BgImageRes();
        } else {
            item = new BgTileImageRes();
        }
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconFileName);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setBgType(type);
        item.setImageFileName(imageFileName);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setCircle(true);
        return item;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * Looks up by position straight in the list; an index outside 0 to getCount()-1 throws from
     * List.get.
     */
    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    /**
     * Scans the list in order and returns the first entry whose name compares equal to the
     * argument, or null when none matches. For example, "bg_3" finds the black entry at position
     * 2.
     */
    @Override
    public WBRes getRes(String name) {
        WBRes res = null;
        for (int i = 0; i < resList.size(); i++) {
            res = resList.get(i);
            if (res.getName().compareTo(name) == 0) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * Uses the list's equals-based search, so it returns the position of the first matching
     * catalog entry, or -1 when none matches.
     */
    public int indexOf(BgImageRes val) {
        return resList.indexOf(val);
    }
}
