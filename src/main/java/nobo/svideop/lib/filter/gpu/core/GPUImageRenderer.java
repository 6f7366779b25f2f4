/*
 * Holds the GL state that a GLSurfaceView drives. onSurfaceCreated initializes the filter and
 * onSurfaceChanged records the output size and resizes the filter. onDrawFrame first drains the
 * runOnDraw queue, then latches new decoder frames and draws either the filter alone or the
 * transition. Other threads change textures, the filter and the image through queued tasks, or
 * swap the SurfaceTexture fields through synchronized methods. The transition filter and group are
 * volatile fields read once per frame. The two transition framebuffers are made lazily at output
 * size and dropped when the size changes or the transition is released.
 */
package nobo.svideop.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.filter.gpu.util.Rotation;
import nobo.svideop.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Draws one filter per frame into the default framebuffer (0 unless set). The filter's input is
 * the bitmap set last, else the external (OES) texture of the SurfaceTexture a decoder renders
 * into. During a transition a second pair of texture and SurfaceTexture carries the outgoing
 * picture: it is drawn through the transition's group, the current picture through the filter,
 * and the transition filter mixes the two.
 * <p>
 * All GL work happens inside the GLSurfaceView callbacks (or on the thread that drives them
 * off-screen); other threads queue it with runOnDraw.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    /**
     * Marks an absent texture in imageTextureId, surfaceTextureId and transTextureId; onDrawFrame
     * picks its input by comparing against it.
     */
    public static final int NO_IMAGE = -1;

    /**
     * Clip-space corners covering the whole viewport, in the order bottom-left, bottom-right,
     * top-left, top-right; every draw here uses it as the vertex positions.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * GL tasks from any thread, guarded by the list's own monitor, which is separate from the
     * renderer monitor that guards the SurfaceTexture fields.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer cubeBuffer = TextureRotationUtil.toFloatBuffer(CUBE);
    /**
     * Rewritten in place by setRotation; used for the filter input and for the outgoing picture's
     * pass through the group.
     */
    private final FloatBuffer textureBuffer = TextureRotationUtil.toFloatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    // Framebuffer textures are stored bottom row first, so the transition reads them flipped.
    private final FloatBuffer framebufferTextureBuffer = TextureRotationUtil.toFloatBuffer(
            TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));

    private GPUImageFilter filter;
    private int outputWidth;
    /**
     * Zero until onSurfaceChanged runs; setFilter, drawTransition and createTransitionBuffers size
     * everything from these values.
     */
    private int outputHeight;
    private int defaultFrameBuffer = 0;
    private int imageTextureId = NO_IMAGE;

    /**
     * These four fields are read and swapped under the renderer's monitor, so a frame never sees a
     * half-swapped pair.
     */
    private int surfaceTextureId = NO_IMAGE;
    private SurfaceTexture surfaceTexture;
    private int transTextureId = NO_IMAGE;
    private SurfaceTexture transSurfaceTexture;

    /**
     * Volatile so the draw thread sees setTransition and releaseTransition made on other threads;
     * onDrawFrame copies each into a local once per frame.
     */
    private volatile GPUImageTransitionFilter transitionFilter;
    private volatile GPUImageFilterGroup transitionGroup;
    /**
     * Cleared by setTransition and onSurfaceChanged; this makes drawTransition initialize and
     * resize the transition and group again.
     */
    private boolean transitionSized;
    // Transition and group last initialized and sized on the GL thread.
    private GPUImageTransitionFilter sizedTransition;
    private GPUImageFilterGroup sizedGroup;
    /**
     * Index 0 receives the outgoing picture and index 1 the current one; the array is null until
     * the first transition frame.
     */
    private int[] transFrameBuffers;
    private int[] transFrameTextures;

    private CreateTextureListener createTextureListener;
    private SurfaceChangeListener surfaceChangeListener;

    public GPUImageRenderer(GPUImageFilter filter) {
        // The filter is not initialized here; that waits for onSurfaceCreated on the GL thread.
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // A new GL context needs a fresh program, so the filter is initialized every time the
        // surface is created.
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // glUniform calls act on the bound program, so the filter's program is bound before it
        // receives the new size.
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        // The old buffers have the old size; the next transition frame recreates them at the new
        // one.
        deleteTransitionBuffers();
        transitionSized = false;
        if (surfaceChangeListener != null) {
            surfaceChangeListener.onSurfaceChanged();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued tasks run before any state is read, so a filter, bitmap or texture change queued
        // earlier applies to this frame.
        runAll();
        GPUImageTransitionFilter transition = transitionFilter;
        GPUImageFilterGroup group = transitionGroup;
        boolean inTransition = transition != null && group != null;
        int input;
        // Holding the monitor keeps swapTransTexture and the release methods from changing the
        // SurfaceTexture between its update and the choice of input id.
        synchronized (this) {
            if (surfaceTexture != null) {
                // updateTexImage latches the newest decoder frame into the external texture and
                // must run on the thread that owns the GL context.
                surfaceTexture.updateTexImage();
            }
            // Skipped when both fields hold the same SurfaceTexture, so it is not updated twice in
            // one frame.
            if (inTransition && transSurfaceTexture != null && transSurfaceTexture != surfaceTexture) {
                transSurfaceTexture.updateTexImage();
            }
            // A loaded bitmap wins: with imageTextureId 5 the filter draws texture 5 even while a
            // decoder keeps feeding surfaceTexture.
            input = imageTextureId != NO_IMAGE ? imageTextureId : surfaceTextureId;
        }
        if (inTransition) {
            drawTransition(transition, group, input);
        } else {
            filter.onDraw(input, cubeBuffer, textureBuffer);
        }
    }

    private void drawTransition(GPUImageTransitionFilter transition, GPUImageFilterGroup group, int input) {
        // Re-sizing happens when the flag was cleared or when different transition or group
        // objects arrived since the last sizing.
        if (!transitionSized || sizedTransition != transition || sizedGroup != group) {
            // The group may be shared with the live chain and already initialized, so init runs
            // only when needed.
            if (!group.isInitialized()) {
                group.init();
            }
            group.onOutputSizeChanged(outputWidth, outputHeight);
            if (!transition.isInitialized()) {
                transition.init();
            }
            transition.onOutputSizeChanged(outputWidth, outputHeight);
            sizedTransition = transition;
            sizedGroup = group;
            transitionSized = true;
        }
        if (transFrameBuffers == null) {
            createTransitionBuffers();
        }
        // Pass one: the outgoing texture goes through the group into buffer 0.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, transFrameBuffers[0]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        group.onDraw(transTextureId, cubeBuffer, textureBuffer);
        // Pass two: the current input goes through the filter into buffer 1.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, transFrameBuffers[1]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.onDraw(input, cubeBuffer, textureBuffer);
        // The final mix goes to the real target, with buffer 0 as the first input, buffer 1 as the
        // second, and flipped coordinates because both are framebuffer textures.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
        transition.setSecondTexture(transFrameTextures[1]);
        transition.onDraw(transFrameTextures[0], cubeBuffer, framebufferTextureBuffer);
    }

    /**
     * Must run on the GL thread after the output size is known; the textures get storage at output
     * size but no pixel data.
     */
    private void createTransitionBuffers() {
        transFrameBuffers = new int[2];
        transFrameTextures = new int[2];
        GLES20.glGenFramebuffers(2, transFrameBuffers, 0);
        GLES20.glGenTextures(2, transFrameTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, transFrameTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, transFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, transFrameTextures[i], 0);
        }
        // Unbinding and going back to defaultFrameBuffer keeps the following draws off the new
        // buffers.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
    }

    private void deleteTransitionBuffers() {
        // A second call does nothing, because the arrays are null after the first one.
        if (transFrameBuffers != null) {
            GLES20.glDeleteTextures(2, transFrameTextures, 0);
            GLES20.glDeleteFramebuffers(2, transFrameBuffers, 0);
            transFrameBuffers = null;
            transFrameTextures = null;
        }
    }

    /**
     * Takes one task at a time under the lock and runs it outside the lock, so a task may queue
     * more; those also run in this same drain.
     */
    private void runAll() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                if (runOnDraw.isEmpty()) {
                    return;
                }
                task = runOnDraw.removeFirst();
            }
            task.run();
        }
    }

    /**
     * Tasks run first-in, first-out at the start of the next onDrawFrame.
     */
    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * The filter replaces the current one on the next draw; the one replaced is destroyed.
     */
    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(() -> {
            // filter is read when the task runs, so after several queued setFilter calls each one
            // destroys whatever the previous task installed.
            GPUImageFilter old = filter;
            filter = newFilter;
            // Passing the current filter again skips destroy and init, and only rebinds and
            // resizes it.
            if (old != newFilter) {
                old.destroy();
                newFilter.init();
            }
            GLES20.glUseProgram(newFilter.getProgram());
            newFilter.onOutputSizeChanged(outputWidth, outputHeight);
        });
    }

    /**
     * Texture coordinates for the input: turns it clockwise, then mirrors it.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // clear resets position and limit before the new coordinates are written; position(0) lets
        // readers start from the first value.
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)).position(0);
    }

    public void setImageBitmap(final Bitmap bitmap) {
        runOnDraw(() -> {
            // The bitmap is checked when the task runs, not when it is queued; the current id, or
            // NO_TEXTURE when none exists, is passed to loadTexture, and the id it returns is
            // kept.
            if (bitmap != null && !bitmap.isRecycled()) {
                imageTextureId = GPUImageFilter.loadTexture(bitmap,
                        imageTextureId == NO_IMAGE ? GPUImageFilter.NO_TEXTURE : imageTextureId);
            }
        });
    }

    public void deleteImage() {
        runOnDraw(() -> {
            if (imageTextureId != NO_IMAGE) {
                // The deletion needs the GL context, so it is queued instead of run on the
                // caller's thread.
                GLES20.glDeleteTextures(1, new int[]{imageTextureId}, 0);
                imageTextureId = NO_IMAGE;
            }
        });
    }

    /**
     * Framebuffer the frame is drawn into instead of 0 (e.g. an off-screen texture that is blended
     * afterwards).
     */
    public void setDefaultFrameBuffer(int frameBuffer) {
        // A plain field read at the start of every frame and again after the transition passes.
        defaultFrameBuffer = frameBuffer;
    }

    /**
     * Makes a new external texture and SurfaceTexture for the input on the next draw and hands them
     * to the create listener there. The previous input surface is released unless it carries the
     * transition.
     */
    public void createSurfaceTexture() {
        runOnDraw(() -> {
            // The texture is created inside the task because GL calls need the context that only
            // the draw thread holds.
            int id = createExternalTexture();
            SurfaceTexture created = new SurfaceTexture(id);
            synchronized (GPUImageRenderer.this) {
                // A surface that now carries the transition after a swap is kept alive; only an
                // unshared one is released.
                if (surfaceTexture != null && surfaceTexture != transSurfaceTexture) {
                    surfaceTexture.release();
                    GLES20.glDeleteTextures(1, new int[]{surfaceTextureId}, 0);
                }
                surfaceTextureId = id;
                surfaceTexture = created;
            }
            // The listener runs on the GL thread, outside the monitor, with the new id and
            // SurfaceTexture.
            if (createTextureListener != null) {
                createTextureListener.onCreate(id, created);
            }
        });
    }

    /**
     * Callable from any thread: the SurfaceTexture is released at once, but the texture deletion
     * is queued for the GL thread; a surface shared with the transition only has its fields
     * cleared.
     */
    public synchronized void releaseSurfaceTexture() {
        if (surfaceTexture != null && surfaceTexture != transSurfaceTexture) {
            surfaceTexture.release();
            deleteTextureOnDraw(surfaceTextureId);
        }
        surfaceTexture = null;
        surfaceTextureId = NO_IMAGE;
    }

    /**
     * Makes the second (outgoing) texture and SurfaceTexture on the next draw; the listener may be
     * null.
     */
    public void createFromSurfaceTexture(final CreateTextureListener listener) {
        runOnDraw(() -> {
            int id = createExternalTexture();
            SurfaceTexture created = new SurfaceTexture(id);
            synchronized (GPUImageRenderer.this) {
                // The previous transTextureId and transSurfaceTexture are overwritten without
                // being released here.
                transTextureId = id;
                transSurfaceTexture = created;
            }
            if (listener != null) {
                listener.onCreate(id, created);
            }
        });
    }

    public synchronized void releaseFromSurfaceTexture() {
        // Mirrors releaseSurfaceTexture for the outgoing pair and leaves a SurfaceTexture shared
        // with the input alone.
        if (transSurfaceTexture != null && transSurfaceTexture != surfaceTexture) {
            transSurfaceTexture.release();
            deleteTextureOnDraw(transTextureId);
        }
        transSurfaceTexture = null;
        transTextureId = NO_IMAGE;
    }

    /**
     * The input and the outgoing texture change places, so the surface a decoder fed so far now
     * carries the outgoing picture.
     */
    public synchronized void swapTransTexture() {
        // Example: with input surface A (id 10) and outgoing B (id 11), afterwards B with id 11 is
        // the input and A with id 10 the outgoing one.
        int id = surfaceTextureId;
        SurfaceTexture texture = surfaceTexture;
        surfaceTextureId = transTextureId;
        surfaceTexture = transSurfaceTexture;
        transTextureId = id;
        transSurfaceTexture = texture;
    }

    private void deleteTextureOnDraw(final int textureId) {
        // NO_IMAGE means nothing was created, so nothing is queued.
        if (textureId != NO_IMAGE) {
            runOnDraw(() -> GLES20.glDeleteTextures(1, new int[]{textureId}, 0));
        }
    }

    /**
     * SurfaceTexture needs the GL_TEXTURE_EXTERNAL_OES target; linear filtering and edge clamping
     * are set on it, and the caller must be on the GL thread.
     */
    private static int createExternalTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Mixes the outgoing picture (the transition texture drawn through group) into the current one
     * until releaseTransition. The group stays the caller's: it may share filters with the live
     * chain, so it is not destroyed here.
     */
    public void setTransition(GPUImageTransitionFilter transition, GPUImageFilterGroup group) {
        final GPUImageTransitionFilter old = transitionFilter;
        if (old != null && old != transition) {
            // A replaced transition is destroyed on the GL thread; passing the same one again
            // keeps it.
            runOnDraw(old::destroy);
        }
        // Gives the transition the same rotation and vertical flip as framebufferTextureBuffer.
        transition.setRotation(Rotation.NORMAL, false, true);
        transitionFilter = transition;
        transitionGroup = group;
        // Written after the fields so the next frame initializes and sizes the new pair.
        transitionSized = false;
    }

    public GPUImageTransitionFilter getTransitionFilter() {
        return transitionFilter;
    }

    public void releaseTransition() {
        final GPUImageTransitionFilter old = transitionFilter;
        // The fields are cleared at once so the next frame draws without the transition;
        // destruction and buffer deletion wait for the GL thread.
        transitionFilter = null;
        transitionGroup = null;
        runOnDraw(() -> {
            if (old != null) {
                old.destroy();
            }
            sizedTransition = null;
            sizedGroup = null;
            deleteTransitionBuffers();
        });
    }

    /**
     * These setters store what the caller supplies without creating or releasing anything.
     */
    public synchronized void setTransTextureId(int textureId) {
        transTextureId = textureId;
    }

    public synchronized void setTransSurfaceTexture(SurfaceTexture texture) {
        transSurfaceTexture = texture;
    }

    public synchronized SurfaceTexture getTransSurfaceTexture() {
        return transSurfaceTexture;
    }

    public synchronized int getSurfaceTextureID() {
        return surfaceTextureId;
    }

    /**
     * Returns the current input SurfaceTexture, or null after releaseSurfaceTexture.
     */
    public synchronized SurfaceTexture getmSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * The listener is called on the GL thread from the task that createSurfaceTexture queues.
     */
    public void setCreateTextureListener(CreateTextureListener listener) {
        createTextureListener = listener;
    }

    /**
     * The listener is called on the GL thread at the end of onSurfaceChanged, after the filter and
     * buffers have been resized.
     */
    public void setSurfaceChangeListener(SurfaceChangeListener listener) {
        surfaceChangeListener = listener;
    }

    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }

    public interface SurfaceChangeListener {
        void onSurfaceChanged();
    }
}
