/*
 * Sets up a HWBorderFramePart that uses a pumpkin image. iniData runs the parent's setup first and
 * then overrides the shadow colour, tile size and spacing. assets() hands back one static Assets
 * shared by every instance.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_05): a row of pumpkins around the picture.
 */
public class PumpkinHWMaskFramePart extends HWBorderFramePart {
    private static final Assets ASSETS = new Assets("frame/hw_05", "pumpkin.webp", null, null);

    public PumpkinHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public PumpkinHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        // The parent call must come first, or its defaults would overwrite the values set below.
        super.iniData();
        shadowColor = Color.parseColor("#7A3A00");
        // Tile sizes pass through getScreenValue, not as raw pixels, with a 24 by 20 tile and a
        // gap of 6.
        primitiveWidth = getScreenValue(24);
        primitiveHeight = getScreenValue(20);
        primitiveSpacing = getScreenValue(6);
        isLoopBorder = false;
    }

    @Override
    Assets assets() {
        return ASSETS;
    }
}
