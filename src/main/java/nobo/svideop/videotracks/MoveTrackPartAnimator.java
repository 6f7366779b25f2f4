/*
 * Moves one video part along paths given by two ValueAnimators, one for left and one for top, both
 * sampled at the same clamped elapsed time. On the final frame it rebuilds every track's
 * coordinates and refreshes visibility, so the layout matches the moved part.
 */
package nobo.svideop.videotracks;

import android.animation.ValueAnimator;

import nobo.svideop.videotracks.parttracks.VideoPartTrack;

/*
 * 轨道移动动画
 */
class MoveTrackPartAnimator implements Runnable
{
    final MultipleTracksView view;
    final long durationMs;
    final long startTimeMs;
    final ValueAnimator xAnimator;
    final ValueAnimator yAnimator;
    final VideoPartTrack track;

    MoveTrackPartAnimator(
            MultipleTracksView view,
            long durationMs,
            long startTimeMs,
            ValueAnimator xAnimator,
            ValueAnimator yAnimator,
            VideoPartTrack track)
    {
        this.view = view;
        this.durationMs = durationMs;
        this.startTimeMs = startTimeMs;
        this.xAnimator = xAnimator;
        this.yAnimator = yAnimator;
        this.track = track;
    }

    @Override
    public void run()
    {
        long time = System.currentTimeMillis();
        long t = Math.min(durationMs, time - startTimeMs);
        xAnimator.setCurrentPlayTime(t);
        yAnimator.setCurrentPlayTime(t);
        // Both animators must produce float values for these casts.
        float x = (float) xAnimator.getAnimatedValue();
        float y = (float) yAnimator.getAnimatedValue();
        // Offsets are measured against the part's current left and top on every frame, so no
        // previous-frame value is stored. The negated differences are passed to the post*Mobile
        // methods.
        float xOff = x - track.getLeftValue();
        float yOff = y - track.getTopValue();
        track.postLeftMobile(-xOff);
        track.postTopMobile(-yOff);
        if (t < durationMs)
        {
            view.runInMainAndRepaint(this);
        }else{
            view.updateAllTrackCoords();
            view.updateTracksVisible(true);
        }
    }
}
