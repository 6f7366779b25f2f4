/*
 * Plain linear cross-fade between two textures, with no uniforms of its own on the Java side; it
 * only hands its shader source to the inherited transition setup.
 */
package nobo.svideop.lib.filter.gpu.transitions;

public class GPUImageFadeFilter extends GPUImageTransitionFilter {

    /**
     * The shader returns mix(from, to, mixturePercent), so at 0.25 a pixel is 75% from-image and
     * 25% to-image. The uv comes from textureCoordinate2, and saveState 1 flips both samples
     * vertically.
     */
    private static final String FADE_COLOR_FRAGMENT = "precision lowp float;" +
            "varying lowp vec2 textureCoordinate;\n" +
            "varying lowp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            " uniform lowp float mixturePercent;\n" +
            "uniform lowp int saveState;\n" +
            " vec4 getFromColor(vec2 p){" +
            "   if(saveState==1){" +
            "       return texture2D(inputImageTexture, vec2(p.x,1.0-p.y));" +
            "   } else {" +
            "       return texture2D(inputImageTexture, p);" +
            "   }" +
            " }" +
            " vec4 getToColor(vec2 p){" +
            "   if(saveState==1){" +
            "       return texture2D(inputImageTexture2, vec2(p.x,1.0-p.y));" +
            "   }else {" +
            "       return texture2D(inputImageTexture2, p);" +
            "   }" +
            " }" +
            "vec4 transition (vec2 uv) {\n" +
            "return mix(\n" +
            "    getFromColor(uv),\n" +
            "    getToColor(uv),\n" +
            "    mixturePercent\n" +
            "  );" +
            "}\n" +
            " void main(){ gl_FragColor = transition(textureCoordinate2);}";

    public GPUImageFadeFilter() {
        super(FADE_COLOR_FRAGMENT);
    }
}
