/*
 * Cross-fades two textures through a solid colour, so the outgoing image fades toward the colour
 * before the incoming image emerges from it. The shader mixes each image with the colour, then
 * mixes those two results by mixturePercent. onInit looks up the color and colorPhase uniforms.
 * onInitialized uploads the stored defaults (black, 0.4) after the inherited setup, and the
 * setters store and upload new values later.
 */
package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageFadeColorFilter extends GPUImageTransitionFilter {

    /**
     * The second inner term stays pure colour until mixturePercent reaches colorPhase and becomes
     * the pure to-image at 1.0. With the default 0.4, it is halfway at 0.7, since smoothstep(0.4,
     * 1.0, 0.7) = 0.5. The outer mix weights that term by mixturePercent itself, so at 1.0 only
     * the to-image remains. saveState 1 flips both texture lookups vertically.
     */
    private static final String FADE_COLOR_FRAGMENT = "precision lowp float;" +
            "varying lowp vec2 textureCoordinate;\n" +
            "varying lowp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform vec3 color;// = vec3(0.0)\n" +
            "uniform float colorPhase/* = 0.4 */; // if 0.0, there is no black phase, if 0.9, the black phase is very important\n " +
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
            "vec4 transition (vec2 uv) {\n" +
            "  return mix(\n" +
            "    mix(vec4(color, 1.0), getFromColor(uv), smoothstep(1.0-colorPhase, 0.0, mixturePercent)),\n" +
            "    mix(vec4(color, 1.0), getToColor(uv), smoothstep(colorPhase, 1.0, mixturePercent)),\n" +
            "    mixturePercent);\n" +
            "}\n" +
            " void main(){ gl_FragColor = transition(textureCoordinate2);}";

    private int colorLocation;
    private int colorPhaseLocation;
    /**
     * setColor writes into this array in place instead of replacing it, so onInitialized re-sends
     * the last colour set.
     */
    private float[] colorArray = new float[]{0.f, 0.f, 0.f};
    private float colorPhase = 0.4f;

    public GPUImageFadeColorFilter() {
        super(FADE_COLOR_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
        colorPhaseLocation = GLES20.glGetUniformLocation(getProgram(), "colorPhase");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setColorPhase(colorPhase);
        setColor(colorArray[0], colorArray[1], colorArray[2]);
    }

    /**
     * Sets color rgb components (default: 0.0 0.0 0.0)
     * @param colorR component value from (0.0 to 1.0)
     * @param colorG component value from (0.0 to 1.0)
     * @param colorB component value from (0.0 to 1.0)
     */
    public void setColor(float colorR, float colorG, float colorB) {
        colorArray[0] = colorR;
        colorArray[1] = colorG;
        colorArray[2] = colorB;
        setFloatVec3(colorLocation, colorArray);
    }

    /**
     * if 0.0, there is no black phase, if 0.9, the black phase is very important (default: 0.4)
     */
    public void setColorPhase(float colorPhase) {
        this.colorPhase = colorPhase;
        setFloat(colorPhaseLocation, this.colorPhase);
    }
}
