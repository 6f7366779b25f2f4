package mobi.alriro.ffplayerlib.mementos;

/**
 * Kind of frame part, saved by name in drafts; FramePart maps each to its class.
 */
public enum FramePartType {
    OPEN_SCREEN, OPEN2_SCREEN, CLOSE_SCREEN, CLOSE2_SCREEN, FILM_SCREEN,
    HW_MASK, BAT_HW_MASK, SKULL_HW_MASK, SPIDER_HW_MASK, PUMPKIN_HW_MASK, BONE_HW_MASK,
    SPIDER_MOVE_HW_MASK, ANT_MOVE_HW_MASK, WITCH_HW_MASK, GHOST_HW_MASK
}
