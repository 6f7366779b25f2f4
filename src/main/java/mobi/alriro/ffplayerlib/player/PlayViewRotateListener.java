package mobi.alriro.ffplayerlib.player;

import nobo.svideop.lib.sticker.transform.RotateGestureDetector;

/**
 * Passes each two-finger rotation step, in degrees, to the view's touch listener.
 */
class PlayViewRotateListener extends RotateGestureDetector.SimpleRotateListener {
    final OESPlayView owner;

    PlayViewRotateListener(OESPlayView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        if (owner.touchListener != null) {
            owner.touchListener.onRotate(detector.getRotationDegreesDelta());
        }
        return true;
    }
}
