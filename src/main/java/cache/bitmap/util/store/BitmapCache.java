package cache.bitmap.util.store;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide bitmap store by key, limited to an eighth of the heap; the least recently used
 * bitmaps are dropped first. Bitmaps are not recycled here, since a view may still draw them.
 */
public class BitmapCache {
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public static Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = cache.get(key);
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    public static void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }
}
