/*
 * Exports a project to a video file by replaying every video part through an OpenGL filter
 * pipeline and handing each rendered frame, plus audio samples, to a MediaEncoder. The constructor
 * sizes the canvas, rewinds the sources and builds the encoder. runRecording then starts an audio
 * thread through prepareParts, which runs recordPart and pumpAudio on cloned parts. It renders
 * each part frame by frame with transitions, animators and an overlay bitmap, and then ends the
 * encoder and calls finish. The running flag is shared by both loops and cleared by onFinish or a
 * failure. timestamp, currentAudio and audioOffset hold the audio position between the seek and
 * sync methods.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.FilterHost;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import nobo.svideop.lib.filter.gpu.blend.GPUImageNormalBlendFilter;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.filter.gpu.util.Rotation;
import nobo.svideop.lib.filter.gpu.util.TextureRotationUtil;

public class VideoRecorder3 extends ExportRenderer {
    /**
     * Canvas bound to overlayBitmap; drawOverlay recreates both when the bitmap is missing or
     * recycled.
     */
    private Canvas canvas;
    /**
     * Created with the Looper of the constructing thread; every listener callback (start,
     * progress, stop, error) is posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Checked by the frame loop in runRecording and the audio loop in recordPart; cleared by
     * onFinish, by a frame-loop exception and at the end of finish.
     */
    boolean running;
    /**
     * Set only when the frame loop catches an exception; finish posts ErrorTask only when it is
     * set.
     */
    private boolean failed;
    /**
     * False from the start of runRecording until its frame loop ends; finish does nothing while it
     * is false.
     */
    private boolean idle = true;
    /**
     * Size of the current source's frames, read in switchSource; it sizes the three planes in
     * allocFrameBuffers.
     */
    private int frameWidth;
    private int frameHeight;

    RecorderListener listener;
    VideoPlayer currentSource;
    /**
     * finish runs only when this and idle are both true.
     */
    boolean canFinish = true;
    private Thread recordThread;
    /**
     * When true, syncAudio re-seeks and reattaches the music even if the matching audio part has
     * not changed.
     */
    boolean audioSwitched;
    private AudioPart currentAudio;
    /**
     * Stays true until initialize finds a source whose getAudioTrackCount is not -1; once false,
     * recordPart pumps audio from the video source through syncAudio.
     */
    boolean audioUnset = true;
    /**
     * When true, seekAudio re-seeks even if the matching audio part is unchanged, then clears it.
     */
    boolean audioForced = false;
    /**
     * Frame duration of the first part's source; a sped-up part encodes a frame only after this
     * much frame time has built up.
     */
    private double baseFrameDuration;

    /**
     * Three planes (full-size first, quarter-size second and third) filled by pushFrames for
     * non-decoder sources.
     */
    private byte[][] frameBuffers;
    GPUImageRenderer renderer;
    MediaEncoder recorder;
    /**
     * Project time at which the looped music in crop mode last started over from its start.
     */
    long audioOffset;
    int textureId;
    SurfaceTexture surfaceTexture;

    private Thread audioThread;
    /**
     * Milliseconds of project time per rendered frame; set from the first source in initialize,
     * then from each part's getFrameWaitTime.
     */
    private double frameDuration;

    private boolean hasAudio = false;
    private boolean textureSource = true;
    /**
     * Audio presentation time in microseconds, advanced by pumpAudio and advanceAudioTime;
     * recordPart and the seek methods divide it by 1000 to compare it with millisecond times.
     */
    private long timestamp = 0;
    /**
     * Stays -1 when there is neither source audio nor music; runRecording then skips the audio
     * thread and recordPart stops after one pass.
     */
    private int sampleRate = 0;
    private long totalFrames;
    /**
     * Ends as the highest frame rate among all parts and is given to the encoder.
     */
    private float frameRate;
    /**
     * Previous part whose frames are blended into the current part's head transition; null when no
     * transition is running, and only then can a new one start.
     */
    private VideoPart transitionPart = null;
    private OverlayBlender overlayBlender;

    VideoPart currentPart;
    /**
     * prepareParts waits on this monitor until the audio thread notifies it.
     */
    final Object lock = new Object();


    /**
     * Below Lollipop initialize is skipped, so the canvas size and encoder stay unset.
     */
    public VideoRecorder3(Project player) {
        this.player = player;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initialize();
        }
    }

    /**
     * Queues one zero-filled 2048-byte buffer when no real samples were available. A failed queue
     * is only logged, and the time still advances.
     */
    private void advanceAudioTime() {
        byte[] data = new byte[2048];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!recorder.queueAudioData(data, timestamp)) {
                if (Project.activity != null) {
                    Project.activity.logEvent("share", "recorder error", "sample image error");
                }
            }
        }
        // The step is always computed for 44100 Hz, whatever sampleRate holds: 1024 × 1000000 /
        // 44100 ≈ 23219.95 µs. The compound assignment narrows to long, so 0 becomes 23219 and the
        // fraction is lost on each call.
        timestamp += 1024 * (1000000D / 44100);
    }

    /**
     * Rebuilds the GL-side state. Resources are released first and then the overlay framebuffer is
     * recreated at canvas size, so the renderer draws into a new offscreen target. Clearing
     * textureSource sends the next frame-loop pass through the frame-buffer path.
     */
    final void reset() {
        textureSource = false;
        releaseResources();
        if (overlayBlender != null)
            overlayBlender.setup(canvasWidth, canvasHeight);
        if (currentSource instanceof VideoDecoder)
            ((VideoDecoder) currentSource).stopCodec();
        allocFrameBuffers();
    }

    private void prepareParts() {
        // Parts are cloned so the audio thread walks its own copies while the frame loop changes
        // the project's parts.
        List<VideoPart> clonedParts = new ArrayList<>();
        for (VideoPart part : player.getVideoParts()) {
            VideoPart newPart = part.clone();
            clonedParts.add(newPart);
        }
        // Reset before the thread starts so the audio clock begins at zero.
        timestamp = 0;
        recordThread = new Thread(new PartPlaybackTask(this, clonedParts));
        // Blocks until lock is notified. The thread starts while lock is held, so its notify cannot
        // come before the wait. An interrupt only ends the wait early, and recording goes on.
        synchronized (lock) {
            recordThread.start();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: a 720×1280 source gives a Y plane of 921600 bytes and two chroma planes of 230400.
     * For an odd 5×5 size, 25 / 4 = 6.25 rounds to 6.
     */
    private void allocFrameBuffers() {
        if (frameBuffers != null) {
            frameBuffers = null;
        }
        frameBuffers = new byte[3][];
        int ySize = frameWidth * frameHeight;
        float uvSize = ySize / 4.0F;
        frameBuffers[0] = new byte[ySize];
        frameBuffers[1] = new byte[Math.round(uvSize)];
        frameBuffers[2] = new byte[Math.round(uvSize)];
    }

    /**
     * Needs timeline to be set, since both of its release calls run unconditionally.
     */
    private void releaseResources() {
        if (renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }
        timeline.releaseFilters();
        timeline.releaseTextures();
        if (overlayBlender != null ){
            overlayBlender.destroy();
        }
    }

    /**
     * Draws the project overlays into a cleared transparent bitmap, then has the blender render
     * the scene offscreen and composite the bitmap over it. Each recorded frame is rendered
     * through here.
     */
    private void drawOverlay() {
        if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            overlayBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(overlayBitmap);
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清除位图
        drawOverlays(canvas);
        overlayBlender.setBitmap(overlayBitmap); // 并且更新纹理以包含新绘制的位图
        overlayBlender.draw();
    }

    /**
     * Called only from the constructor on Lollipop and later. It must run before runRecording,
     * which uses the canvas size, sources and encoder set here.
     */
    private void initialize() {
        player.createVideoFile();

        currentPart = player.getVideoPart(0);

        VideoResolution resolution = player.getResolution();
        float videoScale = player.getVideoScale();
        // Example: dpi 720 with a scale of 16/9 gives 1280×720; a scale of 0.5625 gives 720×1280.
        if (videoScale > 1) {
            canvasWidth = (int) (resolution.dpi * videoScale);
            canvasHeight = resolution.dpi;
        } else {
            canvasWidth = resolution.dpi;
            canvasHeight = (int) (resolution.dpi / videoScale);
        }

        // Sizes that are not multiples of 16 are rounded to the nearest multiple, e.g. 405 → 25.3
        // → 25 × 16 = 400, and 1080 → 67.5 → 68 × 16 = 1088.
        if (canvasWidth % 16 > 0) {
            canvasWidth = Math.round(canvasWidth / 16.0f) * 16;
        }
        if (canvasHeight % 16 > 0) {
            canvasHeight = Math.round(canvasHeight / 16.0f) * 16;
        }

        // Each distinct source is kept once, even when several parts share it.
        List<VideoPlayer> sources = new ArrayList<>();

        for (VideoPart part : player.getVideoParts()) {
            if (sources.indexOf(part.getVideoSource()) < 0) {
                sources.add(part.getVideoSource());
            }
        }
        // Default rate, replaced by the rate of the first source that reports an audio track count
        // other than -1.
        sampleRate = 44100;
        for (VideoPlayer vd : sources) {
            vd.seekIfChanged(0);
            vd.syncAudioTo(0);
            // textureSource still holds its initial true here, so every decoder is rewound to
            // frame 0 and its codec stopped.
            if (textureSource && vd instanceof VideoDecoder) {
                VideoDecoder v = (VideoDecoder) vd;
                v.seekToFrame(0, false);
                v.stopCodec();
            }
            if (vd instanceof ImageSource)
                vd.release();
            if (audioUnset && vd.getAudioTrackCount() != -1) {
                sampleRate = vd.getSampleRate();
                audioUnset = false;
            }
        }
        if (player.getMusicPartCount() > 0) {
            hasAudio = true;
        }
        List<FilterPart> list = player.getFilterParts();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                FilterPart part = list.get(i);
                // Spotlight filter parts are suspended for the export; finish resumes them.
                if (part instanceof SpotlightFilterPart) {
                    SpotlightFilterPart spotFp = (SpotlightFilterPart) part;
                    spotFp.setSuspended(true);
                }
            }
        }
        currentSource = currentPart.getVideoSource();
        // Example: a 30 fps first source gives frameDuration 1000 / 30 ≈ 33.33 ms, which is also
        // kept as baseFrameDuration.
        frameRate = currentSource.getFrameRate();
        frameDuration = 1000D / frameRate;
        baseFrameDuration = frameDuration;
        for (VideoPart part : player.getVideoParts()) {
            if (frameRate < part.getFrameRate())
                frameRate = part.getFrameRate();
        }

        totalFrames = Math.round(player.getFrameLength() * frameDuration);
        int frameCount = player.getFrameRate();
        // Uses the project's frame rate, not the maximum part rate: 1280 × 720 × 30 = 27,648,000.
        int bitRate = canvasWidth * canvasHeight * frameCount;

        // With no source audio and no music, the encoder receives -1 as its sample rate.
        if (audioUnset && !hasAudio) {
            sampleRate = -1;
        }

        // currentSource already equals the source here, so switchSource rewinds and stops it
        // before taking it as the current source.
        switchSource(currentSource);
        configurePlayer();
        VideoPartFilters parts = player.getVideoPart(0).getVideoPartFilters();
        parts.buildFilters();
        setFilterGroup(parts.getVideoFilter());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recorder = new MediaEncoder(canvasWidth, canvasHeight, Math.round(frameRate), sampleRate, bitRate);
        }
    }

    /**
     * Makes source the current one. The previous decoder is stopped or the image released, unless
     * the hardware size is supported and a transition is running, in which case the previous
     * source keeps decoding for the blend. A decoder source uses the texture path; any other
     * source gets fresh plane buffers.
     */
    private void switchSource(VideoPlayer source) {
        VideoPlayer prev = currentSource;
        if (prev != null && prev != source) {
            prev.seekIfChanged(0);
        }
        if (currentSource != null) {
            if (!player.isHardwareSizeSupported()) {
                if (currentSource instanceof VideoDecoder) {
                    ((VideoDecoder) currentSource).seekToFrame(0, false);
                    ((VideoDecoder) currentSource).stopCodec();
                } else if (currentSource instanceof ImageSource) {
                    currentSource.release();
                }
            } else {

                if (transitionPart == null) {
                    if (currentSource instanceof VideoDecoder) {
                        ((VideoDecoder) currentSource).seekToFrame(0, false);
                        ((VideoDecoder) currentSource).stopCodec();
                    } else if (currentSource instanceof ImageSource) {
                        currentSource.release();
                    }
                }
            }
        }
        currentSource = source;
        frameWidth = currentSource.getWidth();
        frameHeight = currentSource.getHeight();
        if (currentSource instanceof VideoDecoder) {
            textureSource = true;
            // Going from an image source back to a decoder turns the timeline's inner image on
            // again.
            if (prev instanceof ImageSource)
                timeline.enableInnerImage();
        } else {
            textureSource = false;
        }
        // textureSource is true exactly for decoders, so buffers are allocated only for
        // non-decoder sources.
        if (!textureSource || !(currentSource instanceof VideoDecoder)) {
            allocFrameBuffers();
        }
    }

    /**
     * Does nothing until runRecording has created timeline.
     */
    private void configurePlayer() {
        if (timeline != null) {
            timeline.updateVideoLayout(currentSource.getWidth(), currentSource.getHeight(),
                    canvasWidth, canvasHeight,
                    currentPart.getVideoSource().getRotation(),
                    currentPart.getRotate(), currentPart.isMirror(), currentPart.isFlip());
        }
    }

    /**
     * Runs the whole export on the calling thread. It notifies the listener, starts the audio
     * thread, prepares the encoder, builds the GL pipeline, renders every part and then ends the
     * encoder and calls finish.
     */
    final void runRecording() {

        if (Project.activity != null) {
            Project.activity.logEvent("Share", "recorder thread 2", "iniData");
        }

        if (listener != null)
            handler.post(new StartTask(this));

        idle = false;
        currentTime = 0.0D;
        if (!audioUnset) {
            flushSource(currentSource);
        }
        // The audio thread is started only when there is an audio track; prepareParts returns once
        // that thread notifies lock.
        if (sampleRate != -1) {
            prepareParts();
        }

        // If the encoder cannot be prepared, the audio loop stops, the encoder and its file are
        // released and the error is posted after 300 ms. The method returns with idle still false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!recorder.prepare(player.getSaveVideoPath())) {
                running = false;
                recorder.releaseEncoders();
                new File(player.getSaveVideoPath()).delete();
                handler.postDelayed(new ErrorTask(this), 300L);
                return;
            }
        }
        // The renderer, overlay framebuffer and timeline are created here, on the recording
        // thread, so they live in the GL context used by this loop.
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, canvasWidth, canvasHeight);
        overlayBlender = new OverlayBlender(renderer);
        // From here on the renderer draws into the blender's offscreen framebuffer, and
        // drawOverlay composites the result.
        overlayBlender.setup(canvasWidth, canvasHeight);
        renderer.setCreateTextureListener(new TextureCreatedListener(this));
        timeline = new FilterHost(renderer, false, new FilterBinding(this));
        int videoWidth = currentPart.getVideoWidth();
        int videoHeight = currentPart.getVideoHeight();
        if (player.getBackground() instanceof BlurBackgroundRes)
            timeline.setUseBgBlur(true);
        else {
            timeline.setUseBgBlur(false);
            timeline.setBgImage(player.getBackground().getLocalImageBitmap());
        }

        timeline.updateVideoLayout(
                videoWidth,
                videoHeight,
                canvasWidth,
                canvasHeight,
                currentPart.getVideoSource().getRotation(),
                currentPart.getRotate(),
                currentPart.isMirror(),
                currentPart.isFlip());
        renderer.createSurfaceTexture();
        timeline.enableInnerImage();

        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        // globalFrameCount counts frames over all parts for progress; sampleDuration is the
        // accumulated frame time passed to drawFrame.
        int globalFrameCount = 0;
        double sampleDuration = 0.0D;
        for (VideoPart part2 : player.getVideoParts()) {
            VideoPart lastPart = currentPart;
            currentPart = part2;
            int index = player.indexOfVideoPart(currentPart);
            if (index > 0) {
                VideoPart prevPart = player.getVideoPart(index - 1);
                // A head transition on this part makes the previous part the transition source,
                // and its end transition, if any, is set up before any frame of this part is
                // drawn.
                if ((currentPart.getHeadTransition() != null) && (transitionPart == null)) {
                    transitionPart = prevPart;
                    VideoTransition endPrevTrans = transitionPart.getEndTransition();
                    if (endPrevTrans != null) {
                        applyTransition(endPrevTrans, transitionPart);
                    }
                }
            }
            // A new source needs a fresh layout and, for decoders, a new surface texture.
            if (currentSource != currentPart.getVideoSource()) {
                switchSource(currentPart.getVideoSource());
                configurePlayer();
                if (textureSource) {
                    renderer.createSurfaceTexture();
                }
            } else if (textureSource) {
                Log.i("MyData", "codeing 4 ");
                // The same decoder with a different rotation, flip or mirror needs its codec
                // stopped and a new surface texture with the new layout.
                if (lastPart != null) {
                    if ((lastPart.getRotate() != currentPart.getRotate()) || (
                            lastPart.isFlip() != currentPart.isFlip() || lastPart.isMirror() != currentPart.isMirror())) {
                        if (currentSource instanceof VideoDecoder) {
                            ((VideoDecoder) currentSource).stopCodec();
                        }
                        configurePlayer();
                        renderer.createSurfaceTexture();
                    }
                }
            }
            // The part's initial crop and transform are applied, and one forced draw makes the new
            // matrices take effect before frames are recorded.
            timeline.applyCrop(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(), currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(), currentPart.getRotateXCrop(), currentPart.getRotateYCrop());
            timeline.applyVideoTransform(currentPart.getTranslateXVideo(), currentPart.getTranslateYVideo(),
                    currentPart.getScaleVideo(), currentPart.getRotateVideo());
            timeline.updateCropMatrix();
            timeline.updateVideoMatrix();
            timeline.setForceRender(true);
            renderer.onDrawFrame(null);
            timeline.setForceRender(false);

            VideoPartFilters effect = currentPart.getVideoPartFilters();
            effect.buildFilters();
            setFilterGroup(effect.getVideoFilter());
            // From here on frameDuration is the part's own wait time, which also drives
            // sampleDuration and currentTime.
            frameDuration = currentPart.getFrameWaitTime();
            currentSource.seekIfChanged(part2.getStartFrameIndex());

            if (textureSource && currentSource instanceof VideoDecoder) {
                ((VideoDecoder) currentSource).seekToFrame(currentPart.getStartFrameIndex(), true, new DrawBinding(this));
                // Six extra draws happen only before the very first frame of the export.
                if (globalFrameCount == 0) {
                    for (int i = 0; i < 6; i++) {
                        renderer.onDrawFrame(null);
                    }
                }
            }
            int projectFrameCount = player.getFrameLength();
            int partFrameCount = currentPart.getFrameLength();
            double currentTime = this.currentTime;
            double sleepTime = 0.0;
            int partFrame = 0;
            // partFrame only advances once a frame has been recorded; an exception stops recording
            while ((running) && (partFrame < partFrameCount)) {
                try {
                    if ((textureSource) && ((currentSource instanceof VideoDecoder))) {
                        VideoDecoder vd = (VideoDecoder) currentSource;
                        // reset, which clears textureSource, can run while the decoder draws. The
                        // iteration then starts again without advancing partFrame, and the same
                        // frame goes through the buffer path.
                        seekVideoFrame(vd, currentPart.getStartFrameIndex() + partFrame);
                        if (!textureSource)
                            continue;
                    }
                    // Non-decoder sources write their planes into frameBuffers, which are wrapped
                    // and uploaded with the source's stride.
                    if ((!textureSource) && (frameBuffers != null)) {
                        currentSource.pushFrames(frameBuffers);
                        ByteBuffer buffer1 = ByteBuffer.wrap(frameBuffers[0]);
                        ByteBuffer buffer2 = ByteBuffer.wrap(frameBuffers[1]);
                        ByteBuffer buffer3 = ByteBuffer.wrap(frameBuffers[2]);
                        timeline.updateFrame(new ByteBuffer[]{buffer1, buffer2, buffer3}, currentSource.getVideoStride(), frameWidth, frameHeight);
                    }
                    VideoTransition trans = currentPart.getHeadTransition();
                    long currentTransTime = Math.round(partFrame * currentPart.getFrameWaitTime());
                    // Example: with a wait time of 33.33 ms and a 1000 ms transition, frames 0 to
                    // 29 blend (frame 29 is at 967 ms), and frame 30 at 1000 ms ends the
                    // transition.
                    if ((trans != null) && (currentTransTime < trans.getDuration())) {
                        if (transitionPart != null) {
                            VideoPlayer prevVp = transitionPart.getVideoSource();
                            if ((prevVp instanceof VideoDecoder)) {
                                // The previous part's decoder advances in step, from its end frame
                                // onward.
                                seekVideoFrame((VideoDecoder) prevVp, transitionPart.getEndFrameIndex() + partFrame);
                            }
                            long transTime = (long) (partFrame * currentPart.getFrameWaitTime());
                            setTransitionTime(transTime);
                        }
                    } else if (trans != null) {
                        if (transitionPart != null) {
                            endTransition(trans);
                            VideoPlayer tvs = transitionPart.getVideoSource();
                            if ((tvs != currentSource) && ((tvs instanceof VideoDecoder))) {
                                ((VideoDecoder) tvs).stopCodec();
                            }
                            transitionPart = null;
                        }
                    }

                    // Animated parts read their crop and transform again at each frame's play
                    // time.
                    if (part2.isUseAnimators()) {
                        currentPart.setCurrentPlayTime((long) (partFrame * currentPart.getFrameWaitTime()));
                        timeline.applyCrop(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(), currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(), currentPart.getRotateXCrop(), currentPart.getRotateYCrop());
                        timeline.applyVideoTransform(currentPart.getTranslateXVideo(), currentPart.getTranslateYVideo(),
                                currentPart.getScaleVideo(), currentPart.getRotateVideo());
                        timeline.updateCropMatrix();
                        timeline.updateVideoMatrix();
                    }
                    updateFilter();
                    drawOverlay();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // A sped-up part encodes only once the frame time built up since the last
                        // encoded frame exceeds baseFrameDuration. With a base of 33.33 and
                        // frameDuration 20, sleepTime goes 20 then 40, so every second frame is
                        // encoded.
                        if (currentPart.getPlaySpeedMultiple() > 1.0F) {
                            sleepTime += frameDuration;
                            if (sleepTime > baseFrameDuration) {
                                if (!recorder.drawFrame((long) sampleDuration)) {

                                    if (Project.activity != null) {
                                        Project.activity.logEvent("share", "recorder error", "record image error");
                                    }

                                }
                                sleepTime = 0;
                            }
                        } else {
                            if (!recorder.drawFrame((long) sampleDuration)) {
                                if (Project.activity != null) {
                                    Project.activity.logEvent("share", "recorder error", "record image error");
                                }
                            }
                        }
                    }
                    // Counters and time advance for every rendered frame, including frames a
                    // sped-up part skips, so encoded times jump past the skipped ones.
                    globalFrameCount++;
                    partFrame++;
                    sampleDuration += frameDuration;
                    this.currentTime += frameDuration;
                    if (listener != null) {
                        handler.post(new ProgressTask(this, globalFrameCount, projectFrameCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    running = false;
                    failed = true;
                }
            }
        }


        // Reached on completion, on a stop request and on failure alike; finish then decides which
        // of these it was.
        releaseResources();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recorder.signalEndOfInput();
        }
        idle = true;
        finish();
    }

    /**
     * Restores the project after an export: every source is rewound, the current decoder is
     * stopped, spotlight parts are resumed and music is rewound. running still true means a normal
     * end, and StopTask is posted. Otherwise the file is deleted and ErrorTask is posted only when
     * failed is set.
     */
    public void finish() {
        if ((idle) && (canFinish)) {
            if (Project.activity != null) {
                Project.activity.logEvent("Share", "recorder thread 2", "finish");
            }

            if (recorder != null) {
                // Drops the reference only; the encoder was already told to end input by
                // runRecording.
                recorder = null;
            }
            List<VideoPlayer> vds = new ArrayList<>();
            for (VideoPart part : player.getVideoParts()) {
                if (vds.indexOf(part.getVideoSource()) < 0)
                    vds.add(part.getVideoSource());
            }
            for (VideoPlayer vd : vds) {
                vd.seekIfChanged(0);
                vd.syncAudioTo(0);
            }
            if ((textureSource) && ((currentSource instanceof VideoDecoder))) {
                ((VideoDecoder) currentSource).seekToFrame(0, false);
                ((VideoDecoder) currentSource).stopCodec();
            }

            List<FilterPart> list = player.getFilterParts();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    FilterPart part = list.get(i);
                    if (part instanceof SpotlightFilterPart) {
                        SpotlightFilterPart spotFp = (SpotlightFilterPart) part;
                        spotFp.setSuspended(false);
                    }
                }
            }

            if (player.getMusicPartCount() > 0) {
                for (MusicPart part : player.getMusicParts()) {
                    if ((part.getAudioParts() != null) && (part.getAudioParts().size() > 0)) {
                        part.getAudioParts().get(0).getAudioSource().seekIfChanged(0L);
                    }
                }
            }

            if (!running) {
                File outFile = new File(player.getSaveVideoPath());
                if (outFile.exists())
                    outFile.delete();
                if (failed)
                    handler.post(new ErrorTask(this));
            } else {
                if (listener != null) {
                    handler.post(new StopTask(this));
                }
            }
            running = false;
        }
    }

    @Override
    public void onEvent(RecorderListener l) {
        listener = l;
        // Set before the thread starts: the frame and audio loops run only while it holds.
        running = true;
        audioThread = new Thread(new CompletionTask(this));
        audioThread.setPriority(10);
        audioThread.start();
    }

    /**
     * Sets up the blend from part into the current part. A cloned timeline carries part's own
     * filters, so both sides render with their own effects. Image sources have their frame pushed
     * into the clone, with the image width given as the stride. Two draws follow so the renderer
     * shows the blend at once.
     */
    public void applyTransition(VideoTransition trans, VideoPart part) {
        FilterHost clone = timeline.clone();
        VideoPartFilters parts = part.getVideoPartFilters();
        parts.buildFilters();
        clone.setVideoFilter(parts.getVideoFilter());
        clone.buildFilterGroup();
        GPUImageFilterGroup group = clone.getFilterGroup();
        VideoPlayer vs = part.getVideoSource();
        if ((vs instanceof ImageSource)) {
            ImageSource is = (ImageSource) vs;
            // Writes into the shared plane buffers, so they must already be sized for this image.
            is.pushFrames(frameBuffers);
            ByteBuffer buffer1 = ByteBuffer.wrap(frameBuffers[0]);
            ByteBuffer buffer2 = ByteBuffer.wrap(frameBuffers[1]);
            ByteBuffer buffer3 = ByteBuffer.wrap(frameBuffers[2]);
            clone.updateFrame(new ByteBuffer[]{buffer1, buffer2, buffer3}, is.getWidth(), is.getWidth(), is.getHeight());
        }
        GPUImageTransitionFilter transition = trans.createFilter();
        transition.setSaveState(1);
        renderer.setTransition(transition, group);
        // When the hardware size is supported, textureId and surfaceTexture are handed to the
        // renderer as the transition's second input.
        if (player.isHardwareSizeSupported()) {
            renderer.setTransTextureId(textureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
    }

    /**
     * Selects the music audio part for a project time in milliseconds and seeks its source. If no
     * music part covers the time, currentAudio is cleared and recordPart queues generated buffers
     * instead.
     */
    public void seekAudio(long time) {
        if (player.getMusicParts() == null) {
            return;
        }
        time = Math.round(time);
        boolean seekRequired = false;
        if (!player.isCropFlag()) {
            // Later music parts that also contain the time override earlier ones, since the outer
            // loop does not stop at a match.
            for (MusicPart part : player.getMusicParts()) {
                if ((part.contains(time))) {
                    long timeInPart = time - part.getStartTime();
                    long partStartTime = 0;
                    // Cumulative walk: with audio parts of 3000 and 5000 ms and timeInPart 4000,
                    // the second part is chosen (8000 ≥ 4000). Its source is seeked to start +
                    // 4000 − (8000 − 5000) = start + 1000.
                    for (AudioPart ap : part.getAudioParts()) {
                        partStartTime += ap.getLengthInTime();
                        if ((timeInPart <= partStartTime)) {
                            if ((audioForced) || (currentAudio != ap)) {
                                currentAudio = ap;
                                AudioPlayer as = currentAudio.getAudioSource();
                                as.seekIfChanged(currentAudio.getStartTime() + Math.round(timeInPart - (partStartTime - currentAudio.getLengthInTime())));
                                audioForced = false;
                            }
                            seekRequired = true;
                            break;
                        }
                    }
                }
            }
        } else {
            MusicPart part = player.getMusicPart(0);
            if (part != null) {
                AudioPart ap = part.getAudioPart();
                if (ap != currentAudio) {
                    currentAudio = ap;

                    // Crop mode loops the first music part's audio. For length 10000 and time
                    // 23500, start is 2 and offset is 3500, so audioOffset becomes 20000.
                    int start = (int) (time / currentAudio.getLengthInTime());
                    long offset = (int) (time - (long) currentAudio.getLengthInTime() * start);
                    currentAudio.getAudioSource().seekIfChanged(
                            currentAudio.getStartTime() + offset
                    );
                    audioOffset = time - offset;
                }
                seekRequired = true;
            }
            // The loop restarts 200 ms before the end. With audioOffset 20000 and length 10000,
            // time 29801 gives 9801 > 9800, so the source is rewound and audioOffset becomes
            // 29801.
            if ((currentAudio != null))
                if ((time - audioOffset > currentAudio.getLengthInTime() - 200)) {
                    currentAudio.getAudioSource().seekIfChanged(currentAudio.getStartTime());
                    audioOffset = time;
                }
        }
        if (!seekRequired) {
            currentAudio = null;
        }
    }

    /**
     * A new filter from trans is given save state 0 before the renderer drops its transition and
     * the previous part's surface texture. One draw then shows the current part alone.
     */
    public void endTransition(VideoTransition trans) {
        GPUImageTransitionFilter transition = trans.createFilter();
        transition.setSaveState(0);
        renderer.releaseTransition();
        renderer.releaseFromSurfaceTexture();
        renderer.onDrawFrame(null);
    }

    /**
     * Time is the elapsed milliseconds into the current part; it is ignored when no transition
     * filter is set.
     */
    public void setTransitionTime(long time) {
        GPUImageTransitionFilter trans = renderer.getTransitionFilter();
        if (trans != null) {
            trans.setTime(time);
        }
    }


    @Override
    public void onFinish() {
        running = false;
    }

    /**
     * Holds an offscreen framebuffer and texture at canvas size that the main renderer draws into.
     * draw then blends the overlay bitmap over that texture into framebuffer 0 with a normal blend
     * filter.
     */
    private class OverlayBlender {
        private final FloatBuffer rotationBuffer;
        private int[] textureIds;
        private int[] framebufferIds;
        GPUImageRenderer renderer;
        GPUImageTwoInputFilter blendFilter;
        private FloatBuffer vertexBuffer;
        private FloatBuffer textureBuffer;

        OverlayBlender(GPUImageRenderer parent) {
            renderer = parent;
            blendFilter = new GPUImageNormalBlendFilter();
            // Four bytes per float in direct native-order buffers, as GL reads vertex data from
            // native memory.
            vertexBuffer = ByteBuffer
                    .allocateDirect(GPUImageRenderer.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            ((Buffer) vertexBuffer.put(GPUImageRenderer.CUBE)).position(0);
            textureBuffer = ByteBuffer
                    .allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            ((Buffer) textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION)).position(0);
            // Texture coordinates from getRotation(Rotation.NORMAL, false, true); draw passes them
            // with the offscreen texture.
            float[] flipTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            rotationBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            ((Buffer) rotationBuffer.put(flipTexture)).position(0);
        }

        /**
         * The ids are nulled after deletion, so a second call deletes nothing.
         */
        private void releaseBuffers() {
            if (textureIds != null) {
                GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
                textureIds = null;
            }
            if (framebufferIds != null) {
                GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
                framebufferIds = null;
            }
        }

        /**
         * Must run with the renderer's GL context current. The texture gets storage without data,
         * linear filtering and edge clamping, and is attached as the framebuffer's color target.
         * Both are then unbound, and the renderer is told to use this framebuffer by default.
         */
        void setup(int width, int height) {
            framebufferIds = new int[1];
            textureIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
            GLES20.glGenTextures(1, textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            blendFilter.init();
            blendFilter.onOutputSizeChanged(width, height);
            VideoRecorder3.this.renderer.setDefaultFrameBuffer(framebufferIds[0]);
        }

        public void destroy() {
            releaseBuffers();
            blendFilter.destroy();
        }

        void setBitmap(Bitmap overlayBitmap) {
            blendFilter.setBitmap(overlayBitmap);
        }

        /**
         * The scene is rendered into the offscreen texture first. Framebuffer 0 must be bound
         * before blending, or the blend would draw into its own input texture.
         */
        void draw() {
            VideoRecorder3.this.renderer.onDrawFrame(null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            blendFilter.onDraw(textureIds[0], vertexBuffer, rotationBuffer);
        }
    }

    /**
     * Audio loop for one part, ending once the timestamp reaches startTime plus the part's length
     * in milliseconds; startTime 5000 with length 3000 runs until timestamp reaches 8,000,000 µs.
     * Each pass pumps source audio or music. Only when pumping reports position 4 is a zero buffer
     * queued, or the loop left when there is no audio track.
     */
    void recordPart(VideoPart part, long startTime) {
        syncSpeed(part);
        VideoPlayer vs = part.getVideoSource();
        vs.syncAudioTo(part.getStartFrameIndex());
        // timestamp / 1000L divides as integers before the widening, so 7999999 µs counts as 7999
        // ms.
        while ((running) && ((double) (timestamp / 1000L) < part.getLengthInTime() + startTime)) {
            boolean didContinue = false;
            if (!audioUnset) {
                syncAudio(timestamp / 1000L, vs);
                // Source audio is read through a cast to AudioDecoder, so vs must be one whenever
                // audioUnset is false.
                didContinue = pumpAudio((AudioDecoder) vs);
            } else if (hasAudio) {
                seekAudio(timestamp / 1000L);
                if (currentAudio != null)
                    didContinue = pumpAudio(currentAudio.getAudioSource());
            }
            if (didContinue) {
                continue;
            }
            if (sampleRate == -1) {
                break;
            }
            advanceAudioTime();
        }
    }

    /**
     * Reads blocks from aDec and queues each at the current timestamp, moving the timestamp
     * forward by the block's buffered sample count. Reading stops on the listed positions or when
     * no more samples come back. The result is true unless the decoder's position is 4, which
     * recordPart takes as no data left.
     */
    private boolean pumpAudio(AudioDecoder aDec) {
        byte[] sample = null;
        double dur = 0.0;
        do {
            sample = aDec.readAudioSamples(1024);
            if (sample == null)
                break;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Queued blocks are cut to at most 4096 bytes; the timestamp step still uses the
                // full buffered count.
                if (sample.length > 4096)
                    sample = Arrays.copyOf(sample, 4096);
                if (!recorder.queueAudioData(sample, timestamp)) {
                    if (Project.activity != null) {
                        Project.activity.logEvent("share", "recorder error", "sample image error");
                    }

                }
            }
            // Microseconds for the block: 1024 samples at 44100 Hz give 1024 × 22.676 ≈ 23219.95
            // µs.
            double sampleDuration = aDec.getBufferedCount() * (1000000D / aDec.getSampleRate());
            timestamp += sampleDuration;
            dur += sampleDuration;
            int status = aDec.getPosition();
            // Reading stops on status 1, 3, 4 or -1, or when readAudioSamples returns null.
            if ((status == 3) || (status == 1) || (status == 4) || (status == -1))
                break;
        } while (sample != null);

        // The summed block time goes to the music source's clock only when source audio is in use
        // and a music part is attached.
        if ((!audioUnset) && (currentAudio != null)) {
            if (currentAudio.getAudioSource() != null) {
                currentAudio.getAudioSource().advanceClock(dur);
            }
        }
        return aDec.getPosition() != 4;
    }

    public void syncSpeed(VideoPart part) {
        VideoPlayer vs = part.getVideoSource();
        if ((part.getPlaySpeedMultiple() != vs.getAudioVolume())) {
            vs.setPlaybackSpeed(part.getPlaySpeedMultiple());
            flushSource(vs);
        }
    }

    /**
     * startAudio runs under the encoder's monitor; recorder must be non-null here.
     */
    public void flushSource(VideoPlayer vs) {
        synchronized (recorder) {
            vs.startAudio();
        }
    }

    /**
     * Mixes music into the video source's audio for a time in milliseconds. The matching music
     * source is attached to vs with both volumes, and audio is restarted through flushSource.
     * Without a match the music is detached and rewound.
     */
    private void syncAudio(long time, VideoPlayer vs) {
        boolean seekRequired = false;
        if ((player.getMusicParts().size() > 0))
            if (!player.isCropFlag()) {
                // only the first music part covering the time is used
                Iterator<MusicPart> iterator = player.getMusicParts().iterator();
                MusicPart part = null;
                while (iterator.hasNext()) {
                    MusicPart next = iterator.next();
                    if (next.contains(time)) {
                        part = next;
                        break;
                    }
                }
                if (part != null) {
                    long timeInPart = time - part.getStartTime();
                    long partStartTime = 0;
                    for (AudioPart ap : part.getAudioParts()) {
                        partStartTime += ap.getLengthInTime();
                        if (timeInPart <= partStartTime) {
                            if ((audioSwitched) || (currentAudio != ap)) {
                                // Switching music parts rewinds the one being left, so it starts
                                // from its beginning when used again.
                                if ((currentAudio != null) && (currentAudio != ap)) {
                                    currentAudio.getAudioSource().seekIfChanged(currentAudio.getStartTime());
                                }
                                currentAudio = ap;
                                AudioPlayer as = currentAudio.getAudioSource();
                                as.seekIfChanged(currentAudio.getStartTime() + Math.round(timeInPart - (partStartTime - currentAudio.getLengthInTime())));
                                vs.setAudioSource(currentAudio.getAudioSource());

                                vs.setAudioVolume(player.getVideoVolume());
                                currentAudio.getAudioSource().setVolume(player.getMusicVolume());

                                flushSource(vs);
                                audioSwitched = false;
                            }
                            break;
                        }
                    }
                    // Set once a music part covers the time, even if no audio part inside it
                    // matched.
                    seekRequired = true;
                }
            } else {
                MusicPart sp = player.getMusicPart(0);
                if (sp != null) {
                    AudioPart ap = sp.getAudioPart();
                    if (ap != null) {
                        if ((audioSwitched) || (currentAudio != ap)) {
                            currentAudio = ap;
                            int start = (int) (time / currentAudio.getLengthInTime());
                            long offset = (int) (time - (long) currentAudio.getLengthInTime() * start);
                            currentAudio.getAudioSource().seekIfChanged(
                                    currentAudio.getStartTime() + offset
                            );
                            vs.setAudioSource(currentAudio.getAudioSource());

                            vs.setAudioVolume(player.getVideoVolume());
                            currentAudio.getAudioSource().setVolume(player.getMusicVolume());

                            flushSource(vs);
                            audioSwitched = false;
                            audioOffset = time - offset;
                        }
                        seekRequired = true;
                    }
                    if ((currentAudio != null))
                        if ((time - audioOffset > currentAudio.getLengthInTime() - 200)) {
                            currentAudio.getAudioSource().seekIfChanged(currentAudio.getStartTime());
                            audioOffset = time;
                        }
                }
            }
        else if ((player.getVideoVolume() != 1)) {
            if ((vs.getPlaybackSpeed() != player.getVideoVolume())) {
                vs.setAudioVolume(player.getVideoVolume());
                flushSource(vs);
            }
        }
        // Also runs when the project has no music parts at all, since seekRequired then stays
        // false.
        if (!seekRequired) {
            if (vs.getAudioSource() != null) {
                vs.setAudioSource(null);
                flushSource(vs);
            }
            if (currentAudio != null) {
                currentAudio.getAudioSource().seekIfChanged(currentAudio.getStartTime());
                currentAudio = null;
            }
        }
    }

    /**
     * Decodes forward until a frame's timestamp passes videoFrameToSeek * getFrameDuration(),
     * drawing each decoded frame. For example, index 90 with a frame duration of 33.33 ms targets
     * 2999 ms. A result of -1 stops decoding, and -2 waits 20 ms and decodes again. The final
     * draw always happens, even when the first decode returns -1.
     */
    private void seekVideoFrame(VideoDecoder decoder, int videoFrameToSeek) {
        long frameTimeStamp = decoder.decodeFrame(videoFrameToSeek);
        long fps = (long) (videoFrameToSeek * decoder.getFrameDuration());
        if (frameTimeStamp != -1) {
            do {
                // The check comes before each decode, so the frame whose timestamp passes the
                // target is still drawn in the loop, and the next check exits. A result of -2 is
                // negative and never passes the check.
                if (frameTimeStamp > fps) {
                    break;
                }
                frameTimeStamp = decoder.decodeFrame(videoFrameToSeek);
                renderer.onDrawFrame(null);
                if (frameTimeStamp == -2) {
                    try {
                        Thread.sleep(20L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } while (frameTimeStamp != -1);
        }
        renderer.onDrawFrame(null);
    }


}
