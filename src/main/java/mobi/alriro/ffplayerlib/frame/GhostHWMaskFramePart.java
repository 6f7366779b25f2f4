/*
 * Sets up the shared Halloween border frame for the hw_10 folder with one ghost image. iniData
 * replaces the parent defaults with a blue-grey shadow, square 24-unit primitives spaced by 8, and
 * a looping border.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Color;

/**
 * Halloween frame (assets frame/hw_10): ghosts floating around the picture.
 */
public class GhostHWMaskFramePart extends HWBorderFramePart {
    /**
     * Static and shared by all instances; with no second image the primitive does not alternate.
     */
    private static final Assets ASSETS = new Assets("frame/hw_10", "ghost.webp", null, null);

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
    Assets assets() {
        return ASSETS;
    }
}
