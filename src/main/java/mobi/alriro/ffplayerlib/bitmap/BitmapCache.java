/*
 * Keeps one shared cache of thumbnail bitmaps keyed by path and answers requests through
 * OnCropFinishListener callbacks posted to a Handler. On a hit, requestBitmap posts the stored
 * bitmap. On a miss, it queues a ThumbnailLoadTask on a five-thread pool; that task decodes the
 * thumbnail, stores it in the map and posts the result. With caching off, ThumbnailDirectLoadTask
 * loads without storing. clearCache recycles every stored bitmap, so listeners must stop drawing a
 * bitmap once the cache is cleared or released.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * bitmap缓存。
 * 单例模式
 */
public class BitmapCache {
    /**
     * Created lazily by getInstance and set back to null by release.
     */
    private static BitmapCache instance;
    /**
     * The constructor raises this to 256; once the map holds more entries, the whole map is
     * cleared.
     */
    private int maxCacheSize = 128;
    private boolean cacheEnabled = true;
    /**
     * Path-to-bitmap map shared with ThumbnailLoadTask; writers lock on the map itself, while
     * requestBitmap reads under the instance lock.
     */
    final LinkedHashMap<String, Bitmap> cache;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, and every
     * listener callback runs on that thread.
     */
    Handler handler;
    private ExecutorService executor;
    private int thumbSize;

    private BitmapCache() {
        cache = new LinkedHashMap<>();
        handler = new Handler();
        thumbSize = computeThumbSize();
        maxCacheSize = 256;
        executor =  Executors.newFixedThreadPool(5);
    }

    /**
     * Caps the screen width at 1080 and divides by 6, e.g. 1440 gives 180 and 720 gives 120.
     */
    private int computeThumbSize() {
        int size = DensityUtil.getScreenWidth(PlayerConfig.appContext);
        if (size > 1080) {
            size = 1080;
        }
        size /= 6;
        return size;
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();

        }
        return instance;
    }


    /**
     * Returns true only when the map overflowed and was emptied; in that case nothing is loaded
     * and the listener is never called.
     */
    public synchronized boolean requestBitmap(Context context, String path, OnCropFinishListener listener) {
        if (cacheEnabled) {
            // With a limit of 256, the map is cleared when a request finds 257 entries.
            if (cache.size() > maxCacheSize) {
                clearCache();
                return true;
            }
            Bitmap bm = cache.get(path);
            // A recycled entry counts as a miss and is loaded again.
            if (bm != null && !bm.isRecycled()) {
                handler.post(new CropSuccessRunnable(this, listener, bm));
            } else {
                if (executor != null) {
                    executor.execute(new ThumbnailLoadTask(this, context, path, listener));
                }
            }
        } else {
            if (executor != null) {
                executor.execute(new ThumbnailDirectLoadTask(this, context, path, listener));
            }
        }
        return false;
    }

    /**
     * Recycling before clearing frees pixel memory at once, including bitmaps already handed to
     * listeners.
     */
    public void clearCache() {
        //回收所有bitmap
        synchronized (cache) {
            Collection<Bitmap> c = cache.values();
            for (Bitmap b : c) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            cache.clear();

        }
    }


    /**
     * Recycles the cached bitmaps, stops the loader threads and drops the instance; the next
     * getInstance() starts afresh.
     */
    public void release() {
        clearCache();
        if (executor != null) {
            // shutdownNow interrupts running loads, but tasks that already finished may still post
            // their results.
            executor.shutdownNow();
            executor = null;
        }
        synchronized (BitmapCache.class) {
            // The identity check keeps a newer instance, created after this one, from being
            // dropped.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public interface OnCropFinishListener {
        void onBitmapCropFinish(Bitmap bm, boolean fromCache);
    }

}
