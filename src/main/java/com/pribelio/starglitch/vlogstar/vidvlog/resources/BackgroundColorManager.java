/*
 * Keeps one shared set of solid background colors, plus builders that turn names, assets and
 * colors into background resources. The private constructor runs once, through getInstance, and
 * fills colorList with 33 color entries named bg_1 to bg_33; callers then read them by index or by
 * name, or look up an entry's index. The WBManager methods work on styleList, which no code here
 * fills, so they report no entries. Every builder copies the kept context into the resource it
 * makes and marks its icon as an asset.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * Solid colors live in colorList, apart from styleList. The order of colorList defines the indices
 * used by getColorRes(int) and indexColorOf.
 */
public class BackgroundColorManager implements WBManager {
	/**
	 * Given to every resource built here; it is the context from the first getInstance call.
	 */
	private Context context;
    /**
     * No method here adds to this list, so it stays empty for the life of the instance.
     */
    private List<WBRes> styleList = new ArrayList<WBRes>();
	private List<WBRes> colorList = new ArrayList<WBRes>();
    
    private BackgroundColorManager(Context context) {
    	
		this.context = context;
		//纯色
        //颜色组
		colorList.add(initAssetItem("bg_1", "",Color.parseColor("#FFFFFF")));
		colorList.add(initAssetItem("bg_2", "",Color.parseColor("#CCCCCC")));
		colorList.add(initAssetItem("bg_3", "",Color.parseColor("#666666")));
		colorList.add(initAssetItem("bg_4", "",Color.parseColor("#000000")));

		// Entries are appended in source order, so bg_5 sits at index 4: getColorRes(4) and
		// getColorRes("bg_5") return the same object, and indexColorOf on it gives 4.
		colorList.add(initAssetItem("bg_5", "",Color.parseColor("#F5CEC4")));
		colorList.add(initAssetItem("bg_6", "",Color.parseColor("#E89D8F")));
		colorList.add(initAssetItem("bg_7", "",Color.parseColor("#D24F53")));
		colorList.add(initAssetItem("bg_8", "",Color.parseColor("#B02324")));

		// Blank lines only group the source; the list itself is flat, so this group starts at
		// index 8.
		colorList.add(initAssetItem("bg_9", "",Color.parseColor("#FFE985")));
		colorList.add(initAssetItem("bg_10", "",Color.parseColor("#FBD735")));
		colorList.add(initAssetItem("bg_11", "",Color.parseColor("#EFAF5E")));
		colorList.add(initAssetItem("bg_12", "",Color.parseColor("#ED793A")));
		colorList.add(initAssetItem("bg_13", "",Color.parseColor("#E83222")));

		colorList.add(initAssetItem("bg_14", "",Color.parseColor("#F9DFE3")));
		colorList.add(initAssetItem("bg_15", "",Color.parseColor("#F09BB4")));
		colorList.add(initAssetItem("bg_16", "",Color.parseColor("#EA5098")));
		colorList.add(initAssetItem("bg_17", "",Color.parseColor("#FB1362")));
		colorList.add(initAssetItem("bg_18", "",Color.parseColor("#D39ED3")));
		colorList.add(initAssetItem("bg_19", "",Color.parseColor("#B856AA")));
		colorList.add(initAssetItem("bg_20", "",Color.parseColor("#A70086")));
		colorList.add(initAssetItem("bg_21", "",Color.parseColor("#610384")));

		colorList.add(initAssetItem("bg_22", "",Color.parseColor("#1498FF")));
		colorList.add(initAssetItem("bg_23", "",Color.parseColor("#335AA6")));
		colorList.add(initAssetItem("bg_24", "",Color.parseColor("#3734EE")));
		colorList.add(initAssetItem("bg_25", "",Color.parseColor("#23027E")));
		colorList.add(initAssetItem("bg_26", "",Color.parseColor("#3CD8FF")));
		colorList.add(initAssetItem("bg_27", "",Color.parseColor("#00698B")));
		colorList.add(initAssetItem("bg_28", "",Color.parseColor("#0A326F")));

		colorList.add(initAssetItem("bg_29", "",Color.parseColor("#80CFB0")));
		colorList.add(initAssetItem("bg_30", "",Color.parseColor("#3D8B7E")));
		colorList.add(initAssetItem("bg_31", "",Color.parseColor("#0C6843")));
		colorList.add(initAssetItem("bg_32", "",Color.parseColor("#3CAF3F")));
		colorList.add(initAssetItem("bg_33", "",Color.parseColor("#4E8C00")));
	}
	
	/**
	 * Created lazily on the first getInstance call and reused for every later call.
	 */
	private static BackgroundColorManager bgImageManager;
    /**
     * The first caller's context is kept and later ones are ignored. This instance is separate
     * from the one in BackgroundStyleManager.
     */
    public static BackgroundColorManager getInstance(Context context) {
        if (bgImageManager == null ) {
        	bgImageManager = new BackgroundColorManager(context);
        }
        return bgImageManager;
    }
    private BgGalleryImageRes initAssetGalleryItem(String name,String iconFileName) {
    	BgGalleryImageRes temp = new BgGalleryImageRes();
    	temp.setContext(context);
        temp.setIconFileName(iconFileName);
        temp.setIconType(WBRes.LocationType.ASSERT);
        return temp;
    }
	/**
	 * Colors are reached through these color methods. getCount and getRes read styleList, which
	 * this constructor leaves empty.
	 */
	public int getColorCount() {
		return colorList.size();
	}

	/**
	 * Valid indices run from 0 to getColorCount() - 1, which is 0 to 32 here; anything else throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public WBRes getColorRes(int index) {
		return colorList.get(index);
	}

	@Override
	public int getCount() {
		// Always 0, so a caller that loops over getCount and getRes sees no entries.
		return styleList.size();
	}

	@Override
	public WBRes getRes(int index) {
		// Because styleList is empty, every index throws IndexOutOfBoundsException.
		return styleList.get(index);
	}

	/**
	 * Always answers false, whatever the name.
	 */
	@Override
	public boolean isRes(String name) {
		return false;
	}
	/**
	 * Returns -1 when res is not in colorList; matching uses equals.
	 */
	public int indexColorOf(BgImageRes res) {
        return colorList.indexOf(res);
    }
	public int indexOf(BgImageRes res) {
        // Searches styleList, so it returns -1 for every argument, including colors held in
        // colorList.
        return styleList.indexOf(res);
    }

    /**
     * Every type except IMAGE becomes a BgTileImageRes drawn as a circle, with the image read from
     * assets.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType type) {
        BgImageRes temp = null;
        // Only IMAGE gives a plain BgImageRes; the requested type is still stored through
        // setBgType on either class.
        if(type == BgResType.IMAGE){
            temp = new BgImageRes();
        }else  {
            temp = new BgTileImageRes();
        }
        temp.setContext(context);
        temp.setName(name);
        temp.setIconFileName(iconFileName);
        temp.setIconType(WBRes.LocationType.ASSERT);
        temp.setBgType(type);
        temp.setImageFileName(imageFileName);
        temp.setImageType(WBRes.LocationType.ASSERT);
        temp.setCircle(true);
        return temp;
    }
	/**
	 * Returns the first exact name match in colorList, or null when none matches. A null name
	 * throws NullPointerException.
	 */
	public WBRes getColorRes(String name) {
		WBRes temp = null;
		WBRes res = null;
		for (int i = 0; i < colorList.size(); i++) {
			res = colorList.get(i);
			// compareTo is zero only for equal strings, so matching is case-sensitive: "BG_1"
			// finds nothing.
			if (res.getName().compareTo(name) == 0) {
				temp = res;
				break;
			}
		}
		return temp;
	}
	@Override
	public WBRes getRes(String name) {
		// With styleList empty the loop never runs, so null comes back for any name, a null name
		// included.
		WBRes temp = null;
		WBRes res = null;
		for (int i = 0; i < styleList.size(); i++) {
			res = styleList.get(i);
			if (res.getName().compareTo(name) == 0) {
				temp = res;
				break;
			}
		}
		return temp;
	}
	protected BlurBackgroundRes initAssetItem(String name,String iconFileName) {
		// Sets only the name and the icon; this kind of resource gets no bg type and no image
		// file.
		BlurBackgroundRes temp = new BlurBackgroundRes();
        temp.setContext(context);
        temp.setName(name);
        temp.setIconFileName(iconFileName);
        temp.setIconType(WBRes.LocationType.ASSERT);
        return temp;
    }
	/**
	 * Every colorList entry is built here as a COLOR-typed BgColorImageRes.
	 */
	protected BgImageRes initAssetItem(String name,String iconFileName,int color) {
        BgColorImageRes temp = new BgColorImageRes();
        temp.setContext(context);
        temp.setName(name);
        temp.setColor(color);
        temp.setIconType(WBRes.LocationType.ASSERT);
        // The image location is set to assets although no image file name is given; the color
        // alone carries the content.
        temp.setImageType(WBRes.LocationType.ASSERT);
        temp.setIconFileName(iconFileName);
        temp.setBgType(BgResType.COLOR);
        return temp;
    }
	protected BgShaderColorImageRes initAssetItem(String name,String iconFileName,int start, int center, int end) {
		// Three-stop gradient: start, center and end colors are stored in that order, and no bg
		// type is set here.
		BgShaderColorImageRes temp = new BgShaderColorImageRes();
        temp.setContext(context);
        temp.setName(name);
        temp.setStartColor(start);
        temp.setCenterColor(center);
        temp.setEndColor(end);
        temp.setIconType(WBRes.LocationType.ASSERT);
        temp.setImageType(WBRes.LocationType.ASSERT);
        temp.setIconFileName(iconFileName);
        return temp;
    }
	protected BgShaderColorImageRes initAssetItem(String name,String iconFileName,int start, int end) {
		// Two-stop form of the builder above; the center color keeps whatever default
		// BgShaderColorImageRes has.
		BgShaderColorImageRes temp = new BgShaderColorImageRes();
        temp.setContext(context);
        temp.setName(name);
        temp.setStartColor(start);
        temp.setEndColor(end);
        temp.setIconType(WBRes.LocationType.ASSERT);
        temp.setImageType(WBRes.LocationType.ASSERT);
        temp.setIconFileName(iconFileName);
        return temp;
    }
	
}
