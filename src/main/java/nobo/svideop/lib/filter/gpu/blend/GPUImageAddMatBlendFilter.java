package nobo.svideop.lib.filter.gpu.blend;

import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Adds the second input (a matte picture) to the first, channel by channel, capped at white; the
 * first input keeps its alpha.
 */
public class GPUImageAddMatBlendFilter extends GPUImageTwoInputFilter {

    private static final String ADD_BLEND_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 matte = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    gl_FragColor = vec4(min(base.rgb + matte, vec3(1.0)), base.a);\n" +
            "}";

    public GPUImageAddMatBlendFilter() {
        super(ADD_BLEND_FRAGMENT_SHADER);
    }
}
