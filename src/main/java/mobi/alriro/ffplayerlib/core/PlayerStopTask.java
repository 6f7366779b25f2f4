/*
 * Runnable that fires the recorder callback's stop notification when run.
 */
package mobi.alriro.ffplayerlib.core;

class PlayerStopTask implements Runnable {
    final VideoRecorder2 owner;

    PlayerStopTask(VideoRecorder2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.stop();
    }
}
