/*
 * Decodes one thumbnail on the loader's pool, stores it in its entry, then notifies the loader's
 * listener.
 */
package nobo.svideop.videotracks;

import android.graphics.Bitmap;

/* 线程池任务 */
class LoadTask implements Runnable {
    final BitmapLoader owner;
    final BitmapLoader.FrameEntry entry;
    final BitmapPool.BitmapSource source;

    LoadTask(BitmapLoader owner, BitmapLoader.FrameEntry entry, BitmapPool.BitmapSource source) {
        this.owner = owner;
        this.entry = entry;
        this.source = source;
    }

    @Override
    public void run() {
        Bitmap bitmap = source.getBitmap();
        entry.setBitmap(bitmap);
        // The callback runs on a pool thread and does not say which entry finished.
        if(owner.listener != null)
            owner.listener.onFinished();
    }
}
