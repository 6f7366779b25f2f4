/*
 * Holds an effect FilterPart's timeline range, its length and two GPUFilterType values.
 * MultipleFilterPartMemento extends it, so any field added here is saved for both kinds of filter
 * part.
 */
package mobi.alriro.ffplayerlib.mementos;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

/**
 * Snapshot of an effect FilterPart.
 */
public class FilterPartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private long startTime;
    private long endTime;
    /**
     * The length is a double, while the start and end times are longs.
     */
    private double lengthInTime;
    private GPUFilterType filterType;
    /**
     * A second filter type is kept next to filterType, so a restore can set both.
     */
    private GPUFilterType oriFilterType;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(double lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public GPUFilterType getOriFilterType() {
        return oriFilterType;
    }

    public void setOriFilterType(GPUFilterType oriFilterType) {
        this.oriFilterType = oriFilterType;
    }
}
