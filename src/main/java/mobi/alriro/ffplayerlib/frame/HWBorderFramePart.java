package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;

/**
 * A Halloween frame drawn from the assets of one folder: the tile bg.webp, a border primitive of
 * one image (or two shown in turn) and maybe one extra image for a sticker.
 */
abstract class HWBorderFramePart extends HWMaskFramePart {

    /**
     * One frame kind's bitmaps, shared by every instance of that kind and owned by the createSum
     * count, as in HWMaskFramePart. Each subclass keeps its own.
     */
    static class Assets {
        final String dir;
        final String prim1Name, prim2Name, extraName;
        Bitmap tile, prim1, prim2, extra;
        int createSum = 0;

        /**
         * @param prim2Name the primitive's second image, or null
         * @param extraName the sticker's image, or null
         */
        Assets(String dir, String prim1Name, String prim2Name, String extraName) {
            this.dir = dir;
            this.prim1Name = prim1Name;
            this.prim2Name = prim2Name;
            this.extraName = extraName;
        }
    }

    HWBorderFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    HWBorderFramePart() {
        super();
    }

    abstract Assets assets();

    @Override
    public void loadImages() {
        Assets a = assets();
        if (a.createSum == 0) {
            a.tile = zoomBitmap(a.dir + "/bg.webp", getScreenValue(25));
            a.prim1 = getImageFromAssets(a.dir + "/" + a.prim1Name);
            if (a.prim2Name != null) {
                a.prim2 = getImageFromAssets(a.dir + "/" + a.prim2Name);
            }
            if (a.extraName != null) {
                a.extra = getImageFromAssets(a.dir + "/" + a.extraName);
            }
        }
        a.createSum++;
        tileBitmap = isExistBmp(a.tile) ? a.tile : null;
        borderBitmap = isExistBmp(a.prim1) ? a.prim1 : null;
    }

    @Override
    public BorderPrimitive onCreateBorderPrimitive() {
        BorderPrimitive primitive = new BorderPrimitive();
        // Without its image a primitive is drawn as a dot, so a missing asset does not stop the frame.
        if (borderBitmap == null) {
            return primitive.enabledDrawDot(shadowColor, primitiveWidth, primitiveWidth);
        }
        primitive.setImage(borderBitmap, primitiveWidth, primitiveHeight);
        if (isExistBmp(assets().prim2)) {
            primitive.setImageFrames(assets().prim1, assets().prim2);
        }
        return primitive;
    }

    @Override
    public void createFrameSticker() {
        frameStickers.clear();
    }

    @Override
    public void onRelease() {
        Assets a = assets();
        a.createSum--;
        if (a.createSum == 0) {
            releaseBitmaps(a.tile, a.prim1, a.prim2, a.extra);
            a.tile = null;
            a.prim1 = null;
            a.prim2 = null;
            a.extra = null;
        }
    }
}
