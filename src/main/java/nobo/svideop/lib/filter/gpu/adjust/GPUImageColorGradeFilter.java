/*
 * Grades a picture with three per-channel vectors fixed at construction; their uniform locations
 * are looked up in onInit and the values uploaded in onInitialized.
 */
package nobo.svideop.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Each channel becomes scale * itself + luma * lumaWeight + offset (luma with the Rec. 601
 * weights), clamped to [0, 1]. One linear grade covers colour tones, duotones, grey and inversion.
 */
public class GPUImageColorGradeFilter extends GPUImageFilter {

    private static final String COLOR_GRADE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec3 scale;\n" +
            "uniform vec3 lumaWeight;\n" +
            "uniform vec3 offset;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * scale + luma * lumaWeight + offset, 0.0, 1.0), color.a);\n" +
            "}";

    private final float[] scale;
    private final float[] lumaWeight;
    private final float[] offset;
    private int scaleLocation;
    private int lumaWeightLocation;
    private int offsetLocation;

    /**
     * Each array holds red, green and blue in that order. Scale 0, lumaWeight 1 and offset 0 give
     * grey, with every channel equal to luma; scale -1, lumaWeight 0 and offset 1 invert, so a
     * channel of 0.3 becomes 0.7.
     */
    public GPUImageColorGradeFilter(float[] scale, float[] lumaWeight, float[] offset) {
        super(NO_FILTER_VERTEX_SHADER, COLOR_GRADE_FRAGMENT_SHADER);
        this.scale = scale;
        this.lumaWeight = lumaWeight;
        this.offset = offset;
    }

    @Override
    public void onInit() {
        super.onInit();
        // All three locations must exist before onInitialized, which uploads the arrays to them.
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        lumaWeightLocation = GLES20.glGetUniformLocation(getProgram(), "lumaWeight");
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // A duotone example: scale 0, lumaWeight (0.6, 0.2, -0.4) and offset (0.2, 0.1, 0.4) map
        // luma 0 to (0.2, 0.1, 0.4) and luma 1 to (0.8, 0.3, 0.0).
        setFloatVec3(scaleLocation, scale);
        setFloatVec3(lumaWeightLocation, lumaWeight);
        setFloatVec3(offsetLocation, offset);
    }
}
