/*
 * Calls stop on the reverse job's session when run, the counterpart to StartEncoderTask's start
 * call.
 */
package mobi.alriro.ffplayerlib.tools;

class StopEncoderTask implements Runnable {

    final VideoReverse videoReverse;

    StopEncoderTask(VideoReverse videoReverse) {
        this.videoReverse = videoReverse;
    }

    @Override
    public void run() {
        videoReverse.session.stop();
    }

}
