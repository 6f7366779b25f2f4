/*
 * Sets up a HWBorderFramePart that uses a skull image. The parent's iniData runs first, then the
 * shadow colour, a square 22 by 22 tile and a gap of 6 are set. assets() hands back one static
 * Assets shared by every instance.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_03): a row of skulls around the picture.
 */
public class SkullHWMaskFramePart extends HWBorderFramePart {
    private static final Assets ASSETS = new Assets("frame/hw_03", "skull.webp", null, null);

    public SkullHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public SkullHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        // The parent setup runs first so that the values below replace its defaults.
        super.iniData();
        shadowColor = Color.parseColor("#3A3A3A");
        primitiveWidth = getScreenValue(22);
        primitiveHeight = getScreenValue(22);
        primitiveSpacing = getScreenValue(6);
        isLoopBorder = false;
    }

    @Override
    Assets assets() {
        return ASSETS;
    }
}
