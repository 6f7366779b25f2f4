/*
 * Shakes each frame by a small offset that changes with time. setTime stores the time and passes
 * it unchanged to the time uniform, and onInit looks up that uniform and replays the stored value.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageMeltFilter extends GPUImageFilter implements FilterTimeChangeListener {

    /**
     * Each offset component comes from random1d, whose fract result lies in [0, 1); after
     * subtracting 0.5 and scaling by amount it lies in [-0.025, 0.025). The offset is the same for
     * every pixel, so the whole image moves together.
     */
    public static final String Melt_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;" +

                    "uniform float time;" +
                    "float amount = 0.05;" +
                    "varying vec2 vUv;" +

                    "float random1d(float n){" +
                    "return fract(sin(n) * 43758.5453);" +
                    "}\n" +

                    "void main() {" +
                    "vec2 p = vUv;" +

                    "vec2 offset = (vec2(random1d(time),random1d(time + 999.99)) - 0.5) * amount;" +

                    "p += offset;" +

                    "gl_FragColor = texture2D(inputImageTexture, p);" +

                    "}";
    public static final String Melt_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +

                    "uniform mat4 transformMatrix;\n" +
                    "varying vec2 vUv;\n" +

                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                    "    vUv = inputTextureCoordinate.xy;" +
                    "}";

    protected int timeLocation;
    protected float time;

    public GPUImageMeltFilter() {
        super(Melt_VERTEX_SHADER, Melt_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        setTime(time);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        // Unlike the glitcher filter, the time is not divided before it is sent.
        setFloat(timeLocation, time);
    }
}
