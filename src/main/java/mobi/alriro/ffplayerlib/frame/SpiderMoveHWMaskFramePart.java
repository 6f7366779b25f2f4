/*
 * Sets up a HWBorderFramePart that uses two spider images. It runs the parent's iniData first,
 * then sets the shadow colour, a 20 by 16 tile and a gap of 14. assets() hands back one static
 * Assets shared by every instance.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_07): spiders crawling around the picture.
 */
public class SpiderMoveHWMaskFramePart extends HWBorderFramePart {
    private static final Assets ASSETS = new Assets("frame/hw_07", "spider_01.webp", "spider_02.webp", null);

    public SpiderMoveHWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
    }

    public SpiderMoveHWMaskFramePart() {
        super();
    }

    @Override
    public void iniData() {
        super.iniData();
        shadowColor = Color.parseColor("#20102A");
        primitiveWidth = getScreenValue(20);
        primitiveHeight = getScreenValue(16);
        primitiveSpacing = getScreenValue(14);
        // This is the only Halloween frame here that sets isLoopBorder to true; the pumpkin,
        // skull, spider and witch frames set it false.
        isLoopBorder = true;
    }

    @Override
    Assets assets() {
        return ASSETS;
    }
}
