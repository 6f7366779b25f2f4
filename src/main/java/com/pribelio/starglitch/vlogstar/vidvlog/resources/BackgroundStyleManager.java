/*
 * Builds a fixed, ordered list of background choices whose icons and images come from app assets,
 * and serves them through the WBManager lookups by position or by name. getInstance creates one
 * shared instance from the first Context it gets, and that Context goes to every resource built.
 * The argument shape of each initAssetItem call picks the class: name and icon give a blur entry,
 * two int colors give a gradient, and file names with a BgResType give an image or tile entry.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class BackgroundStyleManager implements WBManager {
	private Context context;
    /**
     * The order here is the order used by getRes(int) and indexOf: 16 entries, with index 0 the
     * plain blur, 1–6 tiles, 7–10 two-color gradients, 11 a tile, and 12–15 the spring tiles.
     */
    private List<WBRes> styleList = new ArrayList<WBRes>();
    
    private BackgroundStyleManager(Context context) {
    	
		this.context = context;

		styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_01.webp"));

        // Several entries share the name bg_51, so getRes(String) for bg_51 returns only index 1,
        // and the later ones are reachable only by index.
        styleList.add(initAssetItem("bg_51","bg/img_bg_1.png","bg/img_bg_1.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51","bg/img_bg_2.png","bg/img_bg_2.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51","bg/img_bg_3.png","bg/img_bg_3.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51","bg/img_bg_4.png","bg/img_bg_4.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51","bg/img_bg_5.png","bg/img_bg_5.png", BgResType.TILE));
        styleList.add(initAssetItem("bg_51","bg/img_bg_6.png","bg/img_bg_6.png", BgResType.TILE));


        // Two int arguments select the start/end overload, so this builds a BgShaderColorImageRes
        // with colorNum left at 0, which draws a two-color gradient; its bgType stays at the IMAGE
        // default.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_02.webp",0xfffc5d7f,0xff6a7fff));
		styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_03.webp",0xff00fae3,0xff3c51ff));
		styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_04.webp",0xffffce3e,0xffff511d));
		styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_05.webp",0xffffa1a1,0xffb072de));

        // This is a tile entry despite its bg_blur name, and a name lookup for bg_blur stops at
        // index 0 before reaching it.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_06.webp","bg/img_bg_style_06.png", BgResType.TILE));

        //图片
        styleList.add(initAssetItem("bg_48","bg/spring_01.jpg","bg/spring_01.jpg", BgResType.TILE));
		styleList.add(initAssetItem("bg_49","bg/spring_02.jpg","bg/spring_02.jpg", BgResType.TILE));
		styleList.add(initAssetItem("bg_50","bg/spring_03.jpg","bg/spring_03.jpg", BgResType.TILE));
		styleList.add(initAssetItem("bg_51","bg/spring_04.jpg","bg/spring_04.jpg", BgResType.TILE));
		
	}
	
	private static BackgroundStyleManager bgImageManager;
    /**
     * Lazily creates the shared instance; a Context passed on any later call is ignored.
     */
    public static BackgroundStyleManager getInstance(Context context) {
        if (bgImageManager == null ) {
        	bgImageManager = new BackgroundStyleManager(context);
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
	@Override
	public int getCount() {
		return styleList.size();
	}

	@Override
	public WBRes getRes(int index) {
		return styleList.get(index);
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}
	/**
	 * List.indexOf compares with equals and gives -1 when res is absent; the index 0 blur entry is
	 * not a BgImageRes, so it cannot be passed here.
	 */
	public int indexOf(BgImageRes res) {
        return styleList.indexOf(res);
    }

    protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType type) {
        BgImageRes temp = null;
        // Only IMAGE yields a plain BgImageRes, while TILE, COLOR and BLUR all yield a
        // BgTileImageRes, which tiles the asset image.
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

	@Override
	public WBRes getRes(String name) {
		WBRes temp = null;
		WBRes res = null;
		for (int i = 0; i < styleList.size(); i++) {
			res = styleList.get(i);
			// A linear scan in which the first exact match wins; a null name makes
			// String.compareTo throw NullPointerException.
			if (res.getName().compareTo(name) == 0) {
				temp = res;
				break;
			}
		}
		return temp;
	}
	/**
	 * Blur entries get only a name and an icon; no image file or BgResType is set.
	 */
	protected BlurBackgroundRes initAssetItem(String name,String iconFileName) {
		BlurBackgroundRes temp = new BlurBackgroundRes();
        temp.setContext(context);
        temp.setName(name);
        temp.setIconFileName(iconFileName);
        temp.setIconType(WBRes.LocationType.ASSERT);
        return temp;
    }
	protected BgImageRes initAssetItem(String name,String iconFileName,int color) {
        BgColorImageRes temp = new BgColorImageRes();
        temp.setContext(context);
        temp.setName(name);
        temp.setColor(color);
        temp.setIconType(WBRes.LocationType.ASSERT);
        temp.setImageType(WBRes.LocationType.ASSERT);
        temp.setIconFileName(iconFileName);
        // Apart from the file-name overload, this is the only overload that sets a BgResType; the
        // gradient overloads leave IMAGE.
        temp.setBgType(BgResType.COLOR);
        return temp;
    }
	protected BgShaderColorImageRes initAssetItem(String name,String iconFileName,int start, int center, int end) {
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
