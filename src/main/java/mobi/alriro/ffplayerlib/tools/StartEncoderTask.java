/*
 * Posted to the handler by ReverseTask, so the session's start call runs on the handler's thread.
 */
package mobi.alriro.ffplayerlib.tools;

class StartEncoderTask implements Runnable {

    final ReverseTask task;

    StartEncoderTask(ReverseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.videoReverse.session.start();
    }
}
