/*
 * Adjusts colour intensity by mixing each pixel with its luma under the Rec. 709 weights, then
 * clamping and keeping alpha.
 */
package nobo.svideop.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Moves each pixel toward (below 1) or away from (above 1) its own luma; 0 is grey, 1 leaves the
 * picture unchanged.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private static final String SATURATION_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float saturation;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));\n" +
            "    gl_FragColor = vec4(clamp(mix(vec3(luma), color.rgb, saturation), 0.0, 1.0), color.a);\n" +
            "}";

    private final float saturation;
    private int saturationLocation;

    /**
     * mix(luma, color, s) equals luma + s × (color − luma). For a channel of 0.6 in a pixel with
     * luma 0.4, s = 2 gives 0.8 and s = 0.5 gives 0.5.
     */
    public GPUImageSaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, SATURATION_FRAGMENT_SHADER);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is kept for onInitialized, which uploads the stored saturation to it.
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(saturationLocation, saturation);
    }
}
