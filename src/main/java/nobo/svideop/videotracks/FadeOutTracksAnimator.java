/*
 * Works like the fade-in in reverse: each frame subtracts the eased value from 255 and applies
 * that alpha to the same parts, time labels, measure, add button, time track and widgets. It hands
 * itself back to the view until the duration elapses. Unlike the fade-in, it notifies no listener
 * when it finishes.
 */
package nobo.svideop.videotracks;

import java.util.List;

import nobo.svideop.videotracks.parttracks.TrackPart;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;

/*
 * 轨道渐变表现
 */
class FadeOutTracksAnimator implements Runnable {
    final MultipleTracksView view;
    final double durationMs;
    final long startTimeMs;
    final List tracks;
    final VideoPartTrack timeTrack;

    FadeOutTracksAnimator(
            MultipleTracksView view,
            double durationMs,
            long startTimeMs,
            List tracks,
            VideoPartTrack timeTrack) {
        this.view = view;
        this.durationMs = durationMs;
        this.startTimeMs = startTimeMs;
        this.tracks = tracks;
        this.timeTrack = timeTrack;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        double t = Math.min(durationMs, time - startTimeMs);
        // The int truncation happens after subtracting from 255, so an eased value of 100.6 yields
        // 154.
        int alphaInt = (int) (255 - view.easeOut(t, 0, 255, durationMs));
        // A null track list on the view stops the animation without applying the frame.
        if ((view.videoTracks != null)&&(view.transTracks!=null)) {
            for (Object track : this.tracks) {
                ((TrackPart) track).setAlpha(alphaInt);
            }

            for (TrackPart track : view.videoTracks) {
                if (track instanceof VideoPartTrack) {
                    ((VideoPartTrack) track).setTimeAlpha(alphaInt);
                }
            }
            view.trackTimeMeasure.setAlpha(alphaInt);
            view.addPartButton.setAlpha(alphaInt);

            timeTrack.setTimeAlpha(alphaInt);
            view.onAlphaWidgets(alphaInt);
            if (t < durationMs) {
                view.runInMainAndRepaint(this);
            }
        }
    }
}
