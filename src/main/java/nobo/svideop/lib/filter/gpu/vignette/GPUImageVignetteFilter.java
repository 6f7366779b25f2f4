/*
 * Darkens pixels by their distance from the picture centre: the shader mixes each colour toward
 * vignetteColor by a smoothstep weight, keeping alpha. The start and colour are fixed at
 * construction, their uniform locations are fetched in onInit, and onInitialized pushes both
 * values once the program is ready.
 */
package nobo.svideop.lib.filter.gpu.vignette;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Fades the picture toward black from the distance start (in texture units from the centre) out
 * to start + 0.5; a smaller start gives a stronger vignette.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {

    /**
     * With start 0.3, a pixel at distance 0.3 is untouched, one at 0.55 gets weight 0.5, and one
     * at 0.8 or beyond is pure vignetteColor; the corners lie about 0.707 from the centre.
     */
    private static final String VIGNETTE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float vignetteStart;\n" +
            "uniform vec3 vignetteColor;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    float edge = smoothstep(vignetteStart, vignetteStart + 0.5, d);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vignetteColor, edge), color.a);\n" +
            "}";

    private final float start;
    /**
     * RGB in 0 to 1, sent as a vec3; the array passed in is kept, not copied.
     */
    private final float[] color;
    private int startLocation;
    private int colorLocation;

    public GPUImageVignetteFilter(float start) {
        this(start, new float[]{0f, 0f, 0f});
    }

    /**
     * Lets subclasses choose a vignette colour other than black.
     */
    protected GPUImageVignetteFilter(float start, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTE_FRAGMENT_SHADER);
        this.start = start;
        this.color = color;
    }

    @Override
    public void onInit() {
        super.onInit();
        startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Set here rather than in onInit because the locations must already be fetched.
        setFloat(startLocation, start);
        setFloatVec3(colorLocation, color);
    }
}
