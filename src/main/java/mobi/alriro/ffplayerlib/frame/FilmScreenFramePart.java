/*
 * Slides two black ScreenMasks in from the top and bottom edges over SLIDE_TIME until each covers
 * BAR_RATIO of the height. There is no getMaskTime override here, so the timing follows the
 * parent.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;

import java.util.List;

/**
 * Cinema look: black bars slide in at the top and bottom and stay while the part lasts.
 */
public class FilmScreenFramePart extends MovieScreenFramePart {
    private static final long SLIDE_TIME = 500;
    /**
     * The share of the height each bar ends up covering.
     */
    private static final float BAR_RATIO = 0.12f;

    public FilmScreenFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public FilmScreenFramePart() {
        this(0, 0, 0, 0f, 0f);
    }

    @Override
    public void onBuild(List<ScreenMask> buildList) {
        ScreenMask top = new ScreenMask();
        top.setYStartRatio(0f);
        // Linear growth: at 250 ms the top bar covers 0.06 of the height.
        top.setAnimators(linear(ObjectAnimator.ofFloat(top, "yEndRatio", 0f, BAR_RATIO), SLIDE_TIME));
        buildList.add(top);

        ScreenMask bottom = new ScreenMask();
        bottom.setYEndRatio(1f);
        // The bottom bar's top edge moves from 1.0 up to 0.88.
        bottom.setAnimators(linear(ObjectAnimator.ofFloat(bottom, "yStartRatio", 1f, 1f - BAR_RATIO), SLIDE_TIME));
        buildList.add(bottom);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        FramePart part = new FilmScreenFramePart(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        part.setPath(path);
        return part;
    }

    /**
     * A constant per class, so every instance hashes alike.
     */
    @Override
    public int hashCode() {
        return "FilmScreenFramePart".hashCode();
    }
}
