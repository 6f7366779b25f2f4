/*
 * Fades one part in while pushing every video part after it along by an eased offset, applied as
 * per-frame deltas. At the end it pins the alpha to 255 and refreshes visibility and the track
 * layout.
 */
package nobo.svideop.videotracks;

import nobo.svideop.videotracks.parttracks.VideoPartTrack;

/*
 * 视频变更轨道重排动画
 */
class ShiftTracksAnimator implements Runnable {
  final MultipleTracksView view;
  final long durationMs;
  final long startTimeMs;
  final float targetX;
  final VideoPartTrack track;
  final int index;
  double lastX;

  ShiftTracksAnimator(MultipleTracksView view, long durationMs, long startTimeMs, float targetX, VideoPartTrack track, int index) {
    this.view = view;
    this.durationMs = durationMs;
    this.startTimeMs = startTimeMs;
    this.targetX = targetX;
    this.track = track;
    this.index = index;
    lastX = 0;
  }

  @Override
  public void run() {
    long time = System.currentTimeMillis();
    double t = Math.min(durationMs, time - startTimeMs);
    final double alpha = view.easeOut(t, 0, 255, durationMs);
    final double x = view.easeOut(t, 0, targetX, durationMs);

    track.setAlpha((int) Math.round(alpha));
    float xOff = (float) (x - lastX);
    // Only parts after index move. view.videoTracks is read without a null check, so it must be
    // set.
    for (int i = index+1; i < view.videoTracks.size(); i++) {
      view.videoTracks.get(i).postRightMobile(xOff);
    }
    lastX = x;
    if (t < durationMs) {
      view.runInMainAndRepaint(this);
    } else {
      // Alpha is set to exactly 255 on the final frame, whatever the rounded eased value was.
      track.setAlpha(255);
      view.updateTracksVisible(true);
      view.updateMultipleTracks();
    }
  }

}
