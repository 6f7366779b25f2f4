/*
 * Bends the picture toward and around its centre with a strength k that falls from 1 at the centre
 * to 0 at half the width away. onOutputSizeChanged stores the aspect ratio and setTime stores the
 * time, so onInitialized can queue both again after init drops values queued before the program
 * existed.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Twists and swells the middle of the picture in a round area, most at the centre. Over each two
 * seconds of play time the twist turns one way and back and the other way and back, and the
 * swell grows and falls with it.
 */
public class GPUImageSwirlBulgeFilter extends GPUImageFilter implements FilterTimeChangeListener {

    /**
     * Scaling d.y by height / width measures distance in widths, which keeps the area round in
     * pixels, and the division at the end undoes it. The factor 1 - swell k² pulls the sample
     * points toward the centre, which enlarges it.
     */
    private static final String SWIRL_BULGE_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float aspectRatio;\n" +
            "uniform float twist;\n" +
            "uniform float swell;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 d = textureCoordinate - 0.5;\n" +
            "    d.y *= aspectRatio;\n" +
            "    float k = max(1.0 - length(d) / 0.5, 0.0);\n" +
            "    float theta = k * k * twist;\n" +
            "    d = mat2(cos(theta), sin(theta), -sin(theta), cos(theta)) * d * (1.0 - swell * k * k);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, 0.5 + vec2(d.x, d.y / aspectRatio));\n" +
            "}";

    private float time;
    private float aspect = 1f;
    private int aspectLocation;
    private int twistLocation;
    private int swellLocation;

    public GPUImageSwirlBulgeFilter() {
        super(NO_FILTER_VERTEX_SHADER, SWIRL_BULGE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        twistLocation = GLES20.glGetUniformLocation(getProgram(), "twist");
        swellLocation = GLES20.glGetUniformLocation(getProgram(), "swell");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(aspectLocation, aspect);
        setTime(time);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        aspect = height / (float) width;
        setFloat(aspectLocation, aspect);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        // Wrapping at 2000 ms, one whole sine period, keeps the argument small without a jump: 500
        // ms gives wave 1, a twist of 3 rad and a swell of 0.5; 1500 ms gives a twist of -3 with
        // the same swell; 1000 ms gives neither.
        double wave = Math.sin((currentTime % 2000f) / 1000f * Math.PI);
        setFloat(twistLocation, (float) (3.0 * wave));
        setFloat(swellLocation, (float) (0.5 * Math.abs(wave)));
    }
}
