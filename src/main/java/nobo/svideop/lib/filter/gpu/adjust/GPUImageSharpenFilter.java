/*
 * Sharpens or softens a picture by comparing each pixel with the texels directly above, below,
 * left and right of it. The texel size comes from the output size, so it is sent both on
 * initialization and on every size change.
 */
package nobo.svideop.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Sharpness from -4 to 4: positive values add the difference to the four neighbours (at 4 the
 * classic 5-tap sharpen kernel), negative ones blend toward their mean (at -4 a 5-tap box blur);
 * 0 leaves the picture unchanged.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private static final String SHARPEN_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float sharpness;\n" +
            "uniform vec2 texelSize;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 around = texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb;\n" +
            "    float k = sharpness > 0.0 ? sharpness * 0.25 : sharpness * 0.05;\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * (1.0 + 4.0 * k) - around * k, 0.0, 1.0), color.a);\n" +
            "}";

    private final float sharpness;
    private int sharpnessLocation;
    private int texelSizeLocation;

    /**
     * In the shader, k is sharpness × 0.25 above 0 and sharpness × 0.05 otherwise. At 2, k = 0.5
     * and the result is 3 × centre − 0.5 × the sum of the four neighbours. At -4, k = -0.2 gives
     * 0.2 × centre + 0.2 × each neighbour.
     */
    public GPUImageSharpenFilter(float sharpness) {
        super(NO_FILTER_VERTEX_SHADER, SHARPEN_FRAGMENT_SHADER);
        this.sharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(sharpnessLocation, sharpness);
        // Skipped while no output size is known, since 1f / 0 would give an infinite step;
        // onOutputSizeChanged sends the size later.
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            setFloatVec2(texelSizeLocation, new float[]{1f / mOutputWidth, 1f / mOutputHeight});
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture coordinates, for example 1 / 1280 by 1 / 720 for a 1280×720 output.
        setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
    }
}
