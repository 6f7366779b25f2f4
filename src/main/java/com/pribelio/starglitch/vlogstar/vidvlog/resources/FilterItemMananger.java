/*
 * Holds one shared, lazily built list of thirteen color filters, each a FilterRes that pairs an
 * asset icon, a color and a GPU filter type. The first entry takes its name from a string resource
 * and uses NOFILTER, so index 0 applies no filter; the others use fixed short names. Items are
 * reached only by index, since getRes by name always returns null and isRes always returns false.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;
import android.graphics.Color;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class FilterItemMananger implements WBManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FilterItemMananger itemManager;
    private List<WBRes> resList;


    /**
     * The string resource is resolved once, with this context, so the original filter keeps the
     * name from the language active when the list was first built.
     */
    private FilterItemMananger(Context context) {
        resList = new ArrayList<>();
        resList.add(initAssetsItem(context, context.getString(R.string.filter_original), "filter/icon/edit/original.png",
                Color.parseColor("#f5a623"), GPUFilterType.NOFILTER));
        resList.add(initAssetsItem(context, "D1", "filter/icon/edit/d1.png",
                Color.parseColor("#de866c"), GPUFilterType.TONE_YOUNG));
        resList.add(initAssetsItem(context, "D2", "filter/icon/edit/d2.png",
                Color.parseColor("#ff9bcb"), GPUFilterType.TONE_WARM));
        resList.add(initAssetsItem(context, "D3", "filter/icon/edit/d3.png",
                Color.parseColor("#e4a5c7"), GPUFilterType.TONE_NATURAL));
        resList.add(initAssetsItem(context, "D4", "filter/icon/edit/d4.png",
                Color.parseColor("#d6a388"), GPUFilterType.TONE_ROMANCE));
        resList.add(initAssetsItem(context, "D5", "filter/icon/edit/d5.png",
                Color.parseColor("#ff90bc"), GPUFilterType.TONE_PURE));
        resList.add(initAssetsItem(context, "D6", "filter/icon/edit/d6.png",
                Color.parseColor("#999999"), GPUFilterType.TONE_ONCE));
        resList.add(initAssetsItem(context, "E1", "filter/icon/edit/e1.png",
                Color.parseColor("#ff6b7d"), GPUFilterType.TONE_PINK));
        resList.add(initAssetsItem(context, "E2", "filter/icon/edit/e2.png",
                Color.parseColor("#f5d863"), GPUFilterType.TONE_YELLOW));
        resList.add(initAssetsItem(context, "E3", "filter/icon/edit/e3.png",
                Color.parseColor("#a2bdd8"), GPUFilterType.TONE_HULK));
        resList.add(initAssetsItem(context, "E4", "filter/icon/edit/e4.png",
                Color.parseColor("#7de0bf"), GPUFilterType.TONE_BLUE));
        resList.add(initAssetsItem(context, "E5", "filter/icon/edit/e5.png",
                Color.parseColor("#a4b1a9"), GPUFilterType.DREAM));
        resList.add(initAssetsItem(context, "E6", "filter/icon/edit/e6.png",
                Color.parseColor("#5e595a"), GPUFilterType.MISS));
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static FilterItemMananger getInstance(Context context) {
        if (itemManager == null) {
            itemManager = new FilterItemMananger(context);
        }
        return itemManager;
    }

    /**
     * Sets the item color through setColor and sets no buy name, material or new flag.
     */
    private FilterRes initAssetsItem(Context context, String name, String iconFileName, int color, GPUFilterType type) {
        FilterRes filterRes = new FilterRes();
        filterRes.setContext(context);
        filterRes.setName(name);
        filterRes.setIconType(WBRes.LocationType.ASSERT);
        filterRes.setIconFileName(iconFileName);
        filterRes.setColor(color);
        filterRes.setGpuFilterType(type);
        return filterRes;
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
}
