/*
 * Runnable posted to the recorder's handler to tell its listener that encoding has started.
 */
package mobi.alriro.ffplayerlib.core;

class StartRecorderTask implements Runnable {
    final VideoRecorder recorder;

    StartRecorderTask(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.listener.start();
    }

}
