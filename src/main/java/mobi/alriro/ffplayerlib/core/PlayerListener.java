package mobi.alriro.ffplayerlib.core;

/**
 * Player callbacks: events carrying a RecorderListener, and a finish signal.
 */
public interface PlayerListener {
    void onEvent(RecorderListener event);
    void onFinish();
}
