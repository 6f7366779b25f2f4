package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * A bad television picture: it rolls slowly upward, its rows jitter sideways, red and blue bleed
 * apart, and grain and fine lines lie over it. The jitter and grain change twenty times a second.
 */
public class GPUImageBadTVFilter extends GPUImageFilter implements FilterTimeChangeListener {

    private static final String BAD_TV_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float time;\n" +
            "float rand(vec2 co)\n" +
            "{\n" +
            "    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    float frame = floor(time * 20.0);\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    uv.y = fract(uv.y + time * 0.05);\n" +
            "    uv.x += (rand(vec2(floor(uv.y * 90.0), frame)) - 0.5) * 0.02 + sin(uv.y * 25.0 + time * 4.0) * 0.005;\n" +
            "    vec3 color = vec3(texture2D(inputImageTexture, uv + vec2(0.006, 0.0)).r,\n" +
            "            texture2D(inputImageTexture, uv).g,\n" +
            "            texture2D(inputImageTexture, uv - vec2(0.006, 0.0)).b);\n" +
            "    color += (rand(textureCoordinate + frame * 0.37) - 0.5) * 0.25;\n" +
            "    color *= 0.88 + 0.12 * sin(textureCoordinate.y * 900.0);\n" +
            "    gl_FragColor = vec4(clamp(color, 0.0, 1.0), 1.0);\n" +
            "}";

    private float time;
    private int timeLocation;

    public GPUImageBadTVFilter() {
        super(NO_FILTER_VERTEX_SHADER, BAD_TV_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTime(time);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        // Seconds, wrapped at 100 s so the shader's products keep their float precision.
        setFloat(timeLocation, (currentTime % 100000f) / 1000f);
    }
}
