/*
 * Lightens or darkens a picture by adding one constant to red, green and blue and clamping the
 * result, with alpha passed through.
 */
package nobo.svideop.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds the value to every channel; 0 leaves the picture unchanged.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    private static final String BRIGHTNESS_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float brightness;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + vec3(brightness), 0.0, 1.0), color.a);\n" +
            "}";

    private final float brightness;
    private int brightnessLocation;

    /**
     * Positive values lighten and negative ones darken; for example 0.2 turns a channel of 0.9
     * into 1.1, clamped to 1.0, and 0.5 into 0.7.
     */
    public GPUImageBrightnessFilter(float brightness) {
        super(NO_FILTER_VERTEX_SHADER, BRIGHTNESS_FRAGMENT_SHADER);
        this.brightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        // onInitialized writes the stored brightness to the location found here, so that location
        // only holds a usable value after this ran.
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(brightnessLocation, brightness);
    }
}
