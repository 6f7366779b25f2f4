package mobi.alriro.ffplayerlib.core;

/**
 * Calls owner.listener.start() on whatever thread runs this task.
 */
class StartTask implements Runnable {
    final VideoRecorder3 owner;

    StartTask(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.start();
    }
}
