/*
 * The four right-angle rotations a video can carry, in 90-degree steps.
 */
package mobi.alriro.ffplayerlib.core;

public enum VideoRotation {
    ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270;
}
