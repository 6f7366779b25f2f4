package nobo.svideop.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Draws a planar YUV 4:2:0 frame (BT.601 video range) as RGB. The planes are its own input: the
 * texture handed to onDraw is ignored, the coordinates handed with it are used. The second-input
 * coordinates it inherits (setRotation) play no part in the picture.
 */
public class GPUImageYUV420PFilter extends GPUImageTwoInputFilter {

    private static final String YUV_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D yTexture;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform sampler2D vTexture;\n" +
            "uniform float widthRatio;\n" +
            "void main()\n" +
            "{\n" +
            // Rows are stride wide; only the first width columns hold the picture.
            "    vec2 c = vec2(textureCoordinate.x * widthRatio, textureCoordinate.y);\n" +
            "    float y = 1.164 * (texture2D(yTexture, c).r - 0.0625);\n" +
            "    float u = texture2D(uTexture, c).r - 0.5;\n" +
            "    float v = texture2D(vTexture, c).r - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0);\n" +
            "}";

    private final int[] textureUnits;
    private final int[] samplers;
    private final int[] samplerLocations = new int[3];
    private int widthRatioLocation;
    private int[] planeTextures;
    private volatile ByteBuffer[] planes;
    private volatile int stride;
    private volatile int width;
    private volatile int height;
    private volatile boolean uploadPending;
    private final Object frameLock = new Object();

    /**
     * @param texUnitY GL texture unit (e.g. GL_TEXTURE5) for the Y plane, likewise U and V
     * @param samplerY the same unit as a number (e.g. 5) for the sampler, likewise U and V
     */
    public GPUImageYUV420PFilter(int texUnitY, int texUnitU, int texUnitV, int samplerY, int samplerU, int samplerV) {
        super(YUV_FRAGMENT_SHADER);
        textureUnits = new int[]{texUnitY, texUnitU, texUnitV};
        samplers = new int[]{samplerY, samplerU, samplerV};
    }

    @Override
    public void onInit() {
        super.onInit();
        samplerLocations[0] = GLES20.glGetUniformLocation(getProgram(), "yTexture");
        samplerLocations[1] = GLES20.glGetUniformLocation(getProgram(), "uTexture");
        samplerLocations[2] = GLES20.glGetUniformLocation(getProgram(), "vTexture");
        widthRatioLocation = GLES20.glGetUniformLocation(getProgram(), "widthRatio");
        // Plane textures from before belong to a destroyed program or a lost context.
        planeTextures = null;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (planes != null) {
            queueUpload();
        }
    }

    @Override
    public void onDestroy() {
        if (planeTextures != null) {
            GLES20.glDeleteTextures(3, planeTextures, 0);
            planeTextures = null;
        }
        super.onDestroy();
    }

    /**
     * Keeps the planes (Y is stride x height, U and V are stride/2 x height/2) and uploads them on
     * the next draw, reading them then.
     */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, int width, int height) {
        synchronized (frameLock) {
            this.planes = new ByteBuffer[]{y, u, v};
            this.stride = stride;
            this.width = width;
            this.height = height;
        }
        queueUpload();
    }

    private void queueUpload() {
        if (uploadPending) {
            return;
        }
        uploadPending = true;
        runOnDraw(() -> {
            uploadPending = false;
            uploadPlanes();
        });
    }

    private void uploadPlanes() {
        if (planeTextures == null) {
            planeTextures = new int[3];
            GLES20.glGenTextures(3, planeTextures, 0);
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(textureUnits[i]);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[i]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        ByteBuffer[] current;
        int currentStride;
        int currentHeight;
        synchronized (frameLock) {
            current = planes;
            currentStride = stride;
            currentHeight = height;
        }
        for (int i = 0; i < 3; i++) {
            int planeWidth = i == 0 ? currentStride : currentStride / 2;
            int planeHeight = i == 0 ? currentHeight : currentHeight / 2;
            current[i].position(0);
            GLES20.glActiveTexture(textureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, planeWidth, planeHeight, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, current[i]);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        if (planeTextures == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(textureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[i]);
            GLES20.glUniform1i(samplerLocations[i], samplers[i]);
        }
        GLES20.glUniform1f(widthRatioLocation, stride > 0 ? width / (float) stride : 1f);
    }
}
