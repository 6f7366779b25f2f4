/*
 * Bridges asynchronous MediaCodec events to MediaEncoder: each finished output buffer is handed to
 * drainVideoOutput, and a format change registers the video track with the muxer before asking the
 * encoder to start it.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

class EncoderCallback extends android.media.MediaCodec.Callback {
    final MediaEncoder encoder;

    EncoderCallback(MediaEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void onInputBufferAvailable(android.media.MediaCodec mc, int inputBufferId) {

    }

    @Override
    public void onOutputBufferAvailable(android.media.MediaCodec mc, int outputBufferId, MediaCodec.BufferInfo info) {
        encoder.drainVideoOutput(outputBufferId, info);
    }

    @Override
    public void onError(android.media.MediaCodec mc, MediaCodec.CodecException e) {
        e.printStackTrace();
    }

    @Override
    public void onOutputFormatChanged(android.media.MediaCodec mc, MediaFormat format) {
        // Reads the format from the encoder's codec rather than from the parameter, stores the new
        // track index, then lets startMuxerIfReady decide whether to start.
        format = encoder.videoCodec.getOutputFormat();
        encoder.videoTrack = encoder.muxer.addTrack(format);
        encoder.startMuxerIfReady();
    }
}
