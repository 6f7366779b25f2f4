/*
 * Loads a thumbnail on a BitmapCache pool thread without storing it, then posts it to the listener
 * through ThumbnailDirectResultRunnable on the cache's Handler.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import nobo.svideop.lib.sysutillib.DensityUtil;

class ThumbnailDirectLoadTask implements Runnable {
    final Context context;
    final BitmapCache bitmapCache;
    final BitmapCache.OnCropFinishListener listener;
    final String path;

    ThumbnailDirectLoadTask(BitmapCache bitmapCache, Context context, String path, BitmapCache.OnCropFinishListener listener) {
        this.bitmapCache = bitmapCache;
        this.context = context;
        this.path = path;
        this.listener = listener;
    }

    public void run() {
        // Screens wider than 540 px request 180x180 bounds and others 100x100, e.g. a 720 px
        // screen gives 180.
        int i;
        if (DensityUtil.getScreenWidth(context) > 540)
            i = 180;
        else
            i = 100;
        Bitmap bitmap = ThumbnailUtil.loadThumbnail(path, i, i);
        bitmapCache.handler.post(new ThumbnailDirectResultRunnable(this, bitmap));
    }
}
