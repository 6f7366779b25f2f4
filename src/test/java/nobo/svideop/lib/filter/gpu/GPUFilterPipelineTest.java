/*
 * Checks the filter pipeline without a real GPU. Part filter groups are checked by counting their
 * framebuffer textures, and single draws are checked through the uniform values captured by
 * RecordingGLES20. The shadow's maps are static and shared by every test, so reset empties them
 * before each one, and last then returns the newest value uploaded under a uniform name.
 * Transition progress is checked at, below and above its range, and values set before init must
 * still reach the right uniform.
 */
package nobo.svideop.lib.filter.gpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.opengl.GLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.effect.FilterTimeChangeListener;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Under Robolectric GL draws nothing; a recording GLES20 shadow hands out a distinct location
 * (from 1) per uniform name and keeps every uniform upload, so the values a draw sets are visible.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPUFilterPipelineTest.RecordingGLES20.class)
public class GPUFilterPipelineTest {

    /**
     * Full-screen vertex and unrotated texture coordinate buffers, reused by every draw.
     */
    private final FloatBuffer cube = TextureRotationUtil.toFloatBuffer(GPUImageRenderer.CUBE);
    private final FloatBuffer coords = TextureRotationUtil.toFloatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);

    /**
     * Without this, uploads from an earlier test would answer last, and location numbers would not
     * restart at 1.
     */
    @Before
    public void reset() {
        RecordingGLES20.locations.clear();
        RecordingGLES20.uploads.clear();
    }

    /**
     * An editor part's filter group runs one pass per filter with nested groups flattened, and
     * keeps a framebuffer texture for every pass but the last; the Gaussian blur is two passes.
     */
    @Test
    public void partFilterGroupKeepsOneFramebufferPerPassButTheLast() {
        // Per the counts: blur (2 passes) plus brightness is 3 passes, so 2 framebuffers; the
        // one-filter glitch group plus contrast is 2 passes, so 1; saturation alone is 1 pass, so
        // 0.
        assertEquals(2, framebuffersOf(new VideoPartFilters()
                .setFilterType(GPUFilterType.VIDEO_BLUR).setBrightnessProgress(750)));
        assertEquals(1, framebuffersOf(new VideoPartFilters()
                .setFilterType(GPUFilterType.VIDEO_RGB).setContrastProgress(250)));
        assertEquals(0, framebuffersOf(new VideoPartFilters().setSaturationProgress(900)));
    }

    /**
     * Builds, inits and sizes the group in that order before reading its framebuffer array.
     */
    private static int framebuffersOf(VideoPartFilters filters) {
        filters.buildFilters();
        GPUImageFilterGroup group = filters.getVideoFilter();
        group.init();
        group.onOutputSizeChanged(720, 1280);
        return group.getmFrameBufferTextures().length;
    }

    /**
     * A transition's progress is play time over its duration (1300 ms from VideoTransition), held
     * within 0 to 1.
     */
    @Test
    public void transitionProgressIsTimeOverDurationClamped() {
        GPUImageTransitionFilter filter = new VideoTransition(VideoTransition.TransitionType.FADE).createFilter();
        filter.init();
        // 650 / 1300 = 0.5; below, -40 ms is clamped to 0 and 5000 ms (about 3.85) to 1.
        filter.setTime(650L);
        draw(filter);
        assertEquals(0.5f, (Float) RecordingGLES20.last("mixturePercent"), 1e-6f);
        filter.setTime(-40L);
        draw(filter);
        assertEquals(0f, (Float) RecordingGLES20.last("mixturePercent"), 0f);
        filter.setTime(5000L);
        // saveState is sent with glUniform1i, so it is recorded as the Integer 1.
        filter.setSaveState(1);
        draw(filter);
        assertEquals(1f, (Float) RecordingGLES20.last("mixturePercent"), 0f);
        assertEquals(1, RecordingGLES20.last("saveState"));
    }

    /**
     * Values set before the program exists (the wipe's direction, the time of an effect) land on
     * their own uniform after init, and nothing is written to the never-looked-up location 0.
     */
    @Test
    public void valuesSetBeforeInitReachTheirUniform() {
        GPUImageTransitionFilter wipe = new VideoTransition(VideoTransition.TransitionType.WIPE_LEFT).createFilter();
        // Set before init: 325 / 1300 = 0.25 must still reach mixturePercent after the program
        // exists.
        wipe.setTime(325L);
        wipe.init();
        draw(wipe);
        // WIPE_LEFT is expected to send the vector (-1, 0) to direction.
        assertArrayEquals(new float[]{-1f, 0f}, (float[]) RecordingGLES20.last("direction"), 0f);
        assertEquals(0.25f, (Float) RecordingGLES20.last("mixturePercent"), 1e-6f);

        GPUImageFilterGroup effect = (GPUImageFilterGroup) GPUFilterFactory.createFilterForType(
                RuntimeEnvironment.getApplication(), GPUFilterType.VIDEO_GLITCHER);
        ((FilterTimeChangeListener) effect.getFilters().get(0)).setTime(2500f);
        effect.init();
        effect.onOutputSizeChanged(64, 64);
        draw(effect);
        assertEquals(2.5f, (Float) RecordingGLES20.last("time"), 1e-6f);
        // The shadow never hands out 0, so any upload to 0 used a location that was never looked
        // up.
        for (Object[] upload : RecordingGLES20.uploads) {
            assertFalse("upload to location 0", (Integer) upload[0] == 0);
        }
    }

    /**
     * No input texture is bound; only the uniform calls made during the draw matter here.
     */
    private void draw(GPUImageFilter filter) {
        filter.onDraw(GPUImageFilter.NO_TEXTURE, cube, coords);
    }

    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * Keyed by name alone, so the same uniform name gets one location across all programs.
         */
        static final Map<String, Integer> locations = new HashMap<>();
        static final List<Object[]> uploads = new ArrayList<>();

        /**
         * The program is ignored; each new name gets size + 1, giving 1, 2, 3 in the order names
         * are first seen.
         */
        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            Integer location = locations.get(name);
            if (location == null) {
                location = locations.size() + 1;
                locations.put(name, location);
            }
            return location;
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            uploads.add(new Object[]{location, x});
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            uploads.add(new Object[]{location, x});
        }

        /**
         * count is ignored and just the two floats at offset are stored, which matches a single
         * vec2 such as direction.
         */
        @Implementation
        protected static void glUniform2fv(int location, int count, float[] v, int offset) {
            uploads.add(new Object[]{location, new float[]{v[offset], v[offset + 1]}});
        }

        /**
         * Keeps overwriting value so the newest upload wins; returns null when the name was never
         * looked up, since then the location is null and no upload matches.
         */
        static Object last(String name) {
            Integer location = locations.get(name);
            Object value = null;
            for (Object[] upload : uploads) {
                if (upload[0].equals(location)) {
                    value = upload[1];
                }
            }
            return value;
        }
    }
}
