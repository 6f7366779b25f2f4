package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.effect.FilterTimeChangeListener;
import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Mixes the outgoing picture (first input) into the incoming one (second input). The shader gets
 * mixturePercent, the progress from 0 to 1, and saveState: 1 samples both inputs upside down, as
 * the recorders need.
 */
public class GPUImageTransitionFilter extends GPUImageTwoInputFilter implements FilterTimeChangeListener {

    private int mixturePercentLocation;
    private int saveStateLocation;
    private float mixturePercent;
    private int saveState;
    private int duration = 1000;

    public GPUImageTransitionFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        mixturePercentLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
        saveStateLocation = GLES20.glGetUniformLocation(getProgram(), "saveState");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(mixturePercentLocation, mixturePercent);
        setInteger(saveStateLocation, saveState);
    }

    /**
     * Length of the transition in ms.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Progress is time / duration held within 0 to 1, e.g. 650 of 1300 ms gives 0.5.
     */
    @Override
    public void setTime(float time) {
        mixturePercent = duration > 0 ? Math.max(0f, Math.min(1f, time / duration)) : 1f;
        setFloat(mixturePercentLocation, mixturePercent);
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
        setInteger(saveStateLocation, saveState);
    }

    /**
     * Fragment shader around a body defining vec4 transition(vec2 q), where q is the position in
     * the picture (upright whatever saveState is) and fromAt(q) / toAt(q) read the two inputs there.
     */
    static String transitionShader(String body) {
        return "" +
                "precision mediump float;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float mixturePercent;\n" +
                "uniform lowp int saveState;\n" +
                "vec4 fromAt(vec2 q) { return texture2D(inputImageTexture, q); }\n" +
                "vec4 toAt(vec2 q) { return texture2D(inputImageTexture2, q); }\n" +
                body +
                "void main()\n" +
                "{\n" +
                "    vec2 uv = textureCoordinate2;\n" +
                "    gl_FragColor = transition(saveState == 1 ? vec2(uv.x, 1.0 - uv.y) : uv);\n" +
                "}";
    }

    /**
     * A wipe with a soft edge: the incoming picture covers the points whose distance from the
     * starting side (0 there, 1 at the far side) is below the progress.
     */
    static String wipeShader(String distanceFromStart) {
        return transitionShader("" +
                "vec4 transition(vec2 q)\n" +
                "{\n" +
                "    float s = " + distanceFromStart + ";\n" +
                "    float edge = mixturePercent * 1.05;\n" +
                "    return mix(fromAt(q), toAt(q), 1.0 - smoothstep(edge - 0.05, edge, s));\n" +
                "}\n");
    }
}
