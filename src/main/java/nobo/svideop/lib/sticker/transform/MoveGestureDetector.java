/*
 * Each touch sequence runs as a small state machine: the first event asks onMoveBegin, later
 * ACTION_MOVE events with an unchanged pointer count fill focusDelta and call onMove, and
 * ACTION_UP or ACTION_CANCEL calls onMoveEnd.
 */
package nobo.svideop.lib.sticker.transform;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Drag: reports, for each move, how far the focus (mean of the pointers) moved since the last
 * report. A change in the number of pointers restarts from the new focus, so it does not jump.
 */
public class MoveGestureDetector {

    public interface OnMoveListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        boolean onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    /**
     * These defaults accept the gesture but never consume a move, so deltas keep growing from the
     * starting focus.
     */
    public static class SimpleMoveListener implements OnMoveListener {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveListener listener;
    private boolean inProgress;
    private int pointerCount;
    private final PointF prevFocus = new PointF();
    private final PointF focusDelta = new PointF();

    public MoveGestureDetector(Context context, OnMoveListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (inProgress) {
                inProgress = false;
                listener.onMoveEnd(this);
            }
            return true;
        }
        float fx = 0, fy = 0;
        int n = event.getPointerCount();
        for (int i = 0; i < n; i++) {
            fx += event.getX(i);
            fy += event.getY(i);
        }
        fx /= n;
        fy /= n;
        // Non-move events and pointer count changes reset the baseline without reporting: with one
        // finger at (100,100), a second landing at (300,100) moves the focus to (200,100) with
        // delta 0.
        if (!inProgress || n != pointerCount || action != MotionEvent.ACTION_MOVE) {
            if (!inProgress) {
                // If onMoveBegin returns false, every later event asks again.
                inProgress = listener.onMoveBegin(this);
            }
            pointerCount = n;
            prevFocus.set(fx, fy);
            focusDelta.set(0, 0);
            return true;
        }
        focusDelta.set(fx - prevFocus.x, fy - prevFocus.y);
        // True consumes the delta; false keeps prevFocus, so moves of 3 then 4 pixels report 3
        // then 7.
        if (listener.onMove(this)) {
            prevFocus.set(fx, fy);
        }
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
