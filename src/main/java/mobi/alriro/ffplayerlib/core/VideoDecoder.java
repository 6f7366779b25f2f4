/*
 * Decodes the video track of path with Android MediaCodec onto a Surface built from a caller's
 * SurfaceTexture, using the timing fields inherited from VideoPlayer. setDataSource opens the
 * extractor and picks a video track. startDecoder creates and starts the codec and the two index
 * queues. Then decodeFrame, nextFrame and the seekToFrame variants feed samples through
 * queueSample and collect decoded buffers through drainCodecBuffers and fetchOutputInfo. Output
 * buffers released with render=true go to the surface. inputQueue holds free input buffer indices
 * and outputQueue holds filled output indices, whose BufferInfo is kept in bufferInfos.
 * endOfStream is set when the extractor runs dry and cleared by startDecoder and the seeks.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

public class VideoDecoder extends VideoPlayer {
    /**
     * Shared by all instances and bumped in setDataSource to give each decoder a decoderId for log
     * lines; the increment is not synchronized.
     */
    private static int decoderCount = 0;
    private int decoderId = 0;
    protected SurfaceTexture surfaceTexture;
    private Surface surface;
    protected MediaCodec codec;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    protected MediaExtractor extractor = new MediaExtractor();
    protected MediaFormat mediaFormat;
    protected String mimeType;
    protected boolean endOfStream;
    protected int textureId;
    protected double currentTime;
    /**
     * Track duration in milliseconds, from KEY_DURATION (microseconds) / 1000; decodeFrame uses it
     * as its end bound.
     */
    protected long durationMs2;

    protected Queue<Integer> inputQueue, outputQueue;
    /**
     * Indexed by output buffer index; an entry is filled each time drainCodecBuffers dequeues that
     * buffer.
     */
    private MediaCodec.BufferInfo bufferInfos[];

    /**
     * Builds a new extractor on every call, so a clone gets its own read position. All tracks are
     * unselected first so that only the chosen track yields samples. The first track whose MIME
     * contains "video/" wins. If there is none, mediaFormat and mimeType hold the last track's
     * values and no track is selected. Exceptions such as a bad path or a missing KEY_DURATION are
     * printed and swallowed, which can leave the fields half set.
     */
    private void openVideoTrack() {
        try {

            if (extractor != null) {
                extractor.release();
            }
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int count = extractor.getTrackCount();
            int i;
            for (i = 0; i < count; i++) {
                extractor.unselectTrack(i);
            }
            for (i = 0; i < count; i++) {
                mediaFormat = extractor.getTrackFormat(i);
                mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.contains("video/")) {
                    extractor.selectTrack(i);
                    durationMs2 = mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
                    break;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks codec as releaseOutputFrame does, so teardown cannot interleave with its
     * feed-and-render section. stop and release sit in separate try blocks, so a failing stop
     * still lets release run. The SurfaceTexture is released but the field keeps its reference.
     */
    @Override
    public synchronized void release() {
        super.release();
        if (codec != null) {
            synchronized (codec) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        codec = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (extractor != null) {
            extractor.release();
        }
        extractor = null;
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        currentTime = 0;
    }

    /**
     * Queues one sample and advances the extractor only if queueSample accepted it.
     * fetchOutputInfo here only refreshes the queues; no output buffer is released, so decoded
     * buffers stay in outputQueue until decodeFrame, releaseOutputFrame or a seek releases them.
     */
    @Override
    public synchronized void nextFrame() {
        if (extractor == null)
            return;
        try {
            if (endOfStream) {
                return;
            }
            if (!queueSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags())) {
                return;
            }
            extractor.advance();
            fetchOutputInfo(new MediaCodec.BufferInfo());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like release but keeps the extractor and SurfaceTexture, so startDecoder can build a new
     * codec on the same source and position.
     */
    public void stopCodec() {
        currentTime = 0;
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        codec = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Locks codec and then extractor and queues one sample without advancing the extractor, so the
     * next queueSample reads the same position again. It then renders the oldest ready output
     * buffer, if any.
     */
    public void releaseOutputFrame() {
        if (extractor == null || codec == null)
            return;
        synchronized (codec) {
            if (extractor != null) {
                synchronized (extractor) {
                    queueSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags());
                }
            }
            fetchOutputInfo(new MediaCodec.BufferInfo());
            drainCodecBuffers();
            if (!outputQueue.isEmpty()) {
                int ind = outputQueue.remove();
                if (codec != null)
                    codec.releaseOutputBuffer(ind, true);
            }
        }
    }

    /**
     * Both loops poll with a zero timeout. The first collects every free input index and the
     * second every ready output index, stopping at INFO_TRY_AGAIN_LATER. OUTPUT_BUFFERS_CHANGED
     * replaces the buffer array and clears outputQueue, because the held indices refer to the old
     * array. Each ready buffer gets its own fresh BufferInfo so stored entries are not
     * overwritten. Any other negative status throws IllegalStateException.
     */
    public void drainCodecBuffers() {
        if (extractor == null)
            return;
        if (codec == null)
            return;
        while (true) {
            int i = codec.dequeueInputBuffer(0);
            if (i == MediaCodec.INFO_TRY_AGAIN_LATER)
                break;
            inputQueue.add(i);
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            int i = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (i == MediaCodec.INFO_TRY_AGAIN_LATER)
                break;
            else if (i == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
                bufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];
                outputQueue.clear();
                continue;
            } else if (i == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                continue;
            else if (i >= 0) {
                bufferInfos[i] = bufferInfo;
                outputQueue.add(i);
                bufferInfo = new MediaCodec.BufferInfo();
                continue;
            } else {
                throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
            }
        }
    }

    /**
     * super runs first so that path is set before openVideoTrack reads it.
     */
    @Override
    public void setDataSource(String path) {
        decoderCount++;
        decoderId = decoderCount;
        super.setDataSource(path);
        openVideoTrack();
    }
    /**
     * Returns the rendered frame's presentation time in ms. It returns -1 at end of stream, with
     * no codec or extractor, on error, or when index * frameDurationMs reaches durationMs2 - 2. It
     * returns -2 when no output is ready or the head output buffer is empty; that empty buffer is
     * dropped without rendering. Example with frameDurationMs 40 and durationMs2 1000: index 25
     * gives 1000 >= 998, so -1; index 24 gives 960 and decoding goes on. It also sets currentTime,
     * which the seek methods compare against.
     */
    public long decodeFrame(int index) {
        synchronized (this) {
            if (endOfStream) {
                return -1;
            }
            if (extractor == null || codec == null ) {
                return -1;
            }
            currentTime=index*frameDurationMs;
            if(currentTime >= durationMs2-2){//end of stream
                return -1;
            }
            long presentationTime = 0;
            try {
                if (!endOfStream) {
                    if (queueSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags()))
                        extractor.advance();
                }
                if (endOfStream) {
                    return -1;
                }
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                if (fetchOutputInfo(bufferInfo)) {
                    if (bufferInfo.size != 0) {
                        // bufferInfo describes the head that fetchOutputInfo peeked. This extra
                        // drain only appends, unless OUTPUT_BUFFERS_CHANGED clears the queue, so
                        // the buffer removed below is normally the one whose time is returned.
                        drainCodecBuffers();
                    } else {
                        codec.releaseOutputBuffer(outputQueue.remove(), false);
                        return -2;
                    }
                } else {
                    return -2;
                }
                int ind = -1;
                if (!outputQueue.isEmpty()) {
                    ind = outputQueue.remove();
                    codec.releaseOutputBuffer(ind, true);
                    presentationTime = bufferInfo.presentationTimeUs / 1000;
                }
            } catch(Exception e) {
                Log.i("MyData", " catch "+decoderId+ " path "+path);
                e.printStackTrace();
                return -1;
            }
            return presentationTime;
        }
    }

    /**
     * Copies the settings and shares the grabber references, but gets its own extractor from
     * openVideoTrack. The codec, surface and queues are not copied, so startDecoder must run on
     * the clone before it can decode. decoderId stays 0 because setDataSource is not called.
     */
    @Override
    public VideoDecoder clone() {
        VideoDecoder clone;
        clone=new VideoDecoder();
        clone.videoGrabber=videoGrabber;
        clone.secondVideoGrabber=secondVideoGrabber;
        clone.audioGrabber=audioGrabber;
        clone.audioSource= audioSource;
        clone.aspectRatio=aspectRatio;
        clone.path=path;
        clone.prepared=prepared;
        clone.audioEnabled=audioEnabled;
        clone.frameRate=frameRate;
        clone.width=width;
        clone.frameIndex=frameIndex;
        clone.clockMs=clockMs;
        clone.height=height;
        clone.rotation=rotation;
        clone.durationMs=durationMs;
        clone.frameCount=frameCount;
        clone.frameDurationMs=frameDurationMs;
        clone.secondGrabberEnabled=secondGrabberEnabled;
        clone.widthScale=widthScale;
        clone.heightScale=heightScale;
        clone.audioDurationSec=audioDurationSec;
        clone.noAudio=noAudio;

        clone.openVideoTrack();

        return clone;
    }

    /**
     * Always tears down any previous codec first. It relies on mediaFormat and mimeType from
     * openVideoTrack, so setDataSource or clone must come first. With a null SurfaceTexture it
     * returns true with no codec, and the decode calls then return early. If creation fails,
     * stopCodec undoes partial work and the result is false.
     */
    public synchronized boolean startDecoder(SurfaceTexture surfaceTexture, int textureId) {
        boolean result=true;
        stopCodec();
        currentTime=0;
        this.surfaceTexture = surfaceTexture;
        this.textureId = textureId;
        if(surfaceTexture == null){
            return true;
        }else {
            Log.i("MyData", " createDecoderByType textureID: " + textureId +" name "+path);
            try {
                codec = MediaCodec.createDecoderByType(mimeType);
                surface = new Surface(surfaceTexture);
                codec.configure(mediaFormat, surface, null, 0);
                codec.start();

                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
                bufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];

                // These are only initial capacities; ArrayDeque grows as needed.
                inputQueue = new ArrayDeque<>(outputBuffers.length);
                outputQueue = new ArrayDeque<>(inputBuffers.length);

                Log.i("MyData", " buildDecoder end ..");
            } catch (Exception ex) {
                ex.printStackTrace();
                stopCodec();
                result = false;
            }
        }

        endOfStream=false;
        return result;
    }


    public interface SeekCallback {
        void onFrameReady();
    }
    /**
     * Seeks to the sync sample at or before the target, in microseconds. Example: frame 50 at 40
     * ms gives 2,000,000. codec.flush returns all buffers to the codec, so both queues are
     * cleared. With needDecode, frames are decoded and rendered until the sample time passes the
     * target. At end of stream getSampleTime is -1, so the loop is ended by the caps instead: 300
     * consecutive empty polls (continue skips the reset) or 600 rendered frames. The seek does not
     * update currentTime, so the result compares the last decodeFrame time with the target.
     * Example: currentTime 0, frame 50, 40 ms gives |0 - 2000| > 200, so true.
     */
    public boolean seekToFrame(int frameNumber, boolean needDecode){
        try {
            if ((extractor != null) && (frameNumber < getFrameCount())) {
                long position = Math.round((frameNumber * frameDurationMs) * 1000);
                long start=System.currentTimeMillis();
                extractor.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                endOfStream = false;
                if (codec != null) {
                    codec.flush();
                    inputQueue.clear();
                    outputQueue.clear();
                }

                if (codec != null && needDecode) {
                    releaseOutputFrame();
                    if (extractor != null) {
                        long sampleTime = extractor.getSampleTime();
                        int wrongCount = 0;
                        int rightCount = 0;
                        while (sampleTime <= position) {
                            MediaExtractor ex = extractor;
                            if (ex == null)
                                break;
                            // The fields are re-read inside the lock because release can null them
                            // between iterations.
                            synchronized (ex) {
                                if (extractor == null || codec == null)
                                    break;
                                if (queueSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags()))
                                    extractor.advance();
                                sampleTime = extractor.getSampleTime();
                                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                fetchOutputInfo(bufferInfo);
                                if (bufferInfo.size != 0) {
                                    drainCodecBuffers();
                                } else {
                                    wrongCount++;
                                    if (wrongCount > 300) {
                                        break;
                                    }
                                    continue;
                                }
                                if (!outputQueue.isEmpty()) {
                                    try {
                                        int index = outputQueue.remove();

                                        codec.releaseOutputBuffer(index, true);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                rightCount++;
                                if (rightCount > 600) {
                                    break;
                                }
                                wrongCount = 0;
                            }
                        }
                    }
                }
            }
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        return Math.abs(currentTime- frameNumber * frameDurationMs) > frameDurationMs * 5;
    }
    /**
     * Same as the two-argument version, except that queueSample exceptions are caught per step and
     * seekCallback, if non-null, fires after each frame rendered while catching up.
     */
    public boolean seekToFrame(int frameNumber, boolean needDecode,SeekCallback seekCallback) {
        try {
            if ((extractor != null) && (frameNumber < getFrameCount())) {
                long position = Math.round((frameNumber * frameDurationMs) * 1000);
                extractor.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                endOfStream = false;
                if (codec != null) {
                    codec.flush();
                    inputQueue.clear();
                    outputQueue.clear();
                }

                if (codec != null && needDecode) {
                    releaseOutputFrame();
                    if (extractor != null) {
                        long sampleTime = extractor.getSampleTime();
                        int wrongCount = 0;
                        int rightCount = 0;
                        while (sampleTime <= position) {
                            MediaExtractor ex = extractor;
                            if (ex == null)
                                break;
                            synchronized (ex) {
                                if (extractor == null || codec == null)
                                    break;
                                try {
                                    if (queueSample(extractor, extractor.getSampleTime(), extractor.getSampleFlags()))
                                        extractor.advance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                sampleTime = extractor.getSampleTime();
                                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                fetchOutputInfo(bufferInfo);
                                if (bufferInfo.size != 0) {
                                    drainCodecBuffers();
                                } else {
                                    wrongCount++;
                                    if (wrongCount > 300) {
                                        break;
                                    }
                                    continue;
                                }
                                if (!outputQueue.isEmpty()) {
                                    int index = outputQueue.remove();
                                    codec.releaseOutputBuffer(index, true);
                                }
                                if (seekCallback!=null)
                                    seekCallback.onFrameReady();
                                rightCount++;
                                if (rightCount > 600) {
                                    break;
                                }
                                wrongCount = 0;
                            }
                        }
                    }
                }
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return Math.abs(currentTime- frameNumber * frameDurationMs) > frameDurationMs * 5;
    }
    /**
     * Takes one free input index, reads the extractor's current sample into it and queues it with
     * the given time and flags; it returns true only then. A read of 0 or less (readSampleData
     * gives -1 when no samples remain) queues an empty END_OF_STREAM buffer, sets endOfStream and
     * returns false. With no free index it returns false without reading, which is why callers
     * advance the extractor only on true.
     */
    public boolean queueSample(MediaExtractor extractor, long mExternalSampleTime, int mExternalSampleFlags) {
        if (this.extractor == null)
            return false;
        if (codec == null)
            return false;
        if (inputQueue==null)
            return false;
        synchronized (inputQueue) {
            if (!inputQueue.isEmpty()) {
                int ind = inputQueue.remove();
                int sampleData = extractor.readSampleData(inputBuffers[ind], 0);
                if (sampleData > 0) {
                    try {
                        codec.queueInputBuffer(ind, 0, sampleData, mExternalSampleTime, mExternalSampleFlags);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;

                } else {
                    try {
                        codec.queueInputBuffer(ind, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    endOfStream = true;
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Drains first, then copies the head output buffer's info into outBufferInfo without removing
     * it. If nothing is ready, outBufferInfo is left untouched, so a fresh one keeps size 0, which
     * the seek loops count as an empty poll.
     */
    protected boolean fetchOutputInfo(MediaCodec.BufferInfo outBufferInfo) {
        if (extractor == null)
            return false;
        if (codec == null || outputQueue == null)
            return false;
        drainCodecBuffers();
        if (outputQueue != null) {
            synchronized (outputQueue) {
                boolean b = false;
                if (!outputQueue.isEmpty()) {
                    int ind = outputQueue.peek();
                    MediaCodec.BufferInfo bi = bufferInfos[ind];
                    outBufferInfo.set(bi.offset, bi.size, bi.presentationTimeUs, bi.flags);
                    b = true;
                }
                return b;
            }
        } else return false;
    }
}
