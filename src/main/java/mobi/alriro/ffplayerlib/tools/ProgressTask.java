/*
 * Reports progress to the session in tenths of a percent: 250 written of 1000 output frames sends
 * 250.
 */
package mobi.alriro.ffplayerlib.tools;

class ProgressTask implements Runnable {

    final VideoReverse videoReverse;

    ProgressTask(VideoReverse videoReverse) {
        this.videoReverse = videoReverse;
    }

    @Override
    public void run() {
        videoReverse.session.codingProgress(Math.round(1f * videoReverse.writtenFrames / videoReverse.outputPosition * 1000));
    }

}
