package com.pribelio.starglitch.vlogstar.vidvlog;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy Bitmap copies only 4-byte pixels from a buffer; the engine hands video
 * frames to RGB_565 bitmaps (trim thumbnails), so this converts them as a device would.
 */
@Implements(Bitmap.class)
public class Rgb565Bitmap extends ShadowLegacyBitmap {
    @RealObject
    private Bitmap real;

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (real.getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ShortBuffer in = ((ByteBuffer) src).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int[] pixels = new int[real.getWidth() * real.getHeight()];
        for (int i = 0; i < pixels.length && in.hasRemaining(); i++) {
            int p = in.get() & 0xffff;
            pixels[i] = 0xff000000 | ((p >> 11) << 19) | (((p >> 5) & 0x3f) << 10) | ((p & 0x1f) << 3);
        }
        real.setPixels(pixels, 0, real.getWidth(), 0, 0, real.getWidth(), real.getHeight());
    }
}
