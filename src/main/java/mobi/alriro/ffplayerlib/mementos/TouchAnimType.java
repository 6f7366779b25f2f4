package mobi.alriro.ffplayerlib.mementos;

/**
 * Kind of touch animation, saved by name in drafts; AbsTouchAnimPart maps each to its class.
 */
public enum TouchAnimType {
    VD_HEART_BLUE, VD_HEART_HIT, VD_HEART_ONE, VD_HEART_THREE, VD_LOVE,
    LIGHTNING, OPEN_UP_DOWN, PASS_THROUGH, PETAL, POLAROID, POLAROID_THREE, POLAROID_FOUR
}
