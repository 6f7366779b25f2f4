/*
 * Tints each pixel with a colour picked from its position plus a shift that follows play time.
 * Stripes, rays and speed are fixed at construction; onInitialized queues them with the last
 * stored time once onInit has found the uniform locations, and each later setTime queues a new
 * shift that reaches the program at the start of the next draw.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Lays coloured light over the picture: the hue runs through stripes rainbows across the frame
 * diagonally and through rays colour sectors around its middle, and moves on at speed turns a
 * second of play time.
 */
public class GPUImageRainbowFilter extends GPUImageFilter implements FilterTimeChangeListener {

    /**
     * The output is colour times (0.5 + 0.8 light), so a channel in full light rises to 1.3 times
     * its value and one with no light halves; the atan term adds one full hue cycle per ray around
     * the centre.
     */
    private static final String RAINBOW_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float stripes;\n" +
            "uniform float rays;\n" +
            "uniform float shift;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec2 p = textureCoordinate - 0.5;\n" +
            "    float hue = fract((p.x + p.y) * stripes + atan(p.y, p.x) / 6.2832 * rays + shift);\n" +
            "    vec3 light = clamp(abs(fract(hue + vec3(0.0, 0.6667, 0.3333)) * 6.0 - 3.0) - 1.0, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, color.rgb * light * 1.6, 0.5), color.a);\n" +
            "}";

    private final float stripes;
    private final float rays;
    private final float speed;
    private float time;
    private int stripesLocation;
    private int raysLocation;
    private int shiftLocation;

    public GPUImageRainbowFilter(float stripes, float rays, float speed) {
        super(NO_FILTER_VERTEX_SHADER, RAINBOW_FRAGMENT_SHADER);
        this.stripes = stripes;
        this.rays = rays;
        this.speed = speed;
    }

    @Override
    public void onInit() {
        super.onInit();
        stripesLocation = GLES20.glGetUniformLocation(getProgram(), "stripes");
        raysLocation = GLES20.glGetUniformLocation(getProgram(), "rays");
        shiftLocation = GLES20.glGetUniformLocation(getProgram(), "shift");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(stripesLocation, stripes);
        setFloat(raysLocation, rays);
        setTime(time);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        float turns = currentTime / 1000f * speed;
        // Only the fractional turn is sent, since the shader takes fract of the hue anyway: 2500
        // ms at speed 0.5 gives 1.25 turns and a shift of 0.25, the same picture with a small
        // number for mediump.
        setFloat(shiftLocation, turns - (float) Math.floor(turns));
    }
}
