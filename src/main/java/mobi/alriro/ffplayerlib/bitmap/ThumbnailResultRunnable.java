/*
 * Runs on the cache's Handler thread and passes a freshly loaded, now cached thumbnail to the
 * task's listener with fromCache false.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;

class ThumbnailResultRunnable implements Runnable {
    final ThumbnailLoadTask task;
    final Bitmap bitmap;

    ThumbnailResultRunnable(ThumbnailLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    public void run() {
        task.listener.onBitmapCropFinish(bitmap, false);
    }
}
