/*
 * Staggered per-character animation: character i starts 300*i ms late and, over 300 ms, fades in,
 * grows its offsetSize from minus its size to zero and drops from one and a half heights above
 * into place. The exit reverses all three with the same stagger, so characters leave one after
 * another in index order. Start duration and suggested time are 300 ms times getCharSize().
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.util.Log;

/**
 * 自上而下淡入
 */
public class SlideAdmissionAnimText extends AnimText {
    @Override
    public long getStartAnimDuration() {
        return 300*getCharSize();
    }


    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getSuggestedTime() {
        return 300*getCharSize();
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
        Log.e("TAG"," charAnim="+charAnim.getaChar()+" index="+i);
        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,"offsetSize",new float[]{0,-charAnim.getSize()});
        animator.setDuration(300);
        animator.setStartDelay(i*300);
        charAnim.addEndAnim(animator);

        ObjectAnimator alpha = ObjectAnimator.ofInt(charAnim,"alpha",new int[]{255,0});
        alpha.setDuration(300);
        alpha.setStartDelay(i*300);
        charAnim.addEndAnim(alpha);

        // -(height + height/2f) places the character one and a half heights up; with height 100
        // that is -150.
        ObjectAnimator offsety = ObjectAnimator.ofFloat(charAnim,"offsety",new float[]{0,-(height+height/2f)});
        offsety.setStartDelay(i*300);
        offsety.setDuration(300);
        charAnim.addEndAnim(offsety);

        // The reported end duration is the stagger plus one 300 ms step: index 2 waits 600 ms and
        // finishes at 900.
        charAnim.setEndAnimDuration(300+i*300);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {
        ObjectAnimator alpha = ObjectAnimator.ofInt(charAnim,"alpha",new int[]{0,255});
        alpha.setDuration(300);
        alpha.setStartDelay(i*300);
        charAnim.addStartAnim(alpha);

        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,"offsetSize",new float[]{-charAnim.getSize(),0});
        animator.setStartDelay(i*300);
        animator.setDuration(300);
        charAnim.addStartAnim(animator);

        ObjectAnimator offsety = ObjectAnimator.ofFloat(charAnim,"offsety",new float[]{-(height+height/2f),0});
        offsety.setStartDelay(i*300);
        offsety.setDuration(300);
        charAnim.addStartAnim(offsety);

        charAnim.setStartAnimDuration(300+i*300);
    }
}
