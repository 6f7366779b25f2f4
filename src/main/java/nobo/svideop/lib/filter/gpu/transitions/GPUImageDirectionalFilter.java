/*
 * A slide transition: the first texture moves off along the sign of direction as mixturePercent
 * grows, and the second texture fills the uncovered area. Both are sampled at textureCoordinate2,
 * with saveState == 1 flipping them vertically. setDirection stores the vector and uploads it, and
 * onInitialized re-sends it, (0, 1) by default.
 */
package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageDirectionalFilter extends GPUImageTransitionFilter {

    /**
     * Only the sign of each direction component matters, so (0, 5) acts like (0, 1). Example with
     * (0, 1) at progress 0.3: a pixel at y 0.5 gives p.y 0.8, which is inside the square, so it
     * shows the first texture at 0.8. A pixel at y 0.8 gives p.y 1.1, which is outside, so it
     * shows the second texture at fract 0.1.
     */
    private static final String DIRECTIONAL_FRAGMENT =
            "" +
                    "precision lowp float;" +
                    "varying lowp vec2 textureCoordinate;\n" +
                    "varying lowp vec2 textureCoordinate2;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform vec2 direction; // = vec2(0.0, 1.0)\n" +
                    "uniform float mixturePercent;" +
                    "uniform lowp int saveState;\n" +

     " vec4 getFromColor(vec2 p){  " +
     " if(saveState==1){" +
     "       return texture2D(inputImageTexture, vec2(p.x,1.0-p.y));" +
     "   } else {" +
     "       return texture2D(inputImageTexture, p);" +
     "   } }" +

     " vec4 getToColor(vec2 p){  " +
     " if(saveState==1){" +
     "       return texture2D(inputImageTexture2, vec2(p.x,1.0-p.y));" +
     "   }else {" +
     "       return texture2D(inputImageTexture2, p);" +
     "   } }" +
                    "vec4 transition (vec2 uv) {\n" +
                    "  vec2 p = uv + mixturePercent * sign(direction);\n" +
                    "  vec2 f = fract(p);\n" +
                    "  return mix(\n" +
                    "    getToColor(f),\n" +
                    "    getFromColor(f),\n" +
                    "    step(0.0, p.y) * step(p.y, 1.0) * step(0.0, p.x) * step(p.x, 1.0)\n" +
                    "  );\n" +
                    "} void main(){ gl_FragColor = transition(textureCoordinate2);}";

    private int directionLocation;
    private float[] direction = {0.0f,1.0f};

    public GPUImageDirectionalFilter() {
        super(DIRECTIONAL_FRAGMENT);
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
     * Keeps the array itself, not a copy.
     */
    public void setDirection(float[] direction) {
        this.direction = direction;
        setFloatVec2(directionLocation, this.direction);
    }
}
