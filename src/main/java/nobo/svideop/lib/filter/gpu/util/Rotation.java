package nobo.svideop.lib.filter.gpu.util;

/**
 * Clockwise turn applied to a texture when it is drawn; the order gives the number of quarter turns.
 */
public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
