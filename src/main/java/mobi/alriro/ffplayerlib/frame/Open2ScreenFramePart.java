/*
 * Builds an opening curtain from two black ScreenMask bars that start meeting at the middle of the
 * frame and slide apart over OPEN_TIME. MovieScreenFramePart calls onBuild once, on the first draw
 * inside the part's time range. On every draw after that it seeks each bar's animator to the time
 * since the part started, and ScreenMask stops the animator at its end value.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;

import java.util.List;

/**
 * Second opening: a left and a right curtain draw apart during the first two seconds.
 */
public class Open2ScreenFramePart extends MovieScreenFramePart {
    private static final long OPEN_TIME = 2000;

    public Open2ScreenFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public Open2ScreenFramePart() {
        this(0, 0, 0, 0f, 0f);
    }

    @Override
    public void onBuild(List<ScreenMask> buildList) {
        ScreenMask left = new ScreenMask();
        left.setXStartRatio(0f);
        // The left bar's right edge moves from 0.5 to -0.1 of the width. At 1000 ms the linear
        // animator gives 0.2. Past about 1667 ms the edge is at or below 0, so ScreenMask.draw
        // skips the bar.
        left.setAnimators(linear(ObjectAnimator.ofFloat(left, "xEndRatio", 0.5f, -0.1f), OPEN_TIME));
        buildList.add(left);

        ScreenMask right = new ScreenMask();
        right.setXEndRatio(1f);
        // The right bar's left edge goes the other way, from 0.5 to 1.1, so it leaves the canvas
        // at the same moment.
        right.setAnimators(linear(ObjectAnimator.ofFloat(right, "xStartRatio", 0.5f, 1.1f), OPEN_TIME));
        buildList.add(right);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // The copy keeps this part's frame size and resource path but takes the new times.
        FramePart part = new Open2ScreenFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        part.setPath(path);
        return part;
    }

    @Override
    public int hashCode() {
        // Every instance has the same hash, taken from the class name alone, whatever its times or
        // size.
        return "Open2ScreenFramePart".hashCode();
    }
}
