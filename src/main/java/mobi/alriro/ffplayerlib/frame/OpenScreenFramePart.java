/*
 * Covers the frame with two blurred, full-width masks, one on the top half and one on the bottom
 * half, and slides them apart over 2000 ms so the picture opens from the middle. onBuild appends
 * both masks to the caller's list, and setAnim gives each animator the same linear, single-run
 * timing. Every ratio is a fraction of the frame size, with 0 at the top or left edge and 1 at the
 * bottom or right edge.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.List;

/**
 * 片头片尾素材
 */
public class OpenScreenFramePart extends MovieScreenFramePart {

    public OpenScreenFramePart(int top, long startTime, long endTime, float ratioWidth, float ratioHeight) {
        super(top, startTime, endTime, ratioWidth, ratioHeight);
    }


    public OpenScreenFramePart() {
        // All positions and times start at zero, so the masks' placement comes only from the
        // ratios set in onBuild.
        this(0,0,0,0f,0f);
    }


    @Override
    public void onBuild(List<ScreenMask> buildList) {

        ScreenMask topScreenMask = new ScreenMask();
        topScreenMask.setXStartRatio(0.0f);
        topScreenMask.setXEndRatio(1.0f);
        topScreenMask.setYStartRatio(0.0f);


        // Moves the top mask's lower edge from the middle (0.5) to -0.1, past the top edge, so the
        // mask has no height left when the animation ends.
        ObjectAnimator topMaskAnimator = ObjectAnimator.ofFloat(topScreenMask, "yEndRatio", new float[]{0.5f, -0.1f});
        setAnim(topMaskAnimator,2000);
        topScreenMask.setAnimators(topMaskAnimator);
        buildList.add(topScreenMask);
        topScreenMask.setBlur(true);

        ScreenMask bottomScreenMask = new ScreenMask();
        bottomScreenMask.setXStartRatio(0.0f);
        bottomScreenMask.setXEndRatio(1.0f);
        bottomScreenMask.setYEndRatio(1.0f);

        // Mirrors the top mask: the upper edge moves from 0.5 to 1.1, past the bottom edge, so the
        // lower half is fully uncovered.
        ObjectAnimator bottomMaskAnimator = ObjectAnimator.ofFloat(bottomScreenMask, "yStartRatio", new float[]{0.5f, 1.1f});
        setAnim(bottomMaskAnimator,2000);
        bottomScreenMask.setAnimators(bottomMaskAnimator);
        buildList.add(bottomScreenMask);
        bottomScreenMask.setBlur(true);
    }


    private void setAnim(ValueAnimator anim, long animDuration){
        anim.setDuration(animDuration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return null;
    }

    @Override
    public FramePart copy() {
        return null;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, because it comes from a constant string.
        return "OpenScreenFramePart".hashCode();
    }
}
