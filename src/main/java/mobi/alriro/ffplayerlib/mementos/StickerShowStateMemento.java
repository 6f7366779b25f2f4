package mobi.alriro.ffplayerlib.mementos;

/**
 * One sticker keyframe: its start time, its matrix as nine values and the first flag.
 */
public class StickerShowStateMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private long startTime;
    private float[] matrix;
    private boolean first;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
