package nobo.svideop.lib.filter.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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

@RunWith(RobolectricTestRunner.class)
public class GPUFilterFactoryTest {

    /**
     * Every one of the 55 types gives a filter; adjustment, blur and spotlight types give their own
     * filter, time-driven effects come alone in a group (where the players look for the time
     * listener), and the rest draw the picture unchanged.
     */
    @Test
    public void everyTypeGivesItsFilter() {
        Context context = RuntimeEnvironment.getApplication();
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
        assertMapsTo(GPUImageNoFilter.class, GPUFilterType.TONE_WARM);

        assertTimeDriven(GPUImageGlitchBurrFilter.class, GPUFilterType.BURR);
        assertTimeDriven(GPUImageGlitcherFilter.class, GPUFilterType.VIDEO_GLITCHER);
        assertTimeDriven(GPUImageMeltFilter.class, GPUFilterType.VIDED_MEIT);
        assertTimeDriven(GPUImageMoshRGBShiftFilter.class, GPUFilterType.VIDEO_RGB);
        assertTimeDriven(GPUImageHueSaturationFilter.class, GPUFilterType.PSYCHEDLIC);
    }

    private static void assertMapsTo(Class<?> expected, GPUFilterType type) {
        assertEquals(type.name(), expected,
                GPUFilterFactory.createFilterForType(RuntimeEnvironment.getApplication(), type).getClass());
    }

    private static void assertTimeDriven(Class<?> expected, GPUFilterType type) {
        GPUImageFilter filter = GPUFilterFactory.createFilterForType(RuntimeEnvironment.getApplication(), type);
        assertTrue(type.name(), filter instanceof GPUImageFilterGroup);
        List<GPUImageFilter> members = ((GPUImageFilterGroup) filter).getFilters();
        assertEquals(type.name(), 1, members.size());
        assertEquals(type.name(), expected, members.get(0).getClass());
        assertTrue(type.name(), members.get(0) instanceof FilterTimeChangeListener);
    }
}
