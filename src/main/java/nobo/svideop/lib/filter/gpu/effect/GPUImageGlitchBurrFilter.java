/*
 * Applies a time-driven horizontal glitch to each frame. setTime turns an elapsed time into the
 * offset uniform, and the fragment shader uses it to wobble rows, sometimes roll the image
 * vertically, and pull the red, green and blue lookups apart. onInit must run after the program is
 * built so that offsetLocation is valid. setTime only forwards its value and stores nothing, so a
 * time set before onInit is not replayed.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.opengl.GLES20;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageGlitchBurrFilter extends GPUImageFilter implements FilterTimeChangeListener {


    /**
     * In the fragment shader, hash and the two-argument noise build smooth value noise, and the
     * three-argument noise adds two samples weighted 0.5 and 0.25, transforming p by m between
     * them. main maps offset to time = mod(offset, 7) + 35, which stays in [35, 42), and derives a
     * glitch strength from cos(time*0.5). When the noise test passes it rolls the whole image
     * vertically, and it shifts the red, green and blue lookups by the per-row amount nh.
     */
    public static final String GLITCH_BURR_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +

            "uniform sampler2D inputImageTexture;\n" +
            "uniform float offset;\n" +

            "varying vec2 textureCoordinate;\n" +

            "highp float hash(highp vec2 p) {\n" +
            "  highp   float h = dot(p,vec2(127.1,311.7));\n" +
            "     return -1.0 + 2.0*fract(sin(h)*43758.5453123);\n" +
            " }\n" +


            "highp float noise(highp vec2 p) {\n" +
            "     highp vec2 i = floor(p);\n" +
            "     highp vec2 f = fract(p);\n" +


            "     highp vec2 u = f*f*(3.0-2.0*f);\n" +

            "     return mix(mix(hash( i + vec2(0.0,0.0) ),\n" +
            "                    hash( i + vec2(1.0,0.0) ), u.x),\n" +
            "                mix( hash( i + vec2(0.0,1.0) ),\n" +
            "                    hash( i + vec2(1.0,1.0) ), u.x), u.y);\n" +
            " }\n" +


            "highp float noise(highp vec2 p, int oct) {\n" +
            "highp mat2 m = mat2( 1.6,  1.2, -1.2,  1.6 );\n" +
            " highp float f  = 0.0;\n" +
            "     for(int i = 1; i < 3; i++){\n" +
            "       highp  float mul = 1.0/pow(2.0, float(i));\n" +
            "         f += mul*noise(p);\n" +
            "         p = m*p;\n" +
            "     }\n" +
            "     return f;\n" +
            " }\n" +


            "void main()\n" +
            "{\n" +

            "     highp vec2 uv = textureCoordinate;\n" +

            "     highp float time = mod(offset, 7.0) + 35.0;\n" +
            "     highp float glitch = pow(cos(time*0.5)*1.2+1.0, 1.2);\n" +
            "     if(noise(time+vec2(0, 0))*glitch > 0.62){\n" +
            "         uv.y = mod(uv.y+noise(vec2(time*4.0, 0)), 1.0);\n" +
            "     }\n" +


            "     highp vec2 hp = vec2(0.0, uv.y);\n" +
            "     highp float nh = noise(hp*7.0+time*10.0, 3) * (noise(hp+time*0.3)*0.8);\n" +
            "     nh += noise(hp*100.0+time*10.0, 3)*0.02;\n" +


            "     highp float rnd = 0.0;\n" +
            "     if(glitch > 0.0){\n" +
            "         rnd = hash(uv);\n" +
            "         if(glitch < 1.0){\n" +
            "             rnd *= glitch;\n" +
            "         }\n" +
            "     }\n" +


            "     nh *= glitch + rnd;\n" +


            "     highp float r = texture2D(inputImageTexture, uv+vec2(nh, 0.08)*nh).r;\n" +
            "     highp float g = texture2D(inputImageTexture, uv+vec2(nh-0.07, 0.0)*nh).g;\n" +
            "     highp float b = texture2D(inputImageTexture, uv+vec2(nh, 0.0)*nh).b;\n" +


            "     highp vec3 col = vec3(r, g, b);\n" +

            "gl_FragColor = vec4(col.rgb, 1.0);\n" +
            "}";
    /**
     * Uniform location of offset, looked up in onInit and zero until then.
     */
    private int offsetLocation;

    public GPUImageGlitchBurrFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GLITCH_BURR_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    @Override
    public void setTime(float currentTime) {
        // The cast binds before the division, so the time is truncated to a long and then halved:
        // 50000.7 becomes 50000, then 25000.
        long millis = (long) currentTime / 2;
        // Values above 20000 wrap, so 25000 becomes 5000; exactly 20000 is kept.
        millis = millis > 20000 ? millis % 20000 : millis;

        // Scales by 2*pi*0.75 per thousand units: 5000 gives 5 * 4.712 = 23.56, and the largest
        // kept value, 20000, gives about 94.25.
        float offset = millis / 1000f * 2f * 3.14159F * 0.75F;
        setFloat(offsetLocation, offset);
    }
}
