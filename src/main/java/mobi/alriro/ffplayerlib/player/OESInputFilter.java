/*
 * Draws a decoder frame held in an external OES texture through the GPUImageFilter pipeline,
 * sampling only a scaled part of it. The fragment shader multiplies every texture coordinate by
 * the validScale uniform. onInit looks up that uniform once the program is linked, onInitialized
 * pushes the stored scale, and setValidScale replaces the scale at any later time. onDraw binds
 * the texture to the external target instead of GL_TEXTURE_2D, because the shader's
 * samplerExternalOES uniform needs that target.
 */
package mobi.alriro.ffplayerlib.player;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * First pass of the FilterHost chain for decoder frames: reads the external (OES) texture the
 * renderer hands over and keeps only its valid part (decoders pad frames to a multiple of 16).
 */
class OESInputFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform vec2 validScale;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate * validScale);\n" +
            "}";

    /**
     * Uniform location, which only holds a valid value after onInit has run.
     */
    private int validScaleLocation;
    /**
     * Kept so that onInitialized can apply it again. (1, 1) samples the whole texture, while (1,
     * 0.5) maps the coordinate (1, 1) to (1, 0.5).
     */
    private float[] validScale = {1f, 1f};

    OESInputFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        validScaleLocation = GLES20.glGetUniformLocation(getProgram(), "validScale");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec2(validScaleLocation, validScale);
    }

    void setValidScale(float widthScale, float heightScale) {
        validScale = new float[]{widthScale, heightScale};
        setFloatVec2(validScaleLocation, validScale);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pending tasks run after glUseProgram, so any uniform writes they make go to this
        // program. They run even when the draw below is skipped.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized || textureId == NO_TEXTURE) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture goes to unit 0 under the external target, matching the glUniform1i value
        // below. It is unbound again after the draw.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
