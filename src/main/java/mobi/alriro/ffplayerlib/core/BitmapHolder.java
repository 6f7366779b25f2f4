/*
 * Owns one asset bitmap, recycling the old one on each load and on release, and exposes its
 * width-to-height ratio together with fixed layout ratios.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

public class BitmapHolder {
    private Bitmap bitmap;

    private float thumbWidthRatio = 0.111111111f;
    private float thumbHeightRatio = 0.041666668f;
    private float marginRatio = 0.018750000f;

    private float aspectRatio = 1.0f;

    public void loadBitmap(Resources resources, String path) {
        // Recycling before replacing frees the previous bitmap's pixels; the isRecycled check
        // avoids recycling twice.
        if (bitmap != null && bitmap.isRecycled() == false) {
            bitmap.recycle();
        }

        bitmap = BitmapUtil.getImageFromAssets(resources, path);

        // Width over height, e.g. 1920x1080 gives about 1.78; release leaves the value from the
        // last load in place.
        aspectRatio = (float) (bitmap.getWidth()) / (float) (bitmap.getHeight());
    }

    public float getThumbHeightRatio() {
        return thumbHeightRatio;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public float getThumbWidthRatio() {
        return thumbWidthRatio;
    }

    public void release() {
        if (bitmap != null && bitmap.isRecycled() == false) {
            bitmap.recycle();
        }

        bitmap = null;
    }

    public float getMarginRatio() {
        return marginRatio;
    }
}
