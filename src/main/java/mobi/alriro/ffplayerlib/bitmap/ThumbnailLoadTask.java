/*
 * Loads a thumbnail on a BitmapCache pool thread, stores it in the shared map under its path, and
 * posts it to the listener as a fresh load.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import nobo.svideop.lib.sysutillib.DensityUtil;

class ThumbnailLoadTask implements Runnable {
    final Context context;
    final BitmapCache bitmapCache;
    final BitmapCache.OnCropFinishListener listener;
    final String path;

    ThumbnailLoadTask(BitmapCache bitmapCache, Context context, String path, BitmapCache.OnCropFinishListener listener) {
        this.bitmapCache = bitmapCache;
        this.context = context;
        this.path = path;
        this.listener = listener;
    }

    public void run() {
        int i;
        // Same size rule as the direct load: 180 above a 540 px screen width, else 100.
        if (DensityUtil.getScreenWidth(context) > 540)
            i = 180;
        else
            i = 100;
        Bitmap bitmap = ThumbnailUtil.loadThumbnail(path, i, i);
        // Locks the map just as clearCache does, so this put cannot interleave with recycling and
        // clearing.
        synchronized (bitmapCache.cache) {
            bitmapCache.cache.put(path, bitmap);
        }
        bitmapCache.handler.post(new ThumbnailResultRunnable(this, bitmap));
    }
}
