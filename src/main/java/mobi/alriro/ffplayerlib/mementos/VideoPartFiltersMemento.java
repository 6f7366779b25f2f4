/*
 * Stores one part's filter type and seven adjustment values (sharpen, brightness, contrast,
 * balance, exposure, saturation and vignette) as plain ints. The setters store whatever they are
 * given, with no range checks.
 */
package mobi.alriro.ffplayerlib.mementos;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

/**
 * Snapshot of a part's filter type and its seven adjustment progresses.
 */
public class VideoPartFiltersMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setFilterType is called.
     */
    private GPUFilterType filterType;
    /**
     * Each progress is 0 until it is set, so a memento that was never filled reports 0 for every
     * adjustment.
     */
    private int sharpenProgress;
    private int brightnessProgress;
    private int contrastProgress;
    private int balanceProgress;
    private int exposureProgress;
    private int saturationProgress;
    /**
     * This vignette value is per part; ProjectMemento separately stores a project-wide useVignette
     * flag, and nothing here ties the two together.
     */
    private int vignetteProgress;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public int getSharpenProgress() {
        return sharpenProgress;
    }

    public void setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public void setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public void setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
    }

    public int getBalanceProgress() {
        return balanceProgress;
    }

    public void setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
    }

    public int getExposureProgress() {
        return exposureProgress;
    }

    public void setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
    }

    public int getSaturationProgress() {
        return saturationProgress;
    }

    public void setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    public void setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
    }
}
