package nobo.svideop.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

/**
 * A resource that also has a full image (a sticker, a background), found like the icon.
 */
public class WBImageRes extends WBRes {

    /** How a background image fills the canvas: tiled or scaled to fit. */
    public enum FitType {
        TITLE, SCALE
    }

    protected String imageFileName;
    protected LocationType imageType;
    private FitType fitType = FitType.SCALE;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public FitType getFitType() {
        return fitType;
    }

    public void setFitType(FitType fitType) {
        this.fitType = fitType;
    }

    /** Decodes the image from where imageType says; null when there is none. */
    public Bitmap getLocalImageBitmap() {
        if (imageType == null || imageFileName == null) return null;
        switch (imageType) {
            case ASSERT:
                return BitmapUtil.getImageFromAssets(getResources(), imageFileName);
            case CACHE:
                return BitmapFactory.decodeFile(imageFileName);
            default:
                return null;
        }
    }
}
