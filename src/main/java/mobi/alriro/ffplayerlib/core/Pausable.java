package mobi.alriro.ffplayerlib.core;

/**
 * Base for pausable objects. resume, unpause and stop all just clear paused.
 */
public abstract class Pausable {
    protected int level = 0;
    protected long position = 0;
    protected boolean paused = false;
    protected boolean active = true;

    public void setLevel(int level) {
        this.level = level;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }

    public void stop() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }


}
