/*
 * Scrolls the whole track view by an eased offset, panning by the change since the previous frame.
 * It clears the view's xScrolling flag once the duration has elapsed.
 */
package nobo.svideop.videotracks;

/*
 * 轨道平移动画
 */
class PanTracksAnimator implements Runnable {
    final MultipleTracksView view;
    final double durationMs;
    final long startTimeMs;
    final double targetX;
    final double targetY;
    double lastX;
    double lastY;

    PanTracksAnimator(
            MultipleTracksView view,
            double durationMs,
            long startTimeMs,
            double targetX,
            double targetY) {
        this.view = view;
        this.durationMs = durationMs;
        this.startTimeMs = startTimeMs;
        this.targetX = targetX;
        this.targetY = targetY;
        lastX = 0;
        lastY = 0;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        double t = Math.min(durationMs, time - startTimeMs);
        double x = view.easeOut(t, 0, targetX, durationMs);
        double y = view.easeOut(t, 0, targetY, durationMs);
        // The deltas add up to the final eased x and y; e.g. a last eased x of 80 pans 80 in
        // total.
        view.panBy(x - lastX, y - lastY);
        lastX = x;
        lastY = y;
        if (t < durationMs) {
            view.runInMainAndRepaint(this);
        }else{
            view.xScrolling = false;
        }
    }
}
