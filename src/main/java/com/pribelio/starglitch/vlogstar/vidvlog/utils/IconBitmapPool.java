/*
 * Loads downscaled, orientation-corrected bitmaps for URIs on a five-thread pool and delivers each
 * one through the caller's callback via a Handler, keeping loaded bitmaps in a map keyed by the
 * URI string when caching is on. The singleton reads the screen width once to choose the cache
 * limit and whether to cache at all. getBitmap answers at once from the cache when it holds a live
 * bitmap and otherwise queues a load. clear and clearMap recycle the bitmaps before dropping them,
 * so callers must stop drawing any bitmap they got once a clear has run.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil.OnBitmapCropListener;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.bitmap.BitmapLoader;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class IconBitmapPool {
    private int poolSize = 128;
    private boolean isCache = true;
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>();
    private final LinkedHashMap<String, Bitmap> map2 = new LinkedHashMap<>();
    private ExecutorService executorService;
    /**
     * Created without a Looper, so callbacks are posted to the thread that built the singleton,
     * which must have a Looper.
     */
    private Handler handler = new Handler();
    private int bitmapSize;

    /**
     * gallery 最大缩略图尺寸
     */
    private int galleryMaxSize() {
        int w = DensityUtil.getScreenWidthPixels(VideoApplication.context);
        if(w>1080){
            w = 1080;
        }
        // Thumbnail edge is a third of the screen width capped at 1080, e.g. a 1440 px screen
        // gives 1080/3 = 360 and a 720 px screen gives 240.
        return (int) ((float)w / 3f);
    }


    private static IconBitmapPool pool;

    /**
     * Built lazily on the first call; later calls return the same instance.
     */
    public static IconBitmapPool getSingleton() {
        if (pool == null) {
            pool = new IconBitmapPool();
        }
        return pool;
    }

    private IconBitmapPool() {
        int w = DensityUtil.getScreenWidthPixels(VideoApplication.context);
        // Screens 1080 px wide or wider allow 256 entries, screens 540 px or narrower do not
        // cache, and widths in between keep 128.
        if (w >= 1080) {
            poolSize = 256;
        } else if (w <= 540) {
            isCache = false;
        }
        executorService = Executors.newFixedThreadPool(5);
        bitmapSize = galleryMaxSize();
    }

    public void clear() {
        synchronized (map) {
            Collection<Bitmap> bitmaps = map.values();
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }
        synchronized (map2) {
            Collection<Bitmap> bitmaps = map2.values();
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map2.clear();
        }
    }

    public void clearMap(){
        synchronized (map) {
            Collection<Bitmap> bitmaps = map.values();
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }
    }

    public synchronized boolean getBitmap(final Context context, final Uri uri, final OnBitmapCropListener callback) {

        if (isCache) {
            final Bitmap bitmap;
            synchronized (map) {
                // Once the cache holds more than poolSize entries, every cached bitmap is recycled
                // and dropped and true comes back with no load and no callback, so the caller must
                // ask again; every other path returns false.
                if (map.size() > poolSize) {
                    clear();
                    return true;
                }
                bitmap = map.get(uri.toString());
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                callback.onBitmapCropFinish(bitmap);
            } else {
                if (executorService != null) {
                    executorService.execute(() -> {
                        final Bitmap bitmap1 = BitmapLoader.loadOrientedBitmap(context, uri, bitmapSize);
                        synchronized (map) {
                            // A null result from the loader is stored too; the null check above
                            // then sends the next request for that URI to load again.
                            map.put(uri.toString(), bitmap1);
                        }
                        handler.post(() -> callback.onBitmapCropFinish(bitmap1));
                    });
                }
            }
        } else {
            if (executorService != null) {
                executorService.execute(() -> {
                    final Bitmap bitmap1 = BitmapLoader.loadOrientedBitmap(context, uri, bitmapSize);
                    handler.post(() -> callback.onBitmapCropFinish(bitmap1));
                });
            }
        }
        return false;
    }

    public boolean isCache() {
        return isCache;
    }
}
