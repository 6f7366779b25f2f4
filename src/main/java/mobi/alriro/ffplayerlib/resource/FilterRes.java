package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;

/**
 * A filter or effect in a list: the GPU filter it applies and the colour of its item.
 */
public class FilterRes extends WBRes {
    private GPUFilterType gpuFilterType;
    private int color;

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
