/*
 * Runnable that reports encoding progress to the recorder's listener as per-mille of the total
 * frames, e.g. frame 250 of 1000 gives 250.
 */
package mobi.alriro.ffplayerlib.core;

class CodingProgressTask implements Runnable {
    final VideoRecorder recorder;
    final int currentFrame;
    final int totalFrames;

    CodingProgressTask(VideoRecorder recorder, int currentFrame, int totalFrames) {
        this.recorder = recorder;
        this.currentFrame = currentFrame;
        this.totalFrames = totalFrames;
    }

    @Override
    public void run() {
        //更新进度
        recorder.listener.codingProgress(Math.round(currentFrame / (float) totalFrames * 1000));
    }

}
