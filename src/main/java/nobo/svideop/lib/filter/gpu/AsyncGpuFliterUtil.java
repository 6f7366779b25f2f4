package nobo.svideop.lib.filter.gpu;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;
import nobo.svideop.lib.filter.gpu.util.PixelBuffer;
import nobo.svideop.lib.filter.gpu.util.Rotation;

/**
 * Runs a filter (or group) over a bitmap off-screen, on the calling thread, in a pixel buffer of
 * the bitmap's size.
 */
public final class AsyncGpuFliterUtil {

    private AsyncGpuFliterUtil() {
    }

    /**
     * Returns a new bitmap, or null when no GL context could be made current (the caller keeps its
     * input then); otherwise the input is recycled when recycleSource is set. The filter is
     * initialised in the pixel buffer's context and destroyed before it goes.
     */
    public static Bitmap filter(Bitmap bitmap, GPUImageFilter filter, boolean recycleSource) {
        filterSetRotation(filter);
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter member : ((GPUImageFilterGroup) filter).getFilters()) {
                filterSetRotation(member);
            }
        }
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        // Drawn upside down, so the bottom-up read gives the rows top first.
        renderer.setRotation(Rotation.NORMAL, false, true);
        renderer.setImageBitmap(bitmap);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        try {
            if (GLES20.glGetString(GLES20.GL_VERSION) == null) {
                return null;
            }
            buffer.setRenderer(renderer);
            Bitmap result = buffer.getBitmap();
            filter.destroy();
            if (recycleSource) {
                bitmap.recycle();
            }
            return result;
        } finally {
            buffer.destroy();
        }
    }

    /**
     * Off the screen the input is drawn upside down (see filter); the second input of a two-input
     * filter is turned the same way so that both stay aligned.
     */
    public static void filterSetRotation(GPUImageFilter filter) {
        if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).setRotation(Rotation.NORMAL, false, true);
        }
    }
}
