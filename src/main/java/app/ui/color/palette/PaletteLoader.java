/*
 * Decodes an image resource on a new background thread and reduces it to one colour with
 * dominantColor. It then posts the drawable and that colour to the listener through a handler on
 * the main looper. If the resource cannot be decoded, the listener is never called.
 */
package app.ui.color.palette;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the dominant colour of an image resource off the main thread and reports it there.
 */
public class PaletteLoader {

    public interface OnPaletteColorListener {
        void onColor(Drawable drawable, int color);
    }

    private static PaletteLoader instance;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PaletteLoader getInstance() {
        if (instance == null) {
            instance = new PaletteLoader();
        }
        return instance;
    }

    public void load(final Resources res, final int resId, final OnPaletteColorListener listener) {
        // Each call starts its own thread; nothing limits how many run at once.
        new Thread(() -> {
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
            if (bitmap == null) return;
            final int color = dominantColor(bitmap);
            final Drawable drawable = new BitmapDrawable(res, bitmap);
            handler.post(() -> listener.onColor(drawable, color));
        }).start();
    }

    /** Mean colour of the most common 4-bit-per-channel bucket among the opaque pixels. */
    static int dominantColor(Bitmap bitmap) {
        // Scaling to 32 by 32 caps the work at 1024 pixels, whatever the image size.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
        int[] pix = new int[32 * 32];
        small.getPixels(pix, 0, 32, 0, 0, 32, 32);
        int[] count = new int[4096];
        long[][] sum = new long[4096][3];
        for (int c : pix) {
            // Pixels with alpha below 128 are left out of every bucket.
            if (Color.alpha(c) < 128) continue;
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // The 4 high bits of each channel form a 12-bit key; r 200, g 100, b 50 fall in bucket
            // 0xC63.
            int key = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
            count[key]++;
            sum[key][0] += r;
            sum[key][1] += g;
            sum[key][2] += b;
        }
        int best = -1;
        for (int k = 0; k < count.length; k++) {
            // Strict greater-than keeps the lowest key on a tie.
            if (count[k] > 0 && (best < 0 || count[k] > count[best])) best = k;
        }
        // When no pixel was opaque enough, the result is transparent.
        if (best < 0) return Color.TRANSPARENT;
        int n = count[best];
        return Color.rgb((int) (sum[best][0] / n), (int) (sum[best][1] / n), (int) (sum[best][2] / n));
    }
}
