/*
 * Transitions between two textures by zooming out over a grid of unit tiles and panning across it.
 * Each tile shows one image or the other, turned by a random quarter-turn. All the work happens in
 * the fragment shader; the class only supplies the shader source to the inherited transition
 * setup.
 */
package nobo.svideop.lib.filter.gpu.transitions;

public class GPUImageMosaicFilter extends GPUImageTransitionFilter {

    /**
     * The zoom z is 3 - 2(2p-1)², which is 1 at both ends and 3 at p = 0.5. The pan offset moves
     * from (0.5, 0.5) to (endx+0.5, endy+0.5) along a squared cosine ease. At p = 0, rp equals uv
     * and the tile is (0,0); Rand returns fract(sin(0)) = 0, so there is no rotation and the
     * from-image shows unchanged. At p = 1, rp = uv + (2, -1) lands on the end tile, which skips
     * rotation and shows the to-image. Because GLSL mod uses floor, the in-tile coordinate stays
     * in [0, 1) on negative tiles too.
     */
    private static final String MOSAIC_FRAGMENT = "precision lowp float;" +
            "varying lowp vec2 textureCoordinate;\n" +
            "varying lowp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "#define PI 3.14159265358979323\n" +
            "#define POW2(X) X*X\n" +
            "#define POW3(X) X*X*X\n" +
            "int endx= 2;\n" +
            "int endy = -1;" +
            "uniform lowp float mixturePercent;\n" +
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
            "float Rand(vec2 v) {\n" +
            "  return fract(sin(dot(v.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
            "}\n" +
            "vec2 Rotate(vec2 v, float a) {\n" +
            "  mat2 rm = mat2(cos(a), -sin(a),\n" +
            "                 sin(a), cos(a));\n" +
            "  return rm*v;\n" +
            "}\n" +
            "float CosInterpolation(float x) {\n" +
            "  return -cos(x*PI)/2.+.5;\n" +
            "}" +
            "vec4 transition(vec2 uv) {\n" +
            "  vec2 p = uv.xy / vec2(1.0).xy - .5;\n" +
            "  vec2 rp = p;\n" +
            "  float rpr = (mixturePercent*2.-1.);\n" +
            "  float z = -(rpr*rpr*2.) + 3.;\n" +
            "  float az = abs(z);\n" +
            "  rp *= az;\n" +
            "  rp += mix(vec2(.5, .5), vec2(float(endx) + .5, float(endy) + .5), POW2(CosInterpolation(mixturePercent)));\n" +
            "  vec2 mrp = mod(rp, 1.);\n" +
            "  vec2 crp = rp;\n" +
            "  bool onEnd = int(floor(crp.x))==endx&&int(floor(crp.y))==endy;\n" +
            "  if(!onEnd) {\n" +
            "    float ang = float(int(Rand(floor(crp))*4.))*.5*PI;\n" +
            "    mrp = vec2(.5) + Rotate(mrp-vec2(.5), ang);\n" +
            "  }\n" +
            "  if(onEnd || Rand(floor(crp))>.5) {\n" +
            "    return getToColor(mrp);\n" +
            "  } else {\n" +
            "    return getFromColor(mrp);\n" +
            "  }\n" +
            "}" +
            " void main(){ gl_FragColor = transition(textureCoordinate2);}";

    public GPUImageMosaicFilter() {
        super(MOSAIC_FRAGMENT);
    }
}
