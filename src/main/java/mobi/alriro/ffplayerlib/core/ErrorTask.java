package mobi.alriro.ffplayerlib.core;

/**
 * Calls owner.listener.onError() on whatever thread runs this task.
 */
class ErrorTask implements Runnable {
    final VideoRecorder3 owner;

    ErrorTask(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.onError();
    }
}
