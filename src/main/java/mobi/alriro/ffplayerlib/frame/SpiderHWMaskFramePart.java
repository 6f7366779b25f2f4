/*
 * Sets up a HWBorderFramePart with a cobweb border and adds a spider sticker that bobs up and down
 * from the top middle. iniData sizes the tiles after the parent's setup. createFrameSticker
 * rebuilds the sticker list from the extra bitmap in the shared static Assets.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

/**
 * Halloween frame (assets frame/hw_04): cobwebs around the picture and a spider hanging from the top.
 */
public class SpiderHWMaskFramePart extends HWBorderFramePart {
    private static final Assets ASSETS = new Assets("frame/hw_04", "web.webp", null, "spider.webp");

    public SpiderHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public SpiderHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        super.iniData();
        shadowColor = Color.parseColor("#1E2A1E");
        primitiveWidth = getScreenValue(30);
        primitiveHeight = getScreenValue(14);
        // Zero spacing puts the web tiles edge to edge.
        primitiveSpacing = getScreenValue(0);
        isLoopBorder = false;
    }

    @Override
    public void createFrameSticker() {
        // Clearing first means repeated calls replace the sticker instead of adding another one.
        frameStickers.clear();
        Bitmap extra = ASSETS.extra;
        // No spider is added when the extra bitmap is missing, and the border alone remains.
        if (!isExistBmp(extra)) return;
        // The spider hangs from the top middle and goes down and up on its thread.
        final FrameSticker sticker = new FrameSticker();
        int w = getScreenValue(40);
        // The height keeps the image's aspect ratio. A 200 by 300 bitmap at width 40 gives a
        // height of 60. The float cast stops integer division from dropping the fraction.
        sticker.setImage(extra, w, w * extra.getHeight() / (float) extra.getWidth())
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getScreenValue(10));
        // The drop runs from 10 to 70 in screen values over 1500 ms. REVERSE mode brings it back
        // up, so a full down-and-up cycle takes 3000 ms and repeats without end.
        ValueAnimator drop = ValueAnimator.ofInt(getScreenValue(10), getScreenValue(70));
        drop.setDuration(1500);
        drop.setRepeatCount(ValueAnimator.INFINITE);
        drop.setRepeatMode(ValueAnimator.REVERSE);
        // Each animation frame writes the current value to the sticker's Y adjustment, which moves
        // it along its thread.
        drop.addUpdateListener(a -> sticker.setYAdj((Integer) a.getAnimatedValue()));
        List<ValueAnimator> animators = new ArrayList<>();
        animators.add(drop);
        sticker.setAnimators(animators).build();
        frameStickers.add(sticker);
    }

    @Override
    Assets assets() {
        return ASSETS;
    }
}
