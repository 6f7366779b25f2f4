/*
 * Raises or lowers contrast by stretching each colour channel around 0.5, clamped to [0, 1], with
 * alpha untouched.
 */
package nobo.svideop.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Scales each channel's distance from mid grey; 1 leaves the picture unchanged.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    private static final String CONTRAST_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float contrast;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp((color.rgb - 0.5) * contrast + 0.5, 0.0, 1.0), color.a);\n" +
            "}";

    private final float contrast;
    private int contrastLocation;

    /**
     * Values above 1 stretch and values below 1 flatten, and 0 gives flat grey. With 1.5 a channel
     * of 0.8 becomes 0.3 × 1.5 + 0.5 = 0.95, and 0.2 becomes 0.05.
     */
    public GPUImageContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, CONTRAST_FRAGMENT_SHADER);
        this.contrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up once here; onInitialized sends the stored contrast to it.
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(contrastLocation, contrast);
    }
}
