package nobo.svideop.lib.filter.gpu.blend;

import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Lays the second input over the first by its alpha. Uploaded bitmaps carry premultiplied alpha,
 * so the top colour is added as it is.
 */
public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {

    private static final String NORMAL_BLEND_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 top = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = top + base * (1.0 - top.a);\n" +
            "}";

    public GPUImageNormalBlendFilter() {
        super(NORMAL_BLEND_FRAGMENT_SHADER);
    }
}
