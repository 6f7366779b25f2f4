/*
 * Cross-fades two textures while spinning the picture one full turn around its middle and zooming
 * in, then back out. The fragment shader computes everything from mixturePercent at highp
 * precision. The class only passes the shader source to the inherited transition setup.
 */
package nobo.svideop.lib.filter.gpu.transitions;

public class GPUImageRotateScaleFadeFilter extends GPUImageTransitionFilter {

    /**
     * Each pixel's offset from center is rotated by 2π·rotations·p and divided by currentScale,
     * where currentScale = mix(8, 1, 2|p-0.5|). That scale is 1 at p = 0 and 1 and 8 at p = 0.5,
     * so mid-transition samples are magnified eightfold. At p = 0 the angle is 0 and rotatedUv
     * equals uv. A sampling point outside the unit square returns the grey backColor instead of a
     * texture read; otherwise the two images are blended linearly by p.
     */
    private static final String ROTATE_SCALE_FADE_FRAGMENT = "precision highp float;" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "#define PI 3.14159265359\n" +
            "vec2 center = vec2(0.5, 0.5);\n" +
            "float rotations = 1.0;\n" +
            "float scale = 8.0;\n" +
            "vec4 backColor = vec4(0.15, 0.15, 0.15, 1.0);" +
            "uniform highp float mixturePercent;\n" +
            "uniform highp int saveState;\n" +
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
            "  \n" +
            "  vec2 difference = uv - center;\n" +
            "  vec2 dir = normalize(difference);\n" +
            "  float dist = length(difference);\n" +
            "  \n" +
            "  float angle = 2.0 * PI * rotations * mixturePercent;\n" +
            "  \n" +
            "  float c = cos(angle);\n" +
            "  float s = sin(angle);\n" +
            "  \n" +
            "  float currentScale = mix(scale, 1.0, 2.0 * abs(mixturePercent - 0.5));\n" +
            "  \n" +
            "  vec2 rotatedDir = vec2(dir.x  * c - dir.y * s, dir.x * s + dir.y * c);\n" +
            "  vec2 rotatedUv = center + rotatedDir * dist / currentScale;\n" +
            "  \n" +
            "  if (rotatedUv.x < 0.0 || rotatedUv.x > 1.0 ||\n" +
            "      rotatedUv.y < 0.0 || rotatedUv.y > 1.0)\n" +
            "    return backColor;\n" +
            "    \n" +
            "  return mix(getFromColor(rotatedUv), getToColor(rotatedUv), mixturePercent);\n" +
            "}\n" +
            " void main(){ gl_FragColor = transition(textureCoordinate2);}";

    public GPUImageRotateScaleFadeFilter() {
        super(ROTATE_SCALE_FADE_FRAGMENT);
    }
}
