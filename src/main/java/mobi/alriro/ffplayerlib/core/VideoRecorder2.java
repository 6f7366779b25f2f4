/*
 * Renders a project's video parts frame by frame through GPU filters into a bitmap and feeds those
 * frames, interleaved with audio chunks and marker frames, into a one-slot queue. initialize sizes
 * the canvas, resets every distinct source, picks the sample rate and builds the encoder.
 * encodeLoop then walks the parts, switching sources and running transitions. Every 30 frames, and
 * at the end of each part, it calls encodeFrames to queue audio up to the video time.
 * presentationTime (microseconds) is the shared audio clock and currentTime the video clock in
 * milliseconds. finish undoes the setup and reports the outcome through the Handler.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.FilterHost;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.filter.gpu.util.ReusablePixelBuffer;

/**
 * Uses player, timeline, canvasWidth, canvasHeight, overlayBitmap and currentTime without
 * declaring them, so these come from ExportRenderer and are shared with it.
 */
public class VideoRecorder2 extends ExportRenderer {
    /**
     * The constructor gives it capacity one, so every put blocks until the previous item has been
     * taken and the producer never gets more than one frame, chunk or marker ahead.
     */
    BlockingQueue<RecordFrame> frameQueue;
    LegacyVideoEncoder encoder;
    RecorderListener callback;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed the recorder, and every callback here runs there.
     */
    Handler handler = new Handler();
    ReusablePixelBuffer pixelBuffer = null;
    GPUImageRenderer renderer;
    /**
     * Passed to the renderer together with transTextureId in startTransition, and only when the
     * project reports hardware size support.
     */
    SurfaceTexture surfaceTexture;
    int transTextureId;
    VideoPlayer videoSource;
    private Thread videoThread, audioThread;
    /**
     * encodeLoop and encodeFrames check it on every iteration, so clearing it through onFinish or
     * a failure stops both. finish treats false as a signal to discard the output file.
     */
    private volatile boolean running;
    private boolean failed;
    private long frameCount;
    /**
     * Milliseconds per frame: first 1000 / frameRate, then each part's frame wait time.
     */
    private double frameInterval;
    private float frameRate;
    private int planeWidth, planeHeight;
    private byte[][] planes;
    private GPUImageYUV420PFilter yuvFilter;
    /**
     * True when audio timing comes from music or silence rather than from the current video
     * source's own audio. switchVideoSource recomputes it for each source.
     */
    private boolean useVideoClock = true;
    private boolean hasAudio = false;
    /**
     * Set when encodeLoop switches sources, so that syncAudioTrack re-seeks and reattaches the
     * music even if the audio part is the same. syncAudioTrack clears it afterwards.
     */
    private boolean sourceChanged;
    /**
     * True when the current source is a VideoDecoder and frames come from decodeFrame. False when
     * frames are copied into planes with pushFrames.
     */
    private boolean renderFrames = true;
    /**
     * Audio clock in microseconds. encodeLoop aligns it to currentTime * 1000 at the start of each
     * part, and every audio writer advances it.
     */
    private long presentationTime = 0;
    private Canvas canvas;
    private int sampleRate = 0;
    private AudioPart currentAudio;
    /**
     * Millisecond time at which the music loop last restarted in crop mode. The music rewinds once
     * playback runs past its length less 200 ms.
     */
    long audioOffset;
    /**
     * Outgoing part while a transition is running, otherwise null. While it is set and hardware
     * size is supported, switchVideoSource leaves the old decoder running.
     */
    private VideoPart transitionPart = null;
    VideoPart currentPart;
    /**
     * All setup runs only on API 18 and later; on older versions no encoder is created.
     */
    public VideoRecorder2(Project project) {
        super();
        this.player = project;
        if (Build.VERSION.SDK_INT >= 18) {
            initialize();
        }
        frameQueue = new LinkedBlockingDeque<>(1);
    }

    /**
     * Reads the GL output into the shared overlay bitmap and draws overlays on it. The same bitmap
     * object is queued for every video frame, so each call overwrites the pixels of the frame
     * queued before. The lock blocks any other code synchronized on that bitmap while the pixels
     * are replaced.
     */
    private void renderFrameToBitmap() {
        if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            overlayBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        }
        synchronized (overlayBitmap) {
            IntBuffer buffer = pixelBuffer.renderInBuffer();
            overlayBitmap.copyPixelsFromBuffer(buffer);
            canvas = new Canvas(overlayBitmap);
            drawOverlays(canvas);
        }
    }

    private void initialize() {

        this.player.createVideoFile();
        yuvFilter = new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
        currentPart = player.getVideoPart(0);

        VideoResolution res = player.getResolution();
        float scale = this.player.getVideoScale();

        // A wider-than-tall scale keeps dpi as the height; otherwise dpi is the width. For
        // example, dpi 720 at scale 1.5 gives 1080×720.
        if (scale > 1.0f) {
            canvasWidth = (int) (res.dpi * scale);
            canvasHeight = res.dpi;
        } else {
            canvasHeight = (int) (res.dpi / scale);
            canvasWidth = res.dpi;
        }
        // Round the output size to a multiple of 16
        if (canvasWidth % 16 > 0) {
            // Math.round goes to the nearest multiple, so 1080 (remainder 8) becomes round(67.5) ×
            // 16 = 1088, while a remainder of 7 would round down.
            canvasWidth = Math.round(canvasWidth / 16.0f) * 16;
        }
        if (canvasHeight % 16 > 0) {
            canvasHeight = Math.round(canvasHeight / 16.0f) * 16;
        }


        // Several parts can share one source, so duplicates are dropped to reset each source only
        // once.
        List<VideoPlayer> videoSources = new ArrayList<>();
        for (VideoPart vp : this.player.getVideoParts()) {
            int i = videoSources.indexOf(vp.getVideoSource());
            if (i < 0) {
                videoSources.add(vp.getVideoSource());
            }

        }
        // Default rate used when no source reports its own audio.
        sampleRate = 44100;
        for (VideoPlayer vp : videoSources) {
            vp.seekIfChanged(0);
            vp.syncAudioTo(0);

            // Decoders are rewound to frame 0 and stopped, and image sources released, so every
            // source starts encoding from a known state.
            if (renderFrames && vp instanceof VideoDecoder) {
                VideoDecoder vd = (VideoDecoder) vp;
                vd.seekToFrame(0, false);
                vd.stopCodec();
            }
            if (vp instanceof ImageSource) {
                vp.release();
            }
            // The first source whose audio track count is not -1 supplies the sample rate and
            // turns the video clock off. Later sources cannot override it, because the test then
            // fails.
            if (useVideoClock && vp.getAudioTrackCount() != -1.0f) {
                sampleRate = vp.getSampleRate();
                useVideoClock = false;
            }
        }
        if (player.getMusicPartCount() > 0) {
            hasAudio = true;
        }

        // 关闭聚光灯特效
        List<FilterPart> fs = player.getFilterParts();
        if (fs != null) {
            for (FilterPart f2 : fs) {
                if (f2 instanceof SpotlightFilterPart) {
                    SpotlightFilterPart sf1 = (SpotlightFilterPart) f2;
                    sf1.setSuspended(true);
                }
            }
        }


        videoSource = currentPart.getVideoSource();

        frameRate = videoSource.getFrameRate();
        // Duration of one frame in milliseconds; 30 fps gives 33.33.
        frameInterval = 1000 / (double) frameRate;
        // Frame count times milliseconds per frame; for example, 300 frames at 30 fps gives 10000.
        frameCount = Math.round(player.getFrameLength() * frameInterval);
        int quality = this.player.getVideoQuality();
        Log.i("MyData"," quality "+quality);
        // Scales with pixel count; 1088×720 gives 783360 × quality.
        int bitrate = canvasWidth * canvasHeight * quality;

        // Tested before switchVideoSource recomputes useVideoClock for the first source. A value
        // of -1 also makes encodeFrames skip silence.
        if (useVideoClock && !hasAudio) {
            sampleRate = -1;
        }

        // videoSource already equals the argument here, so the old-source rewind is skipped. The
        // decoder stop or image release, plane sizes, render mode and clock choice still take
        // effect.
        switchVideoSource(videoSource);

        updatePlayerSource();

        setFilterGroup(this.player.getVideoPart(0).getVideoPartFilters().getVideoFilter());

        if (Build.VERSION.SDK_INT >= 21) {
            encoder = new VideoEncoder(canvasWidth, canvasHeight, Math.round(frameRate), sampleRate, bitrate);
        } else {
            encoder = new LegacyVideoEncoder(canvasWidth, canvasHeight, Math.round(frameRate), sampleRate, bitrate);
        }
    }

    /**
     * Queues 2048 zero bytes timed as 1024 samples at 44.1 kHz. The compound assignment casts the
     * sum back to long, so each call advances the clock by 23219 and drops the fraction.
     */
    private void queueSilence() {
        byte[] audio = new byte[2048];
        RecordFrame frame = new RecordFrame();
        frame.type = 2;
        frame.data = audio;
        frame.timestamp = presentationTime;

        try {
            frameQueue.put(frame);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        presentationTime += 1024 * 22.675736961451246; // microseconds per sample at 44.1 kHz
    }

    /**
     * Switches the recorder to the plane-copy path: GL objects and the decoder are torn down, then
     * YUV planes and a fresh pixel buffer are allocated at canvas size.
     */
    final void reset() {
        renderFrames = false;
        destroyPixelBuffer();
        releaseRenderer();
        if (videoSource instanceof VideoDecoder) {
            VideoDecoder decoder = (VideoDecoder) videoSource;
            decoder.stopCodec();
        }
        allocBuffers();
        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
    }

    final void startVideoThread() {
        // running must be true before the thread starts, or encodeLoop's frame loop would exit at
        // once.
        running = true;

        videoThread = new Thread(new GrabberStartTask(this), "VideoCodeingThread");
        videoThread.setPriority(Thread.MAX_PRIORITY);
        videoThread.start();
    }

    /**
     * Does nothing until timeline exists. It uses the current source's size but the rotation,
     * mirror and flip flags of currentPart.
     */
    private void updatePlayerSource() {
        if (timeline != null) {
            timeline.updateVideoLayout(videoSource.getWidth(), videoSource.getHeight(), canvasWidth, canvasHeight,
                    currentPart.getVideoSource().getRotation(),
                    currentPart.getRotate(),
                    currentPart.isMirror(), currentPart.isFlip());
        }
    }

    /**
     * Main producer loop. It sets up the GL pipeline, then queues one bitmap frame per frame of
     * each part in order, pausing every 30 frames to fill audio. It ends with a type 3 marker.
     */
    final void encodeLoop() {
        if (Project.activity != null) {
            Project.activity.logEvent("Share", "recorder thread 2", "iniData");
        }
        if (callback != null) {
            handler.post(new PlayerStartTask(this));
        }

        double frameTimestamp = 0.0;
        currentTime = 0;
        presentationTime = 0;
        // When the video source drives the audio clock, a flush marker is queued before any frame.
        if (!useVideoClock) {
            sendFlush();
        }
        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        renderer.setCreateTextureListener(new TextureCreateListener(this));
        timeline = new FilterHost(renderer, true, new FilterSetListener(this));
        pixelBuffer.setRenderer(renderer);

        int afw = currentPart.getVideoWidth();
        int afh = currentPart.getVideoHeight();
        if (player.getBackground() instanceof BlurBackgroundRes) {
            timeline.setUseBgBlur(true);
        } else {
            timeline.setUseBgBlur(false);
            timeline.setBgImage(player.getBackground().getLocalImageBitmap());
        }
        // Initial layout uses the first part's own video size, not the source's.
        timeline.updateVideoLayout(afw, afh, canvasWidth, canvasHeight,
                currentPart.getVideoSource().getRotation(),
                currentPart.getRotate(),
                currentPart.isMirror(), currentPart.isFlip());
        renderer.createSurfaceTexture();
        timeline.enableInnerImage();

        // One render before the part loop, after the surface texture and inner image are ready.
        pixelBuffer.renderInBuffer();
        int totalFrames = 0;
        for (VideoPart vp : player.getVideoParts()) {
            VideoPart old = currentPart;
            currentPart = vp;
            int index = player.indexOfVideoPart(currentPart);
            // A head transition on this part starts the previous part's end transition, but only
            // if none is already running. That previous part stays as transitionPart so its frames
            // keep decoding.
            if (index > 0) {
                VideoPart before = player.getVideoPart(index - 1);
                if (currentPart.getHeadTransition() != null && transitionPart == null) {
                    transitionPart = before;
                    VideoTransition head = transitionPart.getEndTransition();
                    if (head != null) {
                        startTransition(head, transitionPart);
                    }
                }


            }

            // A new source needs a fresh surface texture. sourceChanged makes the next
            // syncAudioTrack reattach the music.
            if (videoSource != vp.getVideoSource()) {
                switchVideoSource(vp.getVideoSource());
                sourceChanged = true;
                updatePlayerSource();
                if (renderFrames) {
                    renderer.createSurfaceTexture();
                }
            } else {
                if (renderFrames) {
                    Log.i("MyData", "codeing 4 ");
                    // Same source: a change in rotate, flip or mirror relative to the previous
                    // part forces the codec to stop, the layout to be rebuilt and a new surface
                    // texture to be created.
                    if (old != null) {
                        boolean update = false;
                        if (old.getRotate() != currentPart.getRotate()) {
                            update = true;
                        } else if (old.isFlip() != currentPart.isFlip()) {
                            update = true;
                        } else if (old.isMirror() != currentPart.isMirror()) {
                            update = true;
                        }
                        if (update) {
                            VideoPlayer VideoPlayer = videoSource;
                            if (VideoPlayer instanceof VideoDecoder) {
                                ((VideoDecoder) VideoPlayer).stopCodec();
                            }
                            updatePlayerSource();
                            renderer.createSurfaceTexture();
                        }
                    }

                }
            }

            timeline.applyCrop(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(), currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(), currentPart.getRotateXCrop(), currentPart.getRotateYCrop());
            timeline.applyVideoTransform(currentPart.getTranslateXVideo(), currentPart.getTranslateYVideo(), currentPart.getScaleVideo(), currentPart.getRotateVideo());
            timeline.updateCropMatrix();
            timeline.updateVideoMatrix();
            // Forced render so the new crop and transform matrices apply before the part's first
            // frame.
            timeline.setForceRender(true);
            pixelBuffer.renderInBuffer();
            timeline.setForceRender(false);


            setFilterGroup(currentPart.getVideoPartFilters().getVideoFilter());
            // Per-part wait time also sets how far frameTimestamp and currentTime advance per
            // frame.
            frameInterval = currentPart.getFrameWaitTime();
            videoSource.seekIfChanged(vp.getStartFrameIndex());
            videoSource.syncAudioTo(vp.getStartFrameIndex());

            if (renderFrames) {
                if (videoSource instanceof VideoDecoder) {
                    VideoDecoder decoder = (VideoDecoder) videoSource;
                    decoder.seekToFrame(currentPart.getStartFrameIndex(), true, new RenderInBufferListener(this));

                    // Only for the very first part, six extra renders follow the seek.
                    if (totalFrames == 0) {
                        for (int i = 0; i < 6; i++) {
                            pixelBuffer.renderInBuffer();
                        }
                    }
                }
            }

            int totalVideoframes = player.getFrameLength();
            int partFrames = currentPart.getFrameLength();
            // lastPcr marks the part start in milliseconds. encodeFrames uses it, plus frame ×
            // frameInterval, as the audio target.
            long lastPcr = (long) currentTime;
            presentationTime = Math.round(currentTime * 1000);
            int frame = 0;
            while (running && frame < partFrames) {
                try {

                    if (renderFrames && videoSource instanceof VideoDecoder) {
                        VideoDecoder decoder = (VideoDecoder) videoSource;
                        long retVal = decoder.decodeFrame(currentPart.getStartFrameIndex() + frame);
                        // Decoding repeats, up to 60 more tries, until the returned time reaches
                        // this target or -1 comes back. For example, start frame 90 plus frame 10
                        // at 33.33 ms per frame gives a target of 3333.
                        long targetTime = (long) ((double) (currentPart.getStartFrameIndex() + frame) * videoSource.getFrameDuration());
                        // Keep decoding until the decoder reaches the requested frame time
                        int i = 0;

                        while (retVal != -1 && i < 60 && retVal < targetTime) {
                            retVal = decoder.decodeFrame(currentPart.getStartFrameIndex() + frame);
                            i++;
                        }
                    }

                    // Non-decoder sources fill planes themselves, and these are uploaded as Y, U
                    // and V buffers using the source's stride.
                    if (!renderFrames) {
                        if (planes != null) {
                            videoSource.pushFrames(planes);
                            ByteBuffer y = ByteBuffer.wrap(planes[0]);
                            ByteBuffer u = ByteBuffer.wrap(planes[1]);
                            ByteBuffer v = ByteBuffer.wrap(planes[2]);
                            timeline.updateFrame(new ByteBuffer[]{y, u, v},
                                    videoSource.getVideoStride(), planeWidth,
                                    planeHeight);
                        }
                    }

                    VideoTransition pt = currentPart.getHeadTransition();
                    // Position within the part in milliseconds, compared against the head
                    // transition's duration.
                    long frameTime = Math.round((double) frame * currentPart.getFrameWaitTime());

                    if (pt != null) {
                        if (frameTime < pt.getDuration()) {
                            // During the transition, the outgoing part keeps decoding past its end
                            // frame index in step with this part's frames.
                            if (transitionPart != null) {
                                VideoPlayer vp2 = transitionPart.getVideoSource();
                                if (vp2 instanceof VideoDecoder) {
                                    VideoDecoder decoder2 = (VideoDecoder) vp2;
                                    decoder2.decodeFrame(transitionPart.getEndFrameIndex() + frame);
                                }
                                setTransitionTime((long) ((double) frame * currentPart.getFrameWaitTime()));
                            }
                        } else if (transitionPart != null) {
                            endTransition(pt);
                            VideoPlayer oldVos = transitionPart.getVideoSource();
                            if (videoSource != oldVos && oldVos instanceof VideoDecoder) {
                                VideoDecoder decoder2 = (VideoDecoder) oldVos;
                                decoder2.stopCodec();
                            }
                            transitionPart = null;
                        }
                    }


                    // Animated parts recompute crop and transform for every frame at the part's
                    // elapsed time.
                    if (vp.isUseAnimators()) {
                        currentPart.setCurrentPlayTime((long) ((double) frame * currentPart.getFrameWaitTime()));
                        timeline.applyCrop(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(), currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(), currentPart.getRotateXCrop(), currentPart.getRotateYCrop());
                        timeline.applyVideoTransform(currentPart.getTranslateXVideo(), currentPart.getTranslateYVideo(), currentPart.getScaleVideo(), currentPart.getRotateVideo());
                        timeline.updateCropMatrix();
                        timeline.updateVideoMatrix();
                    }
                    updateFilter();
                    renderFrameToBitmap();

                    RecordFrame frame1 = new RecordFrame();
                    frame1.type = 1;
                    frame1.bitmap = this.overlayBitmap;
                    // Video frames carry frameTimestamp in milliseconds, while audio chunks carry
                    // presentationTime in microseconds.
                    frame1.timestamp = frameTimestamp;

                    // Blocks until the previous queue item has been taken.
                    this.frameQueue.put(frame1);

                    totalFrames++;
                    frame++;
                    frameTimestamp += frameInterval;
                    currentTime += frameInterval;

                    // Interleaves audio every 30 frames, so the audio never lags the video by much
                    // more than that.
                    if (frame % 30 == 0) {
                        encodeFrames(lastPcr, frame);
                    }
                    if (callback != null) {
                        handler.post(new ProgressReporter(this, totalFrames, totalVideoframes));
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    running = false;
                    failed = true;
                    break;
                }
            }
            try {
                // Tops up audio to the end of the part, including after a break.
                encodeFrames(lastPcr, frame);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        destroyPixelBuffer();
        releaseRenderer();
        try {
            // A RecordFrame with type 3 is queued after all parts, once GL resources are released.
            RecordFrame frameEnd = new RecordFrame();
            frameEnd.type = 3;
            this.frameQueue.put(frameEnd);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Y takes width × height bytes and U and V a quarter each, rounded. For example, 1280×720
     * gives 921600 and 230400, and 5×5 gives 25 and 6.
     */
    private void allocBuffers() {
        if (planes != null) {
            planes = null;
        }
        planes = new byte[3][];
        int ylen = planeWidth * planeHeight;
        planes[0] = new byte[ylen];
        planes[1] = new byte[Math.round(ylen / 4f)];
        planes[2] = new byte[Math.round(ylen / 4f)];
    }

    private void releaseRenderer() {
        if (renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }
        // Called even when renderer is null; timeline must already exist.
        timeline.releaseFilters();
        timeline.releaseTextures();
    }

    private void destroyPixelBuffer() {
        if (pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }

    /**
     * Picks the music chunk for a millisecond time on the video-clock path and seeks it when the
     * chunk changes. Sets currentAudio to null when no chunk covers the time.
     */
    public void syncAudio(long time) {
        if (player.getMusicParts() != null) {
            boolean found = false;
            time = Math.round(time);
            if (player.isCropFlag()) {
                MusicPart p1 = player.getMusicPart(0);
                if (p1 != null) {
                    AudioPart np = p1.getAudioPart();
                    if (np != currentAudio) {
                        currentAudio = np;
                        // Offset is the last whole multiple of the part's length. With length
                        // 10000 and time 23500, offset is 20000, position is 3500 and audioOffset
                        // is 20000.
                        long offset = (long) currentAudio.getLengthInTime() * (int) ((double) time / currentAudio.getLengthInTime());
                        long position = (int) (time - offset);
                        currentAudio.getAudioSource().seekTo(currentAudio.getStartTime() + position);
                        audioOffset = time - position;
                    }
                    found = true;
                }
                //音频循环播放
                if (currentAudio != null) {
                    // Rewinds 200 ms before the end. With audioOffset 20000 and length 10000, time
                    // 29801 triggers it and audioOffset becomes 29801.
                    if ((time - audioOffset) > (currentAudio.getLengthInTime() - 200.0)) {
                        currentAudio.getAudioSource().seekTo(currentAudio.getStartTime());
                        audioOffset = time;
                    }
                }
            } else {
                // Chunks are laid end to end inside the covering music part. With lengths 4000 and
                // 6000, offset 5500 picks the second chunk at start + 1500; offset 4000 still
                // picks the first.
                for (MusicPart gp : player.getMusicParts()) {
                    if (gp.contains(time)) {
                        long offset = time - gp.getStartTime();
                        long len = 0;
                        for (AudioPart ap : gp.getAudioParts()) {
                            len += ap.getLengthInTime();
                            if (offset <= len) {
                                if (currentAudio != ap) {
                                    currentAudio = ap;
                                    currentAudio.getAudioSource().seekTo(
                                            currentAudio.getStartTime()
                                                    + Math.round(offset - (len - currentAudio.getLengthInTime())));
                                }
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!found) {
                currentAudio = null;
            }
        }
    }


    /**
     * Runs at the start of each encodeFrames call. When the shown test holds, it applies the
     * part's speed multiple to the source and marks the change with a flush.
     */
    public void checkPlaySpeed() {
        VideoPlayer vos = currentPart.getVideoSource();

        if (currentPart.getPlaySpeedMultiple() != vos.getAudioVolume()) {
            vos.setPlaybackSpeed(currentPart.getPlaySpeedMultiple());
            sendFlush();
        }
    }

    /**
     * A RecordFrame with type 4 has no data and a zero timestamp, and like every put it blocks
     * while the queue is full.
     */
    public void sendFlush() {
        RecordFrame frame = new RecordFrame();
        frame.type = 4;
        try {
            this.frameQueue.put(frame);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public void finish() {
        if (Project.activity != null) {
            Project.activity.logEvent("Share", "recorder thread 2", "finish");
        }
        // The encoder exists only on API 18 and later, where initialize ran.
        if (Build.VERSION.SDK_INT >= 18) {
            encoder.finish();
        }
        if (encoder != null) {
            encoder = null;
        }
        List<VideoPlayer> videoSources = new ArrayList<>();
        for (VideoPart vp : this.player.getVideoParts()) {
            int i = videoSources.indexOf(vp.getVideoSource());
            if (i < 0) {
                videoSources.add(vp.getVideoSource());
            }
        }
        // Every distinct source is rewound to 0 so that later playback starts clean.
        for (VideoPlayer vp : videoSources) {
            vp.seekIfChanged(0);
            vp.syncAudioTo(0);
        }

        if (renderFrames) {
            if (videoSource instanceof VideoDecoder) {
                VideoDecoder decoder = (VideoDecoder) videoSource;
                decoder.seekToFrame(0, false);
                decoder.stopCodec();
            }
        }


        // Resumes the spotlight filters suspended in initialize.
        List<FilterPart> fs = player.getFilterParts();
        if (fs != null) {
            for (FilterPart f2 : fs) {
                if (f2 instanceof SpotlightFilterPart) {
                    SpotlightFilterPart sf1 = (SpotlightFilterPart) f2;
                    sf1.setSuspended(false);
                }
            }
        }
        if (player.getMusicPartCount() > 0) {
            for (MusicPart gp : player.getMusicParts()) {
                if (gp.getAudioParts() != null && gp.getAudioParts().size() > 0) {
                    // Only the first audio part of each music part is rewound.
                    gp.getAudioParts().get(0).getAudioSource().seekTo(0);
                }
            }
        }


        // running is false after onFinish or a loop failure, and the partial file is then deleted.
        // onError is posted only for a failure, so a cancellation stays silent.
        if (!running) { // Delete output file
            String sFile = player.getSaveVideoPath();
            File file = new File(sFile);
            if (file.exists()) {
                file.delete();
            }
            if (failed && callback != null) {
                handler.post(() -> callback.onError());
            }
        } else if (callback != null) {
            // A successful run reports completion on the Handler after a 3000 ms delay.
            handler.postDelayed(new PlayerStopTask(this), 3000);
        }

        running = false;
    }

    @Override
    public void onEvent(RecorderListener callback) {
        // The callback must be set before the thread starts, because RecorderLoop receives it
        // along with this recorder.
        this.callback = callback;
        audioThread = new Thread(new RecorderLoop(this, callback));
        audioThread.setPriority(Thread.MAX_PRIORITY);
        audioThread.start();
    }

    /**
     * Audio sync for the path where the video source produces audio. The chosen music chunk is
     * attached to the video source with the project's video and music volumes, and a flush is
     * queued on every change.
     */
    private void syncAudioTrack(long mils) {
        boolean foundPart = false;
        if (player.getMusicParts().size() > 0) {
            if (player.isCropFlag()) {
                MusicPart mp = player.getMusicPart(0);
                if (mp != null) {
                    AudioPart ap = mp.getAudioPart();
                    if (ap != null) {
                        if (sourceChanged || currentAudio != ap) {
                            currentAudio = ap;
                            // Same modulo seek as in syncAudio: length 10000 at 23500 ms seeks to
                            // start + 3500 and sets audioOffset to 20000.
                            long offset = (long) currentAudio.getLengthInTime() * (int) ((double) mils / currentAudio.getLengthInTime());
                            long position = (int) (mils - offset);
                            currentAudio.getAudioSource().seekTo(currentAudio.getStartTime() + position);
                            videoSource.setAudioSource(currentAudio.getAudioSource());
                            videoSource.setAudioVolume(player.getVideoVolume());
                            currentAudio.getAudioSource().setVolume(player.getMusicVolume());
                            sendFlush();
                            sourceChanged = false;
                            audioOffset = mils - position;
                        }
                        foundPart = true;
                    }
                    //音频循环播放
                    if (currentAudio != null) {
                        if ((mils - audioOffset) > (currentAudio.getLengthInTime() - 200.0)) {
                            currentAudio.getAudioSource().seekTo(currentAudio.getStartTime());
                            audioOffset = mils;
                        }
                    }
                }
            } else {
                for (MusicPart mp : player.getMusicParts()) {
                    if (mp.contains(mils)) {
                        long offset = mils - mp.getStartTime();


                        long len = 0;
                        for (AudioPart ap : mp.getAudioParts()) {
                            len += ap.getLengthInTime();
                            if (offset <= len) {
                                if (sourceChanged || currentAudio != ap) {
                                    // The previous chunk is rewound to its start before it is
                                    // replaced, so reusing it later begins from the top.
                                    if (currentAudio != null && currentAudio != ap) {
                                        currentAudio.getAudioSource().seekTo(
                                                currentAudio.getStartTime());
                                    }
                                    currentAudio = ap;

                                    currentAudio.getAudioSource().seekTo(
                                            currentAudio.getStartTime()
                                                    + Math.round(offset - (len - currentAudio.getLengthInTime())));

                                    videoSource.setAudioSource(currentAudio.getAudioSource());
                                    videoSource.setAudioVolume(player.getVideoVolume());
                                    currentAudio.getAudioSource().setVolume(
                                            player.getMusicVolume());
                                    sendFlush();
                                    sourceChanged = false;
                                }
                                break;
                            }
                        }
                        // Only the first music part that covers this time is used
                        foundPart = true;
                        break;
                    }
                }
            }
        } else if (player.getVideoVolume() != 1f && videoSource.getPlaybackSpeed() != player.getVideoVolume()) {
            videoSource.setAudioVolume(player.getVideoVolume());
            sendFlush();
        }
        // With no covering music, the music is detached from the video source (with a flush) and
        // the last chunk is rewound.
        if (!foundPart) {
            if (videoSource.getAudioSource() != null) {
                videoSource.setAudioSource(null);
                sendFlush();
            }
            if (currentAudio != null) {
                currentAudio.getAudioSource().seekTo(currentAudio.getStartTime());
                currentAudio = null;
            }
        }
    }

    /**
     * Makes videoSource2 current and resets the outgoing source. It then updates plane sizes,
     * chooses between decoding and the plane-copy path, and recomputes the audio clock choice.
     */
    private void switchVideoSource(VideoPlayer videoSource2) {
        if (videoSource != null && videoSource != videoSource2) {
            videoSource.seekIfChanged(0);
            videoSource.syncAudioTo(0);
        }

        if (videoSource != null) {
            // Without hardware size support the old source is always stopped or released. With it,
            // the source is kept while a transition still needs its frames.
            if (!player.isHardwareSizeSupported()) {
                if (videoSource instanceof VideoDecoder) {
                    VideoDecoder decoder = (VideoDecoder) videoSource;
                    decoder.seekToFrame(0, false);
                    decoder.stopCodec();
                } else if (videoSource instanceof ImageSource) {
                    videoSource.release();
                }
            } else {
                if (transitionPart == null) {
                    if (videoSource instanceof VideoDecoder) {
                        VideoDecoder decoder = (VideoDecoder) videoSource;
                        decoder.seekToFrame(0, false);
                        decoder.stopCodec();
                    } else if (videoSource instanceof ImageSource) {
                        videoSource.release();
                    }
                }
            }
        }
        VideoPlayer oldVideoSource = videoSource;
        videoSource = videoSource2;
        planeWidth = videoSource.getWidth();
        planeHeight = videoSource.getHeight();

        if (videoSource instanceof VideoDecoder) {
            renderFrames = true;
            // Moving from an image back to a decoder turns the timeline's inner image on again.
            if (oldVideoSource instanceof ImageSource) {
                timeline.enableInnerImage();
            }
        } else {
            renderFrames = false;
        }
        // Planes are needed only on the plane-copy path.
        if (!(renderFrames && videoSource instanceof VideoDecoder)) {
            allocBuffers();
        }
        // An audio track makes the source drive the clock, unless the video volume is 0, which
        // falls back to music or silence.
        if (videoSource.getAudioTrackCount() != -1.0f) {
            useVideoClock = false;
        } else {
            useVideoClock = true;
        }
        if (player.getVideoVolume() == 0.0f) {
            useVideoClock = true;
        }
    }


    /**
     * Builds a filter group for the outgoing part from a clone of the timeline and installs the
     * transition filter on the renderer beside it. It then renders twice. planes must already be
     * allocated and large enough if the outgoing source is an image.
     */
    public void startTransition(VideoTransition head, VideoPart transitionPart) {
        FilterHost transitionTimeline = timeline.clone();
        VideoPartFilters vpf = transitionPart.getVideoPartFilters();
        vpf.buildFilters();
        transitionTimeline.setVideoFilter(vpf.getVideoFilter());
        transitionTimeline.buildFilterGroup();
        GPUImageFilterGroup transitionFilters = transitionTimeline.getFilterGroup();
        VideoPlayer transitionSource = transitionPart.getVideoSource();

        // The image's width is passed as the stride.
        if (transitionSource instanceof ImageSource) {
            ImageSource imageSource = (ImageSource) transitionSource;
            imageSource.pushFrames(planes);
            transitionTimeline.updateFrame(
                    new ByteBuffer[]{ByteBuffer.wrap(planes[0]),
                            ByteBuffer.wrap(planes[1]), ByteBuffer.wrap(planes[2])},
                    imageSource.getWidth(), imageSource.getWidth(), imageSource.getHeight());
        }

        GPUImageTransitionFilter filter = head.createFilter();
        filter.setSaveState(1);
        renderer.setTransition(filter, transitionFilters);


        if (player.isHardwareSizeSupported()) {
            renderer.setTransTextureId(transTextureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }

        pixelBuffer.renderInBuffer();
        pixelBuffer.renderInBuffer();
    }

    /**
     * Removes the transition and its surface texture from the renderer and renders once without
     * them.
     */
    public void endTransition(VideoTransition head) {
        GPUImageTransitionFilter filter = head.createFilter();
        filter.setSaveState(0);
        renderer.releaseTransition();
        renderer.releaseFromSurfaceTexture();
        pixelBuffer.renderInBuffer();
    }

    public void setTransitionTime(long time) {
        GPUImageTransitionFilter f = renderer.getTransitionFilter();
        // Does nothing when no transition filter is installed.
        if (f != null) {
            f.setTime(time);
        }
    }

    @Override
    public void onFinish() {
        running = false;
    }

    // Queues audio until it reaches the end of the given frame of the current part (less 60 ms)
    private void encodeFrames(long lastPcr, int frame) throws InterruptedException {

        // Entered with lastPcr as the part start and frame as the count into the part, so the
        // target is absolute. With lastPcr 10000, frame 30 and 33.33 ms per frame, audio is queued
        // until presentationTime reaches 10940 ms.
        checkPlaySpeed();
        while (this.running) {
            long pts = this.presentationTime;
            // Integer division happens before the widening to double, so 1234567 µs becomes
            // 1234.0.
            double ptsMillis = pts / 1000L;
            if (!(ptsMillis < lastPcr + (double) frame * frameInterval - 60.0)) {
                break;
            }
            boolean idle = true;
            // The source order is: the video source's own audio, then music, then silence. With no
            // music and a sample rate of -1, nothing is written.
            if (!useVideoClock) {
                syncAudioTrack(pts / 1000L);
                // This path casts videoSource to AudioDecoder, so it relies on the current source
                // being one.
                if (writeAudio((AudioDecoder) videoSource)) {
                    idle = false;
                }
            } else if (hasAudio) {
                syncAudio(pts / 1000L);
                AudioPart part = currentAudio;
                if (part != null && writeAudio(part.getAudioSource())) {
                    idle = false;
                }
            } else if (sampleRate != -1) {
                queueSilence();
                idle = false;
            }
            // Written audio already advanced presentationTime, so the loop simply retests the
            // target.
            if (!idle) {
                continue;
            }
            // A non-positive interval would never advance the clock, so the loop stops.
            if (!(frameInterval > 0.0)) {
                break;
            }
            // With nothing to write, the clock jumps one frame ahead to reach the target.
            presentationTime += frameInterval * 1000.0;
        }
    }

    // Returns false once the decoder reports state 4
    private boolean writeAudio(AudioDecoder audioSource) throws InterruptedException {
        while (true) {
            // Asks for a 1024-sample chunk; a null result ends the call.
            byte[] audio = audioSource.readAudioSamples(1024);
            if (audio != null) {
                RecordFrame frame = new RecordFrame();
                frame.type = 2;
                frame.data = audio;
                frame.timestamp = presentationTime;
                this.frameQueue.put(frame);
                // Advances by buffered samples in microseconds: 1024 samples at 44100 Hz add
                // 23219.95, and the cast back to long drops the fraction.
                presentationTime += audioSource.getBufferedCount()
                        * (1000000.0 / audioSource.getSampleRate());

                // Reading continues only while the state is something other than 3, 1, 4 or -1.
                int state = audioSource.getPosition();
                if (state != 3 && state != 1 && state != 4 && state != -1) {
                    continue;
                }
            }
            return audioSource.getPosition() != 4;
        }
    }

    /**
     * One queue item. Type 1 carries a bitmap, type 2 carries audio bytes, and types 3 and 4 are
     * the end and flush markers built above.
     */
    public static class RecordFrame {
        public byte[] data;
        public double timestamp;
        /**
         * Defaults to 3, the end marker value.
         */
        public int type = 3;
        public Bitmap bitmap;
    }

}
