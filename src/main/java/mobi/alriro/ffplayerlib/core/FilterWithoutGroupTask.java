/*
 * Applies the renderer's current single filter to one bitmap on a helper thread, puts the output
 * in result and notifies the thread monitor.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

import nobo.svideop.lib.filter.gpu.AsyncGpuFliterUtil;

class FilterWithoutGroupTask implements Runnable {
    final ExportRenderer owner;
    final Bitmap bitmap;

    FilterWithoutGroupTask(ExportRenderer owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        synchronized (owner.thread) {
            // With no filter, result stays null and the waiting caller returns its input
            // unchanged.
            if (owner.filter != null) {
                owner.result = AsyncGpuFliterUtil.filter(bitmap, owner.filter, false);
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
