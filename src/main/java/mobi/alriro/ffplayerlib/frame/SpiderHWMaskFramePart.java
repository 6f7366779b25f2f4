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
public class SpiderHWMaskFramePart extends HWMaskFramePart {
    /**
     * Shared by every instance and owned by the createSum count, as in HWMaskFramePart.
     */
    private static Bitmap tile, prim1, extra;
    private static int createSum = 0;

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
        primitiveSpacing = getScreenValue(0);
        isLoopBorder = false;
    }

    @Override
    public void loadImages() {
        if (createSum == 0) {
            tile = zoomBitmap("frame/hw_04/bg.webp", getScreenValue(25));
            prim1 = getImageFromAssets("frame/hw_04/web.webp");
            extra = getImageFromAssets("frame/hw_04/spider.webp");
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
        // The spider hangs from the top middle and goes down and up on its thread.
        final FrameSticker sticker = new FrameSticker();
        int w = getScreenValue(40);
        sticker.setImage(extra, w, w * extra.getHeight() / (float) extra.getWidth())
                .setFatherSize(frameWidth, frameHeight)
                .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getScreenValue(10));
        ValueAnimator drop = ValueAnimator.ofInt(getScreenValue(10), getScreenValue(70));
        drop.setDuration(1500);
        drop.setRepeatCount(ValueAnimator.INFINITE);
        drop.setRepeatMode(ValueAnimator.REVERSE);
        drop.addUpdateListener(a -> sticker.setYAdj((Integer) a.getAnimatedValue()));
        List<ValueAnimator> animators = new ArrayList<>();
        animators.add(drop);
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
