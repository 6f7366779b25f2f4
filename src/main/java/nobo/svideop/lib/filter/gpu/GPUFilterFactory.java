/*
 * Maps each GPUFilterType to a newly built filter with fixed settings. Colour looks go through
 * GPUImageColorGradeFilter. As tone and duotone use its three arrays, they hold per-channel
 * weights of the input colour, weights of its luma, and an added offset. tone and duotone derive
 * those arrays from hex colours through rgb. The cases passed through timeDriven come back as
 * one-member groups.
 */
package nobo.svideop.lib.filter.gpu;

import android.content.Context;
import android.graphics.Color;

import nobo.svideop.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageColorGradeFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageContrastFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageExposureFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import nobo.svideop.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageBadTVFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageGlitchBurrFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageGlitcherFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageGridFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageHueSaturationFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageMeltFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageMoshRGBShiftFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageRainbowFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageScanlinesFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSobelEdgeFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageWaveFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageZoomFilter;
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
     * to feed the play time. The colour tones grade toward the colour their catalogue shows. Only
     * NOFILTER (and the types that parts draw themselves, bulge and swirl) draw the picture
     * unchanged.
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        switch (type) {
            case TONE_YOUNG:
                // Each tone colour's own brightness is divided out (see tone), so only its hue
                // steers the grade.
                return tone("#de866c");
            case TONE_WARM:
                return tone("#ff9bcb");
            case TONE_NATURAL:
                return tone("#e4a5c7");
            case TONE_ROMANCE:
                return tone("#d6a388");
            case TONE_PURE:
                return tone("#ff90bc");
            case TONE_ONCE:
                return tone("#999999");
            case TONE_PINK:
                return tone("#ff6b7d");
            case TONE_YELLOW:
                return tone("#f5d863");
            case TONE_HULK:
                return tone("#a2bdd8");
            case TONE_BLUE:
                return tone("#7de0bf");
            case DREAM:
                return tone("#a4b1a9");
            case MISS:
                return tone("#5e595a");
            case VIDEO_DUOTONE:
                // The first colour is where black lands and the second where white lands;
                // RED_COLOR_INVERT puts the lighter colour first, so its ramp runs light to dark
                // and reverses brightness.
                return duotone("#2a1b6e", "#ffb46a");
            case VIDEO_GRAY:
                return duotone("#000000", "#ffffff");
            case RED_COLOR_INVERT:
                return duotone("#ff1a1a", "#200000");
            case SPOOKY:
                return duotone("#001a12", "#b4ffd2");
            case VIDEO_INVERT:
            case INVERT_FLASH:
                // A colour weight of -1 and an offset of 1 give 1 − c per channel, so 0.2 becomes
                // 0.8; INVERT_FLASH builds the same filter.
                return new GPUImageColorGradeFilter(new float[]{-1f, -1f, -1f}, new float[3], new float[]{1f, 1f, 1f});
            case LIGHTNING:
                // A dark stormy blue, lit up by the flash frames 1 to 3 (3 almost white).
                return new GPUImageColorGradeFilter(new float[]{0.45f, 0.5f, 0.7f}, new float[3], new float[]{0f, 0f, 0.05f});
            case LIGHTNING_1:
                return new GPUImageColorGradeFilter(new float[]{1.3f, 1.3f, 1.4f}, new float[3], new float[]{0.15f, 0.15f, 0.2f});
            case LIGHTNING_2:
                return new GPUImageColorGradeFilter(new float[]{1f, 1f, 1f}, new float[3], new float[]{0.4f, 0.4f, 0.45f});
            case LIGHTNING_3:
                // Each flash step lowers the colour weight and raises the offset; LIGHTNING_3 maps
                // black to (0.7, 0.7, 0.75) and a mid-grey of 0.5 to about 0.95.
                return new GPUImageColorGradeFilter(new float[]{0.5f, 0.5f, 0.5f}, new float[3], new float[]{0.7f, 0.7f, 0.75f});
            case FOUR_GRID:
                return new GPUImageGridFilter(2f, 2f);
            case THREE_GRID_FILTER:
                return new GPUImageGridFilter(1f, 3f);
            case VIDEO_SCANLINES:
                return new GPUImageScanlinesFilter(4f, 0.5f, false);
            case SCREEN:
                return new GPUImageScanlinesFilter(6f, 0.3f, true);
            case VIDEO_SOBELW_EDGE:
                return new GPUImageSobelEdgeFilter();
            case VIDEO_BIG1:
                return new GPUImageZoomFilter(1.2f, 0f);
            case VIDEO_BIG1_1:
                return new GPUImageZoomFilter(1.4f, 0f);
            case VIDEO_BIG2:
                return new GPUImageZoomFilter(1.3f, 0f);
            case SCALE_ANIM:
                // Only the cases wrapped by timeDriven come back as groups; the others return the
                // bare filter.
                return timeDriven(new GPUImageZoomFilter(1f, 0.3f));
            case VIDEO_WOBBLE:
                return timeDriven(new GPUImageWaveFilter(0.02f, 0.01f, 2f, 4f, 0f));
            case WARP_RGB:
                return timeDriven(new GPUImageWaveFilter(0.03f, 0f, 1.5f, 3f, 0.6f));
            case VIDEO_SHADER:
                return timeDriven(new GPUImageWaveFilter(0.02f, 0.02f, 0f, 25f, 0f));
            case VIDEO_RAINBOW:
                return timeDriven(new GPUImageRainbowFilter(1f, 0f, 0.3f));
            case DISCO:
                return timeDriven(new GPUImageRainbowFilter(0f, 6f, 0.5f));
            case VIDEO_BAD_TV:
                return timeDriven(new GPUImageBadTVFilter());
            case VIDEO_SWIRL_BULGE_ANIM:
                return timeDriven(new GPUImageSwirlBulgeFilter());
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
            // Any type without a case, NOFILTER included, gets a pass-through filter.
            default:
                return new GPUImageNoFilter();
        }
    }

    /**
     * Half way from the picture to its brightness in the colour (the colour scaled to brightness 1).
     */
    private static GPUImageFilter tone(String color) {
        float[] rgb = rgb(color);
        // Rec. 601 luma weights. For '#999999' each channel is 0.6, so luma is 0.6 and the weights
        // below are 0.5 each: half the picture plus half its grey.
        float luma = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        // Dividing by luma scales the colour to brightness 1, so the tone colour's own lightness
        // does not brighten or darken the result.
        float[] lumaWeight = {0.5f * rgb[0] / luma, 0.5f * rgb[1] / luma, 0.5f * rgb[2] / luma};
        return new GPUImageColorGradeFilter(new float[]{0.5f, 0.5f, 0.5f}, lumaWeight, new float[3]);
    }

    /**
     * Black becomes dark, white becomes light, and the brightness between runs from one to the other.
     */
    private static GPUImageFilter duotone(String dark, String light) {
        float[] from = rgb(dark);
        float[] to = rgb(light);
        // An offset of from and a luma weight of to − from give from at luma 0 and to at luma 1;
        // VIDEO_GRAY (black to white) gets weights 1 and offset 0, which is plain greyscale.
        float[] lumaWeight = {to[0] - from[0], to[1] - from[1], to[2] - from[2]};
        return new GPUImageColorGradeFilter(new float[3], lumaWeight, from);
    }

    private static float[] rgb(String color) {
        // parseColor throws IllegalArgumentException on a malformed string; alpha is dropped, and
        // each channel is scaled to the range 0 to 1.
        int c = Color.parseColor(color);
        return new float[]{Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f};
    }

    private static GPUImageFilterGroup timeDriven(GPUImageFilter effect) {
        // Returns a new group that holds only the effect.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(effect);
        return group;
    }
}
