/*
 * Slides every character sideways in one second: the start animation brings it from one box width
 * to the left back to its place. The end animation moves it from its place one box width to the
 * right. isClipAnimText answers true.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

public class HorTranAnimText extends AnimText {

    public HorTranAnimText() {
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // All characters share this path and timing, with no delay per index.
        ObjectAnimator offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx",-width ,  0);
       offsetAnim.setDuration(1000);
        charAnim.addStartAnim(offsetAnim);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ObjectAnimator offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", 0,width);
        offsetAnim.setDuration(1000);
        charAnim.addEndAnim(offsetAnim);
        charAnim.setEndAnimDuration(1000);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }


}
