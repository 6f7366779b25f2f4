/*
 * Runs on the BitmapCache Handler thread and hands a bitmap already found in the cache to the
 * listener, flagged as a cache hit.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;

class CropSuccessRunnable implements Runnable {
    final Bitmap bitmap;
    final BitmapCache.OnCropFinishListener listener;
    final BitmapCache outer;

    CropSuccessRunnable(BitmapCache outer, BitmapCache.OnCropFinishListener listener, Bitmap bitmap) {
        this.outer = outer;
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        listener.onBitmapCropFinish(bitmap, true);
    }
}
