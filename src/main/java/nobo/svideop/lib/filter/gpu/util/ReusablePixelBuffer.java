package nobo.svideop.lib.filter.gpu.util;

import java.nio.IntBuffer;

/**
 * Pixel buffer drawn many times (one frame per call) into one pixel array that is kept.
 */
public class ReusablePixelBuffer extends PixelBuffer {

    private final IntBuffer pixels;

    public ReusablePixelBuffer(int width, int height) {
        super(width, height);
        pixels = IntBuffer.allocate(width * height);
    }

    /**
     * Draws one frame and returns the kept array with its pixels; the next call overwrites it.
     */
    public IntBuffer renderInBuffer() {
        return drawFrame(pixels);
    }
}
