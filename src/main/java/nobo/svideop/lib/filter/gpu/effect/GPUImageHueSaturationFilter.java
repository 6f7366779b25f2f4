/*
 * Cycles the hue of each frame over time while applying a saturation adjustment. setTime derives
 * hue from sin(time / 500) and resends the current saturation. The fragment shader rotates each
 * colour about the grey axis, then moves it toward or away from its channel average. onInit finds
 * both uniform locations and then replays the stored time, so values set earlier reach the shader.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageHueSaturationFilter extends GPUImageFilter implements FilterTimeChangeListener {

    public static final String HUE_SATURATION_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +

                    "uniform mat4 transformMatrix;\n" +
                    "varying vec2 vUv;\n" +

                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                    "    vUv = inputTextureCoordinate.xy;" +
                    "}";

    /**
     * With angle = hue * pi, the weights rotate RGB about the grey axis: hue 0 gives weights (1,
     * 0, 0), leaving colours unchanged, and hue 1 gives (-1, 2, 2)/3. A positive saturation pushes
     * channels away from their average, by a factor of about 1 at saturation 0.5. A negative one
     * blends toward grey, fully at -1, and zero leaves the colour as it is.
     */
    public static final String HUE_SATURATION_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float hue ;\n" +
                    "uniform float saturation ;\n" +
                    "varying vec2 vUv;\n" +
                    "void main() {" +
                    "            gl_FragColor = texture2D(inputImageTexture, vUv );\n" +

                    "            float angle = hue * 3.14159265;\n" +
                    "            float s = sin(angle), c = cos(angle);\n" +
                    "            vec3 weights = (vec3(2.0 * c, -sqrt(3.0) * s - c, sqrt(3.0) * s - c) + 1.0) / 3.0;\n" +
                    "            float len = length(gl_FragColor.rgb);\n" +
                    "            gl_FragColor.rgb = vec3(" +
                    "                   dot(gl_FragColor.rgb, weights.xyz)," +
                    "                   dot(gl_FragColor.rgb, weights.zxy)," +
                    "                   dot(gl_FragColor.rgb, weights.yzx)" +
                    "             );\n" +

                    "           float average = (gl_FragColor.r + gl_FragColor.g + gl_FragColor.b) / 3.0;\n" +
                    "           if (saturation > 0.0) {" +
                    "                   gl_FragColor.rgb += (average - gl_FragColor.rgb) * (1.0 - 1.0 / (1.001 - saturation));" +
                    "           } else {" +
                    "                   gl_FragColor.rgb += (average - gl_FragColor.rgb) * (-saturation);" +
                    "           }" +
                    "}";

    private float hue = 0.0F;
    private int hueLocation;
    /**
     * Stays 0.0 unless setSaturationLocation is called, which leaves the saturation step with no
     * effect.
     */
    private float saturation = 0.0F;
    private int saturationLocation ;
    private float time;

    public GPUImageHueSaturationFilter() {
        super(HUE_SATURATION_SHADER, HUE_SATURATION_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        hueLocation = GLES20.glGetUniformLocation(getProgram(), "hue");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        setTime(time);
    }

    public void setHueLocation(float hue) {
        this.hue = hue;
        setFloat(hueLocation, this.hue);
    }

    public void setSaturationLocation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, this.saturation);
    }

    @Override
    public void setTime(float currentTime) {
        this.time = currentTime;
        // sin keeps hue in [-1, 1]; a time of 785 gives about 1.57 radians, so hue is close to 1.
        setHueLocation((float) Math.sin(time / 500.0F));
        setSaturationLocation(this.saturation);
    }
}
