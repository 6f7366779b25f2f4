package mobi.alriro.ffplayerlib.mementos;

/**
 * Photo animation of a part, saved by name in drafts.
 */
public enum VideoAnimBuilderType {
    NONE, ZOOM_BIG, ZOOM_MIN, LEFT_TRAN, RIGHT_TRAN, LEFT_TOP_TRAN, RIGHT_BOTTOM_TRAN
}
