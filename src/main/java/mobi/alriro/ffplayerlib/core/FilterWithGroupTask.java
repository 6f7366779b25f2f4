/*
 * Runs the renderer's filter group on one bitmap off the calling thread, stores the output in the
 * renderer's result field and notifies the thread monitor when done.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

import nobo.svideop.lib.filter.gpu.AsyncGpuFliterUtil;

class FilterWithGroupTask implements Runnable {
    final ExportRenderer owner;
    final Bitmap bitmap;

    FilterWithGroupTask(ExportRenderer owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        synchronized (owner.thread) {
            // With a missing or recycled bitmap or no group, result stays null after a short
            // pause, and the waiter falls back to its input.
            if (bitmap != null && !bitmap.isRecycled() && owner.filterGroup != null) {
                owner.result = AsyncGpuFliterUtil.filter(bitmap, owner.filterGroup, false);
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            owner.thread.notify();
        }
    }
}
