/*
 * Slides a list of video parts by an eased horizontal offset. rightSide chooses whether their
 * right edges or their left edges move. When done, it restores the swap cursor's opacity.
 */
package nobo.svideop.videotracks;

import java.util.List;

import nobo.svideop.videotracks.parttracks.VideoPartTrack;

/*
 * 轨道平移动画
 */
class SlideTracksAnimator implements Runnable {
    final MultipleTracksView view;
    final double durationMs;
    final long startTimeMs;
    final double targetX;
    final List tracks;
    final boolean rightSide;
    double lastX;

    SlideTracksAnimator(
            MultipleTracksView view,
            double durationMs,
            long startTimeMs,
            double targetX,
            List tracks,
            boolean rightSide) {
        this.view = view;
        this.durationMs = durationMs;
        this.startTimeMs = startTimeMs;
        this.targetX = targetX;
        this.tracks = tracks;
        this.rightSide = rightSide;
        lastX = 0;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        double t = Math.min(durationMs, time - startTimeMs);
        double x = view.easeOut(t, 0, targetX, durationMs);
        // A null videoTracks ends the animation early, before the cursor alpha is restored.
        if (view.videoTracks == null) {
            return;
        }
        // Every element must be a VideoPartTrack. The per-frame delta x - lastX adds up, so the
        // total movement equals the final eased value.
        for (Object track : tracks) {
            if (rightSide) {
                ((VideoPartTrack) track).postRightMobile((float) (x - lastX));
            } else {
                ((VideoPartTrack) track).postLeftMobile((float) (x - lastX));
                // Only left-side movement refreshes visibility, once for each moved part.
                view.updateTracksVisible(true);
            }
        }
        lastX = x;
        if (t < durationMs) {
            view.runInMainAndRepaint(this);
        } else {
            view.partSwapCursor.setAlpha(255);
        }
    }

}
