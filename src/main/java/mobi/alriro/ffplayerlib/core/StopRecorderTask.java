/*
 * Runnable the recorder posts, with a delay, to tell its listener that recording has stopped.
 */
package mobi.alriro.ffplayerlib.core;

class StopRecorderTask implements Runnable {
    final VideoRecorder recorder;

    StopRecorderTask(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.listener.stop();
    }

}
