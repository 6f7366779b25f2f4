/*
 * Character-level text animation that slides each character in from one width to the left while
 * its skew eases from -1 to 0, and on exit slides it two widths right while skewing from 0 to 1.
 * Every character gets the same timing with no per-index stagger, and isClipAnimText returns true.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

public class SkewAnimText extends AnimText {
    private int delay;

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(charAnim,"offsetx",new float[]{0,width*2});
        animator2.setDuration(600);
        charAnim.addEndAnim(animator2);

        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,"skew",new float[]{0,1});
        animator.setDuration(300);
        charAnim.addEndAnim(animator);

        charAnim.setEndAnimDuration(600+400);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(charAnim,"offsetx",new float[]{-width,0});
        animator2.setDuration(300);
        charAnim.addStartAnim(animator2);

        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,"skew",new float[]{-1,0});
        animator.setDuration(500);
        animator.setStartDelay(300);
        charAnim.addStartAnim(animator);

        // The start skew begins at 300 ms and runs 500, ending at 800; 200 more gives the 1000 ms
        // reported here and by getStartAnimDuration.
        charAnim.setStartAnimDuration(300+500+200);
    }

    @Override
    public long getStartAnimDuration() {
        return 600+400;
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    public long getSuggestedTime() {
        return 600+400;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }
}
