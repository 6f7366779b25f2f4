/*
 * Adds an interval time to the filter part snapshot; the value is stored as given, with no unit or
 * range check.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Snapshot of a SpotlightFilterPart.
 */
public class SpotlightFilterPartMemento extends FilterPartMemento {

    private static final long serialVersionUID = 1L;

    private long intervalTime;

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }
}
