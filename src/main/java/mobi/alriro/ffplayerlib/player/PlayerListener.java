/*
 * Callbacks for playback state changes, part animation updates, and time and progress reports from
 * the player.
 */
package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

public interface PlayerListener {
    void start();
    void stop();
    void pause();
    void resumePlay();
    void updatePartAnims(VideoPart part);

    void playTime(long timeMs,String visiableTime);
    void playTimeInPart(int playPart,double activePartSeconds);
    void playProgress(int progress);
}
