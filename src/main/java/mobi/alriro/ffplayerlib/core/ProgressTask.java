/*
 * Wraps one progress report of the recorder as a Runnable so it can be posted to another thread.
 * The frame values are fixed when the task is built.
 */
package mobi.alriro.ffplayerlib.core;

class ProgressTask implements Runnable {
    final VideoRecorder3 owner;
    final int frameIndex;
    final int frameCount;

    ProgressTask(VideoRecorder3 owner, int frameIndex, int frameCount) {
        this.owner = owner;
        this.frameIndex = frameIndex;
        this.frameCount = frameCount;
    }

    /**
     * Math.round of the float ratio: frame 250 of 1000 reports 250, and frame 1 of 3 reports 333.
     */
    @Override
    public void run() {
        // Progress in thousandths of the project's frames.
        owner.listener.codingProgress(Math.round(frameIndex / (float) frameCount * 1000));
    }
}
