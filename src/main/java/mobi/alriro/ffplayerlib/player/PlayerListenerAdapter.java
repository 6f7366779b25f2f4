/*
 * Base listener whose methods default to doing nothing. stop stays abstract, so every subclass
 * must implement it.
 */
package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

public abstract class PlayerListenerAdapter implements PlayerListener {
    @Override
    public abstract void stop();

    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public void updatePartAnims(VideoPart part) {

    }

    @Override
    public void playTime(long timeMs,String visiableTime){}

    @Override
    public void playTimeInPart(int playPart,double activePartSeconds){}

    @Override
    public void playProgress(int progress){}
}
