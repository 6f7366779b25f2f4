/*
 * Sets up the shared Halloween border frame for the hw_08 folder. Its Assets name two images shown
 * in turn, and iniData overrides the parent defaults with a shadow colour, a primitive size and
 * spacing in screen units, and a looping border.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_08): ants marching around the picture.
 */
public class AntMoveHWMaskFramePart extends HWBorderFramePart {
    /**
     * Static, so every instance shares the loaded bitmaps and their use count.
     */
    private static final Assets ASSETS = new Assets("frame/hw_08", "ant_01.webp", "ant_02.webp", null);

    public AntMoveHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public AntMoveHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        // The parent runs first so the values below replace its defaults.
        super.iniData();
        shadowColor = Color.parseColor("#3A2410");
        primitiveWidth = getScreenValue(14);
        primitiveHeight = getScreenValue(10);
        primitiveSpacing = getScreenValue(10);
        isLoopBorder = true;
    }

    @Override
    Assets assets() {
        return ASSETS;
    }
}
