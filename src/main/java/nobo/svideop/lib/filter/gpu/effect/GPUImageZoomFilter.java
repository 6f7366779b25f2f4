/*
 * Samples the picture nearer its centre by the factor zoom, so zoom 2 sends texture coordinate 0
 * to 0.25 and the middle half fills the frame. The zoom is recomputed from the stored time on each
 * setTime and again in onInitialized.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Enlarges the middle of the picture by scale. With a pulse the zoom swings from scale to
 * scale + pulse and back once a second of play time.
 */
public class GPUImageZoomFilter extends GPUImageFilter implements FilterTimeChangeListener {

    private static final String ZOOM_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float zoom;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, 0.5 + (textureCoordinate - 0.5) / zoom);\n" +
            "}";

    private final float scale;
    private final float pulse;
    private float time;
    private int zoomLocation;

    public GPUImageZoomFilter(float scale, float pulse) {
        super(NO_FILTER_VERTEX_SHADER, ZOOM_FRAGMENT_SHADER);
        this.scale = scale;
        this.pulse = pulse;
    }

    @Override
    public void onInit() {
        super.onInit();
        zoomLocation = GLES20.glGetUniformLocation(getProgram(), "zoom");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTime(time);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        // The raised cosine starts at 0, so 0 ms gives scale, 500 ms gives scale + pulse, and 1000
        // ms returns to scale.
        setFloat(zoomLocation, scale + pulse * 0.5f * (1f - (float) Math.cos(currentTime / 1000f * 2f * Math.PI)));
    }
}
