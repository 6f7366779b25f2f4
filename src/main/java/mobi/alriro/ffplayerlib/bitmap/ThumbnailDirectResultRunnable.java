/*
 * Runs on the cache's Handler thread and passes a directly loaded thumbnail to the originating
 * task's listener with fromCache false.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;

class ThumbnailDirectResultRunnable implements Runnable {
    final ThumbnailDirectLoadTask task;
    final Bitmap bitmap;

    ThumbnailDirectResultRunnable(ThumbnailDirectLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    public void run() {
        task.listener.onBitmapCropFinish(bitmap, false);
    }
}
