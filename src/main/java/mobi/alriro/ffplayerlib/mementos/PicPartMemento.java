/*
 * Holds a picture part as plain values: its name, display length, frame wait time, scale,
 * rotation, mirror and flip flags, and its uri. A restore can rebuild the part from these without
 * keeping the bitmap itself.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Snapshot of a PicPart; the image is kept by its uri.
 */
public class PicPartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private String bmpName;
    private long lengthInTime;
    /**
     * The frame wait time is a double, unlike the long length.
     */
    private double frameWaitTime;
    private float scale;
    /**
     * The rotation is an int, with mirror and flip stored as separate flags.
     */
    private int rotate;
    private boolean mirror;
    private boolean flip;
    /**
     * The image is reloaded from this uri when the part is restored, so the memento holds no pixel
     * data.
     */
    private String uri;

    public String getBmpName() {
        return bmpName;
    }

    public void setBmpName(String bmpName) {
        this.bmpName = bmpName;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
