/*
 * Represents a background whose icon and image can be read from app assets, using smaller decodes
 * on devices flagged by VideoApplication.isLowPhone and leaving other location types to
 * BackgroundRes. createMemento and restoreFromMemento save and reapply the name, image location,
 * BgResType and showName through a BgImageMemento.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.graphics.Bitmap;

import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.mementos.BgImageMemento;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import nobo.svideop.lib.resource.WBRes;

public class BgImageRes extends BackgroundRes {
	/**
	 * Defaults to IMAGE; changing it later does not change the object's class, which
	 * BackgroundStyleManager picks at creation.
	 */
	private BgResType bgType = BgResType.IMAGE;

	private String showName;
	public BgImageRes() {
	}

	public BgResType getBgType() {
		return bgType;
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}

	@Override
	public Bitmap getIconBitmap() {
		Bitmap bitmap = null;
        if(getIconType() == WBRes.LocationType.ASSERT) {
        	if(VideoApplication.isLowPhone){
				// Low-end devices use the getImageFromAssets overload that takes the extra
				// argument 2.
				bitmap = BitmapUtil.getImageFromAssets(getResources(), getIconFileName(), 2);
			}else{
				bitmap = BitmapUtil.getImageFromAssets(getResources(), getIconFileName());
			}
        }else{
        	bitmap = super.getIconBitmap();
        }
        return bitmap;
	}

	@Override
	public ObjectMemento createMemento() {
		// Icon fields are not stored in the memento.
		BgImageMemento bim = new BgImageMemento();
		bim.setName(getName());
		bim.setFitType(getFitType());
		bim.setImageFileName(getImageFileName());
		bim.setImageType(getImageType());
		bim.setBgType(bgType);
        bim.setShowName(showName);
		return bim;
	}

	@Override
	public void restoreFromMemento(ObjectMemento originatorMemento) {
		// Any other memento type leaves this object unchanged.
		if (originatorMemento instanceof BgImageMemento) {
			BgImageMemento bim = (BgImageMemento) originatorMemento;
			setName(bim.getName());
			setImageType(bim.getImageType());
			setImageFileName(bim.getImageFileName());
            showName = bim.getShowName();
            bgType = bim.getBgType();
		}
	}
	@Override
	public Bitmap getLocalImageBitmap() {
		// With no image location set yet, nothing is loaded.
		if(imageType == null) return null;
		Bitmap bitmap = null;
		if(imageType == WBRes.LocationType.ASSERT) {
			if (VideoApplication.isLowPhone) {
				bitmap = BitmapUtil.getImageFromAssets(getResources(), imageFileName, 2);
			} else {
				bitmap = BitmapUtil.getImageFromAssets(getResources(), imageFileName);
			}
		}else{
			bitmap = super.getLocalImageBitmap();
		}
		return bitmap;
	}

    public void setBgType(BgResType bgType) {
        this.bgType = bgType;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
