/*
 * Holds one video part's image adjustments as integer slider positions plus a preset filter type,
 * and turns them into a single GPU filter group. The setters only store values and do not rebuild
 * anything, so buildFilters must run after changes before getVideoFilter reflects them. clone and
 * restoreFromMemento copy the settings and then rebuild the group. createMemento captures only the
 * raw settings, never the built group, so a restored object rebuilds its own filters.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoPartFiltersMemento;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageContrastFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageExposureFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

public class VideoPartFilters implements ObjectOriginator{
    // 高级调整部分信息
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    /**
     * Each progress value is mapped through range, where 0 gives the start and 1000 the end of a
     * filter's span. The default of 500 is treated as "no adjustment" and adds no filter at all.
     */
    private int sharpenProgress = 500;// 图片锐化
    private int brightnessProgress = 500;// 亮度
    private int contrastProgress = 500;// 反差/对比度
    private int balanceProgress = 500;// 色彩
    private int exposureProgress = 500;// 曝光
    private int saturationProgress = 500;// 饱和度

    private int vignetteProgress=500;//暗角

    /**
     * Result of the last buildFilters call; it is null when neither a preset nor any slider away
     * from 500 was active, and stays unset until buildFilters first runs.
     */
    private GPUImageFilterGroup filterGroup;

    /**
     * Assembles into a local group and assigns the field only at the end. Filters are added in a
     * fixed order: preset first, then brightness, contrast, saturation, exposure, white balance,
     * sharpen and vignette. Reordering these changes the rendered result.
     */
    public void buildFilters(){
        int i;

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        if (filterType != GPUFilterType.NOFILTER)
            filterGroup.addFilter(GPUFilterFactory.createFilterForType(PlayerConfig.appContext, filterType));

        if (brightnessProgress != 500) {
            i = brightnessProgress;
            // Example: a brightness of 750 gives 0.4 * 750 / 1000 - 0.2 = 0.1.
            filterGroup.addFilter(new GPUImageBrightnessFilter(range(i, -0.2F, 0.2F)));
        }

        if (contrastProgress != 500) {
            filterGroup.addFilter(new GPUImageContrastFilter(range(contrastProgress, 0.5F, 1.5F)));
        }

        if (saturationProgress != 500) {
            filterGroup.addFilter(new GPUImageSaturationFilter(range(saturationProgress, 0F, 2F)));
        }

        if (exposureProgress != 500) {
            filterGroup.addFilter(new GPUImageExposureFilter(range(exposureProgress, -1F, 1F)));
        }

        if (balanceProgress != 500) {
            // White balance spans 4000 to 8000, so 250 gives 4000 * 0.25 + 4000 = 5000 and 500
            // would be 6000.
            filterGroup.addFilter(new GPUImageWhiteBalanceFilter(range(balanceProgress, 4000F, 8000F)));
        }

        if (sharpenProgress != 500) {
            filterGroup.addFilter(new GPUImageSharpenFilter(range(sharpenProgress, -4F, 4F)));
        }

        if (vignetteProgress != 500) {
            // Above the midpoint the dark vignette is used with the value mirrored, so 1000 maps
            // to 0.0 and 600 maps to 0.4. At or below the midpoint a white vignette is used
            // instead, where 0 maps to 0.3 and 400 maps to 0.48.
            if(vignetteProgress>500){
                filterGroup.addFilter(new GPUImageVignetteFilter(range(1000-vignetteProgress, 0.0F, 1F)));
            }else {
                filterGroup.addFilter(new GPUImageVignetteWhiteFilter(range(vignetteProgress, 0.3F, 0.75F)));
            }
        }

        // An empty group is stored as null so callers can tell that no filtering is needed.
        if(filterGroup.getFilters().size()>0){
            this.filterGroup=filterGroup;
        }else {
            this.filterGroup=null;
        }

    }

    public int getBalanceProgress() {
        return balanceProgress;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public int getExposureProgress() {
        return exposureProgress;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public int getSaturationProgress() {
        return saturationProgress;
    }

    public int getSharpenProgress() {
        return sharpenProgress;
    }

    public GPUImageFilterGroup getVideoFilter() {
        return filterGroup;
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    public VideoPartFilters setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
        return this;
    }

    public VideoPartFilters setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
        return this;
    }

    public VideoPartFilters setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
        return this;
    }

    public VideoPartFilters setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
        return this;
    }

    public VideoPartFilters setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
        return this;
    }

    public VideoPartFilters setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
        return this;
    }

    public VideoPartFilters setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
        return this;
    }

    public VideoPartFilters setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
        return this;
    }

    @Override
    public VideoPartFilters clone(){
        // The copy rebuilds its own filter group instead of sharing this object's group instance.
        VideoPartFilters filters=new VideoPartFilters();
        filters.setBrightnessProgress(brightnessProgress);
        filters.setVignetteProgress(vignetteProgress);
        filters.setExposureProgress(exposureProgress);
        filters.setSaturationProgress(saturationProgress);
        filters.setBalanceProgress(balanceProgress);
        filters.setContrastProgress(contrastProgress);
        filters.setSharpenProgress(sharpenProgress);
        filters.setFilterType(filterType);
        filters.buildFilters();
        return filters;
    }

    /**
     * Linear interpolation on a 0 to 1000 scale. For example, 250 with a span of -1 to 1 gives 2 *
     * 250 / 1000 - 1 = -0.5. Values outside 0 to 1000 extrapolate past the span because nothing
     * clamps them.
     */
    protected float range(int percentage, float start, float end) {
        return (end - start) * percentage / 1000.0F + start;
    }

    @Override
    public VideoPartFiltersMemento createMemento() {
        VideoPartFiltersMemento filtersMemento = new VideoPartFiltersMemento();
        filtersMemento.setFilterType(filterType);
        filtersMemento.setSharpenProgress(sharpenProgress);
        filtersMemento.setBrightnessProgress(brightnessProgress);
        filtersMemento.setContrastProgress(contrastProgress);
        filtersMemento.setBalanceProgress(balanceProgress);
        filtersMemento.setExposureProgress(exposureProgress);
        filtersMemento.setSaturationProgress(saturationProgress);
        filtersMemento.setVignetteProgress(vignetteProgress);
        return filtersMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Mementos of any other type are silently ignored, leaving the current settings and group
        // untouched.
        if (memento instanceof  VideoPartFiltersMemento){
            VideoPartFiltersMemento filtersMemento=(VideoPartFiltersMemento)memento;
            // Setters return this, so all values are applied in one chain that ends in
            // buildFilters.
            this.setFilterType(filtersMemento.getFilterType()).setBrightnessProgress(filtersMemento.getBrightnessProgress())
                    .setSharpenProgress(filtersMemento.getSharpenProgress())
                    .setContrastProgress(filtersMemento.getContrastProgress())
                    .setBalanceProgress(filtersMemento.getBalanceProgress())
                    .setExposureProgress(filtersMemento.getExposureProgress())
                    .setSaturationProgress(filtersMemento.getSaturationProgress())
                    .setVignetteProgress(filtersMemento.getVignetteProgress())
                    .buildFilters();
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
