/*
 * A zoom-blur transition in which each pixel averages 41 samples taken along the line toward a
 * centre. That centre slides across the middle half of the frame while the two textures
 * cross-fade. Three eased curves of mixturePercent drive it: a linear centre, an exponential
 * dissolve and a sinusoidal blur strength that rises and falls. setStrength sets the peak blur,
 * 0.4 by default, and onInitialized re-sends it.
 */
package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageCrossZoomFilter extends GPUImageTransitionFilter {

    /**
     * Traced at progress 0.5 with strength 0.4: the centre is (0.5, 0.5) and the dissolve is 0.5.
     * Sinusoidal_easeInOut with duration 0.5 gives 0.4/2 * (1 - cos(PI)) = 0.4, its peak; it is 0
     * at progress 0 and 1. For a pixel at (0.0, 0.5), the samples run from x 0 to about 0.2 toward
     * the centre. Each sample is weighted 4p(1 - p), largest at p = 0.5. rand(uv) shifts every p
     * per pixel so the fixed sample count does not form bands, and dividing by total normalises
     * the weights.
     */
    private static final String CROSS_ZOOM_FRAGMENT =
            ""+
                    "precision lowp float;"+
                    "varying lowp vec2 textureCoordinate;\n"+
                    "varying lowp vec2 textureCoordinate2;\n"+
                    "uniform sampler2D inputImageTexture;\n"+
                    "uniform sampler2D inputImageTexture2;\n"+
                    "uniform float strength; // = 0.4\n" +
                    "const float PI = 3.141592653589793;" +
                    "uniform float mixturePercent;\n" +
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

    "float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
    "    return change * time / duration + begin;\n" +
    "}\n" +
    "float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
    "    if (time == 0.0)\n" +
    "        return begin;\n" +
    "    else if (time == duration)\n" +
    "        return begin + change;\n" +
    "    time = time / (duration / 2.0);\n" +
    "    if (time < 1.0)\n" +
    "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
    "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
    "}\n" +
    "\n"+
    "float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
    "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
    "}\n" +
    "\n"+
    "float rand (vec2 co) {\n" +
    "  return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
    "}\n"+
    "vec3 crossFade(in vec2 uv, in float dissolve) {\n" +
    "    return mix(getFromColor(uv).rgb, getToColor(uv).rgb, dissolve);\n" +
    "}"+
                    "vec4 transition(vec2 uv) {\n" +
                    "    vec2 texCoord = uv.xy / vec2(1.0).xy;\n" +
                    "    // Linear interpolate center across center half of the image\n" +
                    "    vec2 center = vec2(Linear_ease(0.25, 0.5, 1.0, mixturePercent), 0.5);\n" +
                    "    float dissolve = Exponential_easeInOut(0.0, 1.0, 1.0, mixturePercent);\n" +
                    "    // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
                    "    float strength = Sinusoidal_easeInOut(0.0, strength, 0.5, mixturePercent);\n" +
                    "    vec3 color = vec3(0.0);\n" +
                    "    float total = 0.0;\n" +
                    "    vec2 toCenter = center - texCoord;\n" +
                    "    /* randomize the lookup values to hide the fixed number of samples */\n" +
                    "    float offset = rand(uv);\n" +
                    "    for (float t = 0.0; t <= 40.0; t++) {\n" +
                    "        float percent = (t + offset) / 40.0;\n" +
                    "        float weight = 4.0 * (percent - percent * percent);\n" +
                    "        color += crossFade(texCoord + toCenter * percent * strength, dissolve) * weight;\n" +
                    "        total += weight;\n" +
                    "    }\n" +
                    "    return vec4(color / total, 1.0);\n" +
                    "}"+
                    " void main(){ gl_FragColor = transition(textureCoordinate2);}";
    private int strengthLocation;
    private float strength = 0.4f;

    public GPUImageCrossZoomFilter() {
        super(CROSS_ZOOM_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setStrength(strength);
    }

    /**
     * Stores and uploads the peak blur reached at mid-transition; with 0, every sample lands on
     * the pixel itself and only the cross-fade remains.
     */
    public void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthLocation, this.strength);
    }
}
