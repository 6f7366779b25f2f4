package mobi.alriro.ffplayerlib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import nobo.svideop.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUVideoTopFilter;

/**
 * The placement rules of the playback and export chain, checked on its matrices (GL draws nothing
 * under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class FilterHostTest {

    /** Where the top filter samples the video for a point of the canvas (texture coordinates). */
    private static float[] videoPointAt(FilterHost host, float u, float v) throws Exception {
        List<GPUImageFilter> filters = host.getFilterGroup().getFilters();
        GPUImageFilter top = filters.get(filters.size() - 1);
        assertTrue(top instanceof GPUVideoTopFilter);
        Field f = GPUVideoTopFilter.class.getDeclaredField("transformMatrix2");
        f.setAccessible(true);
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, (float[]) f.get(top), 0, new float[]{u, v, 0, 1}, 0);
        return out;
    }

    private static void assertPoint(float u, float v, float[] actual) {
        assertEquals(u, actual[0], 1e-4);
        assertEquals(v, actual[1], 1e-4);
    }

    @Test
    public void videoIsFittedTurnedAndMovedOverTheBlurredBackground() throws Exception {
        FilterHost host = new FilterHost(new GPUImageRenderer(new GPUImageFilter()), false, null);
        host.setUseBgBlur(true);
        // A 200x100 frame turned 90 degrees clockwise shows 50x100 in the middle of a 100x100 canvas.
        host.updateVideoLayout(200, 100, 100, 100, 0, 90, false, false);
        host.buildFilterGroup();
        List<GPUImageFilter> filters = host.getFilterGroup().getFilters();
        assertTrue(filters.get(filters.size() - 2) instanceof GPUImageGaussianBlurFilter);
        // The frame's top-left corner is shown at the top right, its bottom-right at the bottom left.
        assertPoint(0, 0, videoPointAt(host, 0.75f, 0));
        assertPoint(1, 1, videoPointAt(host, 0.25f, 1));
        // Left of the video the canvas shows the background.
        assertTrue(videoPointAt(host, 0.1f, 0.5f)[1] > 1);

        // The part's move of a tenth of the canvas to the right.
        host.applyVideoTransform(0.1f, 0, 1, 0);
        host.updateVideoMatrix();
        assertPoint(0, 0, videoPointAt(host, 0.85f, 0));

        // A crop turned 30 degrees needs this zoom to keep the 2:1 frame covered.
        host.applyCrop(1, 0, 0, 30, 0, 0);
        assertEquals(Math.cos(Math.PI / 6) + 2 * Math.sin(Math.PI / 6), host.getAutoScaleCrop(), 1e-4);
    }
}
