package mobi.alriro.ffplayerlib.core;

/**
 * An export job (recording, reversing, audio extraction): onEvent starts it and reports through
 * the RecorderListener, onFinish cancels it.
 */
public interface ExportJob {
    void onEvent(RecorderListener event);
    void onFinish();
}
