/*
 * Extends the base filter's draw with a second texture input: onDrawArraysPre binds
 * filterSourceTexture2 on unit 1 and feeds the coordinates built by setRotation to
 * inputTextureCoordinate2. A bitmap given to setBitmap reaches GL through a task queued with
 * runOnDraw, so the upload happens on the draw thread, and ownsTexture2 records whether the
 * current id came from such an upload and may be deleted or reused. setSecondTexture hands in a
 * borrowed id instead. After a rebuild, onInit drops any owned id and onInitialized queues the
 * last bitmap again.
 */
package nobo.svideop.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import nobo.svideop.lib.filter.gpu.util.Rotation;
import nobo.svideop.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Filter with a second input, inputImageTexture2, read on texture unit 1 at textureCoordinate2.
 * The second input is a bitmap (setBitmap) or a texture drawn elsewhere (setSecondTexture).
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    /**
     * Passes both coordinate sets through unchanged and places each vertex with transformMatrix,
     * forcing w to 1.
     */
    public static final String TWO_INPUT_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    protected int filterSecondTextureCoordinateAttribute;
    protected int filterInputTextureUniform2;
    /**
     * Stays NO_TEXTURE until a bitmap upload or setSecondTexture supplies an id.
     */
    protected int filterSourceTexture2 = NO_TEXTURE;
    protected Buffer mTexture2CoordinatesBuffer;
    /**
     * Eight floats, two per strip vertex; setRotation rewrites it in place, so
     * mTexture2CoordinatesBuffer keeps pointing at the same direct buffer.
     */
    private final FloatBuffer texture2Coordinates = TextureRotationUtil.toFloatBuffer(new float[8]);
    private volatile Bitmap mBitmap;
    /**
     * Set while an upload task is queued, so several setBitmap calls before one draw queue a
     * single task.
     */
    private volatile boolean uploadPending;
    /**
     * True only for an id made by loadTexture here, which destroy deletes and later uploads may
     * reuse.
     */
    private boolean ownsTexture2;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(TWO_INPUT_VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // A texture of ours from before init was deleted by destroy or died with its context.
        if (ownsTexture2) {
            filterSourceTexture2 = NO_TEXTURE;
            ownsTexture2 = false;
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (mBitmap != null) {
            // The owned texture was dropped in onInit, so the kept bitmap must be uploaded again.
            setBitmap(mBitmap);
        }
    }

    @Override
    public void onDestroy() {
        if (ownsTexture2 && filterSourceTexture2 != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
        }
        filterSourceTexture2 = NO_TEXTURE;
        ownsTexture2 = false;
        super.onDestroy();
    }

    /**
     * Uploads on the next draw. Only the latest bitmap is uploaded, and a bitmap recycled by then
     * is skipped.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mBitmap = bitmap;
        if (uploadPending) {
            // The queued task reads mBitmap when it runs, so it already picks up this newer
            // bitmap.
            return;
        }
        uploadPending = true;
        runOnDraw(() -> {
            uploadPending = false;
            Bitmap latest = mBitmap;
            if (latest == null || latest.isRecycled()) {
                return;
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // Hands over the old id only when it is owned; a borrowed id goes as NO_TEXTURE so it
            // is never written into.
            filterSourceTexture2 = loadTexture(latest, ownsTexture2 ? filterSourceTexture2 : NO_TEXTURE);
            ownsTexture2 = true;
        });
    }

    /**
     * Uses a texture owned by someone else (e.g. a framebuffer texture) as the second input.
     */
    public void setSecondTexture(int textureId) {
        mBitmap = null;
        // The caller keeps ownership, so destroy will not delete this id; clearing mBitmap makes a
        // queued upload return without replacing it.
        filterSourceTexture2 = textureId;
        ownsTexture2 = false;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // Matches the unit made active above; the sampler takes the unit number, not GL_TEXTURE1.
        GLES20.glUniform1i(filterInputTextureUniform2, 1);
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                mTexture2CoordinatesBuffer);
    }

    /**
     * Orientation of the second input.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        texture2Coordinates.clear();
        texture2Coordinates.put(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)).position(0);
        mTexture2CoordinatesBuffer = texture2Coordinates;
    }
}
