package nobo.svideop.lib.filter.gpu.vignette;

/**
 * The vignette fading toward white instead of black.
 */
public class GPUImageVignetteWhiteFilter extends GPUImageVignetteFilter {

    public GPUImageVignetteWhiteFilter(float start) {
        super(start, new float[]{1f, 1f, 1f});
    }
}
