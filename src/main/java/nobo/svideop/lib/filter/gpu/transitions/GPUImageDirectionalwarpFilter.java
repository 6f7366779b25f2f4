/*
 * Blends two textures with a straight wipe edge that sweeps along a direction vector and warps
 * each image toward the middle as it goes. The fragment shader does all per-pixel work. The Java
 * side looks up the direction uniform in onInit and uploads the stored vector in onInitialized,
 * after the inherited setup has run; setDirection can change the sweep later.
 */
package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageDirectionalwarpFilter extends GPUImageTransitionFilter {

    /**
     * The vector is scaled to unit L1 length, so the default (-1, 1) gives v = (-0.5, 0.5) and d =
     * 0. The edge threshold d - 0.5 + mixturePercent * 1.5 is -0.5 at 0, so every pixel gets m = 0
     * and shows the from-image. At 1 the threshold is 1.0, so every pixel gets m = 1 and shows the
     * to-image. Each image is sampled shrunk toward the centre by its own weight, which makes the
     * warp. When saveState is 1, both lookups are flipped vertically.
     */
    private static final String DIRECTIONALWARP_FRAGMENT = "precision lowp float;" +
            "varying lowp vec2 textureCoordinate;\n" +
            "varying lowp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform vec2 direction; // = vec2(-1.0, 1.0)\n" +
            "const float smoothness = 0.5;\n" +
            "const vec2 center = vec2(0.5, 0.5);\n" +
            "uniform lowp float mixturePercent;" +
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
            "  vec2 v = normalize(direction);\n" +
            "  v /= abs(v.x) + abs(v.y);\n" +
            "   float d = v.x * center.x + v.y * center.y;\n" +
            "   float m = 1.0 - smoothstep(-smoothness, 0.0, v.x * uv.x + v.y * uv.y - (d - 0.5 + mixturePercent * (1.0 + smoothness)));\n" +
            "  return mix(\n" +
            "   getFromColor((uv - 0.5) * (1.0 - m) + 0.5),\n" +
            "   getToColor((uv - 0.5) * m + 0.5),\n" +
            "   m\n" +
            "  );\n" +
            "}" +
            " void main(){ gl_FragColor = transition(textureCoordinate2);}";

    private int directionLocation;
    /**
     * setDirection keeps the caller's array by reference rather than copying it; onInitialized
     * re-sends it once the uniform location is known.
     */
    private float[] direction = new float[]{-1.f, 1.f};

    public GPUImageDirectionalwarpFilter() {
        super(DIRECTIONALWARP_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        directionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setDirection(direction);
    }

    /**
     * Sets direction vector (default = (-1.0f, 1.0f))
     */
    public void setDirection(float[] direction) {
        this.direction = direction;
        setFloatVec2(directionLocation, this.direction);
    }
}
