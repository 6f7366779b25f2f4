/*
 * Fills LegacyVideoEncoder's buffer hooks with MediaCodec's per-index getInputBuffer and
 * getOutputBuffer, which return the buffer for one dequeued index. Every encoder setting passes
 * unchanged to the parent constructor.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * The encoder of LegacyVideoEncoder with the API 21 per-index buffer calls.
 */
public class VideoEncoder extends LegacyVideoEncoder {

    public VideoEncoder(int width, int height, int frameRate, int sampleRate, int bitrate) {
        super(width, height, frameRate, sampleRate, bitrate);
    }

    @Override
    protected ByteBuffer inputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffer(index);
    }

    @Override
    protected ByteBuffer outputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffer(index);
    }
}
