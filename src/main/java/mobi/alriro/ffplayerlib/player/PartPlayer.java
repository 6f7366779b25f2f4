/*
 * Plays a project timeline, made of consecutive video parts and background music parts, on two
 * worker threads. The video thread walks the parts in order. It decodes or pulls each frame, paces
 * frames against the wall clock, applies seeks and drives transitions between parts. The audio
 * thread follows the video clock (`currentTimeMs`), attaching the matching music part to the
 * current source and draining samples to an audio device. The threads share the frame counter
 * `level`, the clocks `currentTimeMs`, `partStartTimeMs` and `audioTimeMs`, the seek flags and
 * queue, and `previousPart`. Callers construct the player, call `prepare`, then start playback
 * through `pause` or a seek, and end with `release`; UI callbacks are posted through `handler`.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Process;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AudioDecoder;
import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Pausable;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.TransitionListener;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class PartPlayer extends Pausable {
    private List<FrameRenderer> frameListeners;
    private VideoPlayer currentSource;
    private byte[] rawFrame;
    private Bitmap frameBitmap;
    private ByteBuffer frameBuffer;
    private boolean seeking;
    private boolean prepared = false;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * player; every posted task runs there.
     */
    private Handler handler = new Handler();
    /**
     * Holds the current source's width (`getWidth`), not a format code; `getVideoFormat` returns
     * it.
     */
    private int videoFormat;
    private int videoHeight;
    /**
     * Seek targets are pushed at the front; the video thread takes only the front entry and
     * discards the rest, so the newest request wins.
     */
    private Deque<Integer> seekQueue;
    private float frameRate;
    private int sampleRate;
    private boolean useYuvFrames = true;
    /**
     * Holds the source's row stride (`getVideoStride`), which sizes the luma plane together with
     * `videoHeight`.
     */
    private int videoWidth;
    /**
     * Milliseconds per frame of the current part, taken from `getFrameWaitTime`; multiplying it by
     * `level` gives the time inside the part.
     */
    private double frameDuration;
    private byte[][] yuvPlanes;
    /**
     * Timeline time in milliseconds at which the current part begins; added to `level *
     * frameDuration` to form `currentTimeMs`.
     */
    private double partStartTimeMs;
    PlayerListener animator;
    boolean seekPending;
    /**
     * A timeline-wide frame index while a seek is pending; `seekToPendingFrame` rewrites it to a
     * frame inside the found part and then zeroes it.
     */
    private int seekFrame;
    /**
     * Set on every seek, start and `pause`; tells the audio thread to re-seek the attached music
     * to the current video time.
     */
    private boolean audioSeekNeeded;
    /**
     * The outgoing part kept alive while a head transition of the next part plays, so its decoder
     * can still supply frames.
     */
    private VideoPart previousPart;
    private ChangePartListener partListener;
    private VideoDecoder currentFfmpegSource;
    private VideoThread videoThread;
    private AudioPart currentAudioPart;
    private AudioThread audioThread;
    private boolean seekEnabled = true;
    /**
     * Playback clock in timeline milliseconds; written by the video thread and read by the audio
     * thread as its sync target.
     */
    double currentTimeMs;
    /**
     * Milliseconds of audio written so far, reset by `setLevel`; the audio thread stops writing
     * while this runs more than 300 ms ahead of `currentTimeMs`.
     */
    private double audioTimeMs;
    /**
     * Raised whenever a new video source is applied, so the audio thread re-attaches the music
     * source to it on its next pass.
     */
    private boolean needsSourceSetup;
    /**
     * Frames left before `startCountdown` calls `resume`; it is counted down only while
     * `countdownActive` is set.
     */
    private int countdownFrames;
    private boolean countdownActive;
    Project timeline;
    private boolean restartFlag = false;

    /**
     * Stores the timeline and the renderer list without copying the list, so renderers added later
     * by the caller also get frames.
     */
    public PartPlayer(Project timeline, List<FrameRenderer> frameListeners) {
        this.timeline = timeline;
        this.frameListeners = frameListeners;
        seekQueue = new LinkedList<Integer>();
    }

    /**
     * Reloads pacing for `currentPart`; `position` (the inherited sleep step) becomes the frame
     * time rounded to whole ms, e.g. 33.3 ms gives 33.
     */
    private void updateFrameTiming() {
        frameDuration = currentPart.getFrameWaitTime();
        frameRate = currentPart.getFrameRate();
        position = Math.round(frameDuration);
    }

    /**
     * Replaces both worker threads with fresh, unstarted ones. Stopping the old audio thread also
     * releases its audio device. It requires `currentSource` to be set, because it reads its path
     * and sample rate.
     */
    private void startThreads() {
        if (videoThread != null) {
            videoThread.requestStop();
            videoThread = null;
        }
        if (audioThread != null) {
            audioThread.requestStop();
            audioThread = null;
        }
        // The thread is named after the current source path, which helps tell threads apart in a
        // debugger.
        videoThread = new VideoThread();
        videoThread.setName(currentSource.getPath());
        videoThread.setPriority(Thread.MAX_PRIORITY);
        audioThread = new AudioThread();
        sampleRate = currentSource.getSampleRate();
        if (audioBufferSize == -1) {
            audioBufferSize = currentSource.getAudioSampleCount();
        }
        // The output device is opened at the source's sample rate with two channels, before the
        // thread is ever started.
        audioThread.initOutput(sampleRate, 2);
    }

    private VideoPart currentPart;
    private SurfaceTexture surfaceTexture;
    private int textureId;

    /**
     * Takes a progress value scaled by 1000, e.g. 250 on a 3000-frame timeline queues frame 750.
     * The first call of a drag switches on seek mode and calls `resume`.
     */
    public void queueSeekProgress(int seekTo) {
        if (!seeking) {
            seeking = true;
            resume();
        }
        // The result is a frame count despite the name `ms`, since it scales `getFrameLength`.
        int ms = (int) (timeline.getFrameLength() * (seekTo / 1000.0f));
        // Locked because the video thread drains the same queue from its own thread.
        synchronized (seekQueue) {
            seekQueue.addFirst(ms);
        }
    }

    /**
     * Base class for both workers: `running` becomes true once `run` begins and false after
     * `requestStop`, and the subclasses loop on it.
     */
    private class LoopThread extends Thread {
        protected boolean running = false;

        /**
         * Zero or negative durations return at once; an interrupt only ends the sleep early, after
         * printing the stack trace.
         */
        protected void sleepFor(long slp) {
            if (slp <= 0) {
                return;
            }
            try {
                Thread.sleep(slp);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            running = true;
        }

        public boolean isRunning() {
            return running;
        }
    }

    private int audioBufferSize;

    /**
     * Keeps the audio output in step with the video clock: it picks the music that covers the
     * current time, attaches it to the video source and writes decoded samples to the device.
     */
    private class AudioThread extends LoopThread {
        private Queue<Buffer> bufferQueue = new LinkedList<Buffer>();
        private AudioDevice audioOutput;
        /**
         * Timeline ms at which the current loop of the cropped music started; `feedAudio` uses it
         * to detect when the loop reaches its end.
         */
        private long audioBaseTime;

        public void initOutput(int sampleRate, int channels) {
            audioOutput = new AudioDevice(sampleRate, channels);
        }

        public AudioThread() {
        }

        /**
         * Besides ending the loop, this releases the device, so a stopped audio thread cannot be
         * reused.
         */
        @Override
        public void requestStop() {
            super.requestStop();
            if (audioOutput != null) {
                audioOutput.release();
            }
        }

        /**
         * Each pass reads the video clock, refreshes which audio is attached, then writes one
         * batch of samples. It idles in `position`-sized sleeps while the inherited `paused` flag
         * is false.
         */
        @Override
        public void run() {
            super.run();
            // The initial wait of one frame step gives the video thread time to set the clock
            // first.
            sleepFor(position);
            while (running) {
                if (!paused) {
                    sleepFor(position);
                    continue;
                }
                // A snapshot of the video clock, rounded to whole ms, used for every decision in
                // this pass.
                long seekToMS = Math.round(currentTimeMs);
                if (currentSource == null) {
                    continue;
                }
                boolean playAudio;
                // Cropped projects loop the first music part's audio; other projects map the time
                // through the list of music parts.
                if (timeline.isCropFlag()) {
                    playAudio = feedAudio(seekToMS);
                } else {
                    playAudio = syncAudioToTime(seekToMS);
                }
                // With no music covering this time, any attached music is detached, the video's
                // own volume is reapplied and the music part is rewound to its start, ready for
                // later reuse.
                if (!playAudio) {
                    if (currentSource.getAudioSource() != null) {
                        currentSource.setAudioSource((AudioPlayer) null);
                        currentSource.setAudioVolume(timeline.getVideoVolume());
                        currentSource.startAudio();
                    } else if (currentSource.getPlaybackSpeed() != timeline.getVideoVolume()) {
                        currentSource.setAudioVolume(timeline.getVideoVolume());
                        currentSource.startAudio();
                    }
                    if (currentAudioPart != null) {
                        currentAudioPart.getAudioSource().seekIfChanged(currentAudioPart.getStartTime());
                        currentAudioPart = null;
                    }
                }
                try {
                    // The flag is checked again because the lines above can take a while and
                    // playback may have been halted meanwhile.
                    if (!paused) {
                        continue;
                    }
                    if (currentPart.getPlaySpeedMultiple() != currentSource.getAudioVolume()) {
                        currentSource.setPlaybackSpeed(currentPart.getPlaySpeedMultiple());
                        currentSource.startAudio();
                    }
                    // If audio has run more than 300 ms ahead of the video clock, this pass yields
                    // for 10 ms instead of writing more samples.
                    if (audioTimeMs>seekToMS+300) {
                    	Thread.sleep(10);
                    	continue;
                    }
                    // Audio is read from the video source when it has a grabber, which presumably
                    // mixes in the attached music, so the music part's clock is advanced by the
                    // same amount; otherwise the music part is drained directly.
                    double playedMs = 0;
                    if (currentSource.getAudioGrabber() != null) {
                        playedMs = drainSource(currentSource);
                        if (currentAudioPart != null && currentAudioPart.getAudioSource() != null) {
                            currentAudioPart.getAudioSource().advanceClock(playedMs);
                        }
                    } else if (currentAudioPart != null) {
                        playedMs = drainSource(currentAudioPart.getAudioSource());
                    }
                    // The running total is compared with the video clock at the 300 ms check
                    // above, and `setLevel` resets it.
                    audioTimeMs += playedMs;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Loops music part 0 over a cropped project. On setup or after a seek, the video time is
         * reduced modulo the audio length. For example, a length of 10000 ms at 23500 ms gives
         * 3500, so audio seeks to start+3500 and `audioBaseTime` becomes 20000. Returns true only
         * when that music part has audio.
         */
        private boolean feedAudio(long seekToMS) {
            MusicPart music = timeline.getMusicPart(0);
            boolean source = false;
            if (music != null) {
                AudioPart aPart = music.getAudioPart();
                if (aPart != null) {
                    // Re-seeking happens only after a source change or a seek; otherwise the music
                    // keeps playing on its own.
                    if (needsSourceSetup || audioSeekNeeded) {
                        currentAudioPart = aPart;
                        double len = currentAudioPart.getLengthInTime();
                        // The integer division drops the completed loops: `(int)(23500/10000.0)`
                        // is 2, and 23500 - 10000*2 leaves 3500.
                        long withinPart = (int) (seekToMS - (long) len * (int) (seekToMS / len));
                        long seekTo = currentAudioPart.getStartTime() + withinPart;

                        currentAudioPart.getAudioSource().seekIfChanged(seekTo);
                        currentSource.setAudioSource(currentAudioPart.getAudioSource());
                        currentSource.setAudioVolume(timeline.getVideoVolume());
                        currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                        currentSource.startAudio();
                        audioSeekNeeded = false;
                        needsSourceSetup = false;
                        audioBaseTime = seekToMS - withinPart;
                    }
                    // Volumes are re-sent when either current value differs from the timeline
                    // setting, so volume changes take effect without a seek.
                    if (currentAudioPart != null
                            && (currentSource.getPlaybackSpeed() != timeline.getVideoVolume()
                            || currentAudioPart.getAudioSource().getPlaybackSpeed() != timeline.getMusicVolume())) {
                        currentSource.setAudioVolume(timeline.getVideoVolume());
                        currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                        currentSource.startAudio();
                    }
                    source = true;
                }
                // Rewinds the music 200 ms before the loop would run out. With a 10000 ms part and
                // a base of 20000, video time 29900 gives 9900 > 9800, so audio restarts and the
                // base moves to 29900.
                if (currentAudioPart != null) {
                    long alen = seekToMS - audioBaseTime;
                    if (alen > currentAudioPart.getLengthInTime()-200) {
                        currentAudioPart.getAudioSource().seekIfChanged(currentAudioPart.getStartTime());
                        audioBaseTime = seekToMS;
                    }
                }
            }
            return source;
        }

        /**
         * Writes 1024-sample reads until the source returns null or `getPosition` reports 3, 1 or
         * -1, and returns the total ms written. Each read adds the buffered count times
         * 1e6/sampleRate µs, divided by 1e3. At 44100 Hz and 1024 samples that is about 23.2 ms.
         */
        private double drainSource(AudioDecoder src) {
            double audioTimeMs = 0.0;
            while (true) {
                byte[] audio = src.readAudioSamples(1024);
                if (audio == null) {
                    break;
                }
                audioOutput.write(audio);

                double frames = src.getBufferedCount();
                // Despite the name, this is microseconds per sample; the division by 1e3 below
                // turns it into milliseconds.
                double frameDurationInSeconds = 1e6 / src.getSampleRate();
                audioTimeMs += frameDurationInSeconds * frames / 1e3;

                int status = src.getPosition();
                if (status == 3 || status == 1 || status == -1) {
                    break;
                }
            }
            return audioTimeMs;
        }


        /**
         * Finds the music part whose range holds the time, then walks its audio parts, adding up
         * their lengths until the offset fits. With lengths 4000 and 6000 and offset 5500, the
         * second part is chosen at 5500-(10000-6000)=1500 ms. Returns true whenever some music
         * part covers the time, even when no audio part matched.
         */
        private boolean syncAudioToTime(long seekToMS) {
            long totalAudioMs;
            for (MusicPart music : timeline.getMusicParts()) {
                if (music == null) {
                    continue;
                }
                if (music.contains(seekToMS)) {
                    long offset = seekToMS - music.getStartTime();

                    totalAudioMs = 0;
                    // Locked on the music part's list, so code adding or removing audio parts
                    // elsewhere must hold the same lock.
                    synchronized (music.getAudioParts()) {
                        for (AudioPart part : music.getAudioParts()) {
                            if (part == null) {
                                continue;
                            }
                            totalAudioMs += part.getLengthInTime();
                            if (offset <= totalAudioMs) {
                                // A new audio part, or a freshly applied video source, needs a
                                // full attach: seek, volume, attach and restart audio.
                                if (needsSourceSetup || currentAudioPart != part) {
                                    currentAudioPart = part;
                                    long asSeek = currentAudioPart.getStartTime() + Math.round(
                                            offset - (totalAudioMs - currentAudioPart.getLengthInTime()));
                                    // Image sources seek only when the position changed, while
                                    // other sources always seek, which restarts decoding at the
                                    // exact point.
                                    if (currentSource instanceof ImageSource) {
                                        currentAudioPart.getAudioSource().seekIfChanged(asSeek);
                                    } else {
                                        currentAudioPart.getAudioSource().seekTo(asSeek);
                                    }

                                    currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                                    currentSource.setAudioSource(currentAudioPart.getAudioSource());
                                    currentSource.setAudioVolume(timeline.getVideoVolume());
                                    currentSource.startAudio();
                                    needsSourceSetup = false;
                                    audioSeekNeeded = false;
                                    return true;
                                } else if (audioSeekNeeded) {
                                    long partSeekTo = currentAudioPart.getStartTime() + Math.round(
                                            offset - (totalAudioMs - currentAudioPart.getLengthInTime()));
                                    boolean didChange = currentAudioPart.getAudioSource()
                                            .seekIfChanged(partSeekTo);
                                    if (currentAudioPart.getAudioSource().getPlaybackSpeed() != timeline.getMusicVolume()) {
                                        currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                                        didChange = true;
                                    }
                                    if (didChange) {
                                        currentSource.startAudio();
                                    }
                                    audioSeekNeeded = false;
                                }
                                if (currentSource.getPlaybackSpeed() != timeline.getVideoVolume() || currentAudioPart.getAudioSource().getPlaybackSpeed() != timeline.getMusicVolume()) {
                                    currentSource.setAudioVolume(timeline.getVideoVolume());
                                    currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                                    currentSource.startAudio();
                                }
                                return true;
                            }

                        }
                    }
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Plays the timeline frame by frame. An outer loop walks the parts and an inner loop plays
     * frames of one part, serving drag seeks, pending seeks, transitions, animators and pacing. It
     * posts start, progress, time and stop tasks to `handler`.
     */
    class VideoThread extends LoopThread {
        final PartPlayer partPlayer = PartPlayer.this;
        /**
         * Wall time at which pacing for the current run of frames began; set again whenever
         * `level` jumps, so stale timing never triggers frame skipping.
         */
        private long lastFrameTime = 0;

        /**
         * Media time in ms played since `lastFrameTime`; the gap between wall time and this value
         * is the pacing error.
         */
        private double lagMs = 0;

        private VideoThread() {
        }

        /**
         * Serves a `requestSeek`. It finds the part holding the global frame `seekFrame`, switches
         * source or restarts the decoder, notifies the listener, seeks inside the part and sets
         * the clock. Returns the part index for the outer loop, or 0 if no part matched.
         */
        protected int seekToPendingFrame() {
            seekPending = false;
            audioSeekNeeded = true;
            partStartTimeMs = 0;
            VideoPart element;
            int breakAt = 0;
            int totalFrames = 0;
            // With frame lengths 100 and 50, seekFrame 120 misses part 0 and adds 100 frames plus
            // its length in time. Part 1 then gets withinPart 20, checked as its start index plus
            // 20.
            for (int part = 0; part < timeline.getVideoPartCount(); ++part) {
                element = timeline.getVideoPart(part);
                int withinPart = seekFrame - totalFrames;
                int seekPart = element.getStartFrameIndex() + withinPart;
                if (!element.contains(seekPart)) {
                    totalFrames += element.getFrameLength();
                    partStartTimeMs += element.getLengthInTime();
                    continue;
                }
                breakAt = part;
                currentPart = element;
                // Any transition still running is closed first, because the jump leaves the parts
                // it joined.
                finishTransition();
                VideoPlayer nextSource = element.getVideoSource();
                // The decoder restarts on the surface even when the source is unchanged, if a
                // different decoder last held the surface.
                if (currentSource != nextSource) {
                    applySource(nextSource);
                } else if (nextSource instanceof VideoDecoder && currentFfmpegSource != nextSource) {
                    if (currentFfmpegSource != null) {
                        currentFfmpegSource.stopCodec();
                    }
                    currentFfmpegSource = (VideoDecoder) currentSource;
                    ((VideoDecoder) currentSource).startDecoder(surfaceTexture, textureId);
                }
                seekFrame = withinPart;
                if (partListener != null) {
                    VideoPart prev = null;
                    if (part != 0) {
                        prev = timeline.getVideoPart(part - 1);
                    }
                    partListener.onChange(prev, currentPart);
                }
                break;
            }
            // Timing must be reloaded before `setLevel`, because the clock below uses the new
            // part's frame time.
            updateFrameTiming();
            setLevel(seekFrame);
            seekFrame = 0;
            // For example, frame 20 at 40 ms per frame in a part starting at 4000 ms sets the
            // clock to 4800.
            currentTimeMs = level * frameDuration + partStartTimeMs;
            sleepFor(position);
            return breakAt;
        }

        protected void finishTransition() {
            if (previousPart != null && partListener instanceof TransitionListener) {
                TransitionListener transitionListener = (TransitionListener) partListener;
                if (transitionListener != null) {
                    transitionListener.endTransition(previousPart.getEndTransition());
                }
                VideoPlayer prevSource = previousPart.getVideoSource();
                if (prevSource instanceof VideoDecoder) {
                    ((VideoDecoder) prevSource).stopCodec();
                }
                previousPart = null;
            }
        }

        @Override
        public void run() {
            // Runs at urgent-display priority so frame pacing is less affected by other app
            // threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            super.run();
            if (timeline == null) {
                return;
            }
            handler.post(new PlayerStartTask(this));
            int part, i;
            audioSeekNeeded = true;
            level = 0;
            currentTimeMs = 0;
            partStartTimeMs = 0;
            audioTimeMs = 0;
            // The audio thread is started from here, once, and a failed start is only printed.
            if (audioThread != null && !audioThread.isRunning()) {
                try {
                    audioThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Iterates parts while running. Seek handlers assign `part` directly, and the
            // transition branch subtracts 2; after `++part` that steps back one part, and values
            // below 0 are clamped.
            for (part = 0; running && part < timeline.getVideoPartCount(); ++part) {
                VideoPart lastPart = currentPart;

                if (part < 0) {
                    part = 0;
                }
                currentPart = timeline.getVideoPart(part);
                VideoPart prev = null;
                if (part > 0) {
                    prev = timeline.getVideoPart(part - 1);
                    // Entering a part with a head transition and no transition already open keeps
                    // the previous part alive and starts the previous part's end transition on the
                    // listener.
                    if (currentPart.getHeadTransition() != null && previousPart == null) {
                        previousPart = prev;
                        VideoTransition trans = previousPart.getEndTransition();
                        if (trans != null && partListener instanceof TransitionListener) {
                            ((TransitionListener) partListener).startTransition(trans, previousPart);
                        }
                    }
                }
                // Consecutive parts from the same source keep the decoder. If the new part's start
                // is more than 5 frames away from where the last part ended, it seeks to the
                // start; otherwise only the pacing reference is reset. For example, an end of 300
                // and a start of 302 give a gap of -2, so there is no seek.
                if (currentSource != currentPart.getVideoSource()) {
                    applySource(currentPart.getVideoSource());
                } else {
                    int frameGap = lastPart.getEndFrameIndex() - currentPart.getStartFrameIndex();

                    if (Math.abs(frameGap) > 5) {
                        setLevel(0);
                    } else if (videoThread != null) {
                        videoThread.lastFrameTime = System.currentTimeMillis();
                        videoThread.lagMs = 0;
                    }
                }
                updateFrameTiming();
                if (partListener != null) {
                    partListener.onChange(prev, currentPart);
                }
                lastFrameTime = System.currentTimeMillis();

                level = 0;
                // Parsed as (running and frames remain) or (seeking). During a drag the loop
                // therefore keeps serving seeks even after the part's frames are used up.
                while (running && level < currentPart.getFrameLength() || seekEnabled && seeking) {
                    // Drag seeking: take the newest queued frame, locate its part, seek the
                    // source, show that frame at once and report the time, without advancing
                    // playback.
                    if (seekEnabled && seeking) {
                        boolean hasSeek = true;
                        int seekTo = 0;
                        synchronized (seekQueue) {
                            if (!seekQueue.isEmpty()) {
                                seekTo = seekQueue.removeFirst();
                                hasSeek = true;
                                if (!seekQueue.isEmpty()) {
                                    seekQueue.clear();
                                }
                            } else {
                                hasSeek = false;
                            }
                        }
                        if (hasSeek) {
                            seekPending = true;
                            seekFrame = seekTo;
                            partStartTimeMs = 0;
                            VideoPart element;
                            i = 0;
                            int totalFrames = 0;
                            // Unlike `seekToPendingFrame`, the last part's length is never added,
                            // so a frame past the end does not push `partStartTimeMs` beyond the
                            // last part's start.
                            for (; i < timeline.getVideoPartCount(); ++i) {
                                element = timeline.getVideoPart(i);
                                int withinPart = seekFrame - totalFrames;
                                int seekPart = element.getStartFrameIndex() + withinPart;
                                if (!element.contains(seekPart)) {
                                    if (i != timeline.getVideoPartCount() - 1) {
                                        totalFrames += element.getFrameLength();
                                        partStartTimeMs += element.getLengthInTime();
                                    }
                                    continue;
                                }
                                currentPart = element;
                                finishTransition();
                                if (currentSource != currentPart.getVideoSource()) {
                                    changeSource(currentPart.getVideoSource());
                                }
                                updateFrameTiming();
                                if (partListener != null) {
                                    partListener.onChange(i != 0 ? timeline.getVideoPart(i - 1) : null,
                                            currentPart);
                                }
                                part = i;
                                seekTo = withinPart;
                                break;
                            }
                            if (!running) {
                                return;
                            }
                            // The source is positioned at the part's start index plus the offset
                            // inside the part.
                            currentSource.seekIfChanged(currentPart.getStartFrameIndex() + seekTo);
                            level = seekTo;
                            currentTimeMs = level * frameDuration + partStartTimeMs;
                            // Pulls the frame at the new position into the shared planes and
                            // delivers it, so the view follows the drag even while not playing.
                            if (yuvPlanes != null && yuvPlanes[0] != null
                                    && yuvPlanes[1] != null && yuvPlanes[2] != null) {
                                currentSource.pushFrames(yuvPlanes);
                                deliverYuv(yuvPlanes);
                            }
                            if (animator != null) {
                                handler.post(new PlayerTimeTask(this));
                            }
                        }
                        // One frame step per pass, so dragging refreshes at about the frame rate
                        // and does not busy-loop.
                        sleepFor(position);
                        continue;
                    }
                    // While the inherited `paused` flag is false, the thread idles and keeps
                    // resetting the pacing reference, so it does not try to catch up when play
                    // continues.
                    if (!paused) {
                        sleepFor(position);
                        lastFrameTime = System.currentTimeMillis();
                        lagMs = 0;
                        continue;
                    }
                    // A pending seek moves the outer loop to the found part; playback continues
                    // from the new `level` there.
                    if (seekPending) {
                        part = seekToPendingFrame();
                        continue;
                    }
                    if (!running) {
                        return;
                    }
                    long startedAt = System.currentTimeMillis();
                    if (!paused) {
                        continue;
                    }
                    // A true result means a seek back was queued so the transition can start from
                    // the previous part. Leaving the inner loop lets the outer loop step back one
                    // part.
                    if (handleTransition()) {
                        part -= 2;
                        break;
                    }
                    // Animated parts get the time inside the part in ms before the frame is drawn,
                    // and `animator` must be set when any part uses animators.
                    if (currentPart != null && currentPart.isUseAnimators()) {
                        currentPart.setCurrentPlayTime((long) (level * frameDuration));
                        animator.updatePartAnims(currentPart);
                    }
                    boolean playedFrame = renderFrame(currentSource);
                    currentTimeMs = level * frameDuration + partStartTimeMs;
                    if(6<=level&&level<=12&&restartFlag){
                        restartFlag = false;
                        PartPlayer.this.resume();
                    }
                    // A played frame posts progress with the time inside the part, before `level`
                    // advances; otherwise the source is re-seeked to the next frame.
                    if (playedFrame) {
                        final int partx = part;
                        handler.post(new PlayerPartProgressTask(this, partx, level * frameDuration));
                        level++;
                    } else {
                        level++;
                        setLevel(level);
                    }

                    // Pacing. `sleepTime` is what remains of the frame budget after rendering.
                    // `delay` is how far wall time is ahead of played media time. Small delays
                    // shorten the sleep, delays over a frame skip frames, and negative delays
                    // lengthen the sleep.
                    if (playedFrame) {
                        lagMs += frameDuration;
                        // With `position` 40 and rendering that took 10 ms, the result is 30.
                        long sleepTime = position - System.currentTimeMillis();
                        sleepTime += startedAt;
                        if (sleepTime < 0) {
                            sleepTime = 0;
                        }

                        long delay = System.currentTimeMillis() - lastFrameTime - (long) lagMs;
                        if (delay > 0 && delay <= frameDuration) {
                            sleepTime -= delay;
                            if (sleepTime < 0) {
                                sleepTime = 0;
                            }
                        } else if (delay > frameDuration) {
                            // Drops enough frames to catch up: a delay of 100 ms at 40 ms per
                            // frame gives round(2.5)=3 frames skipped, and there is no sleep.
                            int skip = Math.round((float) (delay / frameDuration)); // 丢弃多少帧
                            for (int i1=0;i1<skip;i1++) {
                                currentSource.nextFrame();
                                lagMs+=frameDuration;
                                level++;
                            }
                            sleepTime = 0;
                        } else if (delay < 0) {
                            sleepTime += Math.abs(delay);
                        }

                        if (sleepTime != 0) {
                            sleepFor(sleepTime);
                        }
                    }
                    // Counts only passes that reach this point. Starting from 5, the sixth pass
                    // drops below 0 and calls `resume`.
                    if (countdownActive) {
                        --countdownFrames;
                        if (countdownFrames < 0) {
                            countdownActive = false;
                            PartPlayer.this.resume();
                        }
                    }
                }
                // Moves the part's start time forward by the finished part's length before the
                // next part begins.
                partStartTimeMs += currentPart.getLengthInTime();
            }

            // The stop task is posted with a 200 ms delay. Clearing both flags ends the audio loop
            // as well, without releasing its device.
            handler.postDelayed(new PlayerStopTask(this), 200);
            running = false;
            if (audioThread != null) {
                audioThread.running = false;
            }
        }

    }

    /**
     * Stops the outgoing part's decoder unless it is the decoder still in use, and always clears
     * `previousPart`.
     */
    private void releasePreviousPart() {
        if (previousPart != null) {
            VideoPlayer src = previousPart.getVideoSource();
            if (currentSource != src) {
                if (src instanceof VideoDecoder) {
                    ((VideoDecoder) src).stopCodec();
                }
            }
        }
        previousPart = null;
    }

    /**
     * Handles the current part's head transition, where `millisToEnd` is actually the time elapsed
     * in the part. Within the transition window with no previous part held, it queues a seek to
     * 100 ms before this part and returns true. With a previous part held, it decodes that part's
     * source and advances the transition. After the window it ends the transition.
     */
    private boolean handleTransition() {
        VideoTransition transition = currentPart.getHeadTransition();
        TransitionListener transitionListener = null;
        if (partListener instanceof TransitionListener) {
            transitionListener = (TransitionListener) partListener;
        }
        long millisToEnd = Math.round(level * currentPart.getFrameWaitTime());

        if (transition != null) {
            // With a 500 ms transition at 40 ms per frame, frames 0 to 12 (up to 480 ms) are
            // inside the window, and frame 13 (520 ms) ends it.
            if (millisToEnd < transition.getDuration()) {
                if (previousPart == null) {
                    // `currentTimeMs - millisToEnd` is this part's start time on the timeline, so
                    // the seek lands 100 ms into the previous part.
                    seekToTime((long) (currentTimeMs - millisToEnd - 100));
                    return true;
                } else {
                    // The outgoing decoder is advanced to the frame index based on the current
                    // part's start, so both pictures exist for the listener to blend.
                    VideoPlayer prevSource = previousPart.getVideoSource();
                    if (prevSource instanceof VideoDecoder) {
                        ((VideoDecoder) prevSource).decodeFrame(currentPart.getStartFrameIndex() + level);
                    }
                    if (transitionListener != null) {
                        transitionListener.playTransition((long) (level * currentPart.getFrameWaitTime()));
                    }
                }
            } else if (previousPart != null) {
                if (transitionListener != null) {
                    transitionListener.endTransition(transition);
                }
                releasePreviousPart();
            }
        }
        return false;
    }

    /**
     * Height of the current source, or 0 when no source is set.
     */
    public int getVideoHeight() {
        return currentSource != null ? currentSource.getHeight() : 0;
    }

    /**
     * Formats the timeline's total duration, not the current position.
     */
    public String getTimeText() {
        return timeline.formatTime(timeline.getDuration());
    }

    /**
     * Frame index inside the current part, not across the timeline.
     */
    public int getCurrentFrame() {
        return level;
    }

    public VideoPart getCurrentPart() {
        return currentPart;
    }

    public VideoPlayer getCurrentSource() {
        return currentSource;
    }

    /**
     * Returns the current source's width, or 0 when no source is set.
     */
    public int getVideoFormat() {
        return currentSource != null ? currentSource.getWidth() : 0;
    }

    public byte[][] getYuvPlanes() {
        return yuvPlanes;
    }

    /**
     * Returns the inherited `active` flag, which `setLooping` writes.
     */
    public boolean isLooping() {
        return active;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isSeeking() {
        return seeking;
    }

    /**
     * Queues a seek to the start; the video thread then calls `resume` six played passes later.
     */
    public void startCountdown() {
        seekToProgress(0);
        countdownFrames = 5;
        countdownActive = true;
    }

    /**
     * Reapplies the surface, which also switches to the first part's source and resets its
     * position.
     */
    public void resetToFirstPart() {
        currentPart = timeline.getVideoPart(0);
        if (currentPart != null) {
            setSurfaceTexture(textureId, surfaceTexture);
        }
    }

    /**
     * Same as `queueSeekProgress`, but the argument is already a timeline frame index.
     */
    public void queueSeekFrame(int seekTo) {
        if (!seeking) {
            seeking = true;
            resume();
        }
        int ms = seekTo;
        synchronized (seekQueue) {
            seekQueue.addFirst(ms);
        }
    }

    /**
     * Stores the render target and, if a part is selected, reapplies its source on the new
     * surface.
     */
    public void setSurfaceTexture(int textureId, SurfaceTexture surfaceTexture) {
        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
        if (currentPart != null) {
            applySource(currentPart.getVideoSource());
        }
    }

    /**
     * Only records the new target; a decoder already running keeps its old surface until a source
     * is applied again.
     */
    public synchronized void updateSurface(int textureId, SurfaceTexture surfaceTexture) {
        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Moves the current part's source onto a new surface while keeping the frame position. The
     * current frame is pushed to every renderer at once, so the view is not blank.
     */
    public void configureSurface(int textureId, SurfaceTexture surfaceTexture) {
        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
        if (currentPart != null) {
            // Stops only decoders; image sources stay as they are, unlike in `applySource`.
            if (currentSource != null && currentSource instanceof VideoDecoder) {
                ((VideoDecoder) currentSource).stopCodec();
            }
            currentSource = currentPart.getVideoSource();
            if (currentSource instanceof VideoDecoder) {
                currentFfmpegSource = (VideoDecoder) currentSource;
                ((VideoDecoder) currentSource).startDecoder(surfaceTexture, textureId);
            }
            videoFormat = currentSource.getWidth();
            videoHeight = currentSource.getHeight();
            videoWidth = currentSource.getVideoStride();
            // Planar layout: a full luma plane of stride × height and two quarter-size chroma
            // planes. For 1280×720 that is 921600 bytes plus two of 230400.
            yuvPlanes = new byte[3][];
            int ySize = videoWidth * videoHeight;
            yuvPlanes[0] = new byte[ySize];
            float quarterSize = ySize / 4.0f;
            yuvPlanes[1] = new byte[Math.round(quarterSize)];
            yuvPlanes[2] = new byte[Math.round(quarterSize)];
            needsSourceSetup = true;
            // Re-seeks the new decoder to the frame already shown, instead of going back to 0.
            setLevel(level);
            currentSource.pushFrames(yuvPlanes);
            ByteBuffer[] planes = new ByteBuffer[3];
            planes[0] = ByteBuffer.wrap(yuvPlanes[0]);
            planes[1] = ByteBuffer.wrap(yuvPlanes[1]);
            planes[2] = ByteBuffer.wrap(yuvPlanes[2]);
            for (FrameRenderer frameRenderer : frameListeners) {
                frameRenderer.updateFrame(planes, videoWidth, videoFormat, videoHeight);
            }
        }
    }

    /**
     * Does nothing before `prepare`, because the threads it stops exist only after it. The stopped
     * threads cannot restart; `pause` or a seek must create new ones.
     */
    @Override
    public void stop() {
        if (!prepared) {
            return;
        }
        super.stop();
        videoThread.requestStop();
        audioThread.requestStop();
        if (currentSource != null) {
            currentSource.resetPlayback();
        }
    }

    /**
     * Same steps as `applySource`, without the lock; used when a drag seek crosses into a part
     * with another source.
     */
    private void changeSource(VideoPlayer src) {
        if (currentSource != null) {
            // Without hardware size support, the old source is always stopped. With it, the old
            // source is stopped only when no transition holds it as `previousPart`.
            if (!timeline.isHardwareSizeSupported()) {
                if (currentSource instanceof VideoDecoder) {
                    ((VideoDecoder) currentSource).stopCodec();
                } else if (currentSource instanceof ImageSource) {
                    currentSource.release();
                }
                seekWithinPart(0);
            } else {
                if (previousPart == null) {
                    if (currentSource instanceof VideoDecoder) {
                        ((VideoDecoder) currentSource).stopCodec();
                    } else if (currentSource instanceof ImageSource) {
                        currentSource.release();
                    }
                    seekWithinPart(0);
                }
            }
        }
        // The decoder starts on the stored surface, so `setSurfaceTexture` or `prepare` must have
        // run before any source change.
        currentSource = src;
        if (currentSource instanceof VideoDecoder) {
            currentFfmpegSource = (VideoDecoder) currentSource;
            ((VideoDecoder) currentSource).startDecoder(surfaceTexture, textureId);
        }
        setLevel(0);
        videoFormat = currentSource.getWidth();
        videoHeight = currentSource.getHeight();
        videoWidth = currentSource.getVideoStride();
        yuvPlanes = new byte[3][];
        int ySize = videoWidth * videoHeight;
        yuvPlanes[0] = new byte[ySize];
        float quarterSize = ySize / 4.0f;
        yuvPlanes[1] = new byte[Math.round(quarterSize)];
        yuvPlanes[2] = new byte[Math.round(quarterSize)];
        needsSourceSetup = true;
    }

    /**
     * Drops the frame buffers, recycling the bitmap first. `yuvPlanes` becomes null, so the YUV
     * paths skip delivery until a source is applied again.
     */
    public void releaseBuffers() {
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        rawFrame = null;
        yuvPlanes = null;
        frameBuffer = null;
    }

    public VideoPart getPreviousPart() {
        return previousPart;
    }

    /**
     * Selects the first part, applies its source on the surface and builds both threads. It marks
     * the player prepared and, when looping, calls `pause`, which starts the video thread. With an
     * empty timeline nothing happens and the player stays unprepared.
     */
    public void prepare(int textureId, SurfaceTexture surfaceTexture) {
        currentPart = timeline.getVideoPart(0);
        if (currentPart != null) {
            // Call applySource with the current videoSource
            setSurfaceTexture(textureId, surfaceTexture);
            startThreads();
            prepared = true;
            if (isLooping()) {
                pause();
            }
        }
    }

    /**
     * Progress is scaled by 1000, as in `queueSeekProgress`, but goes through a single pending
     * seek rather than the drag queue; it is ignored before the threads exist.
     */
    public void seekToProgress(int seekTo) {
        if (timeline == null || videoThread == null) {
            return;
        }
        int ms = (int) (timeline.getFrameLength() * (seekTo / 1000.0f));
        requestSeek(ms);
    }

    /**
     * Hands the same bitmap to every renderer; returns false only for null.
     */
    private boolean deliverBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        if (frameListeners != null) {
            for (FrameRenderer frameRenderer : frameListeners) {
                frameRenderer.showBitmap(bitmap);
            }
        }
        return true;
    }

    /**
     * Renderers get wrapped buffers over the shared plane arrays, so their contents change with
     * the next pushed frame. It returns true even when nothing is delivered.
     */
    private boolean deliverYuv(byte[][] yuvPlanes) {
        if (frameListeners == null || yuvPlanes == null || yuvPlanes[0] == null || yuvPlanes[1] == null
                || yuvPlanes[2] == null) {
            return true;
        }
        // Locks the plane array passed in; the arrays themselves are not copied.
        synchronized (yuvPlanes) {
            ByteBuffer[] planes = new ByteBuffer[3];
            planes[0] = ByteBuffer.wrap(yuvPlanes[0]);
            planes[1] = ByteBuffer.wrap(yuvPlanes[1]);
            planes[2] = ByteBuffer.wrap(yuvPlanes[2]);
            for (FrameRenderer frameRenderer : frameListeners) {
                frameRenderer.updateFrame(planes, videoWidth, videoFormat, videoHeight);
            }
        }
        return true;
    }

    /**
     * Pull the next frame from the video player and hand it to the frame listeners
     *
     * @param currentSource the source to read the frame from
     * @return whether the frame was delivered
     */
    private synchronized boolean renderFrame(VideoPlayer currentSource) {
        // A decoder draws straight to the surface texture and renderers only get a refresh
        // request. Other sources fill the YUV planes, or a raw buffer copied into a bitmap when
        // YUV frames are off.
        boolean displayedFrame = true;
        if (currentSource instanceof VideoDecoder) {
            ((VideoDecoder) currentSource).decodeFrame(currentPart.getStartFrameIndex() + level);
            for (FrameRenderer frameRenderer : frameListeners) {
                frameRenderer.requestRefresh();
            }
        } else if (useYuvFrames) {
            if (yuvPlanes != null) {
                if (yuvPlanes[0] != null && yuvPlanes[1] != null && yuvPlanes[2] != null) {
                    currentSource.pushFrames(yuvPlanes);
                    displayedFrame = deliverYuv(yuvPlanes);
                }
            }
        } else {
            if (rawFrame != null) {
                currentSource.pushFrame(rawFrame);
                frameBuffer = ByteBuffer.wrap(rawFrame);
            }
            if (frameBitmap != null) {
                synchronized (frameBitmap) {
                    // A recycled bitmap is recreated at the source size in RGB_565 before the
                    // copy, because copying into a recycled bitmap is not allowed.
                    if (frameBitmap.isRecycled()) {
                        frameBitmap = Bitmap.createBitmap(videoFormat, videoHeight, Bitmap.Config.RGB_565);
                    }
                    frameBitmap.copyPixelsFromBuffer(frameBuffer);
                    displayedFrame = deliverBitmap(frameBitmap);
                }
            }
        }
        return displayedFrame;
    }

    /**
     * Makes `src` the current source. It may stop the old one, starts a decoder on the stored
     * surface, resets the frame to 0 and sizes new YUV planes from the stride and height.
     * Synchronized with `renderFrame`, so the planes are not replaced in the middle of a frame.
     */
    private synchronized void applySource(VideoPlayer src) {
        if (currentSource != null) {
            if (!timeline.isHardwareSizeSupported()) {
                if (currentSource instanceof VideoDecoder) {
                    ((VideoDecoder) currentSource).stopCodec();
                } else if (currentSource instanceof ImageSource) {
                    currentSource.release();
                }
                seekWithinPart(0);
            } else {
                // During a transition the old decoder is left running, because `handleTransition`
                // still decodes frames from it.
                if (previousPart == null) {
                    if (currentSource instanceof VideoDecoder) {
                        ((VideoDecoder) currentSource).stopCodec();
                    } else if (currentSource instanceof ImageSource) {
                        currentSource.release();
                    }
                    seekWithinPart(0);
                }
            }
        }
        currentSource = src;
        if (currentSource instanceof VideoDecoder) {
            currentFfmpegSource = (VideoDecoder) currentSource;
            ((VideoDecoder) currentSource).startDecoder(surfaceTexture, textureId);
        }
        setLevel(0);
        videoFormat = currentSource.getWidth();
        videoHeight = currentSource.getHeight();
        videoWidth = currentSource.getVideoStride();
        yuvPlanes = new byte[3][];
        int ySize = videoWidth * videoHeight;
        yuvPlanes[0] = new byte[ySize];
        float quarterSize = ySize / 4.0f;
        yuvPlanes[1] = new byte[Math.round(quarterSize)];
        yuvPlanes[2] = new byte[Math.round(quarterSize)];
        needsSourceSetup = true;
    }

    /**
     * Despite its name, after the inherited bookkeeping this is where playback is set going. A
     * running thread gets a fresh pacing reference and a resume task; a thread not yet running is
     * started, and a finished one is recreated first. Drag seeking also ends here and its queue is
     * cleared.
     */
    @Override
    public void pause() {
        if (!prepared) {
            return;
        }
        super.pause();
        // Either resume the thread or start it up
        if (videoThread != null && videoThread.running) {
            videoThread.lastFrameTime = System.currentTimeMillis();
            handler.post(new PlayerResumeTask(this));
        } else if (videoThread != null && !videoThread.isRunning()) {
            // A thread that has finished cannot be started again, so new thread objects are built
            // first.
            if (videoThread.getState() == Thread.State.TERMINATED) {
                startThreads();
            }
            try {
                videoThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
        // Forces the audio thread to re-seek the music to the current video time.
        audioSeekNeeded = true;
        if (seeking) {
            seeking = false;
            synchronized (seekQueue) {
                seekQueue.clear();
            }
        }
    }

    /**
     * Moves to frame `level` of the current part: seeks the decoder and the source, resets pacing,
     * syncs the source's audio and recomputes `audioTimeMs` from the lengths of earlier parts.
     * With parts of 4000 and 6000 ms, frame 50 of the second part at 40 ms per frame gives 6000.
     */
    @Override
    public void setLevel(int level) {
        if (currentSource == null) {
            return;
        }
        // Does nothing while no source is set, so `level` is also left unchanged then.
        super.setLevel(level);
        int playFrame = currentPart.getStartFrameIndex() + level;
        if (currentSource instanceof VideoDecoder) {
            ((VideoDecoder) currentSource).seekToFrame(playFrame, true);
        }
        currentSource.seekIfChanged(playFrame);
        if (videoThread != null) {
            videoThread.lastFrameTime = System.currentTimeMillis();
            videoThread.lagMs = 0;
        }
        if (currentSource.isAudioEnabled()) {
            currentSource.syncAudioTo(playFrame);
        }
        double currentMS = 0;
        for (VideoPart part : timeline.getVideoParts()) {
            if (part == currentPart) {
                break;
            }
            currentMS += part.getLengthInTime();
        }
        // If `currentPart` is not in the timeline's list, the sum covers all parts.
        audioTimeMs = currentMS + (level * currentPart.getFrameWaitTime());
    }

    /**
     * Records a frame index for the video thread to serve via `seekToPendingFrame`. A stopped
     * thread is rebuilt and started first; the call is ignored before `prepare`.
     */
    public void requestSeek(int ms) {
        if (timeline == null || videoThread == null) {
            return;
        }
        if (!videoThread.running) {
            startThreads();
            videoThread.start();
        }

        seekFrame = ms;
        seekPending = true;
    }

    /**
     * Like `setLevel`, but it passes false to the decoder seek and leaves `audioTimeMs` unchanged.
     */
    public void seekWithinPart(int partFrame) {
        if (currentSource == null) {
            return;
        }
        super.setLevel(partFrame);
        int playFrame = partFrame + currentPart.getStartFrameIndex();
        if (currentSource instanceof VideoDecoder) {
            ((VideoDecoder) currentSource).seekToFrame(playFrame, false);
        }
        currentSource.seekIfChanged(playFrame);
        if (videoThread != null) {
            videoThread.lastFrameTime = System.currentTimeMillis();
            videoThread.lagMs = 0;
        }
        if (currentSource.isAudioEnabled()) {
            currentSource.syncAudioTo(playFrame);
        }
    }

    /**
     * Converts timeline ms to a frame index and seeks there.
     */
    public void seekToTime(long ms) {
        int frame = timeline.getFrameAtTime(ms);
        requestSeek(frame);
    }

    /**
     * The same field serves both listener roles; transition callbacks are made only when the
     * object also implements `TransitionListener`.
     */
    public void setPartListener(ChangePartListener partListener) {
        this.partListener = partListener;
    }

    public void setTransitionListener(TransitionListener transitionListener) {
        setPartListener(transitionListener);
    }

    /**
     * Ends playback for good: stops both threads, frees the frame buffers and stops the decoders.
     */
    public void release() {
        // Order matters: the threads stop before the decoders of the previous and current parts
        // are stopped, so no thread decodes into a stopped codec.
        stop();
        releasePreviousPart();
        releaseBuffers();
        if (currentSource instanceof VideoDecoder) {
            ((VideoDecoder) currentSource).stopCodec();
        }
    }

    /**
     * Read by `prepare` through `isLooping`; when set before `prepare`, playback starts straight
     * away.
     */
    public void setLooping(boolean looping) {
        active = looping;
    }

    /**
     * Must be set before playing parts that use animators, because the video thread calls it for
     * them.
     */
    public void setAnimator(PlayerListener animator) {
        this.animator = animator;
    }


    /**
     * Ignored before `prepare`; otherwise it applies the inherited state change and then posts the
     * pause task to `handler`.
     */
    @Override
    public void resume() {
        if (!prepared) {
            return;
        }
        super.resume();
        handler.post(new PlayerPauseTask(this));
    }
}
