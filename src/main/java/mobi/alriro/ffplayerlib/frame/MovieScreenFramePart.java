package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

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
     * The animators' time for a play time; openings count from the start of the part.
     */
    protected long getMaskTime(long time) {
        return time - startTime;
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
