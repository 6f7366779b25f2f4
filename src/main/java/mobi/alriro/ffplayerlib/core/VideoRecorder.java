/*
 * Renders a project's video parts frame by frame onto a fixed-size canvas and hands each frame,
 * plus audio, to an FFmpeg recorder. The constructor prepares the sources, canvas size and
 * recorder. onEvent then starts two threads: one runs runEncoding, which decodes, transforms,
 * draws and queues frames and decides when audio is due. The other drains frameQueue, encoding
 * video, pulling audio and finishing the file. Because the queue holds one message, a put waits
 * until the consumer has taken the last one. onFinish cancels; the finish message then stops the
 * recorder, rewinds sources and either deletes the output or notifies the listener.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlendFilterRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

import nobo.svideop.lib.resource.WBImageRes;

public class VideoRecorder extends ExportRenderer {
    private BlendFilterRes blendFilter2;
    private Bitmap frameBitmap;
    /**
     * Decoded source frame, 4 bytes per pixel for an ImageSource and 2 otherwise, reallocated
     * whenever the source changes.
     */
    private byte[] frameBytes;
    /**
     * RGB_565 copy of the composed canvas at 2 bytes per pixel; shared with the consumer thread,
     * so both sides lock on it.
     */
    private byte[] encodeBytes;
    /**
     * Output frame rate: the first source's rate rounded to the nearest integer, e.g. 29.97 gives
     * 30, used for every part.
     */
    private int fps;
    private long totalFrames;
    /**
     * Audio position in microseconds: runEncoding sets it from currentTime times 1000 at each part
     * start and encodeFramesUntil advances it, comparing it after dividing by 1000.
     */
    private long timestamp;
    /**
     * Set by onEvent and cleared by onFinish or at the end of finishRecording; the encoding loops
     * stop once it is false.
     */
    private boolean running;

    VideoPart currentPart;
    FFmpegFrameRecorder ffmpegRecorder;
    RecorderListener listener;

    Canvas canvas;
    private Paint paint;
    private Handler handler = new Handler();
    /**
     * Capacity-one queue from the encoding thread to the consumer thread.
     */
    BlockingQueue<FrameMessage> frameQueue;

    private Thread videoThread;
    private Thread audioThread;
    private Bitmap backgroundBitmap;
    private float playSpeed =1 ;
    private boolean noAudio = true;
    /**
     * Amount timestamp advances per queued audio message, taken from a source's duration divided
     * by its audio count.
     */
    private double timeScale;
    /**
     * Milliseconds per source frame, 1000 over the current source's frame rate, e.g. 40 at 25 fps.
     */
    private double frameDuration;
    VideoPlayer currentSource;
    /**
     * Time at which the looped crop-mode clip last started, used by seekAudio to detect when it
     * nears its end.
     */
    private long audioOffset;
    private AudioPart currentAudioPart;
    /**
     * Set when a new video source is taken up so the next audio lookup reattaches the clip even if
     * it is the same part.
     */
    private boolean sourceChanged;

    /**
     * True when the project has at least one music part; lets music be encoded for sources without
     * sound.
     */
    boolean hasBgm = false;

    public VideoRecorder(Project project) {
        this.player = project;

        // initRecorder runs before the queue exists, so nothing it calls may queue a message.
        initRecorder();
        frameQueue = new LinkedBlockingDeque<FrameMessage>(1);
    }

    /**
     * Producer loop on the encoding thread. For each video part it switches sources when needed
     * and applies the part's filter and start position. For each source frame it then decodes,
     * mirrors or flips, composes onto the canvas, copies the result into encodeBytes and queues
     * it, with audio messages interleaved through encodeFramesUntil.
     */
    final void runEncoding() {

        if (listener != null) {
            handler.post(new StartRecorderTask(this));
        }

        if (Project.activity!=null) {
            Project.activity.logEvent("Share","recorder thread","iniData");
        }
        // i counts frames across all parts for progress; frameTime is the video timestamp, in
        // output-frame units, handed to the consumer.
        int i = 0;
        double frameTime = 0;
        currentTime = 0;

        if (!noAudio) {
            // Queued before any frame so the consumer starts the first source's audio.
            queueRefresh();
        }

        //循环编码
        for (VideoPart part : player.getVideoParts()) {
            currentPart = part;

            //如果当前的源和上一个源不同，则重置上一个源，初始化新的源
            if (currentSource != currentPart.getVideoSource()) {

                // The previous source is rewound so a later part that uses it again starts from a
                // known position.
                if (currentSource != null) {
                    currentSource.seekIfChanged(0);
                    currentSource.syncAudioTo(0);
                }
                //初始化新的源
                currentSource = currentPart.getVideoSource();
                frameDuration = 1000.0 / currentSource.getFrameRate();

                int width = currentSource.getWidth();
                int height = currentSource.getHeight();

                if(currentSource instanceof ImageSource){
                    frameBytes = new byte[width * height *4];
                }else {
                    frameBytes = new byte[width * height *2];
                }

                frameBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.RGB_565);

                // A track count of -1 marks a source without audio.
                if (currentSource.getAudioTrackCount() == -1) {
                    noAudio = true;
                } else {
                    noAudio = false;
                }

                if (!noAudio) {
                    playSpeed = currentSource.getAudioTrackCount() / (float)
                            currentSource.getFrameCount();
                    timeScale = currentSource.getDuration() /
                            currentSource.getAudioTrackCount();
                    ffmpegRecorder.setAudioGrabber(currentSource.getAudioGrabber());
                }
                sourceChanged = true;
            }
            //根据当前片段设置视频滤镜
            setFilterGroup(currentPart.getVideoPartFilters().getVideoFilter());
            // Positions the source's video and audio at this part's start frame, so two parts of
            // one source can play different ranges.
            currentSource.seekIfChanged(part.getStartFrameIndex());
            currentSource.syncAudioTo(part.getStartFrameIndex());
            int frameLength = player.getFrameLength();
            int partFrameLength = currentPart.getFrameLength();
            // Timestamp step per source frame, output fps over the part's frame rate, e.g. a 15
            // fps part in a 30 fps output advances frameTime by 2 per frame.
            float frameStep = fps / currentPart.getFrameRate();
            timestamp = (long) (1000.0 * currentTime);
            // currentTimeInMillis stays at the part's start; encodeFramesUntil measures progress
            // from it using j.
            long currentTimeInMillis = (long) currentTime;
            //逐帧加载当前视频, 媒体帧和场景帧 逐帧编码
            int j = 0;
            while (running && j < partFrameLength) {

                syncPlaySpeed();
                if (!noAudio) {
                    switchAudioAt(Math.round(currentTime));
                }

                try {

                    //每一帧的处理
                    currentSource.pushFrame(frameBytes);

                    // create a bytebuffer from the byte array
                    ByteBuffer frameBuffer = ByteBuffer.wrap(frameBytes);
                    // prepare the bitmap with the pixels
                    frameBitmap.copyPixelsFromBuffer(frameBuffer);

                    // Mirror scales x by -1 and flip scales y by -1; createBitmap applies the
                    // matrix and the old bitmap is recycled, so frameBitmap is a new object after
                    // each such frame.
                    if(currentPart.isMirror() || currentPart.isFlip()){
                        Matrix matrix = new Matrix();
                        if(currentPart.isMirror()) {
                            matrix.setScale(-1, 1); //镜像
                        }
                        if(currentPart.isFlip()) {
                            matrix.postScale(1, -1);//翻转
                        }
                        Bitmap oBmp=frameBitmap;
                        frameBitmap= Bitmap.createBitmap(frameBitmap,0,0,frameBitmap.getWidth(),frameBitmap.getHeight(),
                                matrix,true);
                        if(oBmp!=null && !oBmp.isRecycled()){
                            oBmp.recycle();
                        }

                    }

                    // drawFrame creates overlayBitmap on first use, so it must run before
                    // overlayBitmap is read below.
                    drawFrame(frameBitmap, i);
                    FrameMessage msg = new FrameMessage();
                    // Copying under the lock keeps the consumer, which locks the same array while
                    // encoding, from reading a half-written frame.
                    synchronized (encodeBytes) {
                        ByteBuffer encodeBuffer = ByteBuffer.wrap(encodeBytes);
                        overlayBitmap.copyPixelsToBuffer(encodeBuffer);

                        msg.type = FrameMessage.TYPE_VIDEO;
                        msg.bytes = encodeBytes;
                        msg.timestamp = frameTime;
                    }
                    frameQueue.put(msg);
                } catch (Exception e) {
                    //出错时不计数，重新处理当前帧
                    e.printStackTrace();
                    continue;
                }
                i++;
                j++;
                frameTime += frameStep;

                try {
                    // currentTime advances by the source frame duration in milliseconds, whatever
                    // frameStep is.
                    currentTime += frameDuration;

                    if (listener != null) {
                        // Progress compares the global count i with the project frame length, e.g.
                        // 250 of 1000 posts 250.
                        handler.post(new CodingProgressTask(this, i, frameLength));
                    }

                    // Every 10 frames, audio due up to the video position is queued so the streams
                    // stay interleaved; with no audio and no music nothing is queued.
                    if (j % 10 == 0 && (!noAudio || hasBgm)) {
                        encodeFramesUntil(currentTimeInMillis, j);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Flushes audio up to the end of the part before the next part resets timestamp.
                if (!noAudio || hasBgm) {
                    encodeFramesUntil(currentTimeInMillis, j);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Queued after the loop ends, whether every part was encoded or running was cleared.
        FrameMessage msg = new FrameMessage();
        msg.type = FrameMessage.TYPE_FINISH;
        try {
            frameQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the first source, rewinds every distinct source, sizes the canvas and buffers,
     * gathers audio settings and configures and starts the FFmpeg recorder; distinct sources are
     * found with indexOf, which uses equals.
     */
    private void initRecorder() {
        paint = new Paint();

        //创建需要保存的视频文件
        player.createVideoFile();

        //设置第一个视频的信息
        currentPart = player.getVideoPart(0);
        currentSource = currentPart.getVideoSource();
        List<VideoPlayer> sourceList = new ArrayList<VideoPlayer>();
        for (VideoPart part : player.getVideoParts()) {
            if (sourceList.indexOf(part.getVideoSource()) < 0) {
                sourceList.add(part.getVideoSource());
            }
        }

        //对队列中的原视频 和图片资源 移动到第一帧
        for (VideoPlayer source : sourceList) {
            source.seekIfChanged(0);
            source.syncAudioTo(0);
        }

        int width = currentSource.getWidth();
        int height= currentSource.getHeight();
        // A source reporting no size gets a 100 by 100 frame so createBitmap is not given a zero
        // dimension.
        if(width <=0 ||height<=0){
            width = 100;
            height = 100;
        }

        if(currentSource instanceof ImageSource){
            frameBytes = new byte[width * height *4];
        }else {
            frameBytes = new byte[width * height *2];
        }
        // prepare the bitmap with the pixels
        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        //获取第一视频的帧率
        frameDuration = 1000.0 / currentSource.getFrameRate();
        totalFrames = Math.round(player.getFrameLength() * frameDuration);

        VideoResolution resolution = player.getResolution();

        float vscale = player.getVideoScale();

        // The preset's dpi sets the shorter side: a landscape scale above 1 fixes the height, e.g.
        // 720 with scale 1.7778 gives 1280x720; otherwise the width is fixed and the height is
        // width over scale.
        if(vscale>1){
            canvasHeight=resolution.dpi;
            canvasWidth=(int)(vscale*canvasHeight);
        }else{
            canvasWidth=resolution.dpi;
            canvasHeight=(int)(canvasWidth/vscale);
        }
        //宽高取整为16的倍数
        if(canvasWidth%16>0){
            canvasWidth = Math.round(canvasWidth/16.0f)*16;
        }
        if(canvasHeight%16>0){
            canvasHeight = Math.round(canvasHeight/16.0f)*16;
        }

        if(blendFilter2 !=null && blendFilter2.getName()!="Original") {
            resetFilter();
        }
        setFilterGroup(player.getVideoPart(0).getVideoPartFilters().getVideoFilter());




        //encodeBytes 用于存放录制的帧数据
        encodeBytes = new byte[canvasWidth * canvasHeight * 2];

        //初始化音频
        for (VideoPart part : player.getVideoParts()) {
            // noAudio ends false if any part's source has audio, even when the first source has
            // none.
            VideoPlayer source = part.getVideoSource();
            if (noAudio) {
                if (!(source.getAudioTrackCount() == -1)) {
                    noAudio = false;
                }
            }
        }
        for (VideoPart part : player.getVideoParts()) {
            VideoPlayer source = part.getVideoSource();
            // timeScale comes from the first source with a positive audio count and stays 0 if
            // none has one.
            if (timeScale == 0 && source.getAudioTrackCount() > 0) {
                timeScale = source.getDuration() /
                        source.getAudioTrackCount();
            }
        }

        if (player.getMusicPartCount() > 0) {
            this.hasBgm = true;
        }

        ffmpegRecorder = new FFmpegFrameRecorder(player.getSaveVideoPath(),
                canvasWidth, canvasHeight);

        //如果没有音轨,则设置用不上,如果有音轨,则重新设置音轨
        int sampleRate = 44100;
        // Without audio on the first source the rate stays at 44100 and no grabber is set.
        if (currentSource.getAudioTrackCount() != -1) {
            sampleRate = currentSource.getSampleRate();
            ffmpegRecorder.setAudioGrabber(currentSource.getAudioGrabber());
        }

        ffmpegRecorder.setSampleRate(sampleRate);

        //设置视频帧率
        fps = (int) (currentSource.getFrameRate() + 0.5f);
        ffmpegRecorder.setFrameRate((double) fps);

        ffmpegRecorder.setVideoBitrate(player.getIndex());

        ffmpegRecorder.setVideoQuality(resolution.crf);
        ffmpegRecorder.setAudioQuality(6.0);

        // The recorder is started here, before onEvent starts the threads that feed it.
        ffmpegRecorder.start();
    }

    private void resetFilter() {

    }

    /**
     * Queues one audio message, so the consumer records audio from the grabber, then advances
     * timestamp by one timeScale step; encodeFramesUntil repeats this until timestamp catches up.
     */
    private void resetPlayback() {
        FrameMessage msg = new FrameMessage();
        msg.type = FrameMessage.TYPE_VIDEO_AUDIO;
        try {
            frameQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        timestamp += timeScale;
    }

    /**
     * Chooses music for time currentTime in milliseconds when music parts exist. It finds the
     * music part containing that time and then the audio clip within it. On a change it seeks the
     * clip, attaches it to the current video source with the project volumes and queues a refresh.
     * A time outside every music part detaches music and rewinds the last clip.
     */
    private void switchAudioAt(long currentTime) {
        boolean handled = false;
        if (player.getMusicParts().size() > 0) {

            for (MusicPart part : player.getMusicParts()) {
                if (part.contains(currentTime)) {
                    currentTime = currentTime - part.getStartTime();
                    //now loop over the clips in this bgm
                    long totalTime = 0;
                    // Clips play back to back and the first whose cumulative end reaches the local
                    // time is chosen, e.g. lengths 5000 and 3000 at local time 6000 pick the
                    // second clip.
                    for (AudioPart audioPart : part.getAudioParts()) {
                        totalTime += audioPart.getLengthInTime();
                        if (currentTime > totalTime) {
                            continue;
                        }
                        if (sourceChanged || currentAudioPart != audioPart) {
                            if (currentAudioPart != null &&
                                    currentAudioPart != audioPart) {
                                // The clip being left is rewound to its start so it plays from
                                // there if chosen again.
                                currentAudioPart.getAudioSource().seekIfChanged(
                                        currentAudioPart.getStartTime());
                            }
                            currentAudioPart = audioPart;

                            // Offset into the clip's source is its start time plus the time
                            // elapsed since the clip began, e.g. 6000 - (8000 - 3000) puts it 1000
                            // past the start.
                            long offset = currentAudioPart.getStartTime() +
                                    Math.round(currentTime - (totalTime - currentAudioPart.getLengthInTime()));
                            currentAudioPart.getAudioSource().seekIfChanged(offset);
                            currentSource.setAudioSource(currentAudioPart.getAudioSource());
                            currentSource.setAudioVolume(player.getVideoVolume());

                            currentAudioPart.getAudioSource().setVolume(player.getMusicVolume());
                            // The refresh makes the consumer restart the source's audio with the
                            // new clip.
                            queueRefresh();
                            sourceChanged = false;
                        }
                        break;
                    }
                    handled = true;
                    break;
                }
            }
        } else if (player.getVideoVolume() != 1 &&
                (currentSource.getPlaybackSpeed() != player.getVideoVolume())) {
            currentSource.setAudioVolume(player.getVideoVolume());
            queueRefresh();
        }

        if (!handled) {
            if (currentSource.getAudioSource() != null) {
                currentSource.setAudioSource((AudioPlayer) null);
                queueRefresh();
            }

            if (currentAudioPart != null) {
                currentAudioPart.getAudioSource().seekIfChanged(currentAudioPart.getStartTime());
                currentAudioPart = null;
            }
        }
    }

    /**
     * Stores the listener, sets running and starts the producer thread and the queue consumer
     * thread, both at maximum priority.
     */
    @Override
    public void onEvent(RecorderListener listener) {
        this.listener = listener;

        running = true;
        videoThread = new Thread(new VideoEncodeTask(this),
                "VideoCodeingThread");
        videoThread.setPriority(Thread.MAX_PRIORITY);
        videoThread.start();

        audioThread = new Thread(new FrameQueueConsumer(this));
        audioThread.setPriority(Thread.MAX_PRIORITY);
        audioThread.start();

    }

    /**
     * Called before each frame; when its check sees a mismatch it applies the part's speed
     * multiple to the source and queues a refresh so the consumer restarts the source's audio.
     */
    public void syncPlaySpeed() {
        VideoPlayer source = currentPart.getVideoSource();
        if (currentPart.getPlaySpeedMultiple() != source.getAudioVolume()) {
            source.setPlaybackSpeed(currentPart.getPlaySpeedMultiple());
            queueRefresh();
        }
    }

    /**
     * The consumer answers a refresh by calling startAudio on the current source under the
     * recorder's lock; the put blocks while the queue is full, and an interruption is only
     * printed.
     */
    public void queueRefresh() {
        FrameMessage fmsg = new FrameMessage();
        fmsg.type = FrameMessage.TYPE_REFRESH;
        try {
            frameQueue.put(fmsg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the consumer thread after the finish message. It stops and drops the FFmpeg
     * recorder, then rewinds every distinct source and the first clip of each music part. If
     * running was already false, as after onFinish, the output file is deleted; otherwise the
     * listener's stop is posted 3000 ms later. running ends false either way.
     */
    public void finishRecording() {
        if (ffmpegRecorder != null) {
            ffmpegRecorder.stop();
            ffmpegRecorder = null;
        }

        if (Project.activity!=null) {
            Project.activity.logEvent("Share","recorder thread","finish");
        }

        List<VideoPlayer> sourceList = new ArrayList<VideoPlayer>();
        for (VideoPart part : player.getVideoParts()) {
            if (sourceList.indexOf(part.getVideoSource()) < 0) {
                sourceList.add(part.getVideoSource());
            }
        }
        for (VideoPlayer source : sourceList) {
            source.seekIfChanged(0);
            source.syncAudioTo(0);
        }
        if (player.getMusicPartCount() > 0) {
            for (MusicPart part : player.getMusicParts()) {
                if (part.getAudioParts() != null && part.getAudioParts().size() > 0) {
                    part.getAudioParts().get(0).getAudioSource().seekIfChanged(0l);
                }
            }
        }

        if (!running) {
            String videoPath = player.getSaveVideoPath();
            File f = new File(videoPath);
            if (f.exists()) {
                f.delete();
            }
        } else {
            if (listener != null) {
                //notify listener that the playback has ceased after reseting the players
                handler.postDelayed(new StopRecorderTask(this),3000);
            }
        }
        running = false;
    }

    /**
     * Clears running so the encoding loops stop at their next check; the finish message that
     * follows then deletes the partial output.
     */
    @Override
    public void onFinish() {
        running = false;
    }

    /**
     * Queues audio until timestamp, in milliseconds, reaches the part start plus i frames minus
     * 60, e.g. start 1000, i 10 and frameDuration 33.3 give 1273. With source audio each step
     * picks music and queues an audio message. With only music, seekAudio picks the clip and a
     * message is queued while one is active. Otherwise timestamp just advances by one frame, and a
     * non-positive frameDuration ends the loop, since adding it would never reach the limit.
     */
    private void encodeFramesUntil(long currentTimeInMillis, int i) {
        while (running &&
                timestamp / 1000l <
                        currentTimeInMillis + i * frameDuration - 60) {
            boolean hasSwitched = false;
            if (!noAudio) {
                switchAudioAt(timestamp / 1000l);
                resetPlayback();
                hasSwitched = true;
            } else if (hasBgm) {
                seekAudio(timestamp / 1000l);
                if (currentAudioPart != null) {
                    resetPlayback();
                    hasSwitched = true;
                }
            }
            if (hasSwitched) {
                continue;
            }
            if (frameDuration > 0) {
                timestamp += 1000 * frameDuration;
            } else {
                break;
            }
        }
    }

    /**
     * Called by encodeFramesUntil for sources without audio to choose the music clip for
     * currentTime in milliseconds. Normally it runs the same clip search as switchAudioAt and
     * points the recorder's sample rate and grabber at the clip. In crop mode only the first music
     * part's clip is used, looped. When nothing matches, currentAudioPart is cleared, so
     * encodeFramesUntil advances by frames instead.
     */
    public void seekAudio(long currentTime) {
        if (player.getMusicParts() != null) {
            currentTime = Math.round(currentTime);
            boolean hasSwitched = false;
            if (!player.isCropFlag()) {
                for (MusicPart part : player.getMusicParts()) {
                    if (part.contains(currentTime)) {
                        long partTime = currentTime - part.getStartTime();

                        //now loop over the clips in this bgm
                        long totalTime = 0;
                        for (AudioPart audioPart : part.getAudioParts()) {
                            totalTime += audioPart.getLengthInTime();
                            if (partTime > totalTime) {
                                continue;
                            }
                            // As in switchAudioAt, a new source takes the clip up afresh.
                            if (sourceChanged || currentAudioPart != audioPart) {
                                currentAudioPart = audioPart;
                                sourceChanged = false;
                                Log.i("MyData","nowAudioPart .."
                                );
                                long offset = currentAudioPart.getStartTime() +
                                        Math.round(partTime - (totalTime - currentAudioPart.getLengthInTime()));
                                currentAudioPart.getAudioSource().
                                        seekIfChanged(offset);
                                AudioPlayer source = currentAudioPart.getAudioSource();
                                ffmpegRecorder.setSampleRate(source.getSampleRate());
                                // The source has no sound of its own, so the recorder reads the clip.
                                ffmpegRecorder.setAudioGrabber(source.getAudioGrabber());
                                if (source.getChannelCount() != -1) {
                                    // timeScale follows the new clip unless its channel count is
                                    // -1.
                                    timeScale = source.getDuration() / source.getChannelCount();
                                }
                            }
                            hasSwitched = true;
                            break;
                        }
                    }
                }
            } else {
                MusicPart part = player.getMusicPart(0);
                if (part != null) {
                    AudioPart audioPart = part.getAudioPart();
                    if (audioPart != currentAudioPart) {
                        currentAudioPart = audioPart;
                        // Offset within the looping clip is currentTime modulo its length, e.g.
                        // length 10000 at 23000 gives 3000, and audioOffset records 20000 as the
                        // loop start.
                        long loopOffset = (int) (currentTime - (long) currentAudioPart.getLengthInTime() *
                                (int) (currentTime / currentAudioPart.getLengthInTime()));

                        currentAudioPart.getAudioSource().
                                seekIfChanged(currentAudioPart.getStartTime() + loopOffset);

                        audioOffset = currentTime - loopOffset;
                    }
                    hasSwitched = true;
                }
                // Once more than the length minus 200 ms has played since audioOffset, the clip is
                // rewound and a new loop starts, e.g. at 29900 with length 10000 and audioOffset
                // 20000.
                if (currentAudioPart != null && (currentTime - audioOffset > (currentAudioPart.getLengthInTime() - 200))) {
                    currentAudioPart.getAudioSource().seekIfChanged(currentAudioPart.getStartTime());
                    audioOffset = currentTime;
                }

            }
            if (!hasSwitched) {
                currentAudioPart = null;
            }
        }
    }

    /**
     * Composes one source frame onto the canvas-sized overlayBitmap: a black fill, an optional
     * background, then the frame rotated, scaled to fit and centred with the group and part
     * filters applied, and the overlays on top.
     */
    private void drawFrame(Bitmap cameraFrame, int index) {

        if (cameraFrame == null) {
            return;
        }
        // The overlay bitmap and its canvas are made on first use at canvas size and reused for
        // every later frame.
        if (overlayBitmap == null) {
            //初始化
            overlayBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
            canvas = new Canvas(overlayBitmap);
        }
        canvas.drawColor(0xff000000);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int screenWidth = canvas.getWidth();
        int screenHeight = canvas.getHeight();

        int displayedWidth = cameraFrame.getWidth();
        int displayedHeight = cameraFrame.getHeight();

        float destWidth = displayedWidth;
        float destHeight = displayedHeight;

        Matrix mt = new Matrix();
        // Rotation adds the source's own rotation to the part's; when the sum is not a multiple of
        // 180 the drawn width and height swap.
        int rotate = currentSource.getRotation()+currentPart.getRotate();
        boolean rotated = (rotate == 0 || rotate % 180 == 0);
        if (!rotated) {
            destWidth = displayedHeight;
            destHeight = displayedWidth;
        }
        if (rotate % 360 != 0) {
            mt.postRotate(rotate);
            //这句很关键，不平移会移除可视区域
            int r = (rotate % 360 + 360) % 360;
            mt.postTranslate((r == 90 || r == 180) ? destWidth : 0,
                    (r == 180 || r == 270) ? destHeight : 0);
        }
        // The scale fits the whole frame inside the canvas: a canvas taller than the picture
        // scales by width, otherwise by height, e.g. 1920x1080 into 720x1280 gives 0.375 and a
        // 720x405 image placed 437.5 px down.
        float screenRatio = screenHeight * 1f / screenWidth;
        float pictureRatio = destHeight * 1f / destWidth;
        float s = screenRatio > pictureRatio ? (destWidth * 1f / screenWidth)
                : (destHeight * 1f / screenHeight);
        s = 1 / s;

        mt.postScale(s,s);
        mt.postTranslate((screenWidth-destWidth*s)/2, (screenHeight-destHeight*s)/2);



        // A background is drawn only when the project's aspect differs from the source's, filling
        // the space around the fitted frame.
        if(player.getVideoScale()!=currentSource.getAspectRatio()) {
            WBImageRes background = player.getBackground();
            if (background instanceof BlurBackgroundRes) {
                BlurBackgroundRes blurb = (BlurBackgroundRes) background;
                // The blur background is rebuilt each frame from a 200 by 200 copy of the frame,
                // blurred by BitmapUtil and rotated to match the frame.
                Bitmap zoom = BitmapUtil.zoomBitmap(cameraFrame, 200, 200);
                Bitmap bb = BitmapUtil.blur(PlayerConfig.appContext, zoom, 5);
                if (zoom != null && !zoom.isRecycled()) {
                    zoom.recycle();
                }
                backgroundBitmap = bb;
                if (rotate % 360 != 0) {

                    Bitmap newbb;
                    Matrix mt2= new Matrix();
                    mt2.postRotate(rotate);
                    newbb = Bitmap.createBitmap(backgroundBitmap,
                            0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), mt2, true);
                    if (!backgroundBitmap.isRecycled()) {
                        backgroundBitmap.recycle();
                    }
                    backgroundBitmap = newbb;

                }

            } else if (background instanceof ColorBackgroundRes) {
                int color = ((ColorBackgroundRes) background).getColor();
                canvas.drawColor(color);
                backgroundBitmap=null;
            } else if (background instanceof BgShaderColorImageRes) {
                BgShaderColorImageRes drawRes = (BgShaderColorImageRes) background;
                drawRes.drawInCanvas(canvas);
                backgroundBitmap=null;
            } else {
                // An image background is copied once as a mutable ARGB_8888 bitmap and reused
                // until it is recycled.
                if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                    backgroundBitmap = background.getLocalImageBitmap().copy(Bitmap.Config.ARGB_8888, true);

                }
            }
        }
        if (backgroundBitmap != null) {
            drawBitmapFitted(canvas,backgroundBitmap);
        }

        // The group filter runs first and the part's filter on its result; the matrix then places
        // the filtered frame.
        Bitmap filterBitmap = applyFilterGroup(cameraFrame,false);
        filterBitmap = applyCurrentPartFilter(filterBitmap,false);
        canvas.drawBitmap(filterBitmap,
                mt, paint);
        drawOverlays(canvas);
    }

    /**
     * Message carried by frameQueue. type defaults to TYPE_FINISH, so a message whose type is
     * never set ends the consumer. bytes and timestamp are read only for TYPE_VIDEO, where
     * timestamp is in output-frame units.
     */
    public static class FrameMessage {
        public static final int TYPE_FINISH = 3;
        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_VIDEO_AUDIO = 2;
        public static final int TYPE_REFRESH = 4;
        public int type = TYPE_FINISH;
        public byte[] bytes;
        public double timestamp;

    }
}
