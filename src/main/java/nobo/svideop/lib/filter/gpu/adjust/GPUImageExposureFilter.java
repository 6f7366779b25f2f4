/*
 * Brightens or darkens a picture by one multiplier, 2 raised to the exposure, applied to red,
 * green and blue and clamped.
 */
package nobo.svideop.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Multiplies by 2 to the power of the value, in photographic stops; 0 leaves the picture unchanged.
 */
public class GPUImageExposureFilter extends GPUImageFilter {

    private static final String EXPOSURE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float exposure;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * exp2(exposure), 0.0, 1.0), color.a);\n" +
            "}";

    private final float exposure;
    private int exposureLocation;

    /**
     * Each stop doubles or halves: 1 turns a channel of 0.3 into 0.6 and -1 turns it into 0.15,
     * while 2 turns 0.3 into 1.2, clamped to 1.0.
     */
    public GPUImageExposureFilter(float exposure) {
        super(NO_FILTER_VERTEX_SHADER, EXPOSURE_FRAGMENT_SHADER);
        this.exposure = exposure;
    }

    @Override
    public void onInit() {
        super.onInit();
        // onInitialized writes the exposure to this location, so the lookup has to come first.
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(exposureLocation, exposure);
    }
}
