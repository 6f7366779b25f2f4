package mobi.alriro.ffplayerlib.filterparts;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * A filter part that builds its own GPU filter instead of taking one from the factory by type.
 */
public interface FilterSupplier {
    GPUImageFilter createFilter();

    /**
     * 0 while previewing, 1 while exporting.
     */
    void setMode(int mode);
}
