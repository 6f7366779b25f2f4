/*
 * Makes the characters jump in a wave. Each one rises 0.8 of the box height in 300 ms and then
 * bounces down in 300 ms. Each later character starts 100 ms after the one before, through the
 * shared delay field.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.view.animation.BounceInterpolator;

public class JumpAnimText extends AnimText {

    /**
     * Grows by 100 ms for each character built. Nothing here resets it, so a second build
     * continues from the last value.
     */
    private long delay;

    public JumpAnimText() {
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
    protected void onBuilderStartAnimation(CharAnim charAnim, final int index) {
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(charAnim, "offsety", 0, -height*0.8f);
        upAnim.setDuration(100*3);
        upAnim.setStartDelay(delay);
        charAnim.addStartAnim(upAnim);


        ObjectAnimator downAnim = ObjectAnimator.ofFloat(charAnim, "offsety",  -height*0.8f,0);
        downAnim.setDuration(100*3);
        // Starts just as the rise ends, because the rise runs 300 ms from the same delay.
        downAnim.setStartDelay(delay+100*3);
        downAnim.setInterpolator(new BounceInterpolator());
        charAnim.addStartAnim(downAnim);

        // For 5 characters this is 1200 + 1000 + 100 = 2300 ms, the value getSuggestedTime
        // returns.
        charAnim.setStartAnimDuration(100*3*4+(getCharSize()*200)+100);
        charAnim.setForeverLoopAnim(true);

        delay += 100;



    }




    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        return  getSuggestedTime()-100;
    }

    @Override
    public long getSuggestedTime() {
        return 100*3*4+(getCharSize()*200)+100;
    }
}
