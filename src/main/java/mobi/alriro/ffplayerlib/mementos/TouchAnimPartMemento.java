/*
 * Stores a touch animation's kind, its start, end and duration, a random seed, the size of the
 * touch area and the recorded touch points, with no checks on any of them. The points use the
 * StickerPoint type of TouchVideoStickerMemento, so both kinds of memento share one point format.
 * Start, end and duration are three separate fields, and nothing here derives one from the others.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of a touch animation: its kind, times and the touches that built it. The touches are
 * played again with the same random seed, in the canvas size they were made in, to rebuild the
 * same images.
 */
public class TouchAnimPartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private TouchAnimType touchStickerAnimType;
    private long startTime;
    private long endTime;
    private long duration;
    private long randomSeed;
    /**
     * The touch area size is kept as floats, unlike the int canvas size of
     * TouchVideoStickerMemento.
     */
    private float touchWidth;
    private float touchHeight;
    /**
     * Starts empty; setTouchPoints replaces this list.
     */
    private List<TouchVideoStickerMemento.StickerPoint> touchPoints = new ArrayList<>();

    public TouchAnimType getTouchStickerAnimType() {
        return touchStickerAnimType;
    }

    public void setTouchStickerAnimType(TouchAnimType touchStickerAnimType) {
        this.touchStickerAnimType = touchStickerAnimType;
    }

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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getRandomSeed() {
        return randomSeed;
    }

    public void setRandomSeed(long randomSeed) {
        this.randomSeed = randomSeed;
    }

    public float getTouchWidth() {
        return touchWidth;
    }

    public void setTouchWidth(float touchWidth) {
        this.touchWidth = touchWidth;
    }

    public float getTouchHeight() {
        return touchHeight;
    }

    public void setTouchHeight(float touchHeight) {
        this.touchHeight = touchHeight;
    }

    public List<TouchVideoStickerMemento.StickerPoint> getTouchPoints() {
        return touchPoints;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up here.
     * Passing null leaves the field null.
     */
    public void setTouchPoints(List<TouchVideoStickerMemento.StickerPoint> touchPoints) {
        this.touchPoints = touchPoints;
    }
}
