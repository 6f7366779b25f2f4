/*
 * Runnable that fires the recorder callback's start notification when run.
 */
package mobi.alriro.ffplayerlib.core;

class PlayerStartTask implements Runnable {
    final VideoRecorder2 owner;

    PlayerStartTask(VideoRecorder2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.start();
    }
}
