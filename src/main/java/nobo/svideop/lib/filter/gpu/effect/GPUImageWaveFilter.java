package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Moves the picture over time: each row is pushed sideways and each column up or down by a sine
 * of its position (frequency in waves per frame) that runs on at speed radians a second. With
 * frequency 0 the whole frame sways together, a shake. With a split, red moves further and blue
 * less than green.
 */
public class GPUImageWaveFilter extends GPUImageFilter implements FilterTimeChangeListener {

    private static final String WAVE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 amplitude;\n" +
            "uniform float frequency;\n" +
            "uniform float split;\n" +
            "uniform float phase;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 d = amplitude * vec2(sin(uv.y * frequency * 6.2832 + phase), cos(uv.x * frequency * 6.2832 + phase * 1.3));\n" +
            "    vec4 color = texture2D(inputImageTexture, uv + d);\n" +
            "    color.r = texture2D(inputImageTexture, uv + d * (1.0 + split)).r;\n" +
            "    color.b = texture2D(inputImageTexture, uv + d * (1.0 - split)).b;\n" +
            "    gl_FragColor = color;\n" +
            "}";

    private final float[] amplitude;
    private final float frequency;
    private final float speed;
    private final float split;
    private float time;
    private int amplitudeLocation;
    private int frequencyLocation;
    private int splitLocation;
    private int phaseLocation;

    public GPUImageWaveFilter(float amplitudeX, float amplitudeY, float frequency, float speed, float split) {
        super(NO_FILTER_VERTEX_SHADER, WAVE_FRAGMENT_SHADER);
        this.amplitude = new float[]{amplitudeX, amplitudeY};
        this.frequency = frequency;
        this.speed = speed;
        this.split = split;
    }

    @Override
    public void onInit() {
        super.onInit();
        amplitudeLocation = GLES20.glGetUniformLocation(getProgram(), "amplitude");
        frequencyLocation = GLES20.glGetUniformLocation(getProgram(), "frequency");
        splitLocation = GLES20.glGetUniformLocation(getProgram(), "split");
        phaseLocation = GLES20.glGetUniformLocation(getProgram(), "phase");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec2(amplitudeLocation, amplitude);
        setFloat(frequencyLocation, frequency);
        setFloat(splitLocation, split);
        setTime(time);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        // Wrapped at 20 pi, a whole number of periods for both phase and phase * 1.3, so the
        // phase keeps its float precision without a jump.
        setFloat(phaseLocation, (float) ((currentTime / 1000.0 * speed) % (20.0 * Math.PI)));
    }
}
