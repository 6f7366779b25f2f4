package mobi.alriro.ffplayerlib.core;

/**
 * Recording callbacks: start, stop, progress and error.
 */
public interface RecorderListener{
    void start();
    void stop();
    void codingProgress(int progress);
    void onError();
}
