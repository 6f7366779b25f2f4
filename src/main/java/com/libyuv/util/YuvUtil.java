package com.libyuv.util;

/**
 * Colour conversions between packed RGB and planar YUV, in plain Java.
 */
public class YuvUtil {

    /**
     * Converts RGB_565 pixels (2 bytes each, little endian, rows rowBytes apart) to I420: a full Y
     * plane followed by the U and V planes at half width and height. Chroma is taken from the
     * average of each 2x2 block (BT.601, studio range).
     */
    public static void rgb565ToI420(byte[] src, byte[] dst, int rowBytes, int width, int height) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int uOffset = width * height;
        int vOffset = uOffset + cw * ch;
        int[] rgb = new int[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                readPixel(src, y * rowBytes + x * 2, rgb);
                dst[y * width + x] = (byte) (((66 * rgb[0] + 129 * rgb[1] + 25 * rgb[2] + 128) >> 8) + 16);
            }
        }
        for (int j = 0; j < ch; j++) {
            for (int i = 0; i < cw; i++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int dy = 0; dy < 2 && j * 2 + dy < height; dy++) {
                    for (int dx = 0; dx < 2 && i * 2 + dx < width; dx++) {
                        readPixel(src, (j * 2 + dy) * rowBytes + (i * 2 + dx) * 2, rgb);
                        r += rgb[0];
                        g += rgb[1];
                        b += rgb[2];
                        n++;
                    }
                }
                r /= n;
                g /= n;
                b /= n;
                dst[uOffset + j * cw + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                dst[vOffset + j * cw + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }

    private static void readPixel(byte[] src, int offset, int[] rgb) {
        int p = (src[offset] & 0xff) | ((src[offset + 1] & 0xff) << 8);
        int r = (p >> 11) & 0x1f;
        int g = (p >> 5) & 0x3f;
        int b = p & 0x1f;
        rgb[0] = (r << 3) | (r >> 2);
        rgb[1] = (g << 2) | (g >> 4);
        rgb[2] = (b << 3) | (b >> 2);
    }
}
