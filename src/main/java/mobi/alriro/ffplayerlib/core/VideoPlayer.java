/*
 * Opens one video file through a VideoGrabber and caches size, rotation, frame rate and counts for
 * the renderer. It can also hold a second VideoGrabber and, when audioEnabled, an AudioGrabber.
 * setDataSource must run first: it tears down earlier grabbers, starts new ones and sets prepared.
 * Frame calls (nextFrame, pushFrame, pushFrames, seekToFrame, seekIfChanged) move frameIndex and
 * the grabber together, while audio reads and syncAudioTo move clockMs. Most public methods share
 * the object lock, and release nulls every grabber so later calls fall back to -1, 0, null or
 * false.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 包含视频数据源，包含视频的宽度、高度、帧率等基本信息
 */
public class VideoPlayer extends BaseMediaSource implements AudioDecoder {

    /**
     * Texture coordinate scales that drop below 1 when a dimension is not a multiple of 16; they
     * are written only in setDataSource.
     */
    protected float widthScale = 1.0f;
    protected float heightScale = 1.0f;

    protected boolean noAudio;
    protected String path;
    /**
     * Read only in setDataSource, so it must be set before that call for secondVideoGrabber to be
     * created.
     */
    protected boolean secondGrabberEnabled;
    //视频的宽和高
    protected int width;
    protected int height;
    //视频时长
    protected long durationMs = -1;
    //帧率
    protected float frameRate;
    //每帧的用时
    protected double frameDurationMs;
    //帧的总数
    protected int frameCount = -1;
    /**
     * Returned by getAudioSource; setAudioSource also wires this player's grabber into
     * audioGrabber as the mix input.
     */
    protected AudioPlayer audioSource;

    /**
     * When false, setDataSource neither creates nor releases an AudioGrabber.
     */
    protected boolean audioEnabled = true;

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    //视频解码器 视频帧分为三个分量yuv
    protected VideoGrabber videoGrabber;
    //音频解码器
    protected AudioGrabber audioGrabber;

    protected VideoGrabber secondVideoGrabber;

    //标记文件源是否有效
    protected boolean prepared;

    //播放中的某一帧的索引值
    protected int frameIndex;
    //播放中某一帧的时间戳
    protected double clockMs;
    //视频的旋转角度(因为手机会有个provite的旋转角度)
    protected int rotation;
    //视频宽高比例
    protected float aspectRatio;
    //帧间时间戳间隔
    protected double audioDurationSec;

    /**
     * 释放视频源
     * <p/>
     * 将视频播放器设置为初始状态
     */
    public synchronized void release() {
        // Releases all three grabbers. prepared is left unchanged, so the null checks elsewhere
        // are what stop use after release.
        if (videoGrabber != null) {
            videoGrabber.release();
        }

        if (audioGrabber != null) {
            audioGrabber.release();
        }
        if (secondVideoGrabber != null) {
            secondVideoGrabber.release();
        }

        videoGrabber = null;
        audioGrabber = null;
        secondVideoGrabber = null;

        frameIndex = 0;
        clockMs = 0;
    }



    public synchronized void nextFrame() {

        // frameIndex is counted up even when nothing is skipped, e.g. with frameCount 100 and
        // frameIndex 99 it becomes 100 and the method returns without touching the grabber.
        frameIndex++;
        if (frameIndex >= frameCount) {
            //progress will update and trigger stop event
            return;
        }
        if (videoGrabber == null || !isPrepared()) {
            return;
        }
        videoGrabber.skipFrame();
    }

    public void resetPlayback() {
        if (videoGrabber != null && isPrepared()) {
            // Locks the grabber itself rather than this, and resets the counters after leaving
            // that lock.
            synchronized (videoGrabber) {
                if (videoGrabber != null) {
                    videoGrabber.noOp();
                }
            }
        }
        frameIndex = 0;
        clockMs = 0;
    }

    /**
     * 设置视频源文件，并读取视频的基本信息
     *
     * @param path
     */
    public void setDataSource(String path) {
        this.path = path;
        prepared = false;

        // Previous grabbers are released before new ones are built; the audio grabber is released
        // only when audioEnabled is true.
        if (videoGrabber != null) {
            videoGrabber.noOp();
            videoGrabber.release();

            videoGrabber = null;
        }

        if (audioEnabled && audioGrabber != null) {
            audioGrabber.release();
            audioGrabber = null;
        }
        if (secondVideoGrabber != null) {
            secondVideoGrabber.release();
            secondVideoGrabber = null;
        }
        //视频流都要创建
        videoGrabber = new VideoGrabber(path);

        if (secondGrabberEnabled) {
            secondVideoGrabber = new VideoGrabber(path);
        }

        //判断是否开启音频流解析
        if (audioEnabled) {
            audioGrabber = new AudioGrabber(path);
        }
        videoGrabber.start();


        if (secondVideoGrabber != null) {
            secondVideoGrabber.start();
        }

        double videoFrameRate = videoGrabber.getFrameRate();
        frameRate = (float) videoFrameRate;
        // Milliseconds per frame, e.g. 25 fps gives 40.
        frameDurationMs = 1000 / videoFrameRate;

        if (audioEnabled) {
            audioGrabber.start();
        }
        // prepared must be true before getAudioTrackCount below, which returns 0 while unprepared
        // and would otherwise always mark the source as having no audio.
        prepared = true;

        int fWidth = videoGrabber.getImageWidth();
        int fHeight = videoGrabber.getImageHeight();

        frameCount = videoGrabber.getLengthInFrames();

        width = fWidth;
        height = fHeight;

        rotation = videoGrabber.getVideoRotate();

        // A 90 or 270 rotation swaps the ratio, e.g. 1920x1080 at 90 gives 0.5625 instead of about
        // 1.78.
        if (getRotation() != 0 && getRotation() != 180) {
            aspectRatio = (float) fHeight / (float) fWidth;
        } else {
            aspectRatio = (float) fWidth / (float) fHeight;
        }


        if (getAudioTrackCount() > 0) {
            noAudio = false;
            // 计算一帧音频的时间（整数除法）
            long time = audioGrabber.getLengthInTime() / 1000;
            long sampleRate = audioGrabber.getLengthInSamples();
            // The truncated quotient is what advanceAudioClock adds to clockMs on each call.
            audioDurationSec = time / sampleRate;

        } else {
            noAudio = true;
        }


        // Example: width 1080 leaves a remainder of 8, so tmp is 1088, gap is 8 and widthScale =
        // 1071 / 1080, about 0.992. An aligned dimension skips this block and keeps whatever scale
        // was set before.
        if (fWidth % 16 != 0) {
            //对于视频满屏播放的类型来说我们至少
            int tmp = 16 * (((fWidth / 16) + 1));
            int gap = tmp - fWidth;
            widthScale = (fWidth - (gap + 1)) / (float) fWidth; //更新图片纹理坐标
        }

        if (fHeight % 16 != 0) {
            //对于视频满屏播放的类型来说我们至少
            int tmp = 16 * (((fHeight / 16) + 1));
            int gap = tmp - fHeight;
            heightScale = (fHeight - (gap + 1)) / (float) fHeight; //更新图片纹理坐标
        }

    }


    /**
     * 将视频源跳转到指定的帧索引位置
     *
     * @param frame
     */
    public synchronized boolean seekToFrame(int frame) {
        if (videoGrabber == null || !isPrepared()) {
            return false;
        }

        // Bounds are checked against the grabber's own frame length, not the cached frameCount.
        if (frame >= videoGrabber.getLengthInFrames()) {
            return false;
        }

        this.frameIndex = frame;
        videoGrabber.setFrameNumber(frame);
        return true;

    }

    public boolean syncAudioTo(int frame) {
        synchronized (this) {
            if (noAudio || !audioEnabled || audioGrabber == null) {
                return false;
            }

            if (frame >= videoGrabber.getLengthInFrames()) {
                return false;
            }

            // Converts the frame number to milliseconds, e.g. frame 50 at 25 fps gives 2000.
            long desired = Math.round(frame * (1000f / getFrameRate()));

            double diff = desired - clockMs;
            // Audio is re-seeked only if the clock is more than 100 off or the frame is 0, e.g.
            // clock 1950 with desired 2000 returns false.
            if (Math.abs(diff) > 100 || frame == 0) {
                clockMs = desired;
                audioGrabber.setTimestamp(desired);
                return true;
            }

            return false;
        }
    }

    public synchronized boolean seekIfChanged(int frame) {
        if (videoGrabber == null || !isPrepared()) {
            return false;
        }

        if (frame >= videoGrabber.getLengthInFrames()) {
            return false;
        }

        // Only jumps of more than 5 frames, or a request for frame 0, cause a seek, e.g. at
        // frameIndex 10, frame 14 returns false and frame 20 seeks.
        if (Math.abs(this.frameIndex - frame) > 5 || frame == 0) {
            this.frameIndex = frame;
            videoGrabber.setFrameNumber(frame);
            return true;
        }

        return false;
    }

    public void startAudio() {
        if (audioGrabber != null) {
            audioGrabber.configureFilters();
        }
    }

    public int getAudioSampleCount() {
        if (audioGrabber == null || !isPrepared()) {
            return 0;
        }

        // Reports getAudioChannels from the grabber, or 0 when there is no grabber or the source
        // is unprepared.
        return audioGrabber.getAudioChannels();
    }

    public float getAudioVolume() {
        if (audioGrabber != null) {
            // Reports the grabber's audio speed, or 0.0f when no audio grabber exists.
            return audioGrabber.getAudioSpeed();
        } else {
            return 0.0f;
        }
    }

    public float getPlaybackSpeed() {
        if (audioGrabber != null) {
            // Reports the grabber's volume value, or 1.0f without an audio grabber.
            return audioGrabber.getVolume();
        } else {
            return 1.0f;
        }
    }

    public float getFrameRate() {
        return frameRate;
    }

    public double getFrameDuration() {
        return frameDurationMs;
    }

    /**
     * 返回视频帧的总数
     *
     * @return
     */
    public int getFrameCount() {
        // -1 means not yet read; it stays -1 until a prepared grabber exists, and is then cached.
        if (frameCount < 0) {
            if (videoGrabber == null || !isPrepared()) {
                return frameCount;
            }

            frameCount = videoGrabber.getLengthInFrames();
        }

        return frameCount;
    }

    public int getAudioTrackCount() {
        if (audioGrabber == null || !isPrepared()) {
            return 0;
        }

        return audioGrabber.getLengthInSamples();
    }


    /**
     * 返回整个视频的时长
     *
     * @return
     */
    public long getDuration() {
        // Lazily cached: -1 is returned until a prepared grabber exists, then the grabber's length
        // is stored and is not re-read, even after a later setDataSource.
        if (durationMs < 0) {
            if (videoGrabber == null || !isPrepared()) {
                return durationMs;
            }

            durationMs = videoGrabber.getLengthInTime();
        }

        return durationMs;
    }

    public int getVideoStride() {
        if (videoGrabber != null) {
            // Decoder line size when a grabber exists, otherwise the cached width.
            return videoGrabber.getLineSizeWidth();
        }

        return width;
    }


    public AudioPlayer getAudioSource() {
        return audioSource;
    }

    public VideoGrabber getActiveVideoGrabber() {
        // Prefers the second grabber whenever one was created.
        if (secondVideoGrabber != null) {
            return secondVideoGrabber;
        }

        return videoGrabber;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * 获取视频画面的比例
     *
     * @return
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public float getHeightScale() {
        return heightScale;
    }

    public float getWidthScale() {
        return widthScale;
    }



    /**
     * 返回视频的高度
     *
     * @return
     */
    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    /**
     * 返回视频的宽度
     *
     * @return
     */
    public int getWidth() {
        return width;
    }


    public AudioGrabber getAudioGrabber() {
        return audioGrabber;
    }

    public VideoGrabber getVideoGrabber() {
        return videoGrabber;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public int getPosition() {

        // Returns -1 before preparation or after release, otherwise the grabber's FIFO read flag.
        if (audioGrabber == null || !isPrepared()) {
            return -1;
        }

        return audioGrabber.getReadSampleFifoFlag();
    }

    public void advanceAudioClock() {
        // Adds the truncated per-frame audio time computed in setDataSource.
        clockMs += audioDurationSec;
    }

    public void setAudioVolume(float volume) {
        if (audioGrabber != null) {
            audioGrabber.setVolume(volume);
        }
    }

    @Override
    public int getBufferedCount() {
        if (audioGrabber == null || !isPrepared()) {
            return -1;
        }

        return audioGrabber.getReadFifoSampleSize();
    }

    public synchronized void pushFrames(byte[][] yuva) {
        // Same counting rule as nextFrame, but the next frame is decoded into the caller's planar
        // arrays.
        frameIndex++;
        if (frameIndex >= frameCount) {
            //progress will update and trigger stop event
            return;
        }

        if (videoGrabber == null || !isPrepared()) {
            return;
        }

        videoGrabber.readFrameYUV(yuva);
    }

    public synchronized void pushFrame(byte[] rgba) {
        frameIndex++;
        if (frameIndex >= frameCount) {
            //progress will update and trigger stop event
            return;
        }

        if (videoGrabber == null || !isPrepared()) {
            return;
        }

        // Decodes the next frame into the caller's single RGBA array.
        videoGrabber.readFrameToArray(rgba);
    }

    public void setAudioSource(AudioPlayer audioSource) {
        // Does nothing when no audio grabber exists, so audioSource stays as it was. Otherwise the
        // given player's grabber is set as the mix input, or mixing is cleared on null.
        if (audioGrabber != null) {
            if (audioSource == null) {
                audioGrabber.setMixAudio(null);
                this.audioSource = null;
            } else {
                audioGrabber.setMixAudio(audioSource.getAudioGrabber());
                this.audioSource = audioSource;
            }
        }
    }

    @Override
    public int getSampleRate() {
        if (audioGrabber == null || !isPrepared()) {
            return 0;
        }

        return audioGrabber.getSampleRate();
    }

    /**
     * 从音频缓冲中读取指定大小的数据，并推进音频时钟
     */
    @Override
    public byte[] readAudioSamples(int requiredSize) {
        if ((audioGrabber == null) || !isPrepared()) {
            return null;
        }

        byte[] sample = audioGrabber.readSampleFromFifo(requiredSize);

        int dsize = getBufferedCount();

        // Same clock rule as in AudioPlayer, dsize * 1000 / rate, e.g. 4410 buffered at 44100 adds
        // 100; unlike there, this method holds no lock.
        double microSec = dsize * (1000000.0 / (double) getSampleRate());
        double milliSec = (microSec / 1000);

        clockMs += milliSec;  //queue

        return sample;
    }

    public void setPlaybackSpeed(float sppedScale) {
        if (audioGrabber != null) {
            audioGrabber.setAudioSpeed(sppedScale);
        }
    }

    /**
     * Sets the frame counter without seeking the grabber, e.g. after a seek done elsewhere.
     */
    public synchronized void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setSecondGrabberEnabled(boolean secondGrabberEnabled) {
        // Takes effect at the next setDataSource.
        this.secondGrabberEnabled = secondGrabberEnabled;
    }
}
