/*
 * Pass-through filter: the base class's default shaders copy the input texture unchanged.
 */
package nobo.svideop.lib.filter.gpu.normal;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws its input unchanged.
 */
public class GPUImageNoFilter extends GPUImageFilter {

    public GPUImageNoFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
