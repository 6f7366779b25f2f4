/*
 * Closes the picture horizontally with two ScreenMasks whose inner edges meet at the centre over
 * CLOSE_TIME. getMaskTime shifts the clock so their animations start CLOSE_TIME before endTime.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;

import java.util.List;

/**
 * Second closing: a left and a right curtain meet in the middle during the last two seconds.
 */
public class Close2ScreenFramePart extends MovieScreenFramePart {
    private static final long CLOSE_TIME = 2000;

    public Close2ScreenFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public Close2ScreenFramePart() {
        this(0, 0, 0, 0f, 0f);
    }

    /**
     * For endTime 10000 and time 9000 this gives 1000, halfway: the left mask then ends at 0.2 and
     * the right starts at 0.8. Times before 8000 give negative values.
     */
    @Override
    protected long getMaskTime(long time) {
        return time - (endTime - CLOSE_TIME);
    }

    @Override
    public void onBuild(List<ScreenMask> buildList) {
        ScreenMask left = new ScreenMask();
        left.setXStartRatio(0f);
        // Starting at -0.1 keeps the left mask fully off screen at the beginning, and 0.5 ends it
        // at the centre.
        left.setAnimators(linear(ObjectAnimator.ofFloat(left, "xEndRatio", -0.1f, 0.5f), CLOSE_TIME));
        buildList.add(left);

        ScreenMask right = new ScreenMask();
        right.setXEndRatio(1f);
        right.setAnimators(linear(ObjectAnimator.ofFloat(right, "xStartRatio", 1.1f, 0.5f), CLOSE_TIME));
        buildList.add(right);
    }

    /**
     * The copy keeps phoneWidth, the frame size and path but takes the new time range.
     */
    @Override
    public FramePart copy(long startTime, long endTime) {
        FramePart part = new Close2ScreenFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        part.setPath(path);
        return part;
    }

    /**
     * A constant per class, so every instance has the same hash.
     */
    @Override
    public int hashCode() {
        return "Close2ScreenFramePart".hashCode();
    }
}
