/*
 * Runnable carrying one progress report for the recorder callback.
 */
package mobi.alriro.ffplayerlib.core;

class ProgressReporter implements Runnable {
    final VideoRecorder2 owner;
    final int frameCount;
    final int frameIndex;

    ProgressReporter(VideoRecorder2 owner, int frameIndex, int frameCount) {
        this.owner = owner;
        this.frameIndex = frameIndex;
        this.frameCount = frameCount;
    }

    @Override
    public void run() {
        // Progress is in thousandths: frame 150 of 600 gives round(0.25*1000)=250.
        owner.callback.codingProgress(Math.round(frameIndex / (float)frameCount * 1000));
    }
}
