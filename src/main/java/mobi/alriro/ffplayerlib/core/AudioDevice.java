/*
 * Wraps an Android AudioTrack for streamed playback of mono 16-bit PCM. The constructor sizes the
 * track and starts it, write pushes raw bytes into it while it is playing, and release stops and
 * frees it. A failed start leaves the device silent instead of throwing, so callers can keep
 * calling write without checks.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioDevice {
    private int streamType = AudioManager.STREAM_MUSIC;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int minBufSize = 0;
    private AudioTrack audioTrack;
    private int mode = AudioTrack.MODE_STREAM;
    private short[] shortBuffer = new short[1024];
    private float[] floatBuffer = new float[1024];


    /**
     * Set only when play() succeeded; write drops all data while it is false.
     */
    private boolean playing;

    /**
     * 初始化
     */
    public AudioDevice(int sampleRate, int channels) {
        // A rate of 0 keeps the 44100 Hz default.
        if (sampleRate != 0) {
            this.sampleRate = sampleRate;
        }
        // 设备提供的语音格式化16bit
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // 音频播放最小缓存区
        minBufSize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig, audioFormat);
        // getMinBufferSize returns a negative error code for unsupported parameters, so the size
        // falls back to 1024 bytes instead of passing an invalid size to the track.
        if (minBufSize <= 0) {
            minBufSize = 1024;
        }
        // 播放
        audioTrack = new AudioTrack(streamType, this.sampleRate, channelConfig, audioFormat, minBufSize, mode);
        try {
            audioTrack.play();
            playing = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            playing = false;
        }
    }

    public void write(byte[] buffer) {
        if (!playing) return;
        try {
            if (audioTrack != null) audioTrack.write(buffer, 0, buffer.length);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "AudioDevice{" +
                "streamType=" + streamType +
                ", sampleRateInHz=" + sampleRate +
                ", channelConfig=" + channelConfig +
                ", audioFormat=" + audioFormat +
                ", minBufSize=" + minBufSize +
                ", mode=" + mode +
                '}';
    }

    public void release() {
        if (audioTrack != null) {
            try {
                // Stop and release are tried separately so a failing stop still frees the track;
                // nulling the field afterwards makes a second release a no-op.
                audioTrack.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                audioTrack.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            audioTrack = null;
        }
    }
}
