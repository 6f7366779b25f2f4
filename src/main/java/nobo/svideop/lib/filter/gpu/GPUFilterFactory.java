package nobo.svideop.lib.filter.gpu;

import android.content.Context;

import nobo.svideop.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageContrastFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageExposureFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import nobo.svideop.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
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

/**
 * Builds a new filter for a type.
 */
public final class GPUFilterFactory {

    private GPUFilterFactory() {
    }

    /**
     * Adjustment types come at their neutral value (the vignette at a medium one). Time-driven
     * effects come wrapped in a group, where the players look for FilterTimeChangeListener members
     * to feed the play time. Types whose shader this library does not have draw the picture
     * unchanged.
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1f);
            case SATURATION:
                return new GPUImageSaturationFilter(1f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(6000f);
            case SHARPEN:
                return new GPUImageSharpenFilter(0f);
            case VIGNETTE:
                return new GPUImageVignetteFilter(0.3f);
            case VIDEO_BLUR:
                return new GPUImageGaussianBlurFilter(2f);
            case SPOTLIGHT:
                return new GPUImageSpotlightFilter();
            case BURR:
                return timeDriven(new GPUImageGlitchBurrFilter());
            case VIDEO_GLITCHER:
                return timeDriven(new GPUImageGlitcherFilter());
            case VIDED_MEIT:
                return timeDriven(new GPUImageMeltFilter());
            case VIDEO_RGB:
                return timeDriven(new GPUImageMoshRGBShiftFilter());
            case PSYCHEDLIC:
                return timeDriven(new GPUImageHueSaturationFilter());
            default:
                return new GPUImageNoFilter();
        }
    }

    private static GPUImageFilterGroup timeDriven(GPUImageFilter effect) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(effect);
        return group;
    }
}
