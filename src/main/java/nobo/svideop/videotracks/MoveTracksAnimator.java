/*
 * Eases the part that is being dragged toward a target offset by applying only the change since
 * the previous frame. It moves the part's bottom edge by the y share and its left edge by the x
 * share.
 */
package nobo.svideop.videotracks;

/*
 * 拖动中视频片段的位移动画
 */
class MoveTracksAnimator implements Runnable {
    final MultipleTracksView view;
    final double durationMs;
    final long startTimeMs;
    final double targetX;
    final float targetY;
    double lastX;
    double lastY;

    MoveTracksAnimator(
            MultipleTracksView view,
            double durationMs,
            long startTimeMs,
            double targetX,
            float targetY) {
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
        // The deltas add up to the final eased value; e.g. eased values 0, 50, 100 and 120 apply
        // 50, 50 and 20, for a total of 120.
        double x = view.easeOut(t, 0, targetX, durationMs);
        double y = view.easeOut(t, 0, targetY, durationMs);
        // The dragged part is read on every frame. If it is null, that frame's delta is still
        // recorded in lastX and lastY, so the movement for that frame is lost.
        if (view.moveVideoTrackPart != null) {
            view.moveVideoTrackPart.postBottomMobile((float) (y - lastY));
            view.moveVideoTrackPart.postLeftMobile((float) (x - lastX));
        }
        lastX = x;
        lastY = y;
        if (t < durationMs) {
            view.runInMainAndRepaint(this);
        }
    }

}
