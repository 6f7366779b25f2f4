package nobo.svideop.lib.filter.gpu.effect;

import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Lights the picture through a mask frame (the second input, set with setBitmap): black parts of
 * the mask stay dark, lit parts show the picture tinted by the light's colour.
 */
public class GPUImageSpotlightFilter extends GPUImageTwoInputFilter {

    private static final String SPOTLIGHT_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 picture = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 light = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    gl_FragColor = vec4(picture.rgb * light, picture.a);\n" +
            "}";

    public GPUImageSpotlightFilter() {
        super(SPOTLIGHT_FRAGMENT_SHADER);
    }
}
