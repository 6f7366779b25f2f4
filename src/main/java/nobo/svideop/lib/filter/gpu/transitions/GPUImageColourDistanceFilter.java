/*
 * A transition that switches each pixel from the first texture to the second once their colour
 * distance is no greater than the progress value mixturePercent. It then blends the whole frame
 * toward the second texture by mixturePercent raised to power. Both textures are sampled at
 * textureCoordinate2, and saveState == 1 flips them vertically.
 */
package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageColourDistanceFilter extends GPUImageTransitionFilter {

    /**
     * Example with power 5 at progress 0.5: pixels whose RGBA distance is at most 0.5 show the
     * target outright, and every pixel then takes 0.5^5 = 0.03125 of the target on top. At
     * progress 1.0 the blend weight is 1 and only the target remains.
     */
    private static final String COLOURDISTANCE_FRAGMENT =
            "" +
                    "precision lowp float;" +
                    "varying lowp vec2 textureCoordinate;\n" +
                    "varying lowp vec2 textureCoordinate2;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform float power; //  = 5.0\n" +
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
                    "  vec4 fTex = getFromColor(uv);\n" +
                    "  vec4 tTex = getToColor(uv);\n" +
                    "  float m = step(distance(fTex, tTex), mixturePercent);\n" +
                    "  return mix(\n" +
                    "    mix(fTex, tTex, m),\n" +
                    "    tTex,\n" +
                    "    pow(mixturePercent, power)\n" +
                    "  );\n" +
                    "} void main(){ gl_FragColor = transition(textureCoordinate2);}";

    private int powerLocation;
    private float power = 5.0f;

    public GPUImageColourDistanceFilter() {
        super(COLOURDISTANCE_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        powerLocation = GLES20.glGetUniformLocation(getProgram(), "power");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setDirection(power);
    }

    /**
     * Sets the power exponent, which stays 5.0 until this is called; onInitialized re-sends the
     * stored value once the handle is known.
     */
    public void setDirection(float power) {
        this.power = power;
        setFloat(powerLocation, this.power);
    }
}
