/*
 * Slices and colour-splits each frame in steps driven by a time value. setTime stores the time and
 * passes it, divided by 1000, to the time uniform. The fragment shader turns it into a stepped
 * seed sTime from which every random choice is drawn. onInit looks up the uniform location after
 * the program is built and then replays the stored time, so an earlier setTime call still reaches
 * the shader.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageGlitcherFilter extends GPUImageFilter implements FilterTimeChangeListener {

    /**
     * sTime = floor(time * 0.62 * 144), so 1.0 gives floor(89.28) = 89, and the effect is
     * identical for all pixels of a frame and holds until sTime steps. The loop breaks once i
     * exceeds 10 * amount = 1, so only i = 0 and 1 run. Each pass picks a band starting at sliceY
     * with height up to 0.25 and shifts its pixels horizontally by up to 0.05. One channel, chosen
     * by rnd in thirds, is then resampled at an offset of up to about 0.0167 per axis.
     */
    public static final String GLITCHER_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;" +
                    "varying vec2 vUv;" +
                    "uniform float time;" +
                    "float amount = 0.1;" +
                    "float speed = 0.62;" +
                    "float random1d(float n){" +
                    "return fract(sin(n) * 43758.5453);" +
                    "}\n" +

                    "float random2d(vec2 n) { " +
                    "return fract(sin(dot(n, vec2(12.9898, 4.1414))) * 43758.5453);" +
                    "}\n" +

                    "float randomRange (in vec2 seed, in float min, in float max) {" +
                    "return min + random2d(seed) * (max - min);" +
                    "}\n" +

                    "float insideRange(float v, float bottom, float top) {" +
                    "return step(bottom, v) - step(top, v);" +
                    "}\n" +

                    "float rand(vec2 co){" +
                    "return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);" +
                    "}\n" +

                    "void main() {" +
                    "vec2 uv = vUv;" +
                    "float sTime = floor(time * speed * 6.0 * 24.0);" +

                    "vec3 inCol = texture2D(inputImageTexture, uv).rgb;" +
                    "vec3 outCol = inCol;" +

                    "float maxOffset = amount/2.0;" +
                    "vec2 uvOff;" +
                    "for (float i = 0.0; i < 10.0; i += 1.0) {" +
                    "if (i > 10.0 * amount) break;" +
                    "float sliceY = random2d(vec2(sTime + amount, 2345.0 + float(i)));" +
                    "float sliceH = random2d(vec2(sTime + amount, 9035.0 + float(i))) * 0.25;" +
                    "float hOffset = randomRange(vec2(sTime + amount, 9625.0 + float(i)), -maxOffset, maxOffset);" +
                    "uvOff = uv;" +
                    "uvOff.x += hOffset;" +
                    "vec2 uvOff = fract(uvOff);" +
                    "if (insideRange(uv.y, sliceY, fract(sliceY+sliceH)) == 1.0 ){" +
                    "outCol = texture2D(inputImageTexture, uvOff).rgb;" +
                    "}" +
                    "}" +

                    "float maxColOffset = amount/6.0;" +
                    "vec2 colOffset = vec2(randomRange(vec2(sTime + amount, 3545.0),-maxColOffset,maxColOffset), " +
                    "randomRange(vec2(sTime , 7205.0),-maxColOffset,maxColOffset));" +
                    "uvOff = fract(uv + colOffset);" +
                    "float rnd = random2d(vec2(sTime + amount, 9545.0));" +
                    "if (rnd < 0.33){" +
                    "outCol.r = texture2D(inputImageTexture, uvOff).r;" +
                    "}else if (rnd < 0.66){" +
                    "outCol.g = texture2D(inputImageTexture, uvOff).g;" +
                    "} else{" +
                    "outCol.b = texture2D(inputImageTexture, uvOff).b;" +
                    "}" +
                    "gl_FragColor = vec4(outCol,1.0);" +
                    "}";
    /**
     * Passes the texture coordinate through as vUv, the name the fragment shader reads.
     */
    public static final String GLITCHER_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 vUv;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    vUv = inputTextureCoordinate.xy;}";

    protected int timeLocation;
    /**
     * Last time passed to setTime, in the caller's units; the shader receives it divided by 1000.
     */
    protected float time;
    private boolean mIsInitialized = false;

    public GPUImageGlitcherFilter() {
        super(GLITCHER_VERTEX_SHADER, GLITCHER_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        mIsInitialized = true;
        // Replays the stored time now that timeLocation is known.
        setTime(time);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        setFloat(timeLocation, time / 1000.0f);
    }
}
