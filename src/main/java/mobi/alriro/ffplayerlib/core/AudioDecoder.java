package mobi.alriro.ffplayerlib.core;

/**
 * A source that hands out decoded 16-bit PCM in chunks. getPosition reports the read status:
 * 1 or 3 when a chunk is done, 4 at the end of the stream, -1 on error.
 */
public interface AudioDecoder {
    int getBufferedCount();

    int getPosition();

    int getSampleRate();

    byte[] readAudioSamples(int requiredSize);
}
