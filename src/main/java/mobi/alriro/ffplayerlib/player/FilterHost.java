package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import nobo.svideop.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUVideoTopFilter;
import nobo.svideop.lib.filter.gpu.util.Rotation;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * The GL chain that turns a source frame into a canvas frame, as one filter group for a
 * GPUImageRenderer:
 * input (the decoder's OES texture, or YUV planes) with the crop applied, the part's filters, the
 * effect filter, the vignette, then the background (a cover-scaled blur of the frame, or a bitmap)
 * and last GPUVideoTopFilter, which places the video on the background by a texture-coordinate
 * matrix (fit into the canvas, source and part rotation, mirror, flip, then the part's move, scale
 * and rotation).
 * <p>
 * Units: crop translations are fractions of the frame, video translations fractions of the canvas,
 * angles degrees clockwise. Changes of the chain are applied on the GL thread through
 * PendingResetTask, matrix changes through PendingUpdateTask; the input kind switches at the next
 * draw without a new chain.
 */
public class FilterHost implements Cloneable {

    public interface FilterListener {
        void onFilterSet(GPUImageFilter filter);
    }

    public interface FilterHostListener {
        void requestRender();
    }

    private static final String BG_IMAGE_SHADER = "" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "}";
    private static final float VIGNETTE_START = 0.4f;
    private static final float CROP_LINE_WIDTH = 0.002f;
    // Depth of the tilt (rotateX/rotateY) perspective.
    private static final float PERSPECTIVE = 0.3f;

    private final GPUImageRenderer renderer;
    private final boolean readBack;
    private FilterListener filterListener;
    private FilterHostListener hostListener;

    private InputFilter input = new InputFilter();
    private ByteBuffer[] yuvPlanes;
    private int yuvStride;
    private int yuvWidth;
    private int yuvHeight;

    private GPUImageFilter videoFilter;
    private GPUImageFilter effectFilter;
    private boolean useVignette;
    private boolean bgBlur;
    private Bitmap bgImage;

    private GPUImageFilterGroup filterGroup;
    private GPUImageFilter bgCoverFilter;
    private GPUImageTwoInputFilter bgImageFilter;
    private GPUVideoTopFilter topFilter;
    private int bgPass;
    private boolean resetPending;
    private int cropLineMode;

    private float srcWidth = 1;
    private float srcHeight = 1;
    private float canvasWidth = 1;
    private float canvasHeight = 1;
    private int srcRotation;
    private int partRotation;
    private boolean mirror;
    private boolean flip;
    private float validWidthScale = 1;
    private float validHeightScale = 1;

    // scale, translateX, translateY, rotateZ, rotateX, rotateY
    private float[] crop = {1, 0, 0, 0, 0, 0};
    // translateX, translateY, scale, rotate
    private float[] videoTransform = {0, 0, 1, 0};
    private float[] cropMatrix = identity();
    private float[] placementMatrix = identity();
    private float[] coverMatrix = identity();

    /**
     * For an off-screen recorder: the listener installs each new chain on the renderer. With
     * readBack the output is drawn upside down, because the frames are read back with
     * glReadPixels, bottom row first.
     */
    public FilterHost(GPUImageRenderer renderer, boolean readBack, FilterListener listener) {
        this.renderer = renderer;
        this.readBack = readBack;
        this.filterListener = listener;
        if (listener != null) {
            postReset();
        }
    }

    /**
     * For a view: the chain goes to the renderer directly and the listener asks for redraws.
     */
    public FilterHost(GPUImageRenderer renderer, FilterHostListener listener) {
        this.renderer = renderer;
        this.readBack = false;
        this.hostListener = listener;
        postReset();
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    /**
     * Source frame size, canvas size, the source's own rotation and the part's rotation, mirror
     * and flip.
     */
    public synchronized void updateVideoLayout(float srcWidth, float srcHeight, float canvasWidth, float canvasHeight,
                                               int srcRotation, int partRotation, boolean mirror, boolean flip) {
        boolean canvasChanged = canvasWidth != this.canvasWidth || canvasHeight != this.canvasHeight;
        this.srcWidth = Math.max(1, srcWidth);
        this.srcHeight = Math.max(1, srcHeight);
        this.canvasWidth = Math.max(1, canvasWidth);
        this.canvasHeight = Math.max(1, canvasHeight);
        this.srcRotation = srcRotation;
        this.partRotation = partRotation;
        this.mirror = mirror;
        this.flip = flip;
        computeCropMatrix();
        computeVideoMatrices();
        if (canvasChanged && !bgBlur && bgImage != null) {
            postReset();
        } else {
            postUpdate();
        }
    }

    public synchronized void setUseBgBlur(boolean blur) {
        if (bgBlur != blur) {
            bgBlur = blur;
            postReset();
        }
    }

    public synchronized void setBgImage(Bitmap bitmap) {
        bgImage = bitmap;
        if (!bgBlur) {
            postReset();
        }
    }

    public synchronized void setUseVignetteFilter(boolean use) {
        if (useVignette != use) {
            useVignette = use;
            postReset();
        }
    }

    /**
     * The part's own filters (VideoPartFilters), null for none.
     */
    public synchronized void setVideoFilter(GPUImageFilter filter) {
        if (videoFilter != filter) {
            videoFilter = filter;
            postReset();
        }
    }

    /**
     * The time-line effect of the current filter part, null for none.
     */
    public synchronized void setEffectFilter(GPUImageFilter filter) {
        if (effectFilter != filter) {
            effectFilter = filter;
            postReset();
        }
    }

    /**
     * Input from the renderer's OES texture (a decoder source).
     */
    public synchronized void enableInnerImage() {
        input.wanted = input.oes;
        requestRender();
    }

    /**
     * Input from YUV planes (given with updateFrame).
     */
    public synchronized void disableInnerImage() {
        input.wanted = input.yuv;
        requestRender();
    }

    /**
     * A new frame arrived in the OES texture.
     */
    public void refresh() {
        enableInnerImage();
    }

    /**
     * A new I420 frame: planes Y, U, V, the Y row stride and the picture size. With fewer than
     * three planes the planes given before are uploaded again at this size.
     */
    public synchronized void updateFrame(ByteBuffer[] planes, int stride, int width, int height) {
        if (planes != null && planes.length >= 3) {
            yuvPlanes = planes;
        }
        yuvStride = stride;
        yuvWidth = width;
        yuvHeight = height;
        if (yuvPlanes != null) {
            // The filter keeps the planes and uploads them on its next draw.
            input.yuv.buildTextures(yuvPlanes[0], yuvPlanes[1], yuvPlanes[2], yuvStride, yuvWidth, yuvHeight);
        }
        disableInnerImage();
    }

    public synchronized void applyCrop(float scale, float translateX, float translateY,
                                       float rotateZ, float rotateX, float rotateY) {
        crop[0] = scale;
        crop[1] = translateX;
        crop[2] = translateY;
        crop[3] = rotateZ;
        crop[4] = rotateX;
        crop[5] = rotateY;
    }

    public synchronized void applyVideoTransform(float translateX, float translateY, float scale, float rotate) {
        videoTransform[0] = translateX;
        videoTransform[1] = translateY;
        videoTransform[2] = scale;
        videoTransform[3] = rotate;
    }

    /**
     * Takes the values of applyCrop into use.
     */
    public synchronized void updateCropMatrix() {
        computeCropMatrix();
        postUpdate();
    }

    /**
     * Takes the values of applyVideoTransform into use.
     */
    public synchronized void updateVideoMatrix() {
        computeVideoMatrices();
        postUpdate();
    }

    public void refreshMatrices() {
        requestRender();
    }

    /**
     * Turned on around a draw that must show the latest crop and placement (the first frame of a
     * part); pushes the matrices again.
     */
    public void setForceRender(boolean force) {
        if (force) {
            postUpdate();
        }
    }

    public synchronized void setValidWidthScale(float scale) {
        validWidthScale = scale;
        input.oes.setValidScale(validWidthScale, validHeightScale);
    }

    public synchronized void setValidHeightScale(float scale) {
        validHeightScale = scale;
        input.oes.setValidScale(validWidthScale, validHeightScale);
    }

    /**
     * 1 shows the thirds grid over the video, 0 hides it.
     */
    public synchronized void setCropLineMode(int mode) {
        cropLineMode = mode;
        if (topFilter != null) {
            topFilter.setIsShowLine(mode);
        }
    }

    /**
     * The smallest crop scale at which the frame, turned by the crop's rotateZ, still covers its
     * whole area. 1 when it is not turned.
     */
    public synchronized float getAutoScaleCrop() {
        double a = Math.toRadians(Math.abs(crop[3]));
        float ratio = Math.max(srcWidth / srcHeight, srcHeight / srcWidth);
        return (float) (Math.cos(a) + ratio * Math.sin(a));
    }

    public synchronized GPUImageFilterGroup getFilterGroup() {
        return filterGroup;
    }

    /**
     * Builds the chain from the current settings; getFilterGroup then hands it out.
     */
    public synchronized void buildFilterGroup() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(input);
        int passes = 1;
        if (videoFilter != null) {
            group.addFilter(videoFilter);
            passes += passCount(videoFilter);
        }
        if (effectFilter != null) {
            group.addFilter(effectFilter);
            passes += passCount(effectFilter);
        }
        if (useVignette) {
            group.addFilter(new GPUImageVignetteFilter(VIGNETTE_START));
            passes++;
        }
        bgPass = passes;
        // The blur background's matrix depends on the parity of its pass.
        computeVideoMatrices();
        bgCoverFilter = null;
        bgImageFilter = null;
        if (bgBlur) {
            bgCoverFilter = new GPUImageFilter();
            group.addFilter(bgCoverFilter);
            group.addFilter(new GPUImageGaussianBlurFilter());
        } else {
            bgImageFilter = new GPUImageTwoInputFilter(BG_IMAGE_SHADER);
            // Odd passes are stored upside down (GPUImageFilterGroup), so the bitmap is too.
            bgImageFilter.setRotation(Rotation.NORMAL, false, bgPass % 2 == 1);
            Bitmap cover = coverBitmap();
            if (cover != null) {
                bgImageFilter.setBitmap(cover);
            }
            group.addFilter(bgImageFilter);
        }
        topFilter = new GPUVideoTopFilter();
        topFilter.setFilterGroup(group);
        topFilter.setRotation(Rotation.NORMAL, false, false);
        topFilter.setIsShowLine(cropLineMode);
        topFilter.sethStrokeWidth(CROP_LINE_WIDTH);
        topFilter.setvStrokeWidth(CROP_LINE_WIDTH);
        group.addFilter(topFilter);
        filterGroup = group;
        applyPendingUpdate();
    }

    private static int passCount(GPUImageFilter filter) {
        if (filter instanceof GPUImageFilterGroup) {
            int n = 0;
            for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getFilters()) {
                n += passCount(f);
            }
            return n;
        }
        return 1;
    }

    /**
     * The background bitmap cut at the centre to the canvas's aspect ratio.
     */
    private Bitmap coverBitmap() {
        if (bgImage == null || bgImage.isRecycled()) {
            return null;
        }
        int w = bgImage.getWidth();
        int h = bgImage.getHeight();
        float canvasRatio = canvasWidth / canvasHeight;
        int cw = w;
        int ch = h;
        if (w / (float) h > canvasRatio) {
            cw = Math.max(1, Math.round(h * canvasRatio));
        } else {
            ch = Math.max(1, Math.round(w / canvasRatio));
        }
        if (cw == w && ch == h) {
            return bgImage;
        }
        return Bitmap.createBitmap(bgImage, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    /**
     * Runs on the GL thread: builds the chain and hands it on.
     */
    synchronized void applyPendingReset() {
        resetPending = false;
        buildFilterGroup();
        if (filterListener != null) {
            filterListener.onFilterSet(filterGroup);
        } else if (hostListener != null) {
            renderer.setFilter(filterGroup);
        }
        requestRender();
    }

    /**
     * Pushes the matrices into the filters of the chain.
     */
    synchronized void applyPendingUpdate() {
        input.oes.setTransformMatrix(cropMatrix);
        input.yuv.setTransformMatrix(cropMatrix);
        if (bgCoverFilter != null) {
            bgCoverFilter.setTransformMatrix(coverMatrix);
        }
        if (topFilter != null) {
            topFilter.setTransformMatrix2(placementMatrix.clone());
            if (readBack) {
                float[] flipOutput = identity();
                Matrix.scaleM(flipOutput, 0, 1, -1, 1);
                topFilter.setTransformMatrix(flipOutput);
            }
        }
    }

    private void postReset() {
        if (filterListener == null && hostListener == null) {
            // A clone keeps no chain of its own until buildFilterGroup is called.
            return;
        }
        if (!resetPending) {
            resetPending = true;
            renderer.runOnDraw(new PendingResetTask(this));
        }
        requestRender();
    }

    private void postUpdate() {
        if (filterListener == null && hostListener == null) {
            applyPendingUpdate();
            return;
        }
        renderer.runOnDraw(new PendingUpdateTask(this));
        requestRender();
    }

    private void requestRender() {
        if (hostListener != null) {
            hostListener.requestRender();
        }
    }

    /**
     * Crop, applied to the positions of the input pass (NDC, y up): scale, tilt with a little
     * perspective, turn, then move. Turns are made in the frame's own pixel proportions.
     */
    private void computeCropMatrix() {
        float aspect = srcWidth / srcHeight;
        float[] m = identity();
        Matrix.translateM(m, 0, crop[1] * 2, -crop[2] * 2, 0);
        float[] perspective = identity();
        perspective[10] = 0;
        perspective[11] = -PERSPECTIVE;
        m = mul(m, perspective);
        Matrix.scaleM(m, 0, 1 / aspect, 1, 1);
        Matrix.rotateM(m, 0, -crop[3], 0, 0, 1);
        Matrix.rotateM(m, 0, crop[4], 1, 0, 0);
        Matrix.rotateM(m, 0, crop[5], 0, 1, 0);
        Matrix.scaleM(m, 0, aspect, 1, 1);
        Matrix.scaleM(m, 0, crop[0], crop[0], 1);
        cropMatrix = m;
    }

    /**
     * The top filter's matrix, from canvas texture coordinates to frame texture coordinates (both
     * y down), and the blur background's matrix, which covers the canvas with the turned frame.
     */
    private void computeVideoMatrices() {
        int rotation = ((srcRotation + partRotation) % 360 + 360) % 360;
        boolean turned = rotation == 90 || rotation == 270;
        float shownWidth = turned ? srcHeight : srcWidth;
        float shownHeight = turned ? srcWidth : srcHeight;
        float fit = Math.min(canvasWidth / shownWidth, canvasHeight / shownHeight);
        float cover = Math.max(canvasWidth / shownWidth, canvasHeight / shownHeight);
        float mx = mirror ? -1 : 1;
        float my = flip ? -1 : 1;

        float[] forward = identity();
        Matrix.translateM(forward, 0, 0.5f, 0.5f, 0);
        Matrix.scaleM(forward, 0, 1 / canvasWidth, 1 / canvasHeight, 1);
        Matrix.translateM(forward, 0, videoTransform[0] * canvasWidth, videoTransform[1] * canvasHeight, 0);
        Matrix.rotateM(forward, 0, videoTransform[3], 0, 0, 1);
        Matrix.scaleM(forward, 0, videoTransform[2], videoTransform[2], 1);
        Matrix.rotateM(forward, 0, rotation, 0, 0, 1);
        Matrix.scaleM(forward, 0, mx * srcWidth * fit, my * srcHeight * fit, 1);
        Matrix.translateM(forward, 0, -0.5f, -0.5f, 0);
        float[] inverse = identity();
        if (Matrix.invertM(inverse, 0, forward, 0)) {
            placementMatrix = inverse;
        }

        float[] d = identity();
        Matrix.scaleM(d, 0, 2 / canvasWidth, 2 / canvasHeight, 1);
        Matrix.rotateM(d, 0, -rotation, 0, 0, 1);
        Matrix.scaleM(d, 0, mx * srcWidth * cover / 2, my * srcHeight * cover / 2, 1);
        if (bgPass % 2 == 1) {
            // This pass reads its input upside down and stores its output upside down.
            float[] f = identity();
            Matrix.scaleM(f, 0, 1, -1, 1);
            d = mul(mul(f, d), f);
        }
        coverMatrix = d;
    }

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    private static float[] mul(float[] a, float[] b) {
        float[] r = new float[16];
        Matrix.multiplyMM(r, 0, a, 0, b, 0);
        return r;
    }

    /**
     * A copy with the same layout, crop, background and input kind but its own input, background
     * and top filters and no filters of the part or effect; it installs nothing by itself: call
     * buildFilterGroup and take getFilterGroup (e.g. for a transition).
     */
    @Override
    public synchronized FilterHost clone() {
        FilterHost c;
        try {
            c = (FilterHost) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        c.crop = crop.clone();
        c.videoTransform = videoTransform.clone();
        c.filterListener = null;
        c.hostListener = null;
        c.input = new InputFilter();
        c.input.wanted = input.wanted == input.oes ? c.input.oes : c.input.yuv;
        c.input.oes.setValidScale(validWidthScale, validHeightScale);
        c.resetPending = false;
        c.videoFilter = null;
        c.effectFilter = null;
        c.filterGroup = null;
        c.bgCoverFilter = null;
        c.bgImageFilter = null;
        c.topFilter = null;
        return c;
    }

    /**
     * Frees the GL programs of the chain; needs the GL context.
     */
    public synchronized void releaseFilters() {
        if (filterGroup != null) {
            filterGroup.destroy();
        }
        filterGroup = null;
        bgCoverFilter = null;
        bgImageFilter = null;
        topFilter = null;
    }

    /**
     * Frees the input filters and forgets the frame planes; needs the GL context.
     */
    public synchronized void releaseTextures() {
        input.destroy();
        yuvPlanes = null;
    }

    /**
     * The first pass: draws through the OES filter or the YUV filter, whichever is wanted; a
     * change takes effect at the next draw, on the GL thread, without rebuilding the chain.
     */
    private static class InputFilter extends GPUImageFilter {
        final OESInputFilter oes = new OESInputFilter();
        final GPUImageYUV420PFilter yuv = new GPUImageYUV420PFilter(
                GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
        volatile GPUImageFilter wanted = oes;
        private GPUImageFilter current = oes;

        @Override
        public void onInit() {
            // No program of its own.
            current = wanted;
            current.init();
        }

        @Override
        public void onDestroy() {
            current.destroy();
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            current.onOutputSizeChanged(width, height);
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            GPUImageFilter next = wanted;
            if (next != current) {
                current.destroy();
                next.init();
                next.onOutputSizeChanged(mOutputWidth, mOutputHeight);
                current = next;
            }
            current.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
