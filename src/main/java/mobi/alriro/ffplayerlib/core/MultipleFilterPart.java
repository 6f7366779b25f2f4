/*
 * Switches its active filterType over time by cycling through a list of timed FilterItem entries,
 * and saves and restores its state through MultipleFilterPartMemento. addFilterItem appends
 * entries to the list. setPlayTime measures the time since lastTime and picks the entry whose
 * cumulative window contains it. createMemento and restoreFromMemento move the same fields in both
 * directions, including the filterItems list reference.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.part.FilterItem;
import mobi.alriro.ffplayerlib.part.FilterPart;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

public class MultipleFilterPart extends FilterPart {
    private long lastTime = -1;
    private List<FilterItem> filterItems;
    private GPUFilterType flickerType;

    /**
     * Leaves filterItems and flickerType null, so addFilterItem or setPlayTime before
     * restoreFromMemento throws NullPointerException.
     */
    public MultipleFilterPart() {
    }

    public void addFilterItem(GPUFilterType filterType, long time){
        FilterItem filterItem = new FilterItem(filterType, time);
        filterItems.add(filterItem);
    }
    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (objectMemento instanceof MultipleFilterPartMemento) {
            MultipleFilterPartMemento flickerFilterPartMemento = (MultipleFilterPartMemento) objectMemento;
            this.startTime = flickerFilterPartMemento.getStartTime();
            this.endTime = flickerFilterPartMemento.getEndTime();
            this.filterType = flickerFilterPartMemento.getFilterType();
            this.lengthInTime = flickerFilterPartMemento.getLengthInTime();
            this.flickerType = flickerFilterPartMemento.getFlickerType();
            this.filterItems = flickerFilterPartMemento.getFilterItemList();
        }
    }

    /**
     * Items form back-to-back windows from lastTime, summed in list order. Example: items of 100
     * and 200 with elapsed 150: 150 < 100 fails, 150 < 300 matches, so the second item's filter is
     * used. When elapsed passes the total, or the list is empty, filterType is left as is and
     * lastTime moves to time, so the cycle restarts on the next call. If time goes backwards,
     * lastTime is reset but the local elapsed stays negative, so the first item is chosen. The
     * initial lastTime of -1 makes the first elapsed equal time + 1.
     */
    @Override
    public void setPlayTime(long time) {
        long elapsed = time - lastTime;
        boolean isBreak = false;
        if (elapsed < 0){
            lastTime = time;
        }
        long pTime = 0;
        for (FilterItem item: filterItems) {
            pTime +=item.time;
            if (elapsed < pTime) {
                filterType = item.filterType;
                isBreak = true;
                break;
            }
        }
        if (!isBreak) {
            lastTime = time;
        }

    }

    /**
     * flickerType keeps the type given at construction, because setPlayTime overwrites filterType
     * as items cycle; the memento stores both.
     */
    public MultipleFilterPart(GPUFilterType type, long startTime, long endTime) {
        super(type, startTime, endTime);
        flickerType = type;
        filterItems = new ArrayList<>();

    }

    @Override
    public MultipleFilterPartMemento createMemento() {
        MultipleFilterPartMemento flickerFilterPartMemento = new MultipleFilterPartMemento();
        flickerFilterPartMemento.setStartTime(startTime);
        flickerFilterPartMemento.setEndTime(endTime);
        flickerFilterPartMemento.setLengthInTime(lengthInTime);
        flickerFilterPartMemento.setFilterType(filterType);
        flickerFilterPartMemento.setFlickerType(flickerType);
        flickerFilterPartMemento.setFilterItemList(filterItems);
        return flickerFilterPartMemento;
    }
}
