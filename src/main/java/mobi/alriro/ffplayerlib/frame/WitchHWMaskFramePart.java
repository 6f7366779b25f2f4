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
public class WitchHWMaskFramePart extends HWMaskFramePart {
    /**
     * Shared by every instance and owned by the createSum count, as in HWMaskFramePart.
     */
    private static Bitmap tile, prim1, extra;
    private static int createSum = 0;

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
    public void loadImages() {
        if (createSum == 0) {
            tile = zoomBitmap("frame/hw_09/bg.webp", getScreenValue(25));
            prim1 = getImageFromAssets("frame/hw_09/star.webp");
            extra = getImageFromAssets("frame/hw_09/witch.webp");
        }
        createSum++;
        tileBitmap = isExistBmp(tile) ? tile : null;
        borderBitmap = isExistBmp(prim1) ? prim1 : null;
    }

    @Override
    public BorderPrimitive onCreateBorderPrimitive() {
        BorderPrimitive primitive = new BorderPrimitive();
        // Without its image a primitive is drawn as a dot, so a missing asset does not stop the frame.
        if (borderBitmap == null) {
            return primitive.enabledDrawDot(shadowColor, primitiveWidth, primitiveWidth);
        }
        primitive.setImage(borderBitmap, primitiveWidth, primitiveHeight);
        return primitive;
    }

    @Override
    public void createFrameSticker() {
        frameStickers.clear();
        if (!isExistBmp(extra)) return;
        // The witch flies across the top from left to right every four seconds.
        final FrameSticker sticker = new FrameSticker();
        final int w = getScreenValue(70);
        sticker.setImage(extra, w, w * extra.getHeight() / (float) extra.getWidth())
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.TOP | Gravity.LEFT, -w, getScreenValue(30));
        ValueAnimator fly = ValueAnimator.ofInt(-w, (int) frameWidth);
        fly.setDuration(4000);
        fly.setRepeatCount(ValueAnimator.INFINITE);
        fly.addUpdateListener(a -> sticker.setXAdj((Integer) a.getAnimatedValue()));
        List<ValueAnimator> animators = new ArrayList<>();
        animators.add(fly);
        sticker.setAnimators(animators).build();
        frameStickers.add(sticker);
    }

    @Override
    public void onRelease() {
        createSum--;
        if (createSum == 0) {
            releaseBitmaps(tile, prim1, extra);
            tile = null;
            prim1 = null;
            extra = null;
        }
    }
}
