/*
 * Moves the swap cursor horizontally, frame by frame, using a ValueAnimator sampled at wall-clock
 * time. It hands itself to view.runInMainAndRepaint until the duration has passed.
 */
package nobo.svideop.videotracks;

import android.animation.ValueAnimator;

/*
 * 光标状态变更动画
 */
class CursorAnimator implements Runnable
{
    final MultipleTracksView view;
    final long durationMs;
    final long startTimeMs;
    final ValueAnimator animator;

    CursorAnimator(
            MultipleTracksView view,
            long durationMs,
            long startTimeMs,
            ValueAnimator animator)
    {
        this.view = view;
        this.durationMs = durationMs;
        this.startTimeMs = startTimeMs;
        this.animator = animator;
    }

    @Override
    public void run()
    {
        long time = System.currentTimeMillis();
        // Elapsed time is clamped so the last frame samples exactly durationMs; e.g. a duration of
        // 300 with 450 ms elapsed gives t = 300 and ends the loop.
        long t = Math.min(durationMs, time - startTimeMs);
        animator.setCurrentPlayTime(t);
        // The cast requires a float-valued animator.
        float i = (float) animator.getAnimatedValue();
        view.partSwapCursor.setCenterX(i);
        if (t < durationMs)
        {
            view.runInMainAndRepaint(this);
        }
    }
}
