/*
 * The first event with at least two pointers records the angle of the line from pointer 0 to
 * pointer 1 and asks onRotateBegin; each later ACTION_MOVE computes a wrapped delta for onRotate;
 * a lifted finger, a cancel or fewer than two pointers zero the delta and call onRotateEnd.
 */
package nobo.svideop.lib.sticker.transform;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation: reports, for each move, the change of the angle of the line between the
 * first two pointers (previous minus current, in degrees).
 */
public class RotateGestureDetector {

    public interface OnRotateListener {
        boolean onRotateBegin(RotateGestureDetector detector);

        boolean onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleRotateListener implements OnRotateListener {
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateListener listener;
    private boolean inProgress;
    private float prevAngle;
    private float delta;

    public RotateGestureDetector(Context context, OnRotateListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Ending on ACTION_POINTER_UP even with two fingers left makes the next event start from
        // its own angle, so a change of which fingers are 0 and 1 causes no jump.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP || event.getPointerCount() < 2) {
            delta = 0;
            if (inProgress) {
                inProgress = false;
                listener.onRotateEnd(this);
            }
            return true;
        }
        float angle = angle(event);
        if (!inProgress) {
            prevAngle = angle;
            delta = 0;
            // If this returns false, the next two-pointer event records a fresh start angle and
            // asks again.
            inProgress = listener.onRotateBegin(this);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Example: a line turning from 170 to -170 degrees gives 340, which is wrapped to -20.
            delta = prevAngle - angle;
            // Keep the delta in (-180, 180] when the line crosses the +-180 degree border.
            if (delta > 180) delta -= 360;
            if (delta <= -180) delta += 360;
            // False keeps prevAngle, so deltas add up from the last accepted angle.
            if (listener.onRotate(this)) {
                prevAngle = angle;
            }
        }
        return true;
    }

    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        // atan2 covers all four quadrants and gives 0 when both pointers share a position.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public float getRotationDegreesDelta() {
        return delta;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
