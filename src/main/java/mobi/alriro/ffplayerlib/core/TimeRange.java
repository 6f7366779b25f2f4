package mobi.alriro.ffplayerlib.core;

/**
 * A span with start and end times and a test for a single instant.
 */
public interface TimeRange {
    public long getStartTime();
    public long getEndTime();
    public boolean contains(long time);
}
