/*
 * Connects MoveGestureDetector to OESPlayView: the change of the gesture's focus point since the
 * last event is handed on as x and y.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.PointF;

import nobo.svideop.lib.sticker.transform.MoveGestureDetector;

/**
 * Passes each drag step, in pixels, to the view's touch listener.
 */
class PlayViewMoveListener extends MoveGestureDetector.SimpleMoveListener {
    final OESPlayView owner;

    PlayViewMoveListener(OESPlayView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector) {
        // With no listener set, the step is dropped, yet the method still returns true.
        if (owner.touchListener != null) {
            PointF delta = detector.getFocusDelta();
            owner.touchListener.onMove(delta.x, delta.y);
        }
        return true;
    }
}
