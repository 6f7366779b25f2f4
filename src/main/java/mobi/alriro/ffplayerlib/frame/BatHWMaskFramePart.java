package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_02): bats flapping their wings around the picture.
 */
public class BatHWMaskFramePart extends HWMaskFramePart {
    /**
     * Shared by every instance and owned by the createSum count, as in HWMaskFramePart.
     */
    private static Bitmap tile, prim1, prim2;
    private static int createSum = 0;

    public BatHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public BatHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        super.iniData();
        shadowColor = Color.parseColor("#2B1740");
        primitiveWidth = getScreenValue(26);
        primitiveHeight = getScreenValue(16);
        primitiveSpacing = getScreenValue(4);
        isLoopBorder = false;
    }

    @Override
    public void loadImages() {
        if (createSum == 0) {
            tile = zoomBitmap("frame/hw_02/bg.webp", getScreenValue(25));
            prim1 = getImageFromAssets("frame/hw_02/bat_01.webp");
            prim2 = getImageFromAssets("frame/hw_02/bat_02.webp");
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
        if (isExistBmp(prim2)) {
            primitive.setImageFrames(prim1, prim2);
        }
        return primitive;
    }

    @Override
    public void createFrameSticker() {
        frameStickers.clear();
    }

    @Override
    public void onRelease() {
        createSum--;
        if (createSum == 0) {
            releaseBitmaps(tile, prim1, prim2);
            tile = null;
            prim1 = null;
            prim2 = null;
        }
    }
}
