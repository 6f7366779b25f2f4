/*
 * Extends the filter snapshot with the flicker filter type and the list of timed FilterItem
 * entries that make up a multi-filter part.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.List;

import mobi.alriro.ffplayerlib.part.FilterItem;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

/**
 * Snapshot of a MultipleFilterPart: the flicker type and its timed filter items.
 */
public class MultipleFilterPartMemento extends FilterPartMemento {

    private static final long serialVersionUID = 1L;

    private GPUFilterType flickerType;
    /**
     * The list and every FilterItem in it are written with the draft, so FilterItem must stay
     * serializable.
     */
    private List<FilterItem> filterItemList;

    public GPUFilterType getFlickerType() {
        return flickerType;
    }

    public void setFlickerType(GPUFilterType flickerType) {
        this.flickerType = flickerType;
    }

    public List<FilterItem> getFilterItemList() {
        return filterItemList;
    }

    public void setFilterItemList(List<FilterItem> filterItemList) {
        this.filterItemList = filterItemList;
    }
}
