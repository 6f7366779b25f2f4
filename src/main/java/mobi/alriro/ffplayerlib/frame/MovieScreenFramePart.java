package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Black bars over the picture, such as an opening or closing curtain. Subclasses build the bars
 * and their animators once; each draw moves the animators to the time in the part.
 */
public abstract class MovieScreenFramePart extends FramePart {
    private List<ScreenMask> masks;

    public MovieScreenFramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
    }

    public abstract void onBuild(List<ScreenMask> buildList);

    /**
     * The animator, set to run at constant speed for the duration.
     */
    protected static ObjectAnimator linear(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    /**
     * The animators' time for a play time; openings count from the start of the part.
     */
    protected long getMaskTime(long time) {
        return time - startTime;
    }

    @Override
    public FramePart copy() {
        return copy(startTime, endTime);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (startTime > time || time > endTime) return;
        if (masks == null) {
            masks = new ArrayList<>();
            onBuild(masks);
        }
        long maskTime = Math.max(0, getMaskTime(time));
        for (ScreenMask mask : masks) {
            mask.setPlayTime(maskTime);
            mask.draw(canvas);
        }
    }
}
