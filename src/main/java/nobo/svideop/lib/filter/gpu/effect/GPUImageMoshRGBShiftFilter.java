/*
 * Splits the colour channels of each frame along a direction that swings with time. setTime
 * derives one value a from cos(time / 200) and uses it as the angle and, divided by 38, as the
 * amount uniform. The fragment shader samples red at the coordinate plus the offset, blue at the
 * coordinate minus it, and green and alpha unshifted.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageMoshRGBShiftFilter extends GPUImageFilter implements FilterTimeChangeListener {

    public static final String RGB_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;" +
            "}";

    public static final String RGB_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying  vec2 textureCoordinate;\n" +
            "uniform  float amount ;\n" +
            "uniform  float angle ;\n" +

            "void main() { \n" +
            "vec2 offset = amount * vec2( cos(angle), sin(angle)); \n" +
            "vec4 cr = texture2D(inputImageTexture, textureCoordinate + offset); \n" +
            "vec4 cga = texture2D(inputImageTexture, textureCoordinate); \n" +
            "vec4 cb = texture2D(inputImageTexture, textureCoordinate - offset); \n" +
            "gl_FragColor = vec4(cr.r, cga.g, cb.b, cga.a); \n" +
            "}\n";

    protected int angleLocation;
    private float angle;

    protected int amountLocation;
    private float amount;
    private float time;

    private boolean mIsInitialized = false;

    public GPUImageMoshRGBShiftFilter() {
        super(RGB_VERTEX_SHADER, RGB_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mIsInitialized = true;
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        amountLocation = GLES20.glGetUniformLocation(getProgram(), "amount");
        // Replays the stored time so the angle and amount reach the shader once both locations are
        // known.
        setTime(time);
    }

    public void setAmount(float amount) {
        this.amount = amount;
        setFloat(amountLocation, this.amount);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setFloat(angleLocation, this.angle);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        // a lies in [0, 2]. Time 0 gives a = 2, an angle of 2 radians and an amount of about
        // 0.0526, which makes an offset of roughly (-0.0219, 0.0478). Near time 628, a reaches 0
        // and the channels line up.
        float a = (float) Math.cos(currentTime / 200.0f) + 1;
        setAngle(a);
        setAmount(a / 38f);
    }
}
