/*
 * Closes the picture vertically with blurred top and bottom ScreenMasks whose inner edges meet at
 * the centre over CLOSE_TIME. getMaskTime starts their clock CLOSE_TIME before endTime.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;

import java.util.List;

/**
 * Closing: a top and a bottom bar meet in the middle during the last two seconds.
 */
public class CloseScreenFramePart extends MovieScreenFramePart {
    private static final long CLOSE_TIME = 2000;

    public CloseScreenFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public CloseScreenFramePart() {
        this(0, 0, 0, 0f, 0f);
    }

    @Override
    protected long getMaskTime(long time) {
        // For endTime 6000 and time 5500 this gives 1500, three quarters through: the top mask
        // then reaches 0.35 and the bottom starts at 0.65.
        return time - (endTime - CLOSE_TIME);
    }

    @Override
    public void onBuild(List<ScreenMask> buildList) {
        ScreenMask top = new ScreenMask();
        top.setYStartRatio(0f);
        // Beginning at -0.1 leaves the top bar hidden at first; the bottom bar mirrors this from
        // 1.1.
        top.setAnimators(linear(ObjectAnimator.ofFloat(top, "yEndRatio", -0.1f, 0.5f), CLOSE_TIME));
        top.setBlur(true);
        buildList.add(top);

        ScreenMask bottom = new ScreenMask();
        bottom.setYEndRatio(1f);
        bottom.setAnimators(linear(ObjectAnimator.ofFloat(bottom, "yStartRatio", 1.1f, 0.5f), CLOSE_TIME));
        bottom.setBlur(true);
        buildList.add(bottom);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        FramePart part = new CloseScreenFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        part.setPath(path);
        return part;
    }

    /**
     * A constant per class, so every instance hashes alike.
     */
    @Override
    public int hashCode() {
        return "CloseScreenFramePart".hashCode();
    }
}
