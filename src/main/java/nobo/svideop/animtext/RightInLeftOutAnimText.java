/*
 * Scrolls every character from two box widths right to two box widths left over five seconds,
 * repeating without end. All characters share the same path and timing. The vertical offset is
 * reset to 0 in both the start and default states, and there is no end animation.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

public class RightInLeftOutAnimText extends AnimText {

    public RightInLeftOutAnimText() {
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

        charAnim.setOffsety(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {

        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(charAnim,"offsetx",width*2,-width*2);
        moveAnim.setDuration(5000);
        // No repeat mode is set, so the default RESTART applies and each pass jumps back to the
        // right.
        moveAnim.setRepeatCount(ObjectAnimator.INFINITE);
        charAnim.addStartAnim(moveAnim);
        charAnim.setStartAnimDuration(5000);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime();
    }

    @Override
    public long getSuggestedTime() {
        return 5000;
    }
}
