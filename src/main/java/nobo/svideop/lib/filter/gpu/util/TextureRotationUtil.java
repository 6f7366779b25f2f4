package nobo.svideop.lib.filter.gpu.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Texture coordinates for the four vertices of the full-screen strip (bottom-left, bottom-right,
 * top-left, top-right). Bitmaps are uploaded with their first row at t = 0, so the upright
 * coordinates give the bottom vertices t = 1.
 */
public class TextureRotationUtil {

    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * Strip vertex indices walked counter-clockwise around the quad: each quarter turn hands every
     * corner the coordinate of the next one.
     */
    private static final int[] AROUND = {0, 1, 3, 2};

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = new float[8];
        int turns = rotation.ordinal();
        for (int i = 0; i < 4; i++) {
            int to = AROUND[i];
            int from = AROUND[(i + turns) % 4];
            coords[2 * to] = TEXTURE_NO_ROTATION[2 * from];
            coords[2 * to + 1] = TEXTURE_NO_ROTATION[2 * from + 1];
        }
        for (int i = 0; i < 4; i++) {
            if (flipHorizontal) {
                coords[2 * i] = 1.0f - coords[2 * i];
            }
            if (flipVertical) {
                coords[2 * i + 1] = 1.0f - coords[2 * i + 1];
            }
        }
        return coords;
    }

    /**
     * Direct buffer in native order, as GL reads vertex data.
     */
    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
