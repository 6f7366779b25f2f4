/*
 * Checks what GPUFilterFactory.createFilterForType returns for GPUFilterType values. The first
 * test pins the number of types, requires a filter for each one and checks the class of selected
 * types; time-driven effects must come as a group holding exactly one FilterTimeChangeListener.
 * The second test gathers the types both catalogue managers list plus a fixed set of extra types,
 * breaks each filter into its leaf passes and reads each pass's private shader strings by
 * reflection. At least one fragment shader must differ from the no-filter one, and each distinct
 * source string is compiled once with the external glslangValidator, which must be on the path.
 */
package nobo.svideop.lib.filter.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;

import com.pribelio.starglitch.vlogstar.vidvlog.resources.EffectItemMananger;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.FilterItemMananger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.alriro.ffplayerlib.resource.FilterRes;

import nobo.svideop.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageContrastFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageExposureFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import nobo.svideop.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import nobo.svideop.lib.filter.gpu.effect.FilterTimeChangeListener;
import nobo.svideop.lib.filter.gpu.effect.GPUImageGlitchBurrFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageGlitcherFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageHueSaturationFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageMeltFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageMoshRGBShiftFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import nobo.svideop.lib.resource.manager.WBManager;

@RunWith(RobolectricTestRunner.class)
public class GPUFilterFactoryTest {

    /**
     * Every one of the 55 types gives a filter; adjustment, blur and spotlight types give their own
     * filter, and time-driven effects come alone in a group (where the players look for the time
     * listener).
     */
    @Test
    public void everyTypeGivesItsFilter() {
        Context context = RuntimeEnvironment.getApplication();
        // Pins the enum size, so adding or removing a type fails here until this test is updated.
        assertEquals(55, GPUFilterType.values().length);
        for (GPUFilterType type : GPUFilterType.values()) {
            assertNotNull(type.name(), GPUFilterFactory.createFilterForType(context, type));
        }

        assertMapsTo(GPUImageNoFilter.class, GPUFilterType.NOFILTER);
        assertMapsTo(GPUImageBrightnessFilter.class, GPUFilterType.BRIGHTNESS);
        assertMapsTo(GPUImageContrastFilter.class, GPUFilterType.CONTRAST);
        assertMapsTo(GPUImageSaturationFilter.class, GPUFilterType.SATURATION);
        assertMapsTo(GPUImageExposureFilter.class, GPUFilterType.EXPOSURE);
        assertMapsTo(GPUImageWhiteBalanceFilter.class, GPUFilterType.WHITE_BALANCE);
        assertMapsTo(GPUImageSharpenFilter.class, GPUFilterType.SHARPEN);
        assertMapsTo(GPUImageVignetteFilter.class, GPUFilterType.VIGNETTE);
        assertMapsTo(GPUImageGaussianBlurFilter.class, GPUFilterType.VIDEO_BLUR);
        assertMapsTo(GPUImageSpotlightFilter.class, GPUFilterType.SPOTLIGHT);

        assertTimeDriven(GPUImageGlitchBurrFilter.class, GPUFilterType.BURR);
        assertTimeDriven(GPUImageGlitcherFilter.class, GPUFilterType.VIDEO_GLITCHER);
        assertTimeDriven(GPUImageMeltFilter.class, GPUFilterType.VIDED_MEIT);
        assertTimeDriven(GPUImageMoshRGBShiftFilter.class, GPUFilterType.VIDEO_RGB);
        assertTimeDriven(GPUImageHueSaturationFilter.class, GPUFilterType.PSYCHEDLIC);
    }

    /**
     * Every type that the two catalogues offer, and the flash and zoom frames that
     * FilterPartHandler cycles, draws a look of its own: one of its passes has a fragment shader
     * other than the no-filter one. Every pass's shaders compile as GLSL ES 1.00, since one that
     * does not draws black on a device.
     */
    @Test
    public void everyOfferedTypeDrawsItsOwnCompilingShader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // EnumSet.of gives a mutable set, so the catalogue types are added to these seven;
        // duplicates across the catalogues collapse.
        Set<GPUFilterType> offered = EnumSet.of(GPUFilterType.LIGHTNING_1, GPUFilterType.LIGHTNING_2,
                GPUFilterType.LIGHTNING_3, GPUFilterType.INVERT_FLASH, GPUFilterType.VIDEO_BIG1,
                GPUFilterType.VIDEO_BIG1_1, GPUFilterType.VIDEO_BIG2);
        for (WBManager catalogue : new WBManager[]{FilterItemMananger.getInstance(context),
                EffectItemMananger.getInstance(context)}) {
            for (int i = 0; i < catalogue.getCount(); i++) {
                // Only FilterRes entries carry a GPU type; other resource kinds in a catalogue are
                // skipped.
                if (catalogue.getRes(i) instanceof FilterRes) {
                    offered.add(((FilterRes) catalogue.getRes(i)).getGpuFilterType());
                }
            }
        }
        // NOFILTER must be offered but is dropped, since by definition it has no look of its own;
        // 45 distinct types remain.
        assertTrue(offered.remove(GPUFilterType.NOFILTER));
        assertEquals(45, offered.size());

        // Holds every source string already validated, so a shader shared by many filters or
        // passes is compiled only once.
        Set<String> compiled = new HashSet<>();
        for (GPUFilterType type : offered) {
            boolean ownLook = false;
            for (GPUImageFilter pass : passes(GPUFilterFactory.createFilterForType(context, type))) {
                String vertex = shader(pass, "vertexShader");
                String fragment = shader(pass, "fragmentShader");
                // String equality: one differing fragment shader in any pass is enough.
                ownLook |= !GPUImageFilter.NO_FILTER_FRAGMENT_SHADER.equals(fragment);
                if (compiled.add(vertex)) {
                    assertCompiles(type, "vert", vertex);
                }
                if (compiled.add(fragment)) {
                    assertCompiles(type, "frag", fragment);
                }
            }
            assertTrue(type.name(), ownLook);
        }
    }

    /**
     * Depth-first in member order: a group [A, group [B, C]] yields [A, B, C]; a plain filter
     * yields itself.
     */
    private static List<GPUImageFilter> passes(GPUImageFilter filter) {
        List<GPUImageFilter> passes = new ArrayList<>();
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter member : ((GPUImageFilterGroup) filter).getFilters()) {
                passes.addAll(passes(member));
            }
        } else {
            passes.add(filter);
        }
        return passes;
    }

    /**
     * The field is looked up on GPUImageFilter itself, where it is declared, so the same lookup
     * works for every subclass instance.
     */
    private static String shader(GPUImageFilter filter, String name) throws Exception {
        Field field = GPUImageFilter.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(filter);
    }

    /**
     * -S names the stage, and the prepended #version 100 makes the validator treat the source as
     * GLSL ES 1.00; stderr is merged so the log holds the error text.
     */
    private static void assertCompiles(GPUFilterType type, String stage, String source) throws Exception {
        Process validator = new ProcessBuilder("glslangValidator", "--stdin", "-S", stage)
                .redirectErrorStream(true).start();
        // Closing stdin ends the input; the validator only finishes once it sees the end of the
        // stream.
        try (OutputStream in = validator.getOutputStream()) {
            in.write(("#version 100\n" + source).getBytes(UTF_8));
        }
        // The output is read in full before waitFor, so the process cannot stall on a full output
        // pipe.
        String log = new String(validator.getInputStream().readAllBytes(), UTF_8);
        // A nonzero exit code fails with the type, stage and validator log in the message.
        assertEquals(type + " " + stage + ": " + log, 0, validator.waitFor());
    }

    private static void assertMapsTo(Class<?> expected, GPUFilterType type) {
        assertEquals(type.name(), expected,
                GPUFilterFactory.createFilterForType(RuntimeEnvironment.getApplication(), type).getClass());
    }

    /**
     * Unlike assertMapsTo, the expected class sits one level down, as the only member of the
     * group.
     */
    private static void assertTimeDriven(Class<?> expected, GPUFilterType type) {
        GPUImageFilter filter = GPUFilterFactory.createFilterForType(RuntimeEnvironment.getApplication(), type);
        assertTrue(type.name(), filter instanceof GPUImageFilterGroup);
        List<GPUImageFilter> members = ((GPUImageFilterGroup) filter).getFilters();
        assertEquals(type.name(), 1, members.size());
        assertEquals(type.name(), expected, members.get(0).getClass());
        assertTrue(type.name(), members.get(0) instanceof FilterTimeChangeListener);
    }
}
