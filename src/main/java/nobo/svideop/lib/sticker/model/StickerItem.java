package nobo.svideop.lib.sticker.model;

/**
 * A sticker placed on a canvas. A free-puzzle bitmap draws without the corner buttons.
 */
public class StickerItem {

    private final boolean isFreePuzzleBitmap;

    public StickerItem(boolean isFreePuzzleBitmap) {
        this.isFreePuzzleBitmap = isFreePuzzleBitmap;
    }

    public boolean getIsFreePuzzleBitmap() {
        return isFreePuzzleBitmap;
    }
}
