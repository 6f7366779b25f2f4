/*
 * Sets up the shared Halloween border frame for the hw_02 folder with two alternating images.
 * iniData replaces the parent defaults with a shadow colour, a 26 by 16 primitive spaced by 4 in
 * screen units, and a border that does not loop.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_02): bats flapping their wings around the picture.
 */
public class BatHWMaskFramePart extends HWBorderFramePart {
    /**
     * Static, so every instance shares one set of bitmaps and one use count.
     */
    private static final Assets ASSETS = new Assets("frame/hw_02", "bat_01.webp", "bat_02.webp", null);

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
    Assets assets() {
        return ASSETS;
    }
}
