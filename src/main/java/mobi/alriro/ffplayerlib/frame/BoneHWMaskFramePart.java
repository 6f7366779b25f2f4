/*
 * Sets up the shared Halloween border frame for the hw_06 folder with a single primitive image and
 * no second image to alternate. iniData replaces the parent defaults with a grey shadow, 28 by 10
 * primitives spaced by 2, and no looping.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_06): a chain of bones around the picture.
 */
public class BoneHWMaskFramePart extends HWBorderFramePart {
    /**
     * Static and shared by every instance; the null names skip loading a second image and a
     * sticker.
     */
    private static final Assets ASSETS = new Assets("frame/hw_06", "bone.webp", null, null);

    public BoneHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public BoneHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        super.iniData();
        shadowColor = Color.parseColor("#4A4A4A");
        primitiveWidth = getScreenValue(28);
        primitiveHeight = getScreenValue(10);
        primitiveSpacing = getScreenValue(2);
        isLoopBorder = false;
    }

    @Override
    Assets assets() {
        return ASSETS;
    }
}
