/*
 * Sets up a HWBorderFramePart with a border of stars and adds a witch sticker that crosses the top
 * of the frame. iniData sizes the tiles after the parent's setup. createFrameSticker rebuilds the
 * sticker list from the extra bitmap in the shared static Assets and drives the sticker with an
 * endless ValueAnimator.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

/**
 * Halloween frame (assets frame/hw_09): stars around the picture and a witch flying over the top.
 */
public class WitchHWMaskFramePart extends HWBorderFramePart {
    private static final Assets ASSETS = new Assets("frame/hw_09", "star.webp", null, "witch.webp");

    public WitchHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public WitchHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        super.iniData();
        shadowColor = Color.parseColor("#1A1450");
        primitiveWidth = getScreenValue(14);
        primitiveHeight = getScreenValue(14);
        primitiveSpacing = getScreenValue(10);
        isLoopBorder = false;
    }

    @Override
    public void createFrameSticker() {
        // Clearing first means repeated calls replace the witch instead of stacking copies.
        frameStickers.clear();
        Bitmap extra = ASSETS.extra;
        // No witch is added when the extra bitmap is missing.
        if (!isExistBmp(extra)) return;
        // The witch flies across the top from left to right every four seconds.
        final FrameSticker sticker = new FrameSticker();
        final int w = getScreenValue(70);
        // The height follows the image's aspect ratio at a width of 70. The sticker starts at x =
        // -w, fully off the left edge, 30 below the top.
        sticker.setImage(extra, w, w * extra.getHeight() / (float) extra.getWidth())
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.TOP | Gravity.LEFT, -w, getScreenValue(30));
        // The X value runs from -w to the frame width. The witch enters fully hidden on the left
        // and ends just past the right edge.
        ValueAnimator fly = ValueAnimator.ofInt(-w, (int) frameWidth);
        fly.setDuration(4000);
        // Without a repeat mode the animator restarts each pass, so the witch jumps back to the
        // left every 4000 ms rather than flying back.
        fly.setRepeatCount(ValueAnimator.INFINITE);
        fly.addUpdateListener(a -> sticker.setXAdj((Integer) a.getAnimatedValue()));
        List<ValueAnimator> animators = new ArrayList<>();
        animators.add(fly);
        sticker.setAnimators(animators).build();
        frameStickers.add(sticker);
    }

    @Override
    Assets assets() {
        return ASSETS;
    }
}
