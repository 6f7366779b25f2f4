package mobi.alriro.ffplayerlib.core;

/**
 * Calls owner.listener.stop() on whatever thread runs this task.
 */
class StopTask implements Runnable {
    final VideoRecorder3 owner;

    StopTask(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.stop();
    }
}
