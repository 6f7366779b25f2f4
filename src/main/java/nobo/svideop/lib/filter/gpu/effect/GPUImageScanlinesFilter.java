/*
 * Multiplies each pixel's colour by a mask built from its window position, so the pattern is
 * measured in output pixels and does not move or scale with the picture. All three values are
 * fixed at construction and queued once in onInitialized, after onInit has found their locations.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Darkens the lower half of every band of period pixels, as the lines of an old screen. With
 * stripes each band is also cut into red, green and blue columns, as a screen seen up close.
 */
public class GPUImageScanlinesFilter extends GPUImageFilter {

    /**
     * A row is darkened when fract(y / period) is at least 0.5: with period 4 the pixel centres
     * 2.5 and 3.5 of each band get factor 1 - darkness. Across, each period is split into three
     * columns; with stripes on, a column's own channel is scaled by 1.8 and the others by 0.4, and
     * the clamp holds the boosted channel at 1.
     */
    private static final String SCANLINES_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float period;\n" +
            "uniform float darkness;\n" +
            "uniform float stripes;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float line = step(0.5, fract(gl_FragCoord.y / period));\n" +
            "    float column = mod(floor(gl_FragCoord.x * 3.0 / period), 3.0);\n" +
            "    vec3 cell = vec3(equal(vec3(column), vec3(0.0, 1.0, 2.0)));\n" +
            "    vec3 mask = (1.0 - darkness * line) * mix(vec3(1.0), 0.4 + cell * 1.4, stripes);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * mask, 0.0, 1.0), color.a);\n" +
            "}";

    private final float period;
    private final float darkness;
    private final float stripes;
    private int periodLocation;
    private int darknessLocation;
    private int stripesLocation;

    public GPUImageScanlinesFilter(float period, float darkness, boolean stripes) {
        super(NO_FILTER_VERTEX_SHADER, SCANLINES_FRAGMENT_SHADER);
        this.period = period;
        this.darkness = darkness;
        this.stripes = stripes ? 1f : 0f;
    }

    @Override
    public void onInit() {
        super.onInit();
        periodLocation = GLES20.glGetUniformLocation(getProgram(), "period");
        darknessLocation = GLES20.glGetUniformLocation(getProgram(), "darkness");
        stripesLocation = GLES20.glGetUniformLocation(getProgram(), "stripes");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(periodLocation, period);
        setFloat(darknessLocation, darkness);
        setFloat(stripesLocation, stripes);
    }
}
