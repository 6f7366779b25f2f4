/*
 * Animates the removal of one video part and then commits it to the view's lists. While it runs,
 * each frame fades the part out and slides two lists of parts by eased offsets. The first list
 * moves its left edges by the x target, and the second list moves its right edges by the y target.
 * On the final frame it deletes the part and its transition, corrects the scroll position and
 * rebuilds the tracks. It then posts a callback that aligns the scroll and reports the matching
 * time.
 */
package nobo.svideop.videotracks;

import java.util.List;

import nobo.svideop.videotracks.parttracks.TrackPart;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;

/*
 * 移除视频变更轨道显示动画
 */
class RemoveTrackAnimator implements Runnable {
    final MultipleTracksView view;
    final long durationMs;
    final long startTimeMs;
    final double targetX;
    final double targetY;
    double lastX;
    double lastY;
    final VideoPartTrack track;
    final List tracks;
    final List transTracks;
    final int index;
    final boolean showAddButton;

    RemoveTrackAnimator(
            MultipleTracksView view,
            long durationMs,
            long startTimeMs,
            double targetX,
            double targetY,
            VideoPartTrack track,
            List tracks,
            List transTracks,
            int index,
            boolean showAddButton) {
        this.view = view;
        this.durationMs = durationMs;
        this.startTimeMs = startTimeMs;
        this.targetX = targetX;
        this.targetY = targetY;
        this.track = track;
        this.tracks = tracks;
        this.transTracks = transTracks;
        this.index = index;
        this.showAddButton = showAddButton;
        lastX = 0;
        lastY = 0;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        double t = Math.min(durationMs, time - startTimeMs);
        final double alpha = view.easeOut(t, 0, 255, durationMs);
        final double x = view.easeOut(t, 0, targetX, durationMs);
        final double y = view.easeOut(t, 0, targetY, durationMs);

        // Alpha runs against the eased value, so the removed part goes from 255 down toward 0.
        track.setAlpha((int) Math.round(255 - alpha));
        float xOff = (float) (x - lastX);
        float yOff = (float) (y - lastY);
        for (Object track : tracks) {
            ((TrackPart) track).postLeftMobile(xOff);
        }
        for (Object track : transTracks) {
            ((TrackPart) track).postRightMobile(yOff);
        }
        view.updateTracksVisible(true);
        lastX = x;
        lastY = y;
        if (t < durationMs) {
            view.runInMainAndRepaint(this);

        } else {
            // If either list on the view is null, the final frame does no teardown at all.
            if ((view.videoTracks != null) && (view.transTracks != null)) {
                if (view.videoTracks.size() > 0) {
                    try {
                        // Failures here are printed and ignored, so the rest of the teardown still
                        // runs.
                        view.videoTracks.remove(track);
                        if(track.getTransTrack()!=null)
                            view.transTracks.remove(track.getTransTrack());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When the first part is removed, the new first part is told to hide its
                    // transition.
                    if ((index == 0)&&(view.videoTracks.size() > 0)) {
                        view.videoTracks.get(0).setHideTrans(true);
                    }
                    // With transition parts to shift, xScroll drops by targetY minus 2. Otherwise
                    // it drops by the part's width minus targetX; e.g. a width of 300 and a
                    // targetX of 250 pull xScroll back by 50.
                    if(transTracks.size() > 0) {
                        view.xScroll -= targetY -2  ;
                    }else {
                        double right = track.getTrackWidth()-targetX;
                        view.xScroll -= right;
                    }

                }
                view.updateMultipleTracks();
                // The scroll is captured after updateMultipleTracks. The reported time therefore
                // uses this value even if alignmentXScroll moves the scroll before the callback
                // reports it.
                final double scrollX = view.xScroll;
                view.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.alignmentXScroll();
                        if (view.tracksListener != null) {
                            view.tracksListener.moveToTime(view.pix2time(scrollX));
                        }
                    }
                });
                // The add button's opacity is restored only when the caller asked for it.
                if (showAddButton) {
                    view.addPartButton.setAlpha(255);
                }
                view.testCutEnable();
            }
        }
    }

}
