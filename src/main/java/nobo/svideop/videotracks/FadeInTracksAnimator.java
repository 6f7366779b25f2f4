/*
 * Fades the track UI in over a fixed duration. Each frame computes an alpha with the view's
 * easeOut and applies it to the given parts, the video tracks' time labels, the time measure, the
 * add button, the time track and the extra widgets. While time remains it hands itself back to the
 * view. When the duration ends it posts a callback that reports the current scroll position, as a
 * time, to the tracks listener.
 */
package nobo.svideop.videotracks;

import java.util.List;

import nobo.svideop.videotracks.parttracks.TrackPart;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;

/*
 * 轨道渐变表现
 */
class FadeInTracksAnimator implements Runnable {
    final MultipleTracksView view;
    final double durationMs;
    final long startTimeMs;
    final List tracks;
    final VideoPartTrack timeTrack;

    FadeInTracksAnimator(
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
        final double alpha = view.easeOut(t, 0, 255, durationMs);
        // If either track list on the view is null, nothing is updated and the frame is not handed
        // back, which ends the animation.
        if ((view.videoTracks != null)&&(view.transTracks!=null)) {
            // The raw list must hold only TrackPart instances, or the cast throws.
            for (Object track : this.tracks) {
                ((TrackPart) track).setAlpha((int) alpha);
            }

            for (TrackPart track : view.videoTracks) {
                if (track instanceof VideoPartTrack) {
                    ((VideoPartTrack) track).setTimeAlpha((int) alpha);
                }
            }
            view.trackTimeMeasure.setAlpha((int)alpha);
            view.addPartButton.setAlpha((int)alpha);

            timeTrack.setTimeAlpha((int) alpha);
            view.onAlphaWidgets((int) alpha);
            if (t < durationMs) {
                view.runInMainAndRepaint(this);
            } else {
                view.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.tracksListener != null) {
                            // xScroll is read when the posted callback runs, not when it is
                            // posted.
                            view.tracksListener.moveToTime(view.pix2time(view.xScroll));
                        }
                    }
                });
            }
        }
    }

}
