/*
 * Reveals the second texture through a grid of growing circular dots, with dots nearer a centre
 * point filling in first. The shader performs the test per pixel. onInit looks up the dots and
 * center uniforms, and onInitialized uploads the stored defaults (20 dots, centre (0, 0)) after
 * the inherited setup. setDots and setCenter store and upload new values later.
 */
package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImagePolkaDotsCurtainFilter extends GPUImageTransitionFilter {

    /**
     * fract(uv * dots) gives the position inside one cell of a dots-by-dots grid. A pixel switches
     * to the to-image when its distance from its cell's middle is below mixturePercent divided by
     * its distance from center. At 0 no pixel passes. For a pixel 1.0 away from center at 0.25,
     * the switch happens within 0.25 of its cell middle, while nearer pixels get a larger radius.
     */
    private static final String POLKA_DOTS_CURTAIN_FRAGMENT = "precision lowp float;" +
            "varying lowp vec2 textureCoordinate;\n" +
            "varying lowp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "const float SQRT_2 = 1.414213562373;\n" +
            "uniform float dots;// = 20.0;\n" +
            "uniform vec2 center;// = vec2(0, 0);\n" +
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
            "   bool nextImage = distance(fract(uv * dots), vec2(0.5, 0.5)) < ( mixturePercent / distance(uv, center));\n" +
            "  return nextImage ? getToColor(uv) : getFromColor(uv);\n" +
            "}" +
            " void main(){ gl_FragColor = transition(textureCoordinate2);}";

    private float dots = 20.f;
    /**
     * setCenter stores the caller's array by reference rather than copying it; onInitialized
     * re-sends whatever it holds.
     */
    private float[] center = new float[]{0.f, 0.f};

    private int dotsLocation;
    private int centerLocation;

    public GPUImagePolkaDotsCurtainFilter() {
        super(POLKA_DOTS_CURTAIN_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        dotsLocation = GLES20.glGetUniformLocation(getProgram(), "dots");
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setDots(dots);
        setCenter(center);
    }

    /**
     * Sets center in vec2 (x, y) (default = (0.0f, 0.0f))
     */
    public void setCenter(float[] center) {
        this.center = center;
        setFloatVec2(centerLocation, this.center);
    }

    /**
     * Sets dots (default = 20.0f)
     */
    public void setDots(float dots) {
        this.dots = dots;
        setFloat(dotsLocation, this.dots);
    }
}
