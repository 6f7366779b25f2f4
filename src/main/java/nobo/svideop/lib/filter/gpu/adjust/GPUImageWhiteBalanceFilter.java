package nobo.svideop.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Colour temperature in kelvin: 6000 (the middle of the editor's 4000 to 8000 range) leaves the
 * picture unchanged, higher values warm it (more red, less blue), lower values cool it.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private static final String WHITE_BALANCE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float warmth;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 gain = vec3(1.0 + 0.15 * warmth, 1.0 + 0.03 * warmth, 1.0 - 0.15 * warmth);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * gain, 0.0, 1.0), color.a);\n" +
            "}";

    private final float warmth;
    private int warmthLocation;

    public GPUImageWhiteBalanceFilter(float temperature) {
        super(NO_FILTER_VERTEX_SHADER, WHITE_BALANCE_FRAGMENT_SHADER);
        // -1 at 4000 K, 1 at 8000 K.
        this.warmth = (temperature - 6000f) / 2000f;
    }

    @Override
    public void onInit() {
        super.onInit();
        warmthLocation = GLES20.glGetUniformLocation(getProgram(), "warmth");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(warmthLocation, warmth);
    }
}
