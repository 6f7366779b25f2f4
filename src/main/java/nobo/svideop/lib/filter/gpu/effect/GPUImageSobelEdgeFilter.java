/*
 * Computes an edge strength per pixel from its eight neighbours, one output pixel apart. The step
 * is the texel size, 1 / width by 1 / height of the output, queued from onOutputSizeChanged and
 * again from onInitialized, because init drops uniform values queued before the program existed.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws the edges of the picture white on black: the strength of the Sobel gradient of the
 * brightness over the 3x3 pixels around each one.
 */
public class GPUImageSobelEdgeFilter extends GPUImageFilter {

    /**
     * gx and gy weight the side neighbours twice as much as the corners; at a vertical step from
     * black to white the right column reads 1 + 2 + 1 and the left 0, so gx is 4 and the clamp
     * turns it into full white. Alpha is always 1.
     */
    private static final String SOBEL_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "float luma(float dx, float dy)\n" +
            "{\n" +
            "    vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(dx, dy) * texelSize).rgb;\n" +
            "    return dot(c, vec3(0.299, 0.587, 0.114));\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    float tl = luma(-1.0, -1.0);\n" +
            "    float tr = luma(1.0, -1.0);\n" +
            "    float bl = luma(-1.0, 1.0);\n" +
            "    float br = luma(1.0, 1.0);\n" +
            "    float gx = tr + 2.0 * luma(1.0, 0.0) + br - tl - 2.0 * luma(-1.0, 0.0) - bl;\n" +
            "    float gy = bl + 2.0 * luma(0.0, 1.0) + br - tl - 2.0 * luma(0.0, -1.0) - tr;\n" +
            "    gl_FragColor = vec4(vec3(clamp(length(vec2(gx, gy)), 0.0, 1.0)), 1.0);\n" +
            "}";

    private int texelSizeLocation;

    public GPUImageSobelEdgeFilter() {
        super(NO_FILTER_VERTEX_SHADER, SOBEL_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // With no size known yet nothing is queued; the first onOutputSizeChanged supplies the
        // step.
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            setFloatVec2(texelSizeLocation, new float[]{1f / mOutputWidth, 1f / mOutputHeight});
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
    }
}
