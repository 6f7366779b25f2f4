/*
 * Holds what a frame part needs to be rebuilt: its FramePartType, the phone width, its start and
 * end times, the frame size and the resource path. The copy methods on the frame parts carry the
 * same size and path values, so this snapshot mirrors the state they keep.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Snapshot of a frame part: its kind, times, frame size and resource path.
 */
public class FramePartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * Java serialization writes an enum constant by name. Renaming or removing a FramePartType
     * constant makes drafts that use it fail to read.
     */
    private FramePartType framePartType;
    private int phoneWidth;
    private long startTime;
    private long endTime;
    private float frameWidth;
    private float frameHeight;
    /**
     * The frame parts set the path separately on copies, so a restore has to set it back on its
     * own as well.
     */
    private String path;

    public FramePartType getFramePartType() {
        return framePartType;
    }

    public void setFramePartType(FramePartType framePartType) {
        this.framePartType = framePartType;
    }

    public int getPhoneWidth() {
        return phoneWidth;
    }

    public void setPhoneWidth(int phoneWidth) {
        this.phoneWidth = phoneWidth;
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

    public float getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public float getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
