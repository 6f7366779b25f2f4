package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_10): ghosts floating around the picture.
 */
public class GhostHWMaskFramePart extends HWMaskFramePart {
    /**
     * Shared by every instance and owned by the createSum count, as in HWMaskFramePart.
     */
    private static Bitmap tile, prim1;
    private static int createSum = 0;

    public GhostHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public GhostHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        super.iniData();
        shadowColor = Color.parseColor("#2A3550");
        primitiveWidth = getScreenValue(24);
        primitiveHeight = getScreenValue(24);
        primitiveSpacing = getScreenValue(8);
        isLoopBorder = true;
    }

    @Override
    public void loadImages() {
        if (createSum == 0) {
            tile = zoomBitmap("frame/hw_10/bg.webp", getScreenValue(25));
            prim1 = getImageFromAssets("frame/hw_10/ghost.webp");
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
    }

    @Override
    public void onRelease() {
        createSum--;
        if (createSum == 0) {
            releaseBitmaps(tile, prim1);
            tile = null;
            prim1 = null;
        }
    }
}
